/*
 * Extends the reader SDK's container fragment with a themed download progress bar, bookmark
 * refreshing, an edition-aware options menu and edition download handling. getReaderHelper lazily
 * builds an ES_ReaderHelper. getReaderFragment then hangs two listeners on that helper: one starts
 * an edition download and one shows or hides the progress container. The download listener from
 * getEditionDownloadListener posts progress, completion and failure back onto the view, gated on
 * the fragment still being attached. mSelectedEdition and readerFragment come from the superclass;
 * most methods prefer readerFragment's edition over mSelectedEdition. Nearly every method catches
 * and prints its exceptions rather than letting them reach the caller.
 */
package com.sollario.infinitypro.fragment.reader;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.component.helper.ES_ReaderHelper;
import com.sollario.infinitypro.object.EditionSection;
import com.sollario.infinitypro.widget.CustomTypefaceSpan;
import com.sollario.readersdk.components.helpers.ReaderHelper;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ReaderAdvert;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_ReaderContainer;
import com.sollario.readersdk.fragments.infinity.Fragment_Infinity_Reader;
import com.sollario.utilities.Consts;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.NetworkUtils;

import java.util.ArrayList;

public class Fragment_ReaderProContainer extends Fragment_ReaderContainer {

    /**
     * Built on first use by getReaderHelper; getReaderFragment and pageChanged dereference it
     * directly, so it must exist before they run.
     */
    protected ES_ReaderHelper mEsReaderHelper;
    /**
     * Set in onActivityCreated and again by loadExtraContent if still null; onCreateOptionsMenu
     * and downloadEdition use it without a null check.
     */
    protected InfinityProApplication mApplication;

    /**
     * Looked up in onCreateView and left null if the layout lacks the id, so every user checks it
     * for null first.
     */
    protected ProgressBar mDownloadProgressBar;
    /**
     * Its visibility also acts as the gate for progress updates: updateEditionProgress changes the
     * bar only while this container is VISIBLE.
     */
    protected FrameLayout mDownloadProgressBarContainer;

    /**
     * Captured during onCreateOptionsMenu when an item with the action_bookmark id is present.
     */
    protected MenuItem mBookmarkPageItem;
    /**
     * Re-enabled or hidden by modifyOptionsMenu whenever the configuration changes.
     */
    protected MenuItem mPageBrowserItem;

    @Override
    public ReaderHelper getReaderHelper() {
        try {
            // If construction throws, the exception is printed, the field stays null and the
            // superclass helper is returned, so the next call tries again.
            if (mEsReaderHelper == null) {
                mEsReaderHelper = new ES_ReaderHelper(getActivity(), this, (ViewGroup) getView());
            }
            return mEsReaderHelper;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return super.getReaderHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the layout; the progress views are then found in it, and a
        // failed cast is caught so the view is still returned.
        View tmpView = super.onCreateView(inflater, container, savedInstanceState);

        try {
            mDownloadProgressBar = (ProgressBar) tmpView.findViewById(R.id.view_readerView_progressBar);
            mDownloadProgressBarContainer = (FrameLayout) tmpView.findViewById(R.id.readerView_readerView_progressBarContainer);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return tmpView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            mApplication = InfinityProApplication.getInstance();
            if (mProgressBar != null) {
                mApplication.mStyleHandler.applyTint(mProgressBar.getIndeterminateDrawable());
                mApplication.mStyleHandler.applyTint(mProgressBar.getProgressDrawable());
            }
            if (mDownloadProgressBar != null) {
                // The style handler's drawable is installed before tinting, so the following
                // getProgressDrawable tint applies to the new drawable.
                mDownloadProgressBar.setProgressDrawable(mApplication.mStyleHandler.createDrawable(getActivity()));
                mApplication.mStyleHandler.applyTint(mDownloadProgressBar.getIndeterminateDrawable());
                mApplication.mStyleHandler.applyTint(mDownloadProgressBar.getProgressDrawable());
            }
            if (mDownloadProgressBarContainer != null) {
                // The container background uses the inverted tint colour, contrasting with the
                // tinted bar drawn on it.
                mDownloadProgressBarContainer.setBackgroundColor(mApplication.mStyleHandler.getInvertedTintColour());
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loadExtraContent() {
        try {
            // Guards against this running before onActivityCreated has assigned the application.
            if (mApplication == null) {
                mApplication = InfinityProApplication.getInstance();
            }
            //Make sure the edition sections of the selected edition are loaded
            if (mSelectedEdition != null) {
                // Both callbacks are empty: the request is made only so the selected edition's
                // sections get fetched, and its result is ignored here.
                mApplication.downloadEditionSections(new Listeners.Listener_EditionSections() {
                    @Override
                    public void downloadComplete(ArrayList<EditionSection> list, boolean cached) {
                    }

                    @Override
                    public void downloadFailed() {
                    }
                }, mSelectedEdition.mEditionGuid, mSelectedEdition.mPubGuid);
            }
            // Called right after the section request is issued; it does not wait for either
            // callback.
            if (mEditionUpdateListener != null) {
                mEditionUpdateListener.NewEditionLaunched();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Fragment_Infinity_Reader getReaderFragment() {
        Fragment_Pro_Reader tmpFragment = null;
        try {
            // Subclasses choose the concrete reader fragment through getReaderFragmentType.
            tmpFragment = getReaderFragmentType();
            // Requires mEsReaderHelper to be set already; if it is null the exception is caught
            // and the fragment is returned without these listeners.
            mEsReaderHelper.mEditionDownloadPromptListener = new Listeners.Listener_EditionDownloadPrompt() {
                @Override
                public void downloadEditionPrompt() {
                    try {
                        // Prompts that arrive after the fragment has been detached are ignored.
                        if (isAdded() && getActivity() != null) {
                            Fragment_ReaderProContainer.this.downloadEdition(mSelectedEdition);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            mEsReaderHelper.mDisplayProgressListener = new Listeners.Listener_DisplayProgress() {
                @Override
                public void onVisibilityChanged(boolean visible) {
                    try {
                        // Visibility is only written when it actually differs, e.g. a visible=true
                        // call while already VISIBLE does nothing.
                        if (isAdded() && getActivity() != null && mDownloadProgressBar != null && mDownloadProgressBarContainer != null) {
                            if (visible) {
                                if (mDownloadProgressBarContainer.getVisibility() != View.VISIBLE) {
                                    mDownloadProgressBarContainer.setVisibility(View.VISIBLE);
                                }
                            } else if (mDownloadProgressBarContainer.getVisibility() == View.VISIBLE) {
                                mDownloadProgressBarContainer.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return tmpFragment;
    }

    @Override
    protected void pageChanged(int newPageNumber, ReaderAdvert readerAdvert) {
        // The superclass handles the page change first, then the bookmark state is refreshed for
        // the edition now shown.
        super.pageChanged(newPageNumber, readerAdvert);
        try {
            mEsReaderHelper.updateBookmarked(mSelectedEdition);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overridable factory; getReaderFragment calls it to create the reader.
     */
    protected Fragment_Pro_Reader getReaderFragmentType() {
        return new Fragment_Pro_Reader();
    }

    @Override
    protected com.sollario.readersdk.components.Listeners.EditionDownloadListener getEditionDownloadListener() {
        return new com.sollario.readersdk.components.Listeners.EditionDownloadListener() {
            @Override
            public void editionInQueue() {
                if (Consts.isDebug) Log.w("Jordan","ReaderProContainer: edition queued");
            }

            @Override
            public void updateEditionProgress(final Integer progress) {
                try {
                    if (isAdded() && getActivity() != null && mDownloadProgressBar != null && mDownloadProgressBarContainer != null) {
                        // View.post runs the update on the UI thread; the attach checks are
                        // repeated inside because the fragment may detach before the runnable
                        // runs.
                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (isAdded() && getActivity() != null && mDownloadProgressBar != null && mDownloadProgressBarContainer != null) {
                                        // Updates arriving while the container is hidden are
                                        // dropped; downloadEdition makes it visible before
                                        // starting a download.
                                        if (mDownloadProgressBarContainer.getVisibility() == View.VISIBLE) {
                                            if (progress < 0) {
                                                mDownloadProgressBar.setIndeterminate(true);
                                            } else {
                                                mDownloadProgressBar.setIndeterminate(false);
                                                mDownloadProgressBar.setProgress(progress);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void editionDownloadFinished() {
                try {
                    if (isAdded() && getActivity() != null && getView() != null) {
                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (isAdded() && getActivity() != null && getView() != null) {

                                        // On completion a translated toast is shown and the
                                        // progress container is hidden.
                                        ReaderManager.displayToast(getActivity(), mApplication.getTranslatedString(R.string.reader_complete), false);
                                        if (mDownloadProgressBarContainer != null) {
                                            mDownloadProgressBarContainer.setVisibility(View.GONE);
                                        }
                                        getResources().getBoolean(R.bool.enableInfinityReader);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void editionDownloadFailed(DownloaderException e) {
                try {
                    if (isAdded() && getActivity() != null && getView() != null) {
                        // Logged only in debug builds; the user sees the translated failure toast
                        // posted below.
                        if (Consts.isDebug) Log.e("Jordan","Had failure notification from downloader: " + e);

                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (isAdded() && getActivity() != null && getView() != null) {

                                        ReaderManager.displayToast(getActivity(), mApplication.getTranslatedString(R.string.error_downloadFailed), false);
                                        // The container is hidden on failure as well, so a later
                                        // download starts from a hidden state.
                                        if (mDownloadProgressBarContainer != null) {
                                            mDownloadProgressBarContainer.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // For content editions the inherited menu is replaced by the archive template;
            // otherwise the superclass builds it.
            if (mApplication.mIsContentEdition) {
                menu.clear();
                inflater.inflate(R.menu.reader_main_archivetemplate, menu);

                mPageBrowserItem = menu.findItem(R.id.action_pages);
                // The page-browser title becomes the literal "Stories" only when the reader config
                // defines top-nav left items.
                if (mPageBrowserItem != null && mApplication.mAppConfig != null && mApplication.mAppConfig.mReaderConfigs != null && mApplication.mAppConfig.mReaderConfigs.topNavLeftItems != null) {
                    mPageBrowserItem.setTitle("Stories");
                }

                MenuItem tmpSectionsItem = menu.findItem(R.id.action_readersections);
                // Applies the orientation and tablet rules to the page-browser item just found.
                modifyOptionsMenu(getActivity().getResources().getConfiguration());
                // On non-phone devices the sections item is always disabled and hidden.
                if (!mApplication.isPhone && tmpSectionsItem != null) {
                    tmpSectionsItem.setEnabled(false);
                    tmpSectionsItem.setVisible(false);
                }
            }
            else {
                super.onCreateOptionsMenu(menu, inflater);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // Kept in a separate try so the menu is still styled if building it failed partway.
        try {
            int size = menu.size();
            if (size > 0) {
                // One span carrying the app typeface is applied to every item title.
                CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan("", mApplication.mStyleHandler.mAppTypeface);

                MenuItem tmpMenuItem;
                SpannableString spanString;
                for (int i = 0; i < size; i++) {
                    tmpMenuItem = menu.getItem(i);
                    if (tmpMenuItem != null) {
                        if (tmpMenuItem.getItemId() == R.id.action_bookmark) {
                            mBookmarkPageItem = tmpMenuItem;
                        }
                        spanString = new SpannableString(tmpMenuItem.getTitle());
                        // SPAN_INCLUSIVE_INCLUSIVE over the full length restyles the whole title.
                        spanString.setSpan(customTypefaceSpan, 0, spanString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        tmpMenuItem.setTitle(spanString);
                        if (tmpMenuItem.getActionView() != null) {
                            // Items with an action view also get the scroller foreground colour as
                            // their background.
                            tmpMenuItem.getActionView().setBackgroundColor(mApplication.mStyleHandler.getScrollerForegroundColour());
                        }
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Phones are left unchanged. On a tablet that is not extra-large and not in landscape, the
     * page browser is enabled and visible. An extra-large tablet, or any tablet in landscape, has
     * it disabled and hidden. The initial values are always overwritten by one of the branches.
     */
    protected void modifyOptionsMenu(Configuration configuration) {
        try {
            if (!mApplication.isPhone) {
                boolean enabled = false, visible = true;
                if (!DeviceUtils.isXLargeTablet(mApplication) && configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    enabled = true;
                    visible = true;
                }
                else {
                    enabled = false;
                    visible = false;
                }
                if (mPageBrowserItem != null) {
                    mPageBrowserItem.setEnabled(enabled);
                    mPageBrowserItem.setVisible(visible);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            // Re-applies the page-browser rules after a rotation, without rebuilding the menu.
            modifyOptionsMenu(newConfig);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // onResume may come before the helper exists, so the bookmark refresh is skipped in
            // that case.
            if (mEsReaderHelper != null) {
                mEsReaderHelper.updateBookmarked(mSelectedEdition);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadTodaysPaper() {
        try {
            // The default edition for the publication is treated as today's paper.
            EditionStub todaysPaper = ReaderManager.getDefaultEdition(mApplication.getPublicationGuid());
            EditionStub currentlyDisplayedPaper = mSelectedEdition;
            // Nothing happens without a reader fragment; when it has an edition, that edition is
            // compared instead of mSelectedEdition.
            if (readerFragment != null) {
                if (readerFragment.mEdition != null) {
                    currentlyDisplayedPaper = readerFragment.mEdition;
                }
                // Switches only when today's edition exists and either nothing is shown or the
                // GUIDs differ, e.g. shown A with today B reloads, while A with A does nothing.
                if (todaysPaper != null && (currentlyDisplayedPaper == null || (currentlyDisplayedPaper != null && !todaysPaper.mEditionGuid.equals(currentlyDisplayedPaper.mEditionGuid)))) {
                    // New Edition Launched
                    readerFragment.mEdition = todaysPaper;
                    mSelectedEdition = todaysPaper;
                    // The horizontal-page mode is reset before the new edition's content loads.
                    readerFragment.setHorizontalPage(false);
                    readerFragment.loadContent();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void printPage() {
        try {
            // Printing is delegated to the reader fragment; any exception from the cast or the
            // call is printed.
            if (readerFragment instanceof Fragment_Infinity_Reader) {
                ((Fragment_Pro_Reader) readerFragment).printPage();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void downloadEdition(EditionStub selectedEdition) {
        try {
            // Checks run in order: connectivity, already downloaded, already downloading; each
            // failing check only shows its translated toast.
            if (NetworkUtils.isConnected(getActivity())) {
                // The edition checked is the one on screen: the reader fragment's edition when
                // set, otherwise mSelectedEdition.
                EditionStub activeEdition = mSelectedEdition;
                if (readerFragment != null && readerFragment.mEdition != null) {
                    activeEdition = readerFragment.mEdition;
                }
                if (!ReaderManager.isDownloadedEdition(activeEdition.mEditionGuid)) {
                    if (!ReaderManager.isDownloadingEdition(activeEdition.mEditionGuid, activeEdition.mPubGuid)) {
                        if (mDownloadProgressBar != null && mDownloadProgressBarContainer != null) {
                            if (!ReaderManager.isDownloadingEdition(activeEdition.mEditionGuid, activeEdition.mPubGuid)) {
                                // The container is shown and progress reset to 0 before starting,
                                // so updateEditionProgress, which only acts while the container is
                                // visible, can apply incoming values.
                                mDownloadProgressBarContainer.setVisibility(View.VISIBLE);
                                mDownloadProgressBar.setProgress(0);
                            }
                        }
                        // The actual download is started by the reader fragment; its progress
                        // arrives through the listener from getEditionDownloadListener.
                        readerFragment.downloadEdition();
                    } else {
                        // Already Downloading
                        ReaderManager.displayToast(getActivity(), mApplication.getTranslatedString(R.string.error_alreadyDownloadingEdition), false);
                    }
                } else {
                    // Already Downloaded
                    ReaderManager.displayToast(getActivity(), mApplication.getTranslatedString(R.string.error_alreadyDownloadedEdition), false);
                }
            } else {
                // Without a network connection no download is attempted.
                ReaderManager.displayToast(getActivity(), mApplication.getTranslatedString(R.string.No_Internet_Connection), false);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openPagesBrowser() {
        try {
            ((Fragment_Pro_Reader) readerFragment).toggleThumbnails(true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
