/*
 * Archive-style editions screen with a snapping grid in which the first item fills a whole row and
 * every later item takes one column. A refresh first asks the application to configure custom
 * supplements feeds and then runs the parent refresh from that callback. loadContent loads the
 * editions and compares the first edition guid of the new list with the adapter's. It swaps the
 * list when they differ, and when they match it only redraws if downloads changed. Redraws are
 * posted through mHandler. The background uses the "Main" image placeholder when one is
 * configured; otherwise the image is hidden and the adapter gets the body colour.
 */
package com.sollario.mustachetest.fragment.content.editions;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_Mixed_Saturn;
import com.sollario.mustachetest.adapter.SnappyGridLayoutManager;
import com.sollario.mustachetest.object.config.AppConfig_Placeholder;
import com.sollario.readersdk.components.objects.EditionStub;

import java.util.HashMap;

public class Fragment_MixedEdition_Saturn extends Fragment_MixedEdition_Archive {

    /**
     * Assigned in onActivityCreated before the parent's activity setup runs. refreshList and
     * loadContent read it afterwards.
     */
    protected MustacheApplication mApplication;
    /**
     * Kept so that the span-size lookup can read the span count and onResume can find the first
     * visible position.
     */
    protected SnappyGridLayoutManager mGridLayoutManager;

    @Override
    protected void initializeFragment() {
        // Set before the parent's initialisation so that the flag is already in place while that
        // initialisation runs.
        mIsMultiRefreshOption = true;
        super.initializeFragment();
    }

    @Override
    public void checkPublication() {
        //Publication check is skipped for this view
    }

    @Override
    protected void setupAdapter(){
        super.setupAdapter();

        try{
            HashMap<String, AppConfig_Placeholder> placeholders = mMustacheApplication.mAppConfigRoot.mPlaceholders.mImages;
            // The image placeholder map must contain a "Main" entry; otherwise the fallback hides
            // the image and colours the background instead.
            if (placeholders != null && !placeholders.isEmpty() && placeholders.containsKey("Main")) {
                //Apply background
                mMustacheApplication.applyPlaceHolder(mBackgroundImage, "Main");
            } else {
                mBackgroundImage.setVisibility(View.GONE);
                mEditionsAdapter.mainBackgroundColor = application.mStyleHandler.getAppBodyColour();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void setGridViewSpacing() {
        //This is not required for this view
    }

    public void setupLayoutManager() {

        try {
            // The column count comes from an integer resource, so it can vary by resource
            // configuration.
            int spanCount = application.getResources().getInteger(R.integer.cosmo_edition_columns);
            mGridLayoutManager = new SnappyGridLayoutManager(getActivity(), spanCount);
            mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    try {
                        // With a span count of 3, position 0 takes all 3 columns and positions 1
                        // to 3 share the next row. Any failure falls back to one column.
                        return (position == 0) ? mGridLayoutManager.getSpanCount() : 1;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return 1;
                }
            });
            mRecyclerView.setLayoutManager(mGridLayoutManager);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onActivityCreated(Bundle state) {
        try {
            mApplication = MustacheApplication.getInstance();
            // The edition-count limit is switched off before the parent's activity setup runs.
            shouldLimitEditionCount = false;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onActivityCreated(state);
    }

    public void loadContent(){
        try {
            loadEditions();
            if (mEditionsAdapter != null && mEditionList != null && mEditionList.size()>0) {
                // If the first guids match (compared without regard to case), the list is kept and
                // only redrawn when mDownloadedEditionsModified is set. Any other difference
                // replaces the adapter's list.
                if(mEditionsAdapter.mEditionList!=null && mEditionsAdapter.mEditionList.size()>0 && mEditionsAdapter.mEditionList.get(0).mEditionGuid.equalsIgnoreCase(mEditionList.get(0).mEditionGuid)) {
                    if(application.mDownloadedEditionsModified) {
                        //Same first edition but download state might have changed
                        notifyAdapterChanged();
                    }
                } else {
                    //Editions have changed so adapter will need to be updated
                    mEditionsAdapter.mEditionList = mEditionList;
                    notifyAdapterChanged();
                }
            } else if(!mIsRefreshing && mApplication.mTrackingHelper!=null){
                mApplication.mTrackingHelper.trackNoContent(getActivity(), "HomePage");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void notifyAdapterChanged(){
        // Posted through mHandler so that the notification and the flag reset happen together.
        // Clearing the flag afterwards stops later loads from redrawing until downloads change
        // again.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    mEditionsAdapter.notifyDataSetChanged();
                    application.mDownloadedEditionsModified = false;
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    protected Adapter_EditionContent_Basic getEditionAdapter() {
        Adapter_Mixed_Saturn adapter = new Adapter_Mixed_Saturn(application, getActivity());
        try{
            // If the label colour cannot be read, the adapter is still returned with its default
            // text colour.
            adapter.mTextColour = MustacheApplication.getInstance().getMixedStyleHandler().getLabelColour();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return adapter;

    }

    public void onClick(View v) {
        try {
            if (isAdded() && getActivity() != null && v != null) {
                EditionStub stub = (EditionStub) v.getTag(R.id.tag_editionStub);
                // The view must carry both tags. A missing position tag makes the unboxing throw,
                // which is caught, and the click is ignored.
                int position = (int) v.getTag(R.id.tag_recyclerPosition);
                if (v.getId() == R.id.archive_bar) {
                    // The archive bar scrolls to position 1, the first item after the full-width
                    // one.
                    mRecyclerView.smoothScrollToPosition(1);
                } else if (stub != null) {
                    onEditionClicked(stub, position);

                    // Tracking runs only for the read and download buttons, after the edition has
                    // been opened.
                    if(v.getId() == R.id.editionContent_readEditionButton || v.getId() == R.id.editionContent_downloadEditionButton){
                        if(mMustacheApplication.mTrackingHelper!=null){
                            mMustacheApplication.mTrackingHelper.trackReaderNowBtnClicked(getActivity(), stub);
                        }
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void refreshList(){
        //Append custom feeds to our app config and download editions
        Listeners.Listener_CustomSupplementsFeed customSupplementsListener = new Listeners.Listener_CustomSupplementsFeed() {
            @Override
            public void handled() {
                // The parent refresh runs only from this callback, so nothing refreshes when
                // mApplication or its config is null.
                Fragment_MixedEdition_Saturn.super.refreshList();
            }
        };
        if (mApplication != null && mApplication.mAppConfigRoot != null) {
            mApplication.configureCustomSupplementsFeeds(mApplication.mAppConfigRoot, customSupplementsListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!mIsRefreshing) {
            // Rows from five before to five after the first visible position are redrawn. For
            // example, a start of 2 notifies rows 0 to 7, and a start of -1 (no visible item)
            // notifies rows 0 to 4.
            int start = mGridLayoutManager.findFirstVisibleItemPosition();

            for (int count = start - 5; count <= start + 5; count++) {
                if (count >= 0) {
                    mEditionsAdapter.notifyItemChanged(count);
                }
            }
        }
    }

    @Override
    public void onDestroyView(){
        try{
            if(mEditionsAdapter!=null){
                // The adapter is released before the parent tears down the view.
                mEditionsAdapter.onAdapterDestroyed();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        super.onDestroyView();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_edition_saturn;
    }

    protected void trackPage(){
        //No Saturn tracking currently
    }
}
