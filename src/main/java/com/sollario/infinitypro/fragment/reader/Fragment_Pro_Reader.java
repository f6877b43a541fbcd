/*
 * Adapts the reader fragment: it styles the thumbnail strip, shows or hides the action bar from
 * per-page zoom, wires the page adapter's callbacks, and sends page changes and prints to the
 * tracking handler. The zoom state lives in the static ReaderManager.mEditionZooms map, keyed by
 * the page label from getPageNumber. scaleUpdated puts or removes the current page's scale,
 * checkSelectedZoomState reads it when a page is selected, the fragment-destroyed callback removes
 * one entry and updateAdapter clears them all. mProApplication is set at the start of onCreateView
 * and read by most other members.
 */
package com.sollario.infinitypro.fragment.reader;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.activity.Activity_Basic;
import com.sollario.infinitypro.adapter.reader.Adapter_HorizontalPro;
import com.sollario.infinitypro.adapter.reader.Adapter_ThumbnailGroup;
import com.sollario.infinitypro.adapter.reader.Adapter_VerticalPro;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.fragment.reader.infinity.Fragment_DPSPro;
import com.sollario.infinitypro.fragment.reader.infinity.Fragment_HorizontalPagePro;
import com.sollario.infinitypro.fragment.reader.infinity.Fragment_VerticalPagePro;
import com.sollario.readersdk.adapters.InfinityHorizontalAdapter;
import com.sollario.readersdk.adapters.InfinityThumbnailGroupAdapter;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.infinity.Fragment_Infinity_Reader;

public class Fragment_Pro_Reader extends Fragment_Infinity_Reader {
    /**
     * Application singleton supplying the style handler, tracking handler, archive flag and
     * translated strings.
     */
    protected InfinityProApplication mProApplication;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before delegating, so the field is already assigned while the parent's view creation
        // runs.
        mProApplication = InfinityProApplication.getInstance();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void setupViews(View pRootView) {
        super.setupViews(pRootView);
        try{
            if(mThumbnailContainer != null) {
                mThumbnailContainer.setTypeface(mProApplication.mStyleHandler.mAppTypeface);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void checkSelectedZoomState(int pHorizontalPage){
        super.checkSelectedZoomState(pHorizontalPage);
        try{
            // The cast assumes the host is an Activity_Basic; any other host throws here and the
            // caught exception leaves the bar as it was.
            ActionBar mActionBar = ((Activity_Basic) getActivity()).getSupportActionBar();
            if (mActionBar != null) {
                String pageNumber = getPageNumber(pHorizontalPage);
                // Example: selecting a page stored with scale 1.5 hides the bar, while a page with
                // no entry shows it.
                if (!ReaderManager.mEditionZooms.containsKey(pageNumber)) {
                    mActionBar.show();
                } else {
                    mActionBar.hide();
                }
            }
        }catch (Exception e){e.printStackTrace();}

    }


    @Override
    protected InfinityThumbnailGroupAdapter getThumbnailGroupAdapter(){
        Adapter_ThumbnailGroup thumbGroupAdapter = null;
        try{
            thumbGroupAdapter= new Adapter_ThumbnailGroup();
            // Example: a tint of 0xFF1A2B3C masked with 0xFFFFFF gives 0x1A2B3C and the string
            // "#1A2B3C"; alpha is dropped and small values are zero-padded, so 0x00000F becomes
            // "#00000F".
            thumbGroupAdapter.highlightColour = String.format("#%06X", (0xFFFFFF & mProApplication.mStyleHandler.getTintColour()));
        }catch (Exception e){
            e.printStackTrace();
        }
        // Null if construction failed; if only the colour lookup failed, the adapter is returned
        // without a highlight colour.
        return thumbGroupAdapter;
    }

    @Override
    protected boolean HasDoubleTapZooming(){
        // Archive editions get no double-tap zoom.
        return !mProApplication.mIsArchiveEdition;
    }

    @Override
    protected InfinityHorizontalAdapter getPagerAdapter() {
        Adapter_HorizontalPro pagerAdapter = null;
        try{
            pagerAdapter = new Adapter_HorizontalPro(getChildFragmentManager());
            pagerAdapter.verticalPageChangeListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {}

                @Override
                public void onPageScrollStateChanged(int i) {}

                @Override
                public void onPageSelected(int pPageNumber) {
                    try{
                        // Callbacks can arrive while the fragment is detached, when getActivity is
                        // null and page lookups are unsafe, so they do nothing then.
                        if(isAdded() && getActivity() != null) {
                            updateThumbnails(pPageNumber);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            pagerAdapter.mFragmentDestroyedListener = new Listeners.Listener_FragmentDestroyed() {
                @Override
                public void fragmentDestroyed(int pPageIndex) {
                    try{
                        if(isAdded() && getActivity() != null) {
                            String pageNumber = getPageNumber(pPageIndex);
                            // Dropping the entry makes checkSelectedZoomState show the bar for
                            // this page when it is selected again.
                            ReaderManager.mEditionZooms.remove(pageNumber);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };

            pagerAdapter.pageClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try{
                        if(isAdded() && getActivity() != null) {
                            toggleThumbnails(false);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };
            // The parent's scale listener is passed through unchanged, so zoom reports from pages
            // keep reaching the parent.
            pagerAdapter.scaleChangeListener = scaleChangeListener;
        }catch (Exception e){
            e.printStackTrace();
            // Any failure while wiring returns null rather than a partly set-up adapter.
            return null;
        }
        return pagerAdapter;
    }

    @Override
    public void downloadEdition(){
        try{
            // Only one edition download at a time; a second request just shows the warning toast.
            if(ReaderManager.isDownloadingEdition()){
                ReaderManager.displayToast(getActivity(), mProApplication.getTranslatedString(R.string.reader_downloadingwarning), false);
            }else{
                // The first page's thumbnail is requested before the full download starts, and the
                // confirming toast follows.
                ReaderManager.downloadPageThumbnail(1, mEdition.mPubGuid, mEdition.mEditionGuid);
                //Download edition!
                mProApplication.downloadEdition(getActivity(),mEdition, mEditionDownloadListener, true, false);
                ReaderManager.displayToast(getActivity(), mProApplication.getTranslatedString(R.string.reader_downloadingEdition), false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void trackPageChange(int pPageNumber){
        super.trackPageChange(pPageNumber);
        try{
            if(mProApplication.mTrackingHandler != null) {

                // pPageNumber is an index; getPageNumber gives the label that is tracked and that
                // keys mEditionZooms.
                String page = getPageNumber(pPageNumber);
                // Example: an edition named E1 on page label 5 gives "E1 - page - 5 - E1".
                String title = mEdition.mName + " - page - " + page + " - " + mEdition.mName;
                String subtitle = (mEdition.mPubName + " " + mEdition.mName);
                mProApplication.mTrackingHandler.trackEditionPageChange(getActivity(), mEdition, pPageNumber, title, page, subtitle, mReaderHelper.mPageSections);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    protected void updateAdapter(){
        super.updateAdapter();
        try{
            // Runs after the parent rebuilds the adapter, so no zoom stored against the old pages
            // carries over.
            ReaderManager.mEditionZooms.clear();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void scaleUpdated(double pScale, Boolean pFitToScreen, boolean pAnimate) {
        super.scaleUpdated(pScale, pFitToScreen, pAnimate);
        try {
            // Fragment.getResources throws when the fragment is not attached, so the whole update
            // is skipped then.
            if(isAdded()) {
                ActionBar mActionBar = ((Activity_Basic) getActivity()).getSupportActionBar();
                final double zoomScaleMax;

                // The hide threshold is 1.1 in portrait
                // and 0.75 otherwise. A scale of 0.9 hides the bar in landscape but not in
                // portrait.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    //In Portrait
                    zoomScaleMax = 1.1;
                } else {
                    zoomScaleMax = 0.75;
                }

                // The key is always the current horizontal page, not a page passed in.
                String pageNumber = getPageNumber(mHorizontalPageNumber);
                // The test is strict, so a scale equal to the threshold shows the bar; e.g. 1.0 in
                // portrait shows it and removes the entry, 0.8 in landscape hides it and stores
                // 0.8.
                if (pScale > zoomScaleMax) {// Zoomed past the threshold: hide and remember the zoom
                    if (mActionBar != null) mActionBar.hide();//Hide Action Bar
                    ReaderManager.mEditionZooms.put(pageNumber, pScale);

                } else {
                    if (mActionBar != null) mActionBar.show();
                    ReaderManager.mEditionZooms.remove(pageNumber);
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public void printPage() {
        try{
            Fragment fragment = null;
            // Printing needs API 19 (KITKAT) or later; older devices only get an error toast.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The cast assumes pageAdapter is the Adapter_HorizontalPro built by
                // getPagerAdapter; the fragment for the current horizontal page is looked up by
                // index.
                fragment = ((Adapter_HorizontalPro)pageAdapter).mFragments.get(mHorizontalPageNumber);
                Adapter_VerticalPro mVerticalAdapter = null;

                // Both horizontal page types expose a verticalAdapter; any other fragment leaves
                // it null and nothing is printed.
                if(fragment instanceof Fragment_HorizontalPagePro) {
                    mVerticalAdapter = (Adapter_VerticalPro) ((Fragment_HorizontalPagePro) fragment).verticalAdapter;
                }else if(fragment instanceof Fragment_DPSPro){
                    mVerticalAdapter = (Adapter_VerticalPro) ((Fragment_DPSPro) fragment).verticalAdapter;
                }

                if(mVerticalAdapter != null) {
                    // The fragment for the current vertical page prints itself.
                    Fragment f = mVerticalAdapter.mFragments.get(mVerticalPageNumber);
                    if(f instanceof Fragment_VerticalPagePro){
                        ((Fragment_VerticalPagePro) f).printPage();
                    }
                }
            }else{
                ReaderManager.displayToast(getActivity(), getTranslatedString(R.string.error_printingNotSupported), false);
            }


            // The print is tracked whenever a tracking handler exists, including after the
            // unsupported-version toast or when no page fragment was found.
            if (mProApplication.mTrackingHandler != null) {
                mProApplication.mTrackingHandler.trackEditionPrintPage(getActivity(), getPageNumber(mHorizontalPageNumber), mHorizontalPageNumber, mEdition, mReaderHelper.mPageSections);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void toggleUi(int orientation){
        // Replaces the parent's toggleUi entirely, since super is not called.
        try{
            if(isAdded()){
                // On non-phone devices this method leaves the action bar as it is.
                if(ReaderManager.mIsPhone) {
                    ActionBar mActionBar = ((Activity_Basic) getActivity()).getSupportActionBar();
                    // The bar is shown in landscape or when toolbars are not set to hide, and
                    // hidden otherwise.
                    boolean isLandscape = (orientation == Configuration.ORIENTATION_LANDSCAPE);
                    if(isLandscape || !mHideToolbars){
                        if(mActionBar != null) mActionBar.show();
                    }else{
                        if(mActionBar != null) mActionBar.hide();
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
