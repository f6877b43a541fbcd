/*
 * Extends the pro reader fragment to wire in mixed-content pager and thumbnail adapters, thumbnail
 * panel behaviour, double-page persistence and tracking. setupViews picks up the optional shadow
 * and pager overlay and, when the helper is a Mixed_ReaderHelper, loads the saved double-page
 * setting into isDoublePaged and shouldSetDps; verifyIsDoublePaged later reads these, and
 * setDoublePaged writes the setting back. The thumbnail panel is animated by showHideThumnails,
 * which sets the visibility of the container and overlay only when the animation ends, and uses a
 * view tag holding the last started animation id to ignore repeat requests. Per-page zoom scales
 * are stored in ReaderManager.mEditionZooms when zooming and removed when a page fragment is
 * destroyed. Most methods catch any exception, print it and carry on.
 */
package com.sollario.mustachetest.fragment.reader;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.viewpager.widget.ViewPager;

import com.sollario.infinitypro.activity.Activity_Basic;
import com.sollario.infinitypro.fragment.reader.Fragment_Pro_Reader;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.reader.Adapter_MixedHorizontal;
import com.sollario.mustachetest.adapter.reader.thumbnail.Adapter_Mixed_ThumbnailGroup;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.component.helper.Mixed_ReaderHelper;
import com.sollario.readersdk.adapters.InfinityHorizontalAdapter;
import com.sollario.readersdk.adapters.InfinityThumbnailGroupAdapter;
import com.sollario.readersdk.components.helpers.ReaderHelper;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.activities.sections.reader.V3_PDFViewCtrl;

/**
 * Mixed Content reader fragment
 */
public class Fragment_Mixed_Reader extends Fragment_Pro_Reader
{
    protected MustacheApplication mApplication;
    /**
     * Read from a build flag in onActivityCreated. When true, toggleThumbnails acts only if its
     * isOverlayClosed argument is true.
     */
    protected boolean mDisablePageClick;
    protected EditionStub mPreviousEdition;

    /**
     * Receives the header height: getActionBarHeight() when the bar is shown and 0 when it is
     * hidden. The calls are skipped while it is null.
     */
    protected Listeners.Listener_HeaderChanged mUpdateUiListener;
    protected Listeners.Listener_ReaderTools mReaderToolsListener;
    protected Mixed_ReaderHelper mMixedReaderHelper;
    /**
     * Looked up only when the blockPageForThumbnails build flag is set, so it is null otherwise.
     * Every use checks both the flag and null.
     */
    protected View mThumbnailShadow;
    /**
     * Its visibility is set together with the thumbnail container at the end of each panel
     * animation. Tapping it toggles the thumbnails.
     */
    protected View readerPagerOverlay;
    public final static String FILE_SETTINGS_READER_PROMPTS = "readerSettingsFile_Prompts";
    /**
     * Stays false until loadDpsSetting reports otherwise. It decides whether verifyIsDoublePaged
     * runs the superclass check or only refreshes the adapter.
     */
    protected boolean shouldSetDps = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        // Set before super.onCreate, so the field is already populated if the superclass's
        // creation path reaches an override that uses it, such as getTranslatedString.
        mApplication = MustacheApplication.getInstance();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupViews(View view)
    {
        super.setupViews(view);
        try
        {

            if(getResources().getBoolean(R.bool.buildFlag_reader_blockPageForThumbnails))
            {
                mThumbnailShadow = view.findViewById(R.id.readerFragment_thumbnailsshadow);
            }
            readerPagerOverlay = view.findViewById(R.id.readerFragment_pagerOverlay);
            // The cast happens only for the mixed helper. With any other helper,
            // mMixedReaderHelper stays null, and loading and saving the double-page setting are
            // both skipped.
            if(mReaderHelper instanceof Mixed_ReaderHelper)
            {
                mMixedReaderHelper = (Mixed_ReaderHelper) mReaderHelper;
            }
			if(mMixedReaderHelper != null)
            {
                // The helper reports through these callbacks. If shouldDoublePage comes back
                // false, verifyIsDoublePaged later skips the superclass check and only calls
                // updateAdapter.
                mMixedReaderHelper.loadDpsSetting(new Listeners.Listener_ReaderSettings()
                {
                    @Override
                    public void setDoublePaged(boolean isDps)
                    {
                        isDoublePaged = isDps;
                    }

                    @Override
                    public void setShouldDoublePage(boolean shouldDoublePage)
                    {
                        shouldSetDps = shouldDoublePage;
                    }
                });
            }
            if(mThumbnailContainer != null)
            {
                // The panel's own close control uses the same animated hide as every other hide
                // request.
                mThumbnailContainer.mCloseThumbsClickedListener = new com.sollario.readersdk.components.Listeners.CloseThumbsClickedListener()
                {
                    @Override
                    public void closeClicked()
                    {
                        showHideThumnails(false);
                    }
                };
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void verifyIsDoublePaged()
    {
        try
        {
            // For example, if the saved setting left shouldSetDps false, the double-page mode is
            // never re-verified and the adapter is rebuilt with the current isDoublePaged.
            if(shouldSetDps)
            {
                super.verifyIsDoublePaged();
            }
            else
            {
                updateAdapter();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void updateDps(int orientation)
    {
        try
        {
            // On an orientation change, the current isDoublePaged is reapplied rather than
            // recomputed. Because this goes through setDoublePaged, the setting is also saved
            // again.
            setDoublePaged(isDoublePaged,orientation);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void setDoublePaged(boolean pIsDoublePaged, int orientation)
    {
        // The superclass runs first, so the value saved below is the field isDoublePaged as it
        // stands after that call, not the pIsDoublePaged argument.
        super.setDoublePaged(pIsDoublePaged,orientation);
        try
        {
            if(mMixedReaderHelper != null)
            {
                mMixedReaderHelper.saveDpsSetting(isDoublePaged);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    @Override
    protected String getTranslatedString(int key)
    {
        try
        {
            // The superclass translation is used only if the application lookup throws. A null
            // from the application is returned as it is.
            return mApplication.getTranslatedString(key);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return super.getTranslatedString(key);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        try
        {
            mDisablePageClick = this.getResources().getBoolean(R.bool.buildFlag_disablePDFPageClick);
            // The instanceof test also rules out null, so neither click listener below is attached
            // when the container is missing or is not a View.
            if(mThumbnailContainer instanceof View)
            {
                mThumbnailContainer.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            if(isAdded() && getActivity() != null)
                            {
                                // Any tap on the panel hides the action bar first, whatever the
                                // panel's visibility.
                                showHideActionNaviBar(false);
                                if(mThumbnailContainer != null)
                                {
                                    if(mThumbnailContainer.getVisibility() == View.VISIBLE)
                                    {
                                        showHideThumnails(false);
                                    }
                                    else
                                    {
                                        // When the panel is not visible, it is forced to GONE
                                        // without an animation, and the shadow is hidden too when
                                        // the build flag uses one.
                                        mThumbnailContainer.setVisibility(View.GONE);
                                        if(getResources().getBoolean(R.bool.buildFlag_reader_blockPageForThumbnails) && mThumbnailShadow != null)
                                        {
                                            mThumbnailShadow.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });

                // The overlay listener is registered only inside the container check, so the
                // overlay gets no tap handling if the container is not a View.
                if(readerPagerOverlay != null)
                {
                    readerPagerOverlay.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // True is passed here, so an overlay tap toggles the thumbnails
                            // even with page clicks disabled.
                            toggleThumbnails(true);
                        }
                    });
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void trackPageChange(int newPage)
    {
        super.trackPageChange(newPage);
        try
        {
            // The page label from getPageNumber is what the static tracking listener receives.
            // Nothing is reported when no listener is registered.
            String pageNumber = getPageNumber(newPage);
            if(ReaderManager.mTrackingListener != null)
            {
                ReaderManager.mTrackingListener.trackPageChange(getActivity(),mEdition,pageNumber);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected InfinityThumbnailGroupAdapter getThumbnailGroupAdapter()
    {
        InfinityThumbnailGroupAdapter thumbnailGroupAdapter = new Adapter_Mixed_ThumbnailGroup();
        try
        {
            // The highlight colour is given as a hex colour string, here white.
            thumbnailGroupAdapter.highlightColour = "#ffffff";
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return thumbnailGroupAdapter;
    }

    /**
     * Show or Hide the thumbnail Panel
     */
    @Override
    public void toggleThumbnails(boolean isOverlayClosed)
    {
        //Attempt to toggle
        try
        {
            // For example, with mDisablePageClick true, toggleThumbnails(false) does nothing while
            // toggleThumbnails(true) still flips the panel. A null container throws, and the
            // exception is caught here.
            if(!mDisablePageClick || isOverlayClosed)
            {
                if(mThumbnailContainer.getVisibility() == View.VISIBLE)
                {
                    showHideThumnails(false);
                }
                else
                {
                    showHideThumnails(true);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Get the Reader Pager Adapter
     */
    @Override
    protected InfinityHorizontalAdapter getPagerAdapter()
    {
        try
        {
            Adapter_MixedHorizontal adapter = new Adapter_MixedHorizontal(getChildFragmentManager());
            // Selecting a different vertical page moves the thumbnail strip to the same position.
            adapter.verticalPageChangeListener = new ViewPager.OnPageChangeListener()
            {
                @Override
                public void onPageSelected(int newPosition)
                {
                    try
                    {
                        updateThumbnails(newPosition);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
                {

                }

                @Override
                public void onPageScrollStateChanged(int state)
                {

                }
            };
            // Removes the zoom stored under that page's label when its fragment is destroyed. This
            // pairs with the puts in scaleUpdated, which use the same getPageNumber keys.
            adapter.mFragmentDestroyedListener = new com.sollario.infinitypro.component.Listeners.Listener_FragmentDestroyed()
            {
                @Override
                public void fragmentDestroyed(int position)
                {
                    try
                    {
                        ReaderManager.mEditionZooms.remove(getPageNumber(position));
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            adapter.pageClickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        if(isAdded() && getActivity() != null)
                        {
                            if(v instanceof V3_PDFViewCtrl)
                            {
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };
            // The superclass's scale listener is passed on, so zoom changes in the pages reach the
            // fragment's scale handling.
            adapter.scaleChangeListener = scaleChangeListener;
            mReaderToolsListener = new Listeners.Listener_ReaderTools()
            {
                @Override
                public void pageJump(String page)
                {
                    try
                    {
                        if(isAdded() && getActivity() != null)
                        {
                            // The requested page number is parsed as an int and mapped to a pager
                            // index. Non-numeric text throws NumberFormatException, which is
                            // caught, so no jump happens.
                            int pagerPageIndex = findPageIndexByNumber(Integer.parseInt(page));
                            jumpToPage(0, pagerPageIndex);
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            // Only a mixed helper receives the page-jump listener. With any other helper, the
            // listener is built but never handed out.
            if(mReaderHelper instanceof Mixed_ReaderHelper)
            {
                ((Mixed_ReaderHelper) mReaderHelper).mReaderToolsListener = mReaderToolsListener;
            }
            return adapter;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // Returning null means the superclass gets no pager adapter when building this one failed.
        return null;
    }


    @Override
    public void loadContent()
    {
        try
        {
            // The remember-last-page setting is applied before super.loadContent, so it is in
            // place when loading begins.
            setHorizontalPage(mApplication.mReaderRememberLastPage);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        super.loadContent();
    }

    /**
     * Tracks a failed edition load as no content
     */
    @Override
    protected void onEditionLoadError()
    {
        super.onEditionLoadError();
        try
        {
            if(mApplication.mTrackingHelper != null)
            {
                String pageNumber = null;
                // A saved page is tracked by its number mapped to a pager index and back to a
                // label. Without one, the label of index 0 is used.
                if(mSavedPage != null)
                {
                    pageNumber = getPageNumber(findPageIndexByNumber(mSavedPage.pageNumber));
                }
                else
                {
                    pageNumber = getPageNumber(0);
                }
                mApplication.mTrackingHelper.trackNoContent(getActivity(), "ReaderPage", mEdition, pageNumber);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Hides the thumbnails and stores the zoom of the current page when zoomed in or asked to
     */
    @Override
    protected void scaleUpdated(double newScale, Boolean show, boolean downloadFullContent)
    {
        try
        {
            if(isAdded())
            {
                // The zoom threshold is 1.1 in portrait and 0.75 otherwise. For example, a scale
                // of 1.0 hides the panel and stores the zoom in landscape, but in portrait it does
                // so only when show is true.
                double zoomSize = 0.75;
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    zoomSize = 1.1;
                }

                // The current horizontal page's label is the key under which the scale is stored.
                String pageNumber = getPageNumber(mHorizontalPageNumber);
                if(newScale > zoomSize)
                {
                    if(mThumbnailContainer != null)
                    {
                        if(mThumbnailContainer.getVisibility() == View.VISIBLE)
                        {
                            showHideThumnails(false);
                        }
                        else
                        {
                            mThumbnailContainer.setVisibility(View.GONE);
                            if(getResources().getBoolean(R.bool.buildFlag_reader_blockPageForThumbnails) && mThumbnailShadow != null)
                            {
                                mThumbnailShadow.setVisibility(View.GONE);
                            }
                        }

                    }
                    ReaderManager.mEditionZooms.put(pageNumber, newScale);
                }
                else if(show != null && show)
                {
                    if(mThumbnailContainer != null)
                    {
                        if(mThumbnailContainer.getVisibility() == View.VISIBLE)
                        {
                            showHideThumnails(false);
                        }
                        else
                        {
                            mThumbnailContainer.setVisibility(View.GONE);
                            if(getResources().getBoolean(R.bool.buildFlag_reader_blockPageForThumbnails) && mThumbnailShadow != null)
                            {
                                mThumbnailShadow.setVisibility(View.GONE);
                            }
                        }
                    }
                    ReaderManager.mEditionZooms.put(pageNumber, newScale);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Show, hide the action bar
     */
    protected void showHideActionNaviBar(boolean visible)
    {
        try
        {
            if(isAdded() && getActivity() != null)
            {
                // Assumes the hosting activity is an Activity_Basic. Any other activity throws
                // ClassCastException, which is caught, and the bars are left as they are.
                ActionBar actionBar = ((Activity_Basic) getActivity()).getSupportActionBar();
                View toolbarContainer = ((Activity_Basic) getActivity()).mToolbarContainer;
                if(visible)
                {
                    if(actionBar != null)
                    {
                        actionBar.show();
                    }
                    if(toolbarContainer != null)
                    {
                        toolbarContainer.setVisibility(View.VISIBLE);
                    }

                    if(((Activity_Basic) getActivity()).mToolbarContainer != null)
                    {
                        ((Activity_Basic) getActivity()).mToolbarContainer.setVisibility(View.VISIBLE);
                    }

                    if(mUpdateUiListener != null)
                    {
                        // The listener receives the measured header height when the bar is shown
                        // and 0 when it is hidden.
                        mUpdateUiListener.headerLoaded(getActionBarHeight());
                    }
                }
                else
                {
                    //Hide Action bar
                    if(actionBar != null)
                    {
                        actionBar.hide();
                    }
                    if(mUpdateUiListener != null)
                    {
                        mUpdateUiListener.headerLoaded(0);
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Get the height of the action bar
     */
    public int getActionBarHeight()
    {
        int actionBarHeight = 0;
        try
        {
            if(isAdded() && getActivity() != null)
            {
                ActionBar actionBar = ((Activity_Basic) getActivity()).getSupportActionBar();
                View toolbarContainer = ((Activity_Basic) getActivity()).mToolbarContainer;
                int actionBarHeightLocal = 0;
                if(actionBar != null)
                {
                    actionBarHeightLocal = actionBar.getHeight();
                }
                int shadowHeight = 0;
                if(toolbarContainer != null)
                {
                    shadowHeight = toolbarContainer.getMeasuredHeight();
                }
                // Takes the larger of the action bar height and the toolbar container's measured
                // height. For example, 56 and 64 give 64, and the result is 0 when the fragment is
                // not attached.
                actionBarHeight = Math.max(actionBarHeightLocal, shadowHeight);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return actionBarHeight;
    }

    @Override
    protected int getLayout()
    {
        try
        {
            // The blocked layout is used only under the build flag that also enables the thumbnail
            // shadow. Any other case, or a failure reading the flag, uses the superclass layout.
            if(getResources().getBoolean(R.bool.buildFlag_reader_blockPageForThumbnails))
            {
                return R.layout.fragment_reader_internals_blocked;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return super.getLayout();
    }

    /**
     * Show Hide the Thumbnail Panel animated
     */
    protected void showHideThumnails(final boolean showing)
    {
        try
        {
            if(isAdded() && getActivity() != null)
            {
                // Slides the panel out to the bottom by default, and in from the bottom when
                // showing.
                int current = R.anim.out_to_bottom;
                if(showing)
                {
                    current = R.anim.in_from_bottom;
                }
                final int animation = current;

                Animation anim = AnimationUtils.loadAnimation(getActivity(), animation);
                // Visibility is set only when the animation ends, so the panel stays in its old
                // state while it slides. Clearing the tag there lets the same animation be started
                // again later.
                anim.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        try
                        {
                            if(isAdded() && getActivity() != null)
                            {
                                if(mThumbnailContainer != null)
                                {
                                    mThumbnailContainer.clearAnimation();
                                    mThumbnailContainer.setTag(R.id.readeranimation, null);
                                    if(showing)
                                    {
                                        mThumbnailContainer.setVisibility(View.VISIBLE);
                                        readerPagerOverlay.setVisibility(View.VISIBLE);

                                    }
                                    else
                                    {
                                        mThumbnailContainer.setVisibility(View.GONE);
                                        readerPagerOverlay.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {

                    }
                });
                // A request is ignored while the tag already holds the same animation id. For
                // example, two hide calls in a row while the slide-out runs start it only once,
                // but an opposite request replaces it.
                if(mThumbnailContainer.getTag(R.id.readeranimation) == null || ((Integer) mThumbnailContainer.getTag(R.id.readeranimation)).intValue() != animation)
                {
                    // Any running animation is cleared first, so a show can interrupt a hide that
                    // is still running, and the reverse.
                    mThumbnailContainer.clearAnimation();
                    mThumbnailContainer.startAnimation(anim);

                    mThumbnailContainer.setTag(R.id.readeranimation, animation);

                    // The shadow changes at the start of the animation, not at its end like the
                    // container and overlay.
                    if(getResources().getBoolean(R.bool.buildFlag_reader_blockPageForThumbnails) && mThumbnailShadow != null)
                    {
                        if(showing)
                        {
                            mThumbnailShadow.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            mThumbnailShadow.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Custom track thumbnail event fired
     */
    @Override
    protected void clickedThumbnail(int horizontalNo, int verticalNo)
    {
        super.clickedThumbnail(horizontalNo, verticalNo);
        try
        {
            if(mApplication.mUsesTracking)
            {
                String pageNumber = getPageNumber(verticalNo);
                // Spaces are removed and only the text before ReaderHelper.PAGE_SEPARATOR is kept.
                // For a label of two page numbers joined by the separator, only the first number
                // is tracked.
                pageNumber = pageNumber.replace(" ", "").split(ReaderHelper.PAGE_SEPARATOR)[0];
                mApplication.mTrackingHelper.trackReaderThumbnailClicked(getActivity(), mEdition,pageNumber);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void downloadEdition()
    {
        try
        {
            // The page-1 thumbnail is requested before the full edition download starts.
            ReaderManager.downloadPageThumbnail(1, mEdition.mPubGuid, mEdition.mEditionGuid);
            mProApplication.downloadEdition(getActivity(), mEdition, mEditionDownloadListener, true, false);
            // The toast is chosen after the download call. It shows the queued message if a
            // download is already running, and the plain downloading message otherwise.
            if(ReaderManager.isDownloadingEdition())
            {
                ReaderManager.displayToast(getActivity(), mProApplication.getTranslatedString(R.string.reader_downloadingEditionQueued), false);
            }
            else
            {
                ReaderManager.displayToast(getActivity(), mProApplication.getTranslatedString(R.string.reader_downloadingEdition), false);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean HasDoubleTapZooming()
    {
        // Double-tap zooming is always on in this reader.
        return true;
    }

    /**
     * The selected zoom state is not checked in this reader
     */
    @Override
    protected void checkSelectedZoomState(int currentIndex)
    {

    }
}
