/*
 * Adds header-aware layout and the "Main" placeholder background to the shared single-publication
 * highlight screen. headerLoaded stores the header height and, once the swipe-refresh view exists,
 * sets it as that view's top margin.
 */
package com.sollario.mustachetest.fragment.content.editions;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.sollario.infinitypro.fragment.content.edition.phone.singlepublicationhighlight.Fragment_Edition_SinglePublicationHighlight;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.component.Listeners;

public class Fragment_MixedEdition_SinglePublicationHighlight extends Fragment_Edition_SinglePublicationHighlight implements Listeners.Listener_HeaderChanged
{
    protected int mHeaderHeight = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        try {
            // A header height reported before the views existed is applied here, after the
            // parent's setup.
            if (mHeaderHeight > 0)
            {
                headerLoaded(mHeaderHeight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void applyTheme()
    {
        super.applyTheme();
        try {
            // Always asks for the "Main" placeholder, without first checking whether the config
            // defines it.
            MustacheApplication.getInstance().applyPlaceHolder(mBackgroundImage, "Main");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void headerLoaded(int height)
    {
        try {
            mHeaderHeight = height;
            if (mSwipeRefresh != null)
            {
                // The margin equals the header height, so the content starts directly below the
                // header. The cast expects the swipe-refresh view to sit in a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSwipeRefresh.getLayoutParams();
                params.topMargin = height;
                mSwipeRefresh.setLayoutParams(params);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
