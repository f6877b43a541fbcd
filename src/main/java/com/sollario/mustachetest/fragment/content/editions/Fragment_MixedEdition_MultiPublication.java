/*
 * Phone multi-publication editions screen that recolours the inherited views with the app font and
 * body colours and hands edition taps and archive requests to the MustacheApplication singleton.
 * It also pushes the pull-to-refresh view down by the height of a header reported through
 * Listener_HeaderChanged. headerLoaded stores each height in mHeaderHeight, so a height that
 * arrives before the views exist is applied again from onActivityCreated once theming is done.
 * Every step catches and prints its own exceptions, so a failure in one step does not stop the
 * fragment lifecycle.
 */
package com.sollario.mustachetest.fragment.content.editions;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.fragment.content.edition.phone.multipublication.Fragment_Edition_MultiPublication;
import com.sollario.infinitypro.widget.HorizontalDivider;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.adapter.Adapter_Mixed_MultiPublication;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;

public class Fragment_MixedEdition_MultiPublication extends Fragment_Edition_MultiPublication implements Listeners.Listener_HeaderChanged {

    /**
     * Fetched once at construction and used for placeholder images, edition loading and archive
     * navigation. Colours come from the inherited application field instead.
     */
    protected MustacheApplication mMustacheApplication = MustacheApplication.getInstance();
    /**
     * Zero means no header height has been reported yet, so onActivityCreated skips the replay.
     */
    protected int mHeaderHeight = 0;


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            applyTheme();
            // Replays a height that was reported while mSwipeRefresh was still null. For example,
            // an early headerLoaded(120) stores 120, and the 120 px top margin is applied here.
            if(mHeaderHeight>0){
                headerLoaded(mHeaderHeight);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    
    @Override
    protected void initializeFragment(){
        super.initializeFragment();

        try{
            // Runs after the parent's initialisation so that the divider it set up is the one
            // whose bars are hidden.
            if(mHorizontalDivider!=null){
                mHorizontalDivider.hideBars();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Sets up theme styling for conditional items.
     */
    public void applyTheme(){
        super.applyTheme();

        try {
            // instanceof is false for null, so each check doubles as a null guard, and views
            // absent from the layout are skipped.
            if(mPrimaryArchiveKeylineTop instanceof View){
                mPrimaryArchiveKeylineTop.setBackgroundColor(application.mStyleHandler.getAppFontColour());
            }

            if (mHorizontalDivider instanceof HorizontalDivider) {
                if (mHorizontalDivider.mTitle instanceof TextView) {
                    mHorizontalDivider.mTitle.setTextColor(application.mStyleHandler.getAppFontColour());
                }
            }

            if(mMoreButton instanceof TextView){
                // The selector is built from the font colour and then the body colour, and
                // replaces any single text colour on the button.
                ColorStateList selector = application.mStyleHandler.selectorText(application.mStyleHandler.getAppFontColour(), application.mStyleHandler.getAppBodyColour());
                ((TextView)mMoreButton).setTextColor(selector);
            }

            if(mPrimaryEditionTitle instanceof TextView){
                mPrimaryEditionTitle.setTextColor(application.mStyleHandler.getAppFontColour());
            }

            // The title colour has to be set on the adapter and followed by notifyDataSetChanged,
            // otherwise rows that are already bound keep their old colour.
            if (mEditionsAdapter instanceof Adapter_Mixed_MultiPublication) {
                ((Adapter_Mixed_MultiPublication) mEditionsAdapter).mTitleColour = application.mStyleHandler.getAppFontColour();
                mEditionsAdapter.notifyDataSetChanged();
            }

            mMustacheApplication.applyPlaceHolder(mBackgroundImage, "Main");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onEditionClicked(EditionStub edition, int position) {
        try {
            mMustacheApplication.loadEdition(getActivity(), edition);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Creates the adapter for handling archive content.
     */
    @Override
    protected Adapter_EditionContent_Basic getEditionAdapter(){
        // applyTheme only colours titles when the adapter is an Adapter_Mixed_MultiPublication, so
        // returning another type would leave titles uncoloured.
        return new Adapter_Mixed_MultiPublication(application, getActivity());
    }

    @Override
    protected void openArchive(String publicationGuid) {
        try {
            mMustacheApplication.showArchive(getActivity(), false, publicationGuid);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void headerLoaded(int headerHeight) {
        try {
            mHeaderHeight = headerHeight;
            if(mSwipeRefresh!=null) {
                // The cast requires the refresh view to sit in a RelativeLayout. Otherwise the
                // exception is caught and printed, and no margin is set.
                RelativeLayout.LayoutParams swipeRefreshParam = (RelativeLayout.LayoutParams) mSwipeRefresh.getLayoutParams();
                swipeRefreshParam.topMargin = headerHeight;
                // The params are passed back through setLayoutParams so that the new top margin is
                // applied to the refresh view.
                mSwipeRefresh.setLayoutParams(swipeRefreshParam);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
