/*
 * Fetches page atex overlay data for one edition and hands the parsed objects to a loader that
 * renders them on the PDF view. pageChange and pageReady enter through downloadAtex, where the
 * isWorking flag, guarded by mWorkLock, lets one page run at a time and parks later requests in
 * mPageQueue. Data comes from the network with a fresh cache buster when online, not downloaded
 * and not on a slow connection; otherwise it comes from the permanent cache or a hashed file in
 * the edition folder. The loader's finish callback and the failure paths call
 * atexFinishedRendering, which frees the flag and starts the next queued page.
 */
package com.sollario.readersdk.components.helpers;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.downloads.components.DownloadErrorHolder;
import com.sollario.downloads.interfaces.Listeners;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.statics.NetworkHandler;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.readertools.InfinityReader_AtexLoader;
import com.sollario.readersdkv3.xml.atex.PS_AtexHandler;
import com.sollario.utilities.Consts;
import com.sollario.utilities.FileManipUtils;
import com.sollario.utilities.NetworkUtils;
import com.pdftron.pdf.PDFViewCtrl;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class AtexHelper {

    protected static final String TAG = "AtexHelper";

    /**
     * Created lazily through getAtexLoader by the first parseAtex call that finds an open
     * document, then reused for every later page; only pnum changes per page.
     */
    protected InfinityReader_AtexLoader atexLoader;

    protected Context mContext;
    protected PDFViewCtrl mPDFView;
    /**
     * Scratch lists used only inside parseAtex to split objects by type; they are cleared at the
     * start of each parse and drained into the load list before loading.
     */
    protected LinkedList<PS_AtexHandler.AtexObject> atexArticlePopovers, atexLinks;

    /**
     * Pages requested while a job runs. add appends and pop takes the head, so the oldest request
     * runs next; duplicates are kept, so a page asked for twice is fetched twice.
     */
    protected LinkedList<Integer> mPageQueue;
    protected HashMap<Integer, Boolean> downloadFlags = new HashMap<Integer, Boolean>();

    protected Listeners.DownloadListener mAtexListener;
    protected String folderPath;

    protected String mPublicationGuid;
    protected String mEditionGuid;
    protected String mAtexUrl;
    protected int mCurrentPage = 1;

    /**
     * True from the moment downloadAtex accepts a page until atexFinishedRendering or destroy
     * resets it.
     */
    protected Boolean isWorking = false;
    private final Object mWorkLock = new Object();
    /**
     * Copied to the loader only when the loader is created, so changing it after the first parse
     * does not reach the existing loader.
     */
    public boolean shouldRenderCloseButton = true;

    public AtexHelper(Context ctx, PDFViewCtrl pdfViewCtrl){
        mContext = ctx;
        mPDFView = pdfViewCtrl;
        atexArticlePopovers = new LinkedList<PS_AtexHandler.AtexObject>();
        atexLinks = new LinkedList<PS_AtexHandler.AtexObject>();
        mPageQueue = new LinkedList<Integer>();
    }

    public void setEdition(String pubGuid, String editionGuid){
        mPublicationGuid = pubGuid;
        mEditionGuid = editionGuid;
        // For edition "E" of publication "P" this gives getFilesDir() + "/pdfs/P/E/", the folder
        // tryLoadAtexFromCache searches for hashed overlay files.
        folderPath = mContext.getFilesDir() + "/pdfs/" + mPublicationGuid + "/" + mEditionGuid + "/";;
    }

    public void downloadAtex(int pageNum){
        try{
            synchronized (mWorkLock) {
                // One page is processed at a time; a call made while busy is queued and replayed
                // later from checkForWaitingPages.
                if (!isWorking) {
                    isWorking = true;
                    mCurrentPage = pageNum;

                    if (!TextUtils.isEmpty(mPublicationGuid) && !TextUtils.isEmpty(mEditionGuid)){
                        // The URL template comes from a string resource; {EGUID} and {PNUM} are
                        // filled here (page 5 puts "5" in place of {PNUM}), and {CACHE_BUSTER} is
                        // filled below in either branch.
                        mAtexUrl = mContext.getString(R.string.urls_reader_atex);

                        mAtexUrl = mAtexUrl.replace("{EGUID}", mEditionGuid);
                        mAtexUrl = mAtexUrl.replace("{PNUM}", Integer.toString(mCurrentPage));

                        if(NetworkUtils.isConnected(mContext) && !ReaderManager.isDownloadedEdition(mEditionGuid) && !NetworkHandler.isSlowConnection){
                            // The current time in milliseconds makes each online URL unique;
                            // saving it per edition and page lets the offline branch rebuild
                            // exactly the same URL later and look it up in the cache.
                            String cacheBuster = Long.toString(System.currentTimeMillis());
                            mAtexUrl = mAtexUrl.replace("{CACHE_BUSTER}", cacheBuster);

                            ReaderManager.saveCacheBuster(mEditionGuid, Integer.toString(mCurrentPage), cacheBuster);

                            mAtexListener = new Listeners.DownloadListener() {
                                @Override
                                public void onSuccess(String url, boolean fromCache, Cache.Entry entry) {

                                    try {
                                        RequestQueueSingleton.getInstance().fileWasGood(url,
                                                new File(mContext.getCacheDir().getAbsolutePath() + "/"), entry);

                                        //Render
                                        if (mPDFView != null && mPDFView.getDoc() != null){
                                            parseAtex(entry);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }

                                @Override
                                public void onFailure(String url, DownloadErrorHolder.DownloadError error) {
                                    // Marking the URL bad and calling atexFinishedRendering
                                    // releases isWorking, so queued pages are not stuck behind a
                                    // failed download.
                                    RequestQueueSingleton.getInstance().fileWasBad(url);
                                    atexFinishedRendering();
                                }

                                @Override
                                public void onAddedToDownloadQueue() {
                                }
                            };

                            // The result arrives later through mAtexListener; isWorking stays true
                            // until onFailure or the loader's finish callback clears it.
                            RequestQueueSingleton.getInstance().download(mAtexUrl, true, mAtexListener);
                        }
                        else{
                            //Force get cache on DownloadEdition
                            String cacheBuster = ReaderManager.getCacheBuster(mEditionGuid, Integer.toString(mCurrentPage));
                            //Change Cache Paths
                            mAtexUrl = mAtexUrl.replace("{CACHE_BUSTER}", cacheBuster);

                            // Cached data is looked up by the rebuilt URL, so it only hits when
                            // the stored cache buster matches the one used for the download.
                            Cache.Entry requestEntry = RequestQueueSingleton.getInstance().getPermCacheEntry(mAtexUrl);
                            if (requestEntry != null){
                                parseAtex(requestEntry);
                            }
                            else{
                                // Falls back to a file in the edition folder whose name is the
                                // hash of the URL.
                                tryLoadAtexFromCache(cacheBuster);
                            }
                        }
                    } else{
                        Log.e(TAG, "Error - No publication / edition guid set");
                        atexFinishedRendering();
                    }
                } else{
                    // mPageQueue has its own lock because checkForWaitingPages takes it while
                    // reading the queue.
                    synchronized (mPageQueue) {
                        mPageQueue.add(pageNum);
                    }
                }
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Looks for a file named ReaderManager.hash(mAtexUrl) in folderPath; a miss or any error ends
     * the job through atexFinishedRendering so the queue keeps moving.
     */
    protected void tryLoadAtexFromCache(String cacheBuster){
        try {
            String hash = ReaderManager.hash(mAtexUrl);
            File fileCheck = new File(folderPath + hash);
            if (fileCheck.exists()) {
                String result = FileManipUtils.loadFileAsString(mContext, fileCheck.getAbsolutePath());
                // An empty file counts as no overlay and ends the job without parsing.
                if(!TextUtils.isEmpty(result)){
                    parseAtex(result);
                } else {
                    atexFinishedRendering();
                }
            }
            else if (cacheBuster != null){
                //Try without cacheBuster
                mAtexUrl = mAtexUrl.replace("&cacheBuster=" + cacheBuster, "");
                // Strips the cache buster from mAtexUrl, so "...&cacheBuster=123" loses that part,
                // and retries once with null, so recursion is at most two calls deep; the stripped
                // URL stays in mAtexUrl until the next downloadAtex.
                tryLoadAtexFromCache(null);
            } else {
                if (Consts.isDebug) {
                    Log.w(TAG, "Page overlay not available for: " + mCurrentPage + " [" + mAtexUrl + "][" + hash + "]");
                }
                atexFinishedRendering();
            }
        } catch (Exception e) {
            e.printStackTrace();
            atexFinishedRendering();
        }
    }

    /**
     * Decodes the cached body bytes with the charset named in the response headers, with Volley
     * falling back to ISO-8859-1 when none is given, and parses the text.
     */
    protected void parseAtex(Cache.Entry entry){
        try {
            String atexResult = new String(entry.data,
                    HttpHeaderParser.parseCharset(entry.responseHeaders));

            parseAtex(atexResult);
        } catch (Exception e) {
            e.printStackTrace();
            atexFinishedRendering();
        }
    }

    protected void parseAtex(String result){
        try{
            boolean isDebugMode = Consts.isDebug;
                if (mPDFView != null && mPDFView.getDoc() != null) {
                    // The loader is set up once, bound to the document open at that time, with a
                    // Handler on the calling thread's looper.
                    if (atexLoader == null) {
                        atexLoader = getAtexLoader();
                        atexLoader.shouldRenderCloseButton = shouldRenderCloseButton;
                        atexLoader.context = mContext;
                        atexLoader.handler = new Handler();
                        atexLoader.viewCtrl = mPDFView;
                        atexLoader.doc = mPDFView.getDoc();

                        // Normal end of a job: the loader calls this when rendering is done, which
                        // frees isWorking and starts the next queued page.
                        atexLoader.renderingFinishedListener = new com.sollario.readersdk.components.Listeners.RenderingFinishedListener() {
                            @Override
                            public void renderingFinished() {
                                try {
                                    atexFinishedRendering();
                                } catch(Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        };
                    }

                    // Updated on every parse so the shared loader works on the page being
                    // processed now.
                    atexLoader.pnum = mCurrentPage;

                    PS_AtexHandler ah = new PS_AtexHandler(mEditionGuid, "", Integer.toString(mCurrentPage), ReaderManager.getName());

                    atexLinks.clear();
                    atexArticlePopovers.clear();

                    List<PS_AtexHandler.AtexObject> atexObjectList = ah.parse(result);
                    if (atexObjectList != null && atexObjectList.size() > 0){
                        for (PS_AtexHandler.AtexObject aObj : atexObjectList){
                            // Type is compared case-insensitively, so "link" and "LINK" go to
                            // atexLinks and every other type counts as a popover; a null type
                            // throws and the catch below ends the job.
                            if (aObj.type.equalsIgnoreCase("link")){
                                atexLinks.add(aObj);
                            } else{
                                atexArticlePopovers.add(aObj);
                            }
                        }

                        //Make atex list in order of func
                        ArrayList<PS_AtexHandler.AtexObject> atexObjects = new ArrayList<PS_AtexHandler.AtexObject>(atexObjectList.size());
                        // Links first, then popovers, each in parse order, then the whole list is
                        // reversed: parsed [L1, P1, L2, P2] becomes [L1, L2, P1, P2] and then [P2,
                        // P1, L2, L1], so the loader receives popovers before links.
                        while(atexLinks.size() > 0){
                            atexObjects.add(atexLinks.removeFirst());
                        }
                        while(atexArticlePopovers.size() > 0){
                            atexObjects.add(atexArticlePopovers.removeFirst());
                        }

                        Collections.reverse(atexObjects);

                        atexLoader.load(atexObjects);
                    } else{
                        // A null or empty parse result means nothing to render, so the job ends
                        // here and the next queued page starts.
                        atexFinishedRendering();
                    }
                }
        } catch(Exception ex){
            ex.printStackTrace();
            atexFinishedRendering();
        }
    }

    /**
     * Factory for the loader; a subclass can override it to supply its own loader, which parseAtex
     * then configures.
     */
    protected InfinityReader_AtexLoader getAtexLoader(){
        return new InfinityReader_AtexLoader();
    }

    /**
     * Resets the flag and starts the next page while still holding mWorkLock; the lock is
     * reentrant, so downloadAtex called from here takes it again without blocking.
     */
    protected void atexFinishedRendering(){
        try {
            synchronized(mWorkLock) {
                isWorking = false;
                checkForWaitingPages();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void checkForWaitingPages(){
        try {
            synchronized (mPageQueue) {
                if (mPageQueue.size() > 0) {
                    // pop takes the oldest waiting page; only one page is started per finished
                    // job, and the rest wait for the next finish.
                    downloadAtex(mPageQueue.pop());
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /***
     * Stop all atex tasks
     */
    public void destroy()
    {
        // Drops queued pages, cancels the loader's work and clears isWorking, so the next
        // downloadAtex starts at once.
        try {
            if (mPageQueue != null && mPageQueue.size() > 0) {
                mPageQueue.clear();
            }

            if (atexLoader != null) {
                atexLoader.cancel();
                atexLoader.onResume();
            }

            isWorking = false;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onPause() {
        try {
            // Lifecycle calls reach the loader only once it exists; before the first parse these
            // do nothing.
            if (atexLoader != null) {
                atexLoader.onPause();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onResume() {
        try {
            if (atexLoader != null) {
                atexLoader.onResume();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * pageChange and pageReady both feed downloadAtex, so while the helper is busy each call
     * queues its page and the same page can end up queued twice.
     */
    public void pageChange(int pageNum){
        try{
            downloadAtex(pageNum);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void pageReady(int pageNum){
        try{
            downloadAtex(pageNum);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
