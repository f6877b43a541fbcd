/*
 * Shows an edition's article popovers in a swipeable pager, or only one popover when article
 * scrolling is stopped. onActivityCreated reads the arguments, builds the popover-list URL and the
 * listeners, then calls downloadPopoversList. That method picks between a fresh download and the
 * cache, and the result goes through parsePopoverList to loadStubs, which builds the adapter and
 * selects the starting page. The adapter reports each loaded popover through loadedListener into
 * mPopovers. trackPopoverLoaded then reports the visible popover once per page selection, using
 * the shared hasTrackedCurrent flag, and canGoBack hands the visible popover's parent page back to
 * the activity.
 */
package com.sollario.readersdk.fragments.subsections.popovers;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sollario.readersdk.components.ReaderConsts;
import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.PS_HttpRetrieverV25;
import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.PopoverAdapter;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.downloads.parsers.PopoverListParser;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.Popover;
import com.sollario.readersdk.components.objects.PopoverStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.utilities.Consts;
import com.sollario.utilities.FileManipUtils;
import com.sollario.utilities.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class Fragment_ReaderPopover extends Fragment_Basic
{
    /**
     * The ARGS_ keys are read from getArguments in onActivityCreated, except ARGS_PARENT_PAGE,
     * which names the result extra that canGoBack puts on the activity's Intent.
     */
    public static final String ARGS_STARTING_ID = "startingId";
    public static final String ARGS_EDITION = "editionGuid";
    public static final String ARGS_SECTIONS = "editionSections";
    public static final String ARGS_PARENT_PAGE = "parentPage";
    public static final String ARGS_CACHE_PATH = "cachePath";
    public static final String TAG = "Fragment_ReaderPopover";

    /**
     * Matched as a substring of each stub's url, not by equality, both when filtering stubs and
     * when choosing the starting page.
     */
    protected String mStartingId;
    protected ArrayList<String> sections;
    protected String mDownloadUrl; // URL of the popover list, with the edition guid filled in
    /**
     * Used as a raw prefix in tryLoadFromEditionDir, where the hash is appended with no separator,
     * so "/cache/ed/" plus a hash yields a file inside that folder.
     */
    protected String mCacheFolder;
    /**
     * Reset on every page selection and set once the current page's popover has been reported, so
     * each selection is tracked at most once.
     */
    protected boolean hasTrackedCurrent = false;

    /**
     * Set to null after fileParsedCorrectly or fileDidNotParse has been reported, so each download
     * is reported only once.
     */
    protected PS_HttpRetrieverV25 mDownloader;
    protected ArrayList<PopoverStub> mPopoverStubs;
    /**
     * Keyed by pager index; filled by loadedListener as the adapter loads pages and read by
     * updatePage to track a page whose popover loaded before it was selected.
     */
    protected SparseArray<Popover> mPopovers;

    protected ViewPager mPager;
    protected ProgressBar mLoadingSpinner;
    protected View mToolBar;
    protected TextView mPopoverCount;
    protected Button mButtonNext, mButtonPrevious;

    /**
     * When false, the toolbar is hidden, the button and page-change listeners are never set, and
     * only the stub matching mStartingId is kept.
     */
    protected boolean mAllowSwiping = true;

    public EditionStub edition;
    protected Listeners.PopoverLoadedListener loadedListener;
    public PopoverAdapter mPagerAdapter;
    protected ViewPager.OnPageChangeListener mPageChangeListener;
    protected PS_HttpRetrieverV25.HttpRetrieverListenerV25 mPopoverListListener;
    /**
     * Starts as "Article Click" and is replaced with "Previous Article" or "Next Article" when the
     * toolbar buttons move the pager.
     */
    protected String mPopoverOrigin = "Article Click";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The view comes from the base class. Lookups and labels run inside one try, so a failure
        // part-way leaves the later fields null while the view is still returned.
        View _view = super.onCreateView(inflater, container, savedInstanceState);
        try
        {
            mPager = _view.findViewById(R.id.reader_popover_viewPager);
            mLoadingSpinner = _view.findViewById(R.id.reader_webview_loadingSpinner);
            mPopoverCount = _view.findViewById(R.id.reader_popover_countText);
            mButtonNext = _view.findViewById(R.id.reader_popover_buttonNext);
            // The next label puts the sign after the word and the previous label puts it before,
            // so the two buttons point away from each other.
            String nextText = getTranslatedString(R.string.reader_popover_next) + " " + getResources().getString(R.string.sign_greaterthan);
            mButtonNext.setText(nextText);
            mButtonPrevious = _view.findViewById(R.id.reader_popover_buttonPrevious);
            String prevText = getResources().getString(R.string.sign_lessthan) + " " + getTranslatedString(R.string.reader_popover_previous);
            mButtonPrevious.setText(prevText);
            mToolBar = _view.findViewById(R.id.reader_popover_toolbar);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return _view;
    }

    protected String getTranslatedString(int name)
    {
        // Resolves the string through the application context; a detached fragment makes
        // getActivity return null, and callers rely on their own catch blocks for that case.
        return getActivity().getApplicationContext().getString(name);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        try
        {
            // Read first because hiding the toolbar, wiring the buttons and filtering the stubs
            // all depend on it.
            mAllowSwiping = !mApplication.mStopArticleScroll;
            if(!mAllowSwiping)
            {
                mToolBar.setVisibility(View.GONE);
            }
            // Created fresh here so popovers indexed by an earlier adapter cannot be matched to
            // the new pager's positions.
            mPopovers = new SparseArray<>();
            Bundle _bundle = getArguments();
            if(_bundle != null)
            {
                ArrayList<String> _arr = _bundle.getStringArrayList(ARGS_SECTIONS);
                // The instanceof test also rejects a null list, leaving sections unset.
                if(_arr instanceof ArrayList)
                    sections = _arr;

                // The template holds an {EDITION_GUID} placeholder that is filled only when an
                // edition argument is present; without an edition, no listeners are built and no
                // download starts.
                mDownloadUrl = getString(R.string.dns_root) + getString(R.string.urls_readerPopovers);

                String cachePath = _bundle.getString(ARGS_CACHE_PATH);
                if(!TextUtils.isEmpty(cachePath))
                {
                    mCacheFolder = cachePath;
                }
                EditionStub edition = _bundle.getParcelable(ARGS_EDITION);
                if(edition != null)
                {
                    this.edition = edition;
                    mDownloadUrl = mDownloadUrl.replace("{EDITION_GUID}", edition.mEditionGuid);
                    if(Consts.isDebug)
                    {
                        Log.i(TAG, "Downloading list of popovers: " + mDownloadUrl);
                    }
                    String startingId = _bundle.getString(ARGS_STARTING_ID);
                    if(!TextUtils.isEmpty(startingId))
                    {
                        this.mStartingId = startingId;
                    }

                    // The buttons get listeners only when swiping is allowed; otherwise they sit
                    // in the hidden toolbar without handlers.
                    if(mAllowSwiping)
                    {
                        mButtonPrevious.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                try
                                {
                                    if (mPopoverStubs != null)
                                    {
                                        if (mPager != null)
                                        {
                                            // Stops at index 0, so the previous button does
                                            // nothing on the first popover.
                                            if (mPager.getCurrentItem() > 0)
                                            {
                                                mPopoverOrigin = "Previous Article";
                                                mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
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

                        mButtonNext.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                try
                                {
                                    if (mPopoverStubs != null)
                                    {
                                        if (mPager != null)
                                        {
                                            // The bound is the list size, not size minus one. On
                                            // the last page the requested index equals the size,
                                            // and ViewPager clamps it to the last item.
                                            if (mPager.getCurrentItem() < mPopoverStubs.size())
                                            {
                                                mPopoverOrigin = "Next Article";
                                                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
                                            }
                                        }
                                    }
                                }
                                catch(Exception e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // The adapter calls this with the page index of each popover it loads. Storing
                    // it first lets updatePage find it later, and the immediate track call only
                    // reports it if that index is the current page.
                    loadedListener = new Listeners.PopoverLoadedListener()
                    {
                        @Override
                        public void loaded(Popover popover, int index)
                        {
                            try
                            {
                                mPopovers.put(index, popover);
                                trackPopoverLoaded(popover, index);
                            }
                            catch(Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    };
                    // Passed into every downloader built in downloadPopoversList, so it must exist
                    // before that call.
                    mPopoverListListener = new PS_HttpRetrieverV25.HttpRetrieverListenerV25()
                    {
                        @Override
                        public void finished(String _result, boolean isFromCache)
                        {
                            parsePopoverList(_result, isFromCache);
                        }

                        @Override
                        public void cancelled()
                        {
                            hideLoadingSpinner();
                        }

                        @Override
                        public void failed(DownloaderException e)
                        {
                            try
                            {
                                // A missing cache or a missing file falls back to the edition
                                // folder. Any other error reports the file as unparsed, drops the
                                // downloader and hides the spinner.
                                if (e.error().equals(DownloaderException.ERROR.BADDOWNLOAD_NOCACHE)
                                        || e.error().equals(DownloaderException.ERROR.FILE_NOTFOUND))
                                {
                                    // Try the edition cache
                                    tryLoadFromEditionDir();
                                }
                                else
                                {
                                    if (mDownloader != null)
                                    {
                                        mDownloader.fileDidNotParse(getActivity(), mDownloadUrl, "feeds", false, true, false);
                                        mDownloader = null;
                                    }
                                    hideLoadingSpinner();
                                }
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    };
                    // Started last because the downloader needs the URL and mPopoverListListener,
                    // which are both set above.
                    downloadPopoversList();
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void downloadPopoversList()
    {
        try
        {
            // The spinner is shown only when a network connection exists; offline loads from the
            // cache keep it hidden.
            if(mLoadingSpinner != null)
            {
                if(NetworkUtils.isConnected(getActivity()))
                {
                    if (mLoadingSpinner.getVisibility() != View.VISIBLE)
                    {
                        mLoadingSpinner.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    // Hide it if we're not connected
                    hideLoadingSpinner();
                }
            }
            if(Consts.isDebug)
            {
                Log.d(TAG, "Downloading pages: " + mDownloadUrl);
            }

            // The source is chosen in this order. With the force-cache build flag and a cached
            // file, the cache is read. When connected on wifi, a fresh download is made. When
            // connected on another network, the cache is read if it exists and a download is made
            // if not. When offline, the cache is read. Every cache read uses the seven-argument
            // constructor.
            if (getResources().getBoolean(R.bool.buildFlag_reader_forceCache)
                    && ReaderManager.fileExists(mDownloadUrl))
            {
                //Cache
                mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds", true, true, true, mPopoverListListener);
            }
            else if(NetworkUtils.isConnected(getActivity()))
            {
                if (NetworkUtils.isConnectedWifi(getActivity()))
                {
                    // Yes we are connected, and we're on WIFI, forget about the cache, get a new one
                    mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds", true, mPopoverListListener);
                }
                else
                {
                    if (ReaderManager.fileExists(mDownloadUrl))
                    {
                        //Cache
                        mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds", true, true, true, mPopoverListListener);
                    }
                    else
                    {
                        // Do download, no cache found
                        mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds", true, mPopoverListListener);
                    }
                }
            }
            else
            {
                // Not connected, read from the cache
                mDownloader = new PS_HttpRetrieverV25(getActivity(), mDownloadUrl, "feeds", true, true, true, mPopoverListListener);
            }

            mDownloader.execute();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected void parsePopoverList(String _result, boolean isFromCache)
    {
        try
        {
            // Download callbacks can arrive after the fragment has left its activity, so nothing
            // is touched unless it is still added.
            if (isAdded())
            {
                ArrayList<PopoverStub> popovers = PopoverListParser.parsePopoverList(_result);

                if (popovers != null)
                {
                    if (mDownloader != null)
                    {
                        // Only fresh network results are confirmed as parsed; cache results keep
                        // the downloader reference.
                        if (!isFromCache)
                        {
                            if (isAdded())
                            {
                                mDownloader.fileParsedCorrectly(getActivity(), mDownloadUrl, "feeds", isFromCache);
                                mDownloader = null;
                            }
                        }
                    }
                    // An empty or unparseable list leaves the pager without an adapter, but the
                    // spinner is still hidden below.
                    if (popovers.size() > 0)
                    {
                        // Are we allowed to swipe?
                        if (!mAllowSwiping)
                        {
                            // Grab only the one we want
                            mPopoverStubs = new ArrayList<>();
                            for (PopoverStub ps : popovers)
                            {
                                // Keeps only the first stub whose url contains mStartingId. With
                                // no starting id or no match, the list stays empty and loadStubs
                                // still runs with an empty adapter.
                                if (mStartingId != null && ps.url.contains(mStartingId))
                                {
                                    mPopoverStubs.add(ps);
                                    break;
                                }
                            }
                        }
                        else
                        {
                            mPopoverStubs = popovers;
                        }
                        loadStubs();
                    }
                }
                hideLoadingSpinner();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void loadStubs()
    {
        try
        {
            // The adapter receives the same stub list, listener and edition references that this
            // fragment holds, not copies.
            mPagerAdapter = getPopoverAdapter();
            mPagerAdapter.mStubs = mPopoverStubs;
            mPagerAdapter.mCachePath = mCacheFolder;
            mPagerAdapter.loadedListener = loadedListener;
            mPagerAdapter.edition = edition;
            if(mCacheFolder != null)
            {
                if(!TextUtils.isEmpty(mCacheFolder))
                {
                    File dir = new File(mCacheFolder);

                    // The adapter gets the folder's file names only when the path is an existing
                    // directory; otherwise its mCacheFolder is left unset.
                    if(dir.isDirectory())
                    {
                        String children[] = dir.list();
                        ArrayList<String> list = new ArrayList<>();
                        Collections.addAll(list, children);
                        list.trimToSize();

                        mPagerAdapter.mCacheFolder = list;
                    }
                }
            }
            if(mAllowSwiping)
            {
                // The listener resets hasTrackedCurrent before updatePage, so the newly selected
                // page can be tracked even if an earlier page was.
                mPageChangeListener = new ViewPager.OnPageChangeListener()
                {
                    @Override
                    public void onPageSelected(int position)
                    {
                        hasTrackedCurrent = false;
                        updatePage(position);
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
                mPager.setOnPageChangeListener(mPageChangeListener);
            }

            // The adapter is set after the listener, so the setCurrentItem call below fires
            // onPageSelected when the index changes.
            mPager.setAdapter(mPagerAdapter);
            if(!TextUtils.isEmpty(mStartingId))
            {

                // For example, with stub urls ".../a1" and ".../b2" and starting id "b2", the loop
                // finds index 1; setCurrentItem(1) then triggers onPageSelected, which calls
                // updatePage.
                int selectedIndex = -1;

                for(int i = 0; i < mPopoverStubs.size(); i++)
                {
                    String url = mPopoverStubs.get(i).url;

                    if (url.contains(mStartingId))
                    {
                        // Found it.
                        selectedIndex = i;
                        break;
                    }
                }
                if(selectedIndex != -1)
                {
                    mPager.setCurrentItem(selectedIndex);
                    // The pager already sits at 0, so no page-selected callback fires. The manual
                    // call also covers the single-stub case where swiping is off and no listener
                    // exists.
                    if(selectedIndex == 0)
                    {
                        // The current index is already 0, so we need to call this manually.
                        updatePage(selectedIndex);
                    }
                }
                else
                {
                    // We couldn't find the selected popover, force update the current one, anyway.
                    updatePage(mPager.getCurrentItem());
                }
            }
            else
            {
                // No starting popover given, force update the current one.
                updatePage(mPager.getCurrentItem());
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    protected PopoverAdapter getPopoverAdapter()
    {
        return new PopoverAdapter(getChildFragmentManager());
    }

    /**
     * Refreshes the counter and tracks the page if its popover has already loaded. If it has not,
     * loadedListener tracks it when it arrives.
     */
    protected void updatePage(int _position)
    {
        try
        {
            if(mAllowSwiping)
            {
                if(mPopoverCount != null)
                {
                    // The counter reads the pager's current item rather than _position; at index 2
                    // of 5 stubs it shows "3 / 5".
                    String popoverNumber = Integer.toString(mPager.getCurrentItem() + 1);
                    mPopoverCount.setText(popoverNumber + " / " + mPopoverStubs.size());
                }
            }
            Popover popover = mPopovers.get(_position);
            if (popover != null)
            {
                trackPopoverLoaded(popover, _position);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Download callbacks may run off the main thread, so in that case the visibility change is
     * posted to the spinner's own view queue.
     */
    protected void hideLoadingSpinner()
    {
        try
        {
            if(isAdded())
            {
                if (mLoadingSpinner != null)
                {
                    if (mLoadingSpinner.getVisibility() != View.GONE)
                    {
                        if (Looper.getMainLooper().equals(Looper.myLooper()))
                        {
                            mLoadingSpinner.setVisibility(View.GONE);
                        }
                        else
                        {
                            mLoadingSpinner.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        mLoadingSpinner.setVisibility(View.GONE);
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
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
     * Hands the parent page number of the popover now shown back to the activity as a string extra
     * under ARGS_PARENT_PAGE with result code REQUEST_INTERNAL_URI, then defers to the base class.
     */
    @Override
    public boolean canGoBack()
    {
        try
        {
            // Check if the user has changed which article they're on, so we can pass back the page number
            if (mPopoverStubs != null)
            {
                if (mPopoverStubs.size() > 0)
                {
                    // Uses the pager's current index into the stub list. With no stubs, no result
                    // is set, and the base class still decides whether back is allowed.
                    PopoverStub stub = mPopoverStubs.get(mPager.getCurrentItem());
                    if (stub != null)
                    {
                        Intent results = new Intent();
                        String pageNum = Integer.toString(stub.parentPageNumber);
                        results.putExtra(ARGS_PARENT_PAGE, pageNum);
                        getActivity().setResult(ReaderConsts.Requests.REQUEST_INTERNAL_URI, results);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return super.canGoBack();
    }


    @Override
    protected int getLayout()
    {
        return R.layout.fragment_reader_popoverlist;
    }

    /**
     * Fallback when the downloader finds no cache or no file: the list is looked up in the edition
     * folder under the hash of the download URL.
     */
    protected void tryLoadFromEditionDir()
    {
        try
        {
            String popoverHash = ReaderManager.hash(mDownloadUrl);
            File popoverListFile = new File(mCacheFolder + popoverHash);
            if (popoverListFile.exists())
            {
                String popoverListString = FileManipUtils.loadFileAsString(getActivity(), popoverListFile.getAbsolutePath());
                if (!TextUtils.isEmpty(popoverListString))
                {
                    // Passed as a cached result, so parsePopoverList does not confirm it to the
                    // downloader. A missing file, an empty file or any exception only hides the
                    // spinner.
                    parsePopoverList(popoverListString, true);
                }
                else
                {
                    hideLoadingSpinner();
                }
            }
            else
            {
                hideLoadingSpinner();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            hideLoadingSpinner();
        }
    }

    /**
     * Reports a popover only when its index is the current page and nothing has been tracked since
     * the last selection. Whichever comes second, the load through loadedListener or the selection
     * through updatePage, triggers the report.
     */
    protected void trackPopoverLoaded(Popover popover, int index)
    {
        try
        {

            if(!hasTrackedCurrent)
            {
                // We haven't tracked if this popover was loaded yet
                if(index == mPager.getCurrentItem())
                {
                    // This is the current popover
                    hasTrackedCurrent = true;
                    // Tracking is skipped silently when no global tracking listener is registered,
                    // but hasTrackedCurrent is still set.
                    if(ReaderManager.mTrackingListener != null)
                    {
                        ReaderManager.mTrackingListener.trackArticlePopover(getActivity(), popover);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
