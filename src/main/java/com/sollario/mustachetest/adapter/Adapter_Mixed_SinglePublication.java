package com.sollario.mustachetest.adapter;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Single;
import com.sollario.infinitypro.fragment.content.edition.phone.singlepublication.Fragment_Edition_SinglePublicationItem;

/**
 * The SinglePublication template's pager: one page per edition with previous / next arrows. A tap on
 * a page's edition goes to the edition fragment holding the pager.
 */
public class Adapter_Mixed_SinglePublication extends Adapter_EditionContent_Single {

    public Adapter_Mixed_SinglePublication(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected Fragment_Edition_SinglePublicationItem newItem() {
        return new Page();
    }

    /**
     * A page that hands the tap on its edition to the edition fragment holding the pager (its onClick, as the
     * other templates' edition views do), so the edition opens through that fragment's onEditionClicked.
     */
    public static class Page extends Fragment_Edition_SinglePublicationItem {

        @Override
        protected void onEditionClicked() {
            try {
                mEditionImgView.setTag(R.id.tag_editionStub, mStub);
                mEditionImgView.setTag(R.id.tag_recyclerPosition, mPosition);
                ((View.OnClickListener) getParentFragment()).onClick(mEditionImgView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
