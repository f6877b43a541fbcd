package com.sollario.mustachetest.adapter;

import androidx.fragment.app.FragmentManager;

import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Single;

/**
 * The SinglePublication template's pager: one page per edition with previous / next arrows.
 */
public class Adapter_Mixed_SinglePublication extends Adapter_EditionContent_Single {

    public Adapter_Mixed_SinglePublication(FragmentManager fm) {
        super(fm);
    }
}
