/*
 * Shows supplement editions in a grid whose span count depends on screen orientation. When the
 * edition list is empty, a "no editions" message replaces the grid. Tapping an edition opens it.
 * The save button cancels a running download or starts a new one, and an edition that is already
 * downloaded is left alone. Changes to visibility always happen on the main thread.
 */
package com.sollario.mustachetest.fragment.content.editions;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.fragment.content.edition.phone.Fragment_Edition_Basic;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.supplements.Adapter_Mixed_Supplements_Editions;
import com.sollario.mustachetest.object.config.AppConfig_ColourScheme;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

/**
 * The parent's edition loading, adapter and click handling are reused. This class supplies the
 * layout, grid, adapter styling and visibility rules.
 */
public class Fragment_MixedEdition_Supplement extends Fragment_Edition_Basic
{
    protected MustacheApplication mApplication = MustacheApplication.getInstance();

    protected int mTextColour;
    protected int mTintColour;
    protected int mInvertedTint;

    protected TextView mNoEditionsAvailable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        try {
            mNoEditionsAvailable = (TextView) view.findViewById(R.id.editionContent_nocontent_text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    protected void initializeFragment()
    {
        // Set before super.initializeFragment so that the parent's setup sees the multi-refresh
        // option.
        mIsMultiRefreshOption = true;
        super.initializeFragment();
    }

    @Override
    protected void loadEditions()
    {
        super.loadEditions();
        try {
            // Runs after super.loadEditions has filled mEditionList. The grid and the message are
            // swapped with INVISIBLE rather than GONE, so both keep their space in the layout.
            // Visibility is changed only when it differs from the current state.
            if (mEditionList != null && mEditionList.size() > 0) {
                //Show recycler
                if (mRecyclerView != null && mRecyclerView.getVisibility() != View.VISIBLE) {
                    changeViewDisplay(mRecyclerView, View.VISIBLE);
                }
                if (mNoEditionsAvailable != null && mNoEditionsAvailable.getVisibility() != View.INVISIBLE) {
                    changeViewDisplay(mNoEditionsAvailable, View.INVISIBLE);
                }
            } else {
                //Show no editions available
                if (mRecyclerView != null && mRecyclerView.getVisibility() != View.INVISIBLE) {
                    changeViewDisplay(mRecyclerView, View.INVISIBLE);
                }
                if (mNoEditionsAvailable != null && mNoEditionsAvailable.getVisibility() != View.VISIBLE) {
                    changeViewDisplay(mNoEditionsAvailable, View.VISIBLE);
                }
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
            // Fixed opaque black text on the grey tint from resources, which also becomes the root
            // background.
            mTextColour = 0xff000000;
            mTintColour = getResources().getColor(R.color.FeedAppDefaultGrey);
            mInvertedTint = Color.WHITE;

            rootView.setBackgroundColor(mTintColour);

            // The instanceof test also works as a null check, so no styling happens if the message
            // view was not found.
            if (mNoEditionsAvailable instanceof TextView) {
                mNoEditionsAvailable.setTextColor(mTextColour);
                if (mApplication.getMixedStyleHandler() != null) {
                    mNoEditionsAvailable.setTypeface(mApplication.getMixedStyleHandler().mAppTypeface);
                }
            }
            mApplication.applyPlaceHolder(mBackgroundImage, "Main");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_edition_supplement;
    }

    @Override
    public void setupLayoutManager()
    {
        try {
             // The application gives the span count for the current orientation, so the grid is
             // rebuilt with a different column count after rotation.
             mLayoutManager = new GridLayoutManager(getActivity(), mApplication.getSpanCount(getResources().getConfiguration().orientation));
             mRecyclerView.setLayoutManager(mLayoutManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Adapter_EditionContent_Basic getEditionAdapter()
    {
        // The adapter is returned even if styling fails partway. It takes its download background
        // colour from the "App" colour scheme when one exists.
        Adapter_Mixed_Supplements_Editions adapter = new Adapter_Mixed_Supplements_Editions(application, getActivity());
        try {
            //Apply default widget styling
            if (mApplication.mAppConfigRoot != null && mApplication.mAppConfigRoot.mColourScheme != null) {
                AppConfig_ColourScheme scheme = mApplication.mAppConfigRoot.mColourScheme.get("App");
                if (scheme != null) {
                    adapter.mainBackgroundColor = scheme.mDownloadBackgroundColor;
                }
            }
            adapter.mTitleColour = mApplication.getMixedStyleHandler().getLabelColour();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return adapter;
    }

    @Override
    public void onClick(View v)
    {
        try {
            if (isAdded() && getActivity() != null && v != null) {
                // Both the stub tag and the position tag must be on the clicked view. If the
                // position tag is missing, unboxing it throws, and the catch block handles it
                // before anything opens.
                EditionStub stub = (EditionStub) v.getTag(R.id.tag_editionStub);
                int position = (int) v.getTag(R.id.tag_recyclerPosition);
                if (stub != null) {
                    MustacheApplication.getInstance().loadEdition(getActivity(), stub);
                    // Every click with a stub opens the edition. Only clicks on the download
                    // button are also tracked as a "Read Now" press.
                    if (v.getId() == R.id.edition_downloadbutton) {
                        //User has clicked "Read Now"
                        if (mApplication.mTrackingHelper != null)
                            mApplication.mTrackingHelper.trackReaderNowBtnClicked(getActivity(), stub);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try {

            if (mEditionsAdapter != null) {
                // Redraws every row on each resume, so the download states shown match the
                // reader's current state.
                mEditionsAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called when the download/cancel download/saved btn is clicked
     *
     * @param v the clicked button
     * @param recyclerView the list holding the edition
     */
    @Override
    protected void onSavedClicked(View v, RecyclerView recyclerView)
    {
        try {
            if (isAdded() && getActivity() != null) {
                Object tag = v.getTag(R.id.tag_editionStub);
                if (tag instanceof EditionStub) {
                    EditionStub stub = (EditionStub) tag;
                    //Stop active download
                    if (ReaderManager.isDownloadingEdition(stub.mEditionGuid, stub.mPubGuid)) {
                        ReaderManager.cancelEditionDownload(stub.mEditionGuid, stub.mPubGuid);
                        //Refresh list
                        int position = (int) v.getTag(R.id.tag_recyclerPosition);
                        recyclerView.getAdapter().notifyItemChanged(position);
                    } else if (!ReaderManager.isDownloadedEdition(stub.mEditionGuid)) {//Check not already downloaded
                        int position = (int) v.getTag(R.id.tag_recyclerPosition);
                        //Start Download
                        mApplication.downloadEdition(getActivity(), stub, null, false, false);
                        //Refresh list
                        recyclerView.getAdapter().notifyItemChanged(position);
                        if (mApplication.mTrackingHelper != null)
                            mApplication.mTrackingHelper.trackDownloadBtnClicked(getActivity(), stub);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On the main thread with a non-null view, visibility is set directly. Any other call is
     * posted to mHandler and runs this method again from there.
     */
    protected void changeViewDisplay(final View view, final int visibility) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper() && view != null)
                view.setVisibility(visibility);
            else
                mHandler.post(new Runnable() {
                    public void run() {
                        changeViewDisplay(view, visibility);
                    }
                });
        } catch (Exception e) { e.printStackTrace(); }
    }

    //Skip the single publication check
    @Override
    public void checkPublication()
    {

    }
}
