package com.sollario.mustachetest.adapter.reader;

import androidx.fragment.app.FragmentManager;

import com.sollario.infinitypro.adapter.reader.Adapter_HorizontalPro;
import com.sollario.mustachetest.fragment.reader.Fragment_MixedVerticalPage;
import com.sollario.readersdk.fragments.infinity.Fragment_InfinityVerticalPage;

/**
 * The reader's page pager; each page is the app's vertical page (with its Atex overlay loader).
 */
public class Adapter_MixedHorizontal extends Adapter_HorizontalPro {

    public Adapter_MixedHorizontal(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected Fragment_InfinityVerticalPage getPageFragment() {
        return new Fragment_MixedVerticalPage();
    }
}
