/*
 * Coordinates edition downloads for the reader through static state and static methods, most of
 * which rely on the fields that init sets up. An edition download first fetches its page-group
 * feed through the shared request queue. When that succeeds, the zip stub that downloadEditionZip
 * queued is popped by checkZipQueue and handed to the download manager. The finished file is
 * copied into the app's files folder, unpacked by EditionUnZipper and recorded as a saved edition.
 * Listener lists keyed by edition guid hear queue, progress, finish and failure events: the
 * download fills the 0-50 progress range and unzipping fills 50-100. Other methods load edition
 * lists with a perm-cache fallback, manage saved editions, pages and timestamps, restore downloads
 * left from an earlier process, and build share intents and thumbnail requests.
 */
package com.sollario.readersdk.components.statics;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.volley.Cache.Entry;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.downloads.components.DownloadErrorHolder.DownloadError;
import com.sollario.downloads.interfaces.Listeners.DownloadListener;
import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.httputils.lastmodified.LastModifiedManager;
import com.sollario.httputils.lastmodified.PS_LastModifiedDownloader;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Hasher;
import com.sollario.readersdk.components.Listeners;
import com.sollario.downloads.interfaces.Listeners.CacheListener;
import com.sollario.readersdk.components.Listeners.EditionDownloadListener;
import com.sollario.readersdk.components.Listeners.SavedContentListener;
import com.sollario.readersdk.components.Listeners.SingleEditionDownloadListener;
import com.sollario.readersdk.components.downloads.manager.SollarioDownloadManager;
import com.sollario.readersdk.components.downloads.parsers.EditionsParser;
import com.sollario.downloads.requests.CustomImageRequest;
import com.sollario.readersdk.components.helpers.ReaderHelper;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.BackupDownloadStub;
import com.sollario.readersdk.components.objects.DownloadStub;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ManagedDownloadStub;
import com.sollario.readersdk.components.objects.QueueStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.objects.ZipDownloadStub;
import com.sollario.readersdk.readertools.EditionUnZipper;
import com.sollario.readersdk.utils.StaticUtils;
import com.sollario.readersdkv3.components.V3_Listeners.ProgressListener;
import com.sollario.readersdkv3.core.V3_Application;
import com.sollario.readersdkv3.utils.EncryptionUtils;
import com.sollario.utilities.Consts;
import com.sollario.utilities.DeviceUtils;
import com.sollario.utilities.NetworkUtils;
import com.sollario.utilities.component.IndexedHashMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every field is static and shared by all callers. Several maps use an anonymous listener instance
 * as the key, so that listener's callbacks can find their stub with get(this).
 */
public class ReaderManager {
    protected static final String TAG = "ReaderManager";

    public static ReaderHelper mReaderHelper;
    /**
     * Global listener told when an edition list is parsed or fails. It is notified alongside the
     * per-publication entry in mEditionsDownloadlisteners, not instead of it.
     */
    public static Listeners.EditionsDownloadListener mEditionsDownloadlistener;
    /**
     * Edition-list listeners keyed by publication guid. init fills this field with an
     * IndexedHashMap, and parseEditions and downloadEditions look up the entry for the guid they
     * parsed or were given.
     */
    public static HashMap<String,Listeners.EditionsDownloadListener> mEditionsDownloadlisteners;
    /**
     * Set by init. Nearly every method reaches resources, files, preferences or the content
     * resolver through it, so calls made before init have no application to work with and end in
     * their catch blocks.
     */
    protected static V3_Application mApplication;
    /**
     * Name of the preferences file that maps each edition guid to the millisecond time saveEdition
     * recorded for it. clearOldEditions and the two without-timestamp helpers read it.
     */
    protected static final String EDITION_DOWNLOADSTAMPS = "editionDownloadTimeStamps";
    /**
     * Name of the preferences file that holds the running counter getBackupDownloadCount hands out
     * as the id of each backup download.
     */
    protected static final String BACKUPDOWNLOAD_COUNT = "backupDownloaderCount";
    /**
     * Prefix of a per-edition preferences file. Each edition guid gets its own name-to-value store
     * for saveCacheBuster and getCacheBuster.
     */
    protected static final String CACHE_BUSTER = "cacheBuster_";

    /**
     * Active backup downloads, keyed by the progress listener given to each
     * PS_LastModifiedDownloader, so that listener's callbacks can find their zip stub.
     */
    protected static HashMap<PS_LastModifiedDownloader.PS_BinaryFileProgressListener,ZipDownloadStub> mBackupDownloads;
    /**
     * Backup downloads keyed by zip url. attemptBackupDownload skips a url that is already
     * present, and the cancel, finish and failure paths remove it again.
     */
    protected static HashMap<String,BackupDownloadStub> mBackupDownloaders;
    /**
     * Download manager built in init around the app and mHandler. attemptDownload sends zips
     * through it, and queryDownloads reads the download records it keeps.
     */
    public static SollarioDownloadManager mDownloadManager;
    /**
     * Platform download ids that downloadComplete has already copied. It is used under its own
     * monitor, so a second completion for the same id is ignored. finished removes the id once
     * unzipping ends.
     */
    protected static ArrayList<Long> mHandledDownloads;
    /**
     * Zip stubs waiting to download. downloadEditionZip inserts at index 0, the bottom of the
     * stack, and checkZipQueue pops from the top, so the oldest entry starts first.
     */
    protected static Stack<ZipDownloadStub> mDownloadQueue;
    /**
     * Per-edition listener lists keyed by edition guid. A key being present is what
     * isDownloadingEdition checks, even when its list is empty. For that reason queryDownloads
     * inserts empty lists for downloads it finds still in progress.
     */
    protected static HashMap<String, ArrayList<Listeners.EditionDownloadListener>> mEditionDownloadListeners;
    /**
     * Told through savedEditionsChanged after an unzipped edition has been saved.
     */
    public static ArrayList<Listeners.SavedContentListener> mSavedContentListeners;

    /**
     * Background thread started by init. Its looper backs mHandler.
     */
    protected static HandlerThread mHandlerThread;
    /**
     * Handler on mHandlerThread. When the caller is on the main thread, feed requests and
     * last-modified deletes are posted here; the handler is also passed to the download manager.
     */
    public static Handler mHandler;
    /**
     * Completed platform downloads found by queryDownloads that still need copying and unzipping.
     * handleWaitingDownload pops one at a time, and the helper listener of each unzip pops the
     * next one.
     */
    protected static Stack<DownloadStub> mWaitingDownloads;
    /**
     * Edition guids currently being unzipped. unzipEdition ignores a second request for the same
     * guid until finished or interupted removes the guid.
     */
    protected static ArrayList<String> mUnzipping;
    /**
     * Set by showLoadingSpinner; hideLoadingSpinner dismisses it and clears it again.
     */
    protected static ProgressDialog mLoadingSpinner;
    /**
     * Maps an unzip progress listener, or the helper EditionDownloadListener made by
     * unzipEdition(DownloadStub), to the zip stub it works on.
     */
    protected static HashMap<Object,ZipDownloadStub> mUnzippingEditions;
    /**
     * Maps the feed DownloadListener created in downloadEdition to its QueueStub, so that
     * listener's onSuccess and onFailure can find the edition and cookies.
     */
    protected static HashMap<Object,QueueStub> mDownloadingEditions;
    public static HashMap<String,Double> mEditionZooms;
    /**
     * Last progress value per edition guid on a 0-100 scale: half the download percentage, then
     * half the unzip percentage plus 50. It is reset to 0 on queueing, failure and completion.
     */
    public static HashMap<String,Integer> mEditionProgress;

    /**
     * Parsed edition lists keyed by publication guid, or by publication guid plus month text for
     * monthly feeds. parseSingleEdition appends to the publication's list, and getDefaultEdition
     * and findEdition read from it.
     */
    public static HashMap<String,ArrayList<EditionStub>> mEditionStubs;
    public static HashMap<String,Object[]> mEditionPageTimeStamp;
    public static Listeners.PopoverLinkInterface mPopoverLinkListener;
    /**
     * Optional tracking hook told about edition downloads, completed downloads, failures,
     * deletions and shares. Each call site checks it for null first.
     */
    public static Listeners.TrackingListener mTrackingListener;

    /**
     * Zip url template read from resources in init. getEditionZipUrl fills its {EGUID}, {PUBGUID},
     * {APP_ID} and {PLATFORMID} placeholders.
     */
    public static String mEditionZipUrl;
    /**
     * Thumbnail height, computed once in init by getEditionCoverSize and stored as text. It is
     * sent as the h query value of thumbnail requests.
     */
    public static String mEditionCoverSize;
    public static String mAppId;
    /**
     * Edition-list url. downloadEditions(String) rebuilds it from a resource prefix plus the guid,
     * unless a custom url is set on the application and this field is already filled.
     */
    public static String mEditionsUrl;

    /**
     * This group of resource strings is cached by init, so code running later on other threads can
     * use them without a context.
     */
    public static String mTranslatedLoading;
    public static String mTranslatedShareTitle;
    public static String mTranslatedShareContent;
    public static String mTranslatedAlreadyDownloadedPage;
    public static String mTranslatedDownloadingPage;
    public static String mTranslatedPage;
    /**
     * Set from DeviceUtils.isPhone in init. It selects which {PLATFORMID} value goes into the zip
     * and page-group urls.
     */
    public static boolean mIsPhone = true;

    /**
     * True while one zip is downloading or unzipping. checkZipQueue starts the next queued zip
     * only when this is false, and the completion and failure callbacks reset it before calling
     * checkZipQueue.
     */
    public static Boolean mIsDownloadingZip = false;
    /**
     * Outer lock for checkZipQueue. It makes the test and set of mIsDownloadingZip happen for one
     * caller at a time.
     */
    private static final Object mZipQueueLock = new Object();

    /**
     * Shared hasher that turns urls into the names of cached feed and thumbnail files.
     * isDownloadedPage compares page file names against its output.
     */
    public static Hasher mHasher = new Hasher();

    /**
     * Initialise the Reader manager
     * @param context The main application
     */
    public static void init(Application context) {
        // Passes the application's own cache folder as the request queue's cache directory.
        init(context, context.getCacheDir().getAbsolutePath());
    }

    /**
     * Initialise the Reader manager
     * @param context The main application
     * @param cacheDir The cache directory for the request queue
     */
    public static void init(Application context, String cacheDir) {
        // Any exception is only printed. A failure partway through leaves the fields assigned
        // before it set and all later fields null.
        try {

            mEditionZipUrl = context.getString(R.string.urls_editionZip);
            mBackupDownloads = new HashMap<>();
            mBackupDownloaders = new HashMap<>();

            mDownloadQueue = new Stack<>();
            mEditionDownloadListeners = new HashMap<>();
            mHandledDownloads = new ArrayList<>();

            mEditionsDownloadlisteners = new IndexedHashMap<>();
            mEditionProgress = new HashMap<>();
            // The cast requires the host application to extend V3_Application. Otherwise init
            // stops here, with only the maps created above it set.
            mApplication = (V3_Application) context;
            mIsPhone = DeviceUtils.isPhone(context);

            mWaitingDownloads = new Stack<>();
            // The thread name joins the class name and the package name. start must come before
            // getLooper, so that the looper exists when the handler is built.
            mHandlerThread = new HandlerThread(ReaderManager.class.getSimpleName() + context.getPackageName());
            mHandlerThread.start();
            Looper looper = mHandlerThread.getLooper();
            mHandler = new Handler(looper);

            // Built after mHandler because the download manager receives that handler.
            mDownloadManager = new SollarioDownloadManager(mApplication, mHandler);
            mUnzipping = new ArrayList<>();
            mUnzippingEditions = new HashMap<>();
            // Needs mApplication assigned above, since getEditionCoverSize reads the window
            // manager through it.
            mEditionCoverSize = String.valueOf(getEditionCoverSize());
            mSavedContentListeners = new ArrayList<>();
            mEditionStubs = new HashMap<>();
            mDownloadingEditions = new HashMap<>();

            // Sets up the shared request queue with the given cache folder. Feed, list and
            // thumbnail requests later go through RequestQueueSingleton.getInstance().
            RequestQueueSingleton.getInstance().initaliseMeOnce(mApplication, cacheDir);

            mAppId = mApplication.getString(R.string.config_applicationId);
            mTranslatedPage = mApplication.getString(R.string.str_page);
            mTranslatedLoading = mApplication.getString(R.string.str_loading);
            mTranslatedShareContent = mApplication.getString(R.string.share_content);
            mTranslatedShareTitle = mApplication.getString(R.string.reader_shareTo);
            mTranslatedAlreadyDownloadedPage = mApplication.getString(R.string.error_alreadyDownloadedEdition);
            mTranslatedDownloadingPage = mApplication.getString(R.string.reader_downloadingPage);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Download an Edition
     * @param mEditionStub The edition to download
     * @param mEditionDownloadFinishedListener A Download Listener which will be notified of the download finished
     */
    public static void downloadEdition(final EditionStub mEditionStub, final EditionDownloadListener mEditionDownloadFinishedListener) {
        // Delegates with null cookies, so getCustomCookies returns null for the zip stub and no
        // cookies are attached.
        downloadEdition(mEditionStub, null, mEditionDownloadFinishedListener);
    }

    /**
     * Download an Edition
     * @param mEditionStub The edition to download
     * @param cookies Cookies to send with the download requests
     * @param mEditionDownloadFinishedListener A Download Listener which will be notified of the download finished
     */
    public static void downloadEdition(EditionStub mEditionStub, final ArrayList<String> cookies, final EditionDownloadListener mEditionDownloadFinishedListener) {
        try {
            String mEditionUrl = null;
            final DownloadListener editionListener;
            ArrayList<EditionDownloadListener> listeners;
            // An existing listener list for the guid means the edition is already in flight. The
            // new listener is only appended further down, and no second feed request or zip is
            // queued.
            if (mEditionDownloadListeners.containsKey(mEditionStub.mEditionGuid)) {
                listeners = mEditionDownloadListeners.get(mEditionStub.mEditionGuid);
                editionListener = null;
            } else {
                listeners = new ArrayList<>();
                // The page-group feed is fetched first. Only its success callback, through
                // checkZipQueue, starts the zip that downloadEditionZip queues below.
                mEditionUrl = getEditionPagesUrl(mEditionStub);

                if (Consts.isDebug) Log.w(TAG, "PageGroups for download: " + mEditionUrl);
                editionListener = new DownloadListener() {

                    @Override
                    public void onSuccess(String mEditionUrl, boolean mIsLoadedFromCache, Entry entry) {
                        try {
                            if (Consts.isDebug)
                                Log.w(TAG, "PageGroup downloaded: " + mEditionUrl);
                            // The key is this anonymous listener, the same instance
                            // downloadEdition stored the QueueStub under.
                            QueueStub mResponsePacket = mDownloadingEditions.get(this);
                            if (mResponsePacket != null) {
                                // With a network the queued zip can start. Offline, the edition's
                                // listeners get NO_NETWORK_NOCACHE, its listener list is dropped
                                // and its queued zip stubs are taken off the queue.
                                if (NetworkUtils.isConnected(mApplication)) {
                                    checkZipQueue();
                                } else {
                                    ArrayList<EditionDownloadListener> mEditionDownloadListeners = ReaderManager.mEditionDownloadListeners.get(mResponsePacket.mEditionStub.mEditionGuid);
                                    if (mEditionDownloadListeners != null && mEditionDownloadListeners.size() > 0) {
                                        DownloaderException mException = new DownloaderException(DownloaderException.ERROR.NO_NETWORK_NOCACHE);
                                        for (EditionDownloadListener mEditionDownloadListener : mEditionDownloadListeners) {
                                            if (mEditionDownloadListener != null) {
                                                mEditionDownloadListener.editionDownloadFailed(mException);
                                            }
                                        }
                                    }
                                    ReaderManager.mEditionDownloadListeners.remove(mResponsePacket.mEditionStub.mEditionGuid);
                                    // Iterates over a copy so stubs can be removed from
                                    // mDownloadQueue during the loop. Stubs match by EditionStub
                                    // identity, not by guid.
                                    for (ZipDownloadStub queued : new ArrayList<>(mDownloadQueue)) if (queued.mEditionStub == mResponsePacket.mEditionStub) mDownloadQueue.remove(queued);
                                }
                                // The packet is dropped in both branches, so a later callback for
                                // this listener finds nothing and only logs.
                                mDownloadingEditions.remove(this);
                                mDownloadQueue.remove(mResponsePacket);
                            } else {
                                if (Consts.isDebug) Log.w(TAG, "No packet available");
                            }
                            // Runs even when no packet was found, so the feed entry is passed to
                            // fileWasGood in every successful case.
                            RequestQueueSingleton.getInstance().fileWasGood(mEditionUrl, new File(mApplication.getCacheDir().getAbsolutePath() + "/"), entry);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String mEditionUrl, DownloadError mDownloadErrorHolder) {
                        try {
                            // A failed feed fails the whole edition with ERROR.EXCEPTION, removes
                            // its listener list and removes its queued zip stubs, so the zip never
                            // starts.
                            QueueStub mResponsePacket = mDownloadingEditions.get(this);
                            if (mResponsePacket != null) {
                                if (Consts.isDebug)
                                    Log.w(TAG, "PageGroup failed: " + mEditionUrl);
                                if (mResponsePacket.mEditionStub != null) {
                                    DownloaderException mException = new DownloaderException(DownloaderException.ERROR.EXCEPTION);
                                    ArrayList<EditionDownloadListener> mEditionDownloadListeners = ReaderManager.mEditionDownloadListeners.get(mResponsePacket.mEditionStub.mEditionGuid);
                                    if (mEditionDownloadListeners != null && mEditionDownloadListeners.size() > 0) {
                                        for (EditionDownloadListener mEditionDownloadListener : mEditionDownloadListeners) {
                                            mEditionDownloadListener.editionDownloadFailed(mException);
                                        }
                                    }
                                    ReaderManager.mEditionDownloadListeners.remove(mResponsePacket.mEditionStub.mEditionGuid);
                                }
                                mDownloadingEditions.remove(this);
                                for (ZipDownloadStub queued : new ArrayList<>(mDownloadQueue)) if (queued.mEditionStub == mResponsePacket.mEditionStub) mDownloadQueue.remove(queued);
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onAddedToDownloadQueue() {
                    }
                };
                
                // The packet is registered under the listener before any request starts, because
                // both feed callbacks look it up by listener identity.
                QueueStub mResponsePacket = new QueueStub();
                mResponsePacket.mEditionStub = mEditionStub;
                mResponsePacket.mCookies = cookies;
                mDownloadingEditions.put(editionListener, mResponsePacket);
                // A null listener is not added, so an edition can be downloading with an empty
                // listener list.
                if (mEditionDownloadFinishedListener != null) listeners.add(mEditionDownloadFinishedListener);
                mEditionDownloadListeners.put(mEditionStub.mEditionGuid, listeners);

                // Queues the zip stub now and fires editionInQueue. The download itself waits for
                // the feed's onSuccess.
                downloadEditionZip(mResponsePacket);
            }

            // Both branches reach this point. A repeat caller's listener is added only if it is
            // not already in the list, and the list is stored again under the guid.
            if (listeners != null) {
                if (mEditionDownloadFinishedListener != null && !listeners.contains(mEditionDownloadFinishedListener)) {
                    listeners.add(mEditionDownloadFinishedListener);
                }
                listeners.trimToSize();
                mEditionDownloadListeners.put(mEditionStub.mEditionGuid, listeners);
            }

            if (mEditionUrl != null && editionListener != null) {
                // On the main thread the feed request is posted to mHandler. From any other thread
                // it is made directly.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    final String finalMEditionUrl = mEditionUrl;
                    mHandler.post(new Runnable() {

                        public void run() {
                            try {
                                RequestQueueSingleton.getInstance().download(finalMEditionUrl, true, true, cookies, editionListener);
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    });
                } else {
                    RequestQueueSingleton.getInstance().download(mEditionUrl, true, true, cookies, editionListener);
                }
                // Reached only when a new feed request was made, so a repeat call for an edition
                // in flight is not tracked twice.
                if(mTrackingListener != null){
                    mTrackingListener.downloadEdition(null, mEditionStub);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Builds the zip stub for an edition and puts it at the bottom of the download queue. The zip
     * is written to files/zips/<pubGuid>/<editionGuid>.zip, and progress for the edition is reset to
     * 0.
     */
    public static void downloadEditionZip(QueueStub mResponsePacket) {
        try {
            String zipUrl = getEditionZipUrl(mResponsePacket.mEditionStub.mEditionGuid, mResponsePacket.mEditionStub.mPubGuid);
            if (Consts.isDebug) Log.w(TAG, "ZipUrl: " + zipUrl);

            // Progress is reset to 0 before the listeners hear editionInQueue.
            mEditionProgress.put(mResponsePacket.mEditionStub.mEditionGuid, 0);
            String folder = mApplication.getFilesDir().toString() + "/zips/" + mResponsePacket.mEditionStub.mPubGuid + "/";
            String filename = folder + mResponsePacket.mEditionStub.mEditionGuid + ".zip";
            File f = new File(folder);
            if (!f.exists()) {
                f.mkdirs();
            }
            final ZipDownloadStub mZipDownloadResponse = new ZipDownloadStub();
            mZipDownloadResponse.mEditionStub = mResponsePacket.mEditionStub;
            mZipDownloadResponse.mFileName = filename;
            mZipDownloadResponse.mZipUrl = zipUrl;
            // An id of 0 means no platform download id is known yet. finished releases ids from
            // mHandledDownloads only when they are non-zero. A progress of -1 makes the first
            // progress update always count as a change.
            mZipDownloadResponse.mDownloadId = 0;
            mZipDownloadResponse.mProgress = -1;
            // Keeps only the cookies that match the zip url's domain, falling back to all cookie
            // names and values; see getCustomCookies.
            mZipDownloadResponse.mCookies = getCustomCookies(zipUrl, mResponsePacket.mCookies);
            ArrayList<EditionDownloadListener> mEditionDownloadListeners = ReaderManager.mEditionDownloadListeners.get(mResponsePacket.mEditionStub.mEditionGuid);
            if (mEditionDownloadListeners != null && mEditionDownloadListeners.size() > 0) {
                for (EditionDownloadListener mEditionDownloadListener : mEditionDownloadListeners) {
                    if (mEditionDownloadListener != null) {
                        mEditionDownloadListener.editionInQueue();
                    }
                }
            }
            // Index 0 is the bottom of the stack, so checkZipQueue's pop reaches older entries
            // first. Example: with A queued, adding B gives [B, A], and pop returns A.
            mDownloadQueue.add(0,mZipDownloadResponse);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Starts the next queued zip when none is in progress. It takes mZipQueueLock and then the
     * queue's own monitor, pops the top entry and sets mIsDownloadingZip before attemptDownload. A
     * second caller therefore finds the flag set and returns. An empty queue or a busy flag does
     * nothing; the next call comes from a completion or failure path.
     */
    protected static void checkZipQueue() {
        try {
            synchronized (mZipQueueLock) {
                synchronized (mDownloadQueue) {
                    if (mDownloadQueue.size() > 0) {
                        if (!mIsDownloadingZip) {
                            mIsDownloadingZip = true;
                            ZipDownloadStub response = mDownloadQueue.pop();
                            if (Consts.isDebug)
                                Log.w(TAG, "Starting download for: " + response.mEditionStub.mName);
                            attemptDownload(response);
                        }
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    
    /**
     * Hands one zip stub to the download manager. The arguments are its url, the edition's string
     * form, a title of the package name plus a localized suffix, the stub's cookies, the listener
     * below and the stub. The callbacks carry the rest: failure notifies listeners and frees the
     * queue, completion copies and unzips the file, and progress fills the first half of the 0-100
     * range.
     */
    protected static void attemptDownload(ZipDownloadStub finalResponse) {
        try {
            mDownloadManager.download(finalResponse.mZipUrl, finalResponse.mEditionStub.toString(), getName() + " " + mApplication.getString(R.string.downloadManager_downloadingEdition), finalResponse.mCookies, new Listeners.ManagedDownloadListener() {
                // Listeners get the manager's error and their list is removed, which ends
                // isDownloadingEdition for this guid. The flag is cleared and the next queued zip
                // started even when the response carries no edition.
                public void downloadFailed(final ZipDownloadStub response, final DownloaderException mError) {
                    try {
                        if (response != null && response.mEditionStub != null) {
                            EditionStub mEditionStub = response.mEditionStub;
                            if (Consts.isDebug)
                                Log.e(TAG, "Download Failed: " + mEditionStub.mName + " [" + mEditionStub.mEditionGuid + "] & Exception: " + mError);
                            ArrayList<EditionDownloadListener> mEditionDownloadListeners = ReaderManager.mEditionDownloadListeners.get(mEditionStub.mEditionGuid);
                            if (mEditionDownloadListeners != null && mEditionDownloadListeners.size() > 0) {
                                for (EditionDownloadListener mEditionDownloadListener : mEditionDownloadListeners) {
                                    mEditionDownloadListener.editionDownloadFailed(mError);
                                }
                                ReaderManager.mEditionDownloadListeners.remove(mEditionStub.mEditionGuid);
                            }
                            ReaderManager.mEditionProgress.put(mEditionStub.mEditionGuid, 0);
                        }
                        mIsDownloadingZip = false;
                        checkZipQueue();
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                }

                // The whole body runs under the mHandledDownloads monitor, so a download id is
                // copied and unzipped once even if completion is reported again.
                public void downloadComplete(long downloadId, String mSourceUrl, ZipDownloadStub response) {
                    if (Consts.isDebug) Log.e(TAG, "Edition downloaded: " + mSourceUrl);
                    try {
                        synchronized (mHandledDownloads) {
                            if (!mHandledDownloads.contains(downloadId)) {
                                // On devices whose manufacturer matches the checked name, the
                                // reported content uri is rewritten to the other downloads folder
                                // before it is opened.
                                if (Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
                                    mSourceUrl = mSourceUrl.replace("downloads/all_downloads", "downloads/my_downloads");
                                }
                                mHandledDownloads.add(downloadId);
                                response.mDownloadId = downloadId;

                                // Opening and closing a descriptor first means a uri that cannot
                                // be opened throws into the catch, and the copy and unzip are
                                // skipped.
                                ParcelFileDescriptor mSourceFile = mApplication.getContentResolver().openFileDescriptor(Uri.parse(mSourceUrl), "r");
                                if (mSourceFile != null) mSourceFile.close();
                                final File zip = new File(response.mFileName);
                                // mkdirs on the zip path itself creates a directory with the
                                // file's name together with its parents. The following exists and
                                // delete then remove that empty directory, leaving the parent
                                // folders for the copy.
                                zip.mkdirs();
                                if (zip.exists()) zip.delete();
                                InputStream in = mApplication.getContentResolver().openInputStream(Uri.parse(mSourceUrl));
                                if (in != null) {
                                    try {
                                        OutputStream out = new FileOutputStream(zip);
                                        try {
                                            // Copies in 1 KB chunks until read returns no more
                                            // bytes. The nested finally blocks close the output
                                            // and then the input, even if a write throws.
                                            byte[] buf = new byte[1024];
                                            int len;
                                            while ((len = in.read(buf)) > 0) {
                                                out.write(buf, 0, len);
                                            }
                                            out.flush();
                                        } finally {
                                            out.close();
                                        }
                                    } finally {
                                        in.close();
                                    }

                                    // Unzipping continues the same edition. mIsDownloadingZip
                                    // stays true until the unzip finishes or is interrupted.
                                    ReaderManager.unzipEdition(response.mFileName, response);
                                }
                            }
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                // Ignores a repeat of the last value. Otherwise it stores and reports half the
                // download percentage, leaving 50-100 for unzipping. Example: progress 37 is
                // reported as 18 by integer division, and 100 as 50.
                public void progressUpdate(int progress, ZipDownloadStub response) {
                    if (Consts.isDebug) Log.i(TAG, "Progress: " + progress);
                    try {
                        if (response != null) {
                            if (response.mProgress != progress) {
                                if (response.mEditionStub != null) {
                                    EditionStub mEditionStub = response.mEditionStub;
                                    ReaderManager.mEditionProgress.put(mEditionStub.mEditionGuid, progress / 2);
                                    ArrayList<EditionDownloadListener> mEditionDownloadListeners = ReaderManager.mEditionDownloadListeners.get(mEditionStub.mEditionGuid);
                                    if (mEditionDownloadListeners != null && mEditionDownloadListeners.size() > 0) {
                                        for (EditionDownloadListener mEditionDownloadListener : mEditionDownloadListeners) {
                                            mEditionDownloadListener.updateEditionProgress(progress / 2);
                                        }
                                    } else if (Consts.isDebug) {
                                        Log.w(TAG, "[" + mEditionStub.mName + "] Progress update, but no listeners to tell");
                                    }
                                } else {
                                    if (Consts.isDebug)
                                        Log.w(TAG, "ProgressUpdate but EditionStub does not appear to be an EditionStub");
                                }
                                response.mProgress = progress;
                            }
                        } else {
                            if (Consts.isDebug) Log.w(TAG, "ProgressUpdate, but no zipDownloadStub");
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            }, finalResponse, false);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Unpacks a local zip with EditionUnZipper and finishes the edition's lifecycle from its
     * callbacks. A guid already in mUnzipping is ignored. The progress listener is registered in
     * mUnzippingEditions before execute, because each callback finds its stub through get(this).
     */
    protected static void unzipEdition(String zipLocalUri, ZipDownloadStub response) {
        if (response != null) {
            try {
                final EditionStub mEditionStub = response.mEditionStub;
                if (Consts.isDebug)
                    Log.w(TAG, "Unzipping: " + mEditionStub.mName + " [" + mEditionStub.mEditionGuid + "]");
                if (!mUnzipping.contains(mEditionStub.mEditionGuid)) {
                    mUnzipping.add(mEditionStub.mEditionGuid);

                    EditionUnZipper zipper = new EditionUnZipper();
                    zipper.fileName = zipLocalUri;
                    zipper.application = mApplication;
                    zipper.edition = mEditionStub;
                    zipper.progressListener = new ProgressListener() {
                        @Override
                        public void updateProgress(Integer value) {
                            try {
                                final ZipDownloadStub mResponse = mUnzippingEditions.get(this);
                                if (mResponse != null) {
                                    final EditionStub mEditionStub = mResponse.mEditionStub;
                                    // Maps unzip progress onto 50-100. Example: value 40 gives 40
                                    // / 2 + 50 = 70, and value 100 gives 100.
                                    ReaderManager.mEditionProgress.put(mEditionStub.mEditionGuid, (value / 2) + 50);
                                    ArrayList<EditionDownloadListener> mEditionDownloadListeners = ReaderManager.mEditionDownloadListeners.get(mEditionStub.mEditionGuid);
                                    if (mEditionDownloadListeners != null && mEditionDownloadListeners.size() > 0) {
                                        for (EditionDownloadListener mEditionDownloadListener : mEditionDownloadListeners) {
                                            mEditionDownloadListener.updateEditionProgress((value / 2) + 50);
                                        }
                                    }
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }

                        // Order matters here. The edition is saved before the listeners hear
                        // editionDownloadFinished, so isDownloadedEdition already returns true for
                        // them. The listener list is removed after that, which ends
                        // isDownloadingEdition, and the saved-content listeners are told last.
                        @Override
                        public void finished() {
                            try {
                                ZipDownloadStub mResponse = mUnzippingEditions.get(this);
                                if (mResponse != null) {
                                    final EditionStub mEditionStub = mResponse.mEditionStub;
                                    saveEdition(mEditionStub);

                                    ArrayList<EditionDownloadListener> mEditionDownloadListeners = ReaderManager.mEditionDownloadListeners.get(mEditionStub.mEditionGuid);
                                    if (mEditionDownloadListeners != null && mEditionDownloadListeners.size() > 0) {
                                        for (EditionDownloadListener mEditionDownloadListener : mEditionDownloadListeners) {
                                            if (mEditionDownloadListener != null) {
                                                mEditionDownloadListener.editionDownloadFinished();
                                            }
                                        }
                                    }
                                    ReaderManager.mEditionDownloadListeners.remove(mEditionStub.mEditionGuid);
                                    if (mSavedContentListeners != null && mSavedContentListeners.size() > 0) {
                                        for (SavedContentListener mSavedContentListener : mSavedContentListeners) {
                                            if (mSavedContentListener != null) {
                                                mSavedContentListener.savedEditionsChanged();
                                            }
                                        }
                                    }

                                    // Rebuilds the zip url from the edition's guids. That url is
                                    // the key the download manager, the backup map and the
                                    // last-modified store use.
                                    final String mEditionUrl = getEditionZipUrl(mEditionStub.mEditionGuid, mEditionStub.mPubGuid);
                                    mDownloadManager.fileNoLongerNeeded(mEditionUrl);
                                    if (mBackupDownloaders.size() > 0) {
                                        mBackupDownloaders.remove(mEditionUrl);
                                    }
                                    // Called from the main thread, the last-modified delete is
                                    // posted to the handler thread; otherwise it runs here.
                                    if (Looper.myLooper() == Looper.getMainLooper()) {
                                        mHandler.post(new Runnable() {
                                            public void run() {
                                                try {
                                                    LastModifiedManager.deleteLastModified(mApplication, mEditionUrl);
                                                }catch (Exception ex){
                                                    ex.printStackTrace();
                                                }
                                            }
                                        });
                                    } else {
                                        LastModifiedManager.deleteLastModified(mApplication, mEditionUrl);
                                    }
                                    mUnzipping.remove(mEditionStub.mEditionGuid);
                                    mUnzippingEditions.remove(this);
                                    if (Consts.isDebug)
                                        Log.w(TAG, "Download complete: " + mEditionStub.mName + " [" + mEditionStub.mEditionGuid + "]");
                                    // Stubs keep id 0 unless downloadComplete or
                                    // attemptBackupDownload set one, and only real ids are
                                    // released. Long.valueOf selects remove(Object), which removes
                                    // the matching element, rather than remove(int), which would
                                    // remove by index.
                                    if (mResponse.mDownloadId != 0) {
                                        mHandledDownloads.remove(Long.valueOf(mResponse.mDownloadId));
                                        if (Consts.isDebug)
                                            Log.w(TAG, "handledDownloads: " + mHandledDownloads.size());
                                    }
                                    // Fetches the page 1 thumbnail for the edition that was just
                                    // saved.
                                    downloadPageThumbnail(1, mEditionStub.mPubGuid, mEditionStub.mEditionGuid);
                                    if (mTrackingListener != null) mTrackingListener.editionDownloaded(null, mEditionStub);
                                    // Progress goes back to 0 and the queue flag is cleared last,
                                    // then the next queued zip starts.
                                    ReaderManager.mEditionProgress.put(mEditionStub.mEditionGuid, 0);
                                    mIsDownloadingZip = false;
                                    checkZipQueue();
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }

                        // An unzip that stops partway fails the edition with IOEXCEPTION and
                        // clears its backup entry, last-modified record and unzipping mark. The
                        // queue flag is cleared and the queue checked even when no stub is found
                        // for this listener.
                        @Override
                        public void interupted() {
                            try {
                                ZipDownloadStub mResponse = mUnzippingEditions.get(this);
                                if (mResponse != null) {
                                    final EditionStub mEditionStub = mResponse.mEditionStub;
                                    if (mTrackingListener != null)
                                        mTrackingListener.editionDownloadFailed(null, mEditionStub);
                                    if (Consts.isDebug)
                                        Log.e(TAG, "Download Failed: " + mEditionStub.mName + " [" + mEditionStub.mEditionGuid + "]");
                                    ArrayList<EditionDownloadListener> mEditionDownloadListeners = ReaderManager.mEditionDownloadListeners.get(mEditionStub.mEditionGuid);
                                    if (mEditionDownloadListeners != null && mEditionDownloadListeners.size() > 0) {
                                        for (EditionDownloadListener mEditionDownloadListener : mEditionDownloadListeners) {
                                            mEditionDownloadListener.editionDownloadFailed(new DownloaderException(DownloaderException.ERROR.IOEXCEPTION));
                                        }
                                        ReaderManager.mEditionDownloadListeners.remove(mEditionStub.mEditionGuid);
                                    }
                                    String mEditionUrl = getEditionZipUrl(mEditionStub.mEditionGuid, mEditionStub.mPubGuid);
                                    if (mBackupDownloaders.size() > 0) {
                                        mBackupDownloaders.remove(mEditionUrl);
                                    }
                                    LastModifiedManager.deleteLastModified(mApplication, mEditionUrl);
                                    mUnzipping.remove(mEditionStub.mEditionGuid);
                                    ReaderManager.mEditionProgress.put(mEditionStub.mEditionGuid, 0);
                                }
                                mIsDownloadingZip = false;
                                checkZipQueue();
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    };
                    mUnzippingEditions.put(zipper.progressListener, response);
                    zipper.execute(new Void[]{});
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Continues a platform download that finished without a live callback. The edition is rebuilt
     * from the download's description, the file is copied to files/zips/<pub>/<edition>.zip, and
     * unzipping starts with a helper listener added to the edition's list. That helper pops the
     * next waiting download when this one finishes or fails, so queryDownloads' waiting stack
     * drains one edition at a time.
     */
    protected static void unzipEdition(DownloadStub response) {
        try {
            EditionStub edition = EditionStub.fromString(response.description);
            String localUri = response.localUri;
            if (Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
                localUri = localUri.replace("downloads/all_downloads", "downloads/my_downloads");
            }
            ParcelFileDescriptor mDownloadedFile = mApplication.getContentResolver().openFileDescriptor(Uri.parse(localUri), "r");
            // Continues only when the content uri opens; otherwise nothing is copied or unzipped.
            if (mDownloadedFile != null) {
                mDownloadedFile.close();

                String folder = mApplication.getFilesDir().toString() + "/zips/" + edition.mPubGuid + "/";
                String filename = folder + edition.mEditionGuid + ".zip";
                if (Consts.isDebug) Log.w(TAG, "Copying to: " + filename);

                File f = new File(filename);
                f.mkdirs();
                if (f.exists()) f.delete();

                StaticUtils.copy(mApplication.getContentResolver().openInputStream(Uri.parse(response.localUri)), f);

                EditionDownloadListener mListener = new EditionDownloadListener() {

                    @Override
                    public void updateEditionProgress(Integer mProgress) {
                    }

                    @Override
                    public void editionInQueue() {
                    }

                    @Override
                    public void editionDownloadFinished() {
                        try{
                            // The helper removes its own map entry and, when it finds its stub,
                            // asks the manager to remove that download. It then moves on to the
                            // next waiting download.
                            ZipDownloadStub mProvidedResponse = mUnzippingEditions.get(this);
                            mUnzippingEditions.remove(this);
                            if (mProvidedResponse != null) {
                                mDownloadManager.removeDownload(mProvidedResponse.mDownloadId);
                                EditionStub mEditionStub = mProvidedResponse.mEditionStub;
                                if (Consts.isDebug)
                                    Log.w(TAG, "Edition complete: " + mEditionStub.mName);
                            }
                            handleWaitingDownload();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void editionDownloadFailed(DownloaderException mError) {
                        try{
                            mUnzippingEditions.remove(this);
                            handleWaitingDownload();
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                };

                ZipDownloadStub mResponse = new ZipDownloadStub();
                mResponse.mEditionStub = edition;
                mResponse.mZipUrl = response.uri;
                mResponse.mFileName = filename;
                // Starts at 50 because the download half is already done.
                mResponse.mProgress = 50;

                // Creating a list here marks the edition as downloading for isDownloadingEdition.
                ArrayList<EditionDownloadListener> mEditionListeners = mEditionDownloadListeners.get(edition.mEditionGuid);
                if (mEditionListeners == null) {
                    mEditionListeners = new ArrayList<>();
                    mEditionDownloadListeners.put(edition.mEditionGuid, mEditionListeners);
                }
                mEditionListeners.add(mListener);
                mUnzippingEditions.put(mListener, mResponse);
                unzipEdition(filename, mResponse);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Only the edition guid is checked; mPubGuid is not used. The result is true while a listener
     * list exists for the guid, even an empty one.
     */
    public static boolean isDownloadingEdition(String mEditionGuid, String mPubGuid) {
        boolean result = false;
        try {
            result = mEditionDownloadListeners.containsKey(mEditionGuid);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * True when any edition has a listener list, meaning a download is queued, running or
     * unzipping, or was restored by queryDownloads.
     */
    public static boolean isDownloadingEdition() {
        try {
            if(mEditionDownloadListeners != null && mEditionDownloadListeners.size() > 0){
                return true;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Loads the saved-editions store from disk on each call. A null or empty store gives false.
     */
    public static boolean isDownloadedEdition(String mEditionGuid) {
        try {
            HashMap<String, EditionStub> mEditions = SavedReaderContentIO.loadSavedEditions(mApplication);
            if(mEditions != null && mEditions.size() > 0){
                return mEditions.containsKey(mEditionGuid);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Cancels the manager download and any backup download for the url, drops the listeners
     * without notifying them, and deletes the partial zip. If the edition is still queued, only
     * its stub is removed. Otherwise it is treated as the active one, so the flag is cleared and
     * the next zip starts.
     */
    public static void cancelEditionDownload(String mEditionGuid, String mPubGuid) {
        try {
            String mEditionUrl = getEditionZipUrl(mEditionGuid, mPubGuid);

            mDownloadManager.cancelDownload(mEditionUrl, new DownloaderException(DownloaderException.ERROR.REQUEST_CANCELLED));

            mEditionDownloadListeners.remove(mEditionGuid);

            if (mBackupDownloaders.containsKey(mEditionUrl)) {
                BackupDownloadStub response = mBackupDownloaders.get(mEditionUrl);
                if (response != null) {
                    response.mDownloader.cancel(true);
                    mBackupDownloaders.remove(mEditionUrl);
                    LastModifiedManager.deleteLastModified(mApplication, mEditionUrl);
                    mBackupDownloads.remove(response.mListener);
                }
            }

            String folder = mApplication.getFilesDir().toString() + "/zips/" + mPubGuid + "/";
            final File f = new File(folder + mEditionGuid + ".zip");
            if (f.exists()) {
                f.delete();
            }
            boolean mCheckZipQueue = false;
            if (mDownloadQueue != null && !mDownloadQueue.isEmpty()) {
                ZipDownloadStub mZipStubToRemove = null;
                for (ZipDownloadStub mZipStub : mDownloadQueue) {
                    if (mZipStub != null && mZipStub.mEditionStub != null && !TextUtils.isEmpty(mZipStub.mEditionStub.mEditionGuid)) {
                        // Guids are compared case-insensitively here, unlike the exact-key lookup
                        // used on the listener map.
                        if (mZipStub.mEditionStub.mEditionGuid.equalsIgnoreCase(mEditionGuid)) {
                            mZipStubToRemove = mZipStub;
                            break;
                        }
                    }
                }
                if (mZipStubToRemove != null) {
                    mDownloadQueue.remove(mZipStubToRemove);
                } else {
                    mCheckZipQueue = true;
                }
            } else {
                mCheckZipQueue = true;
            }

            if (mCheckZipQueue) {
                mIsDownloadingZip = false;
                checkZipQueue();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Loads the whole saved-editions map, adds or replaces the edition under its guid and rewrites
     * the file. It then stamps the current time for age-based cleanup. A null edition or empty
     * guid is ignored.
     */
    public static void saveEdition(EditionStub edition) {
        try {
            if(edition != null && !TextUtils.isEmpty(edition.mEditionGuid)){
                HashMap<String, EditionStub> mEditions = SavedReaderContentIO.loadSavedEditions(mApplication);
                mEditions.put(edition.mEditionGuid, edition);
                SavedReaderContentIO.saveToFile(mApplication, mEditions, "savedEditions.bodge");

                ReaderManager.saveEditionTimestamp(edition);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * commit writes synchronously, so clearOldEditions and hasEditionsWithoutTimestamps see the
     * stamp immediately. The lint warning that prefers apply is suppressed.
     */
    @SuppressLint("ApplySharedPref")
    protected static void saveEditionTimestamp(EditionStub mEdition){
        try {
            mApplication.getSharedPreferences(EDITION_DOWNLOADSTAMPS, Context.MODE_PRIVATE).edit().putLong(mEdition.mEditionGuid, System.currentTimeMillis()).commit();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @SuppressLint("ApplySharedPref")
    protected static void removeEditionTimestamp(EditionStub mEdition){
        try {
            mApplication.getSharedPreferences(EDITION_DOWNLOADSTAMPS, Context.MODE_PRIVATE).edit().remove(mEdition.mEditionGuid).commit();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Walks files/pdfs/<pub>/<edition>/. In folders of editions that are not saved, it deletes
     * page files that do not match any saved page. The edition folder is deleted only when no kept
     * page remains in it. Folders of saved editions are left untouched.
     */
    public static void deletePageCache() {
        try {
            String folder = mApplication.getFilesDir().toString() + "/pdfs/";
            File oDir = new File(folder);
            if (oDir.exists()) {
                for (File pFile : oDir.listFiles()) {
                    if (pFile.isDirectory()) {
                        // oDir is reassigned to the publication folder. The outer loop already
                        // holds its own listFiles array, so the reassignment does not change what
                        // it iterates.
                        oDir = new File(pFile.getPath());
                        if (oDir.exists()) {
                            for (File eFile : oDir.listFiles()) {
                                if (eFile.isDirectory()) {
                                    File editionDir = new File(eFile.getPath());
                                    if (editionDir.exists() && !isDownloadedEdition(editionDir.getName())) {
                                        // An empty edition folder is removed as well
                                        int mDeletePage = 1;
                                        if (editionDir.listFiles().length > 0) {
                                            mDeletePage = 1;
                                            for (File pageFile : editionDir.listFiles()) {
                                                // Page files are named by the hash of their url,
                                                // which isDownloadedPage compares against each saved
                                                // page's hashed pdf url.
                                                if (!isDownloadedPage(new File(pageFile.getName()).getName())) {
                                                    pageFile.delete();
                                                } else {
                                                    mDeletePage = 0;
                                                }
                                            }
                                        }
                                        if (mDeletePage != 0) {
                                            eFile.delete();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Hashes each saved page's pdf url and compares it case-insensitively with the given name. It
     * reloads the saved pages on every call, so deletePageCache reads them once per page file.
     */
    public static boolean isDownloadedPage(String mPageUrl) {
        boolean mReturnVal = false;
        try {
            ArrayList<SavedReaderPage> mPages = getSavedPages();
            if (mPages != null) {
                for (SavedReaderPage mReaderPage : mPages) {
                    if (mPageUrl.equalsIgnoreCase(mHasher.hash(mReaderPage.pdfUrl))) {
                        mReturnVal = true;
                        break;
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return mReturnVal;
    }

    /**
     * Removes the edition from the saved map, rewrites the file, then deletes its content and its
     * timestamp. Nothing is removed when the store is empty, but the tracking listener is still
     * told.
     */
    public static void deleteEdition(Activity activity, EditionStub edition) {
        try {
            if(edition != null ){
                HashMap<String, EditionStub> mEditions = SavedReaderContentIO.loadSavedEditions(mApplication);
                if (mEditions != null && mEditions.size() > 0) {
                    EditionStub mDeleteEdition = mEditions.get(edition.mEditionGuid);
                    mEditions.remove(edition.mEditionGuid);
                    SavedReaderContentIO.saveToFile(mApplication, mEditions, "savedEditions.bodge");
                    // mDeleteEdition is the stored copy looked up by guid, which is null if the
                    // guid was not saved.
                    SavedReaderContentIO.deleteEdition(mApplication, mDeleteEdition);

                    removeEditionTimestamp(edition);
                }
            }
            if(mTrackingListener != null){
                mTrackingListener.editionDeleted(activity,edition);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Deletes each saved edition's content only. The saved-editions file and the timestamps are
     * left as they were.
     */
    public static void deleteAllEditions() {
        try {
            ArrayList<EditionStub> mEditions = getSavedEditions();
            if (mEditions != null) {
                if (mEditions.size() > 0) {
                    for (EditionStub mEdition : mEditions) {
                        SavedReaderContentIO.deleteEdition(mApplication, mEdition);
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns null rather than an empty list when nothing is saved, so callers check for null.
     */
    public static ArrayList<EditionStub> getSavedEditions() {
        ArrayList<EditionStub> result = null;
        try {
            HashMap<String, EditionStub> editions = SavedReaderContentIO.loadSavedEditions(mApplication);
            if (editions != null) {
                if (editions.size() > 0) {
                    result = new ArrayList<>(editions.values());
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null rather than an empty list when no pages are saved.
     */
    public static ArrayList<SavedReaderPage> getSavedPages() {
        ArrayList<SavedReaderPage> result = null;
        try {
            HashMap<String, SavedReaderPage> pages = SavedReaderContentIO.loadSavedPages(mApplication);
            if (pages != null) {
                if (pages.size() > 0) {
                    result = new ArrayList<>(pages.values());
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Pages are keyed by name in the saved file. Content is deleted only when the store has
     * entries.
     */
    public static void deletePage(SavedReaderPage mEditionPage) {
        if (mEditionPage != null) {
            try {
                HashMap<String, SavedReaderPage> mSavedPages = SavedReaderContentIO.loadSavedPages(mApplication);
                if (mSavedPages != null && mSavedPages.size() > 0) {
                    mSavedPages.remove(mEditionPage.name);
                    SavedReaderContentIO.saveToFile(mApplication, mSavedPages, "savedEditionPages.bodge");
                    SavedReaderContentIO.deletePage(mApplication, mEditionPage);
                }
            }catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    /**
     * Builds a launch link that carries the edition id, plus the page number unless the whole
     * edition is shared. The share title is publication name and edition name, followed by the
     * localized page label and number for a single page.
     */
    public static void doShare(Activity activity, EditionStub mDownloadedEdition, String mPageNumber, boolean mWholeEdition) {
        try{
            String mShareUrl = "https://edition.reader.example/launch.aspx?eid=" + mDownloadedEdition.mEditionGuid;

            if(!mWholeEdition){
                mShareUrl += "&pnum=" + mPageNumber;
            }

            shareWithIntent(activity, mDownloadedEdition.mPubName + " " + mDownloadedEdition.mName + (!mWholeEdition ? " " + mTranslatedPage + " " +mPageNumber : ""), mShareUrl);

            if(mTrackingListener != null){
                mTrackingListener.share(activity,mDownloadedEdition, mPageNumber, mWholeEdition);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Creates a new indeterminate dialog on each call and keeps only the latest in
     * mLoadingSpinner, which is the one hideLoadingSpinner dismisses.
     */
    protected static void showLoadingSpinner(Context context) {
        try {
            mLoadingSpinner = new ProgressDialog(context);
            mLoadingSpinner.setIndeterminate(true);
            mLoadingSpinner.setMessage(mTranslatedLoading);
            mLoadingSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mLoadingSpinner.show();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected static void hideLoadingSpinner() {
        try {
            if (mLoadingSpinner != null) {
                mLoadingSpinner.dismiss();
                mLoadingSpinner = null;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Opens the system share chooser. The subject is the description, the body joins the
     * description, the localized share text and the url, and the chooser title is the share label
     * plus an ellipsis resource.
     */
    protected static void shareWithIntent(Context context, String description, String url) {
        try {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_SUBJECT, description);
            share.putExtra(Intent.EXTRA_TEXT, description + " - " + mTranslatedShareContent + " " + url);
            share.setType("text/plain");
            context.startActivity(Intent.createChooser(share, mTranslatedShareTitle + mApplication.getResources().getString(R.string.ellipsis)));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Uses the cover height computed in init as the size.
     */
    public static void downloadPageThumbnail(int pageNumber, String pubGuid, String editionGuid, boolean useHTTPS) {
        try {
            downloadPageThumbnail(pageNumber, pubGuid, editionGuid, mEditionCoverSize, useHTTPS);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Uses the cover height from init and passes false for useHTTPS.
     */
    public static void downloadPageThumbnail(int pageNumber, String pubGuid, String editionGuid) {

        try {
            downloadPageThumbnail(pageNumber, pubGuid, editionGuid, mEditionCoverSize, false);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Requests one page image and stores the response entry in the permanent cache. The file under
     * files/pdfs/<pub>/<edition>/ named by the hashed image url is only checked here: if it
     * exists, or there is no network, no request is made. The empty response listener discards the
     * decoded bitmap.
     */
    public static void downloadPageThumbnail(final int pageNumber, String pubGuid, String editionGuid, String size, boolean useHTTPS) {
        try {

            String folder = mApplication.getFilesDir().toString() + "/pdfs/";
            String imageFolder = folder + pubGuid + "/" + editionGuid + "/";

            Map<String, String> queries = new HashMap<>();

            queries.put("h", size);
            queries.put("eid", editionGuid);
            queries.put("pnum", Integer.toString(pageNumber));
            queries.put("pbid", pubGuid);

            // EncryptionUtils builds the final url from the four query values, and the hash of
            // that url names the local file checked below.
            String imageUrl = EncryptionUtils.getImageURL(useHTTPS, queries);
            String imageCache = hash(imageUrl);
            final File imageFile = new File(imageFolder + imageCache);

            if (Consts.isDebug) Log.w(TAG, "PageThumbnail for download: " + imageUrl);
            if (!imageFile.exists() && NetworkUtils.isConnected(mApplication)) {
                CustomImageRequest imgReq = new CustomImageRequest(imageUrl, new Response.Listener<Bitmap>() {
                    public void onResponse(Bitmap b) {
                    }
                }, 0, 0, null, null, null);

                // Passes any existing permanent-cache entry for the url to the request before it
                // is queued.
                imgReq.setCacheEntry(RequestQueueSingleton.getInstance().getPermCache().get(imageUrl));
                imgReq.mOriginalUrl = imageUrl;

                // The cache listener writes the response entry into the permanent cache under the
                // request url. An OutOfMemoryError there is caught and printed, so the request
                // thread carries on.
                imgReq.cacheListener = new CacheListener() {
                    @Override
                    public void cacheEntry(Entry entry, String requestUrl) {
                        try {
                            RequestQueueSingleton.getInstance().getPermCache().put(requestUrl, entry);
                        } catch (OutOfMemoryError mErr) {
                            mErr.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };

                imgReq.setShouldCache(true);
                RequestQueueSingleton.getInstance().addToRequestQueue(imgReq);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Uses the publication guid from resources.
     */
    public static void downloadEditions() {
        downloadEditions(mApplication.getString(R.string.publicationGuid));
    }

    public static void downloadEditions(String pubguid) {
        // The url is rebuilt from the resource prefix plus the guid unless the application has a
        // custom url and mEditionsUrl is already set. In that case the stored url is reused,
        // whatever guid is passed.
        if(TextUtils.isEmpty(mApplication.mCustomEditionsUrl) || TextUtils.isEmpty(mEditionsUrl)){
            mEditionsUrl = mApplication.getString(R.string.urls_getEditions) + pubguid;
        }
        downloadEditions(pubguid, mEditionsUrl);
    }

    /**
     * Fetches an edition list and parses it. Online, and not on a slow connection, it downloads,
     * going through the reader thread pool when called on the main thread. Offline, or after a
     * failed download, it falls back to the permanent cache. With no usable data or an empty guid,
     * both the global and the per-publication listener get editionsFailed.
     */
    public static void downloadEditions(final String publicationGuid, final String url) {
        try {
            if (!TextUtils.isEmpty(publicationGuid)) {
                final RequestQueueSingleton rq = RequestQueueSingleton.getInstance();
                final DownloadListener mEditionListener = new DownloadListener() {

                    @Override
                    public void onSuccess(String mEditionUrl, boolean mIsLoadedFromCache, Entry entry) {
                        try {
                            parseEditions(mEditionUrl, mIsLoadedFromCache, entry);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String mEditionUrl, DownloadError mDownloadErrorHolder) {
                        try {
                            Entry mEntry = RequestQueueSingleton.getInstance().getPermCacheEntry(mEditionUrl);
                            if (mEntry != null && mEntry.data != null) {
                                parseEditions(mEditionUrl, true, mEntry);
                            } else {
                                Log.e(TAG, "Error - failed to download editions and not found in perm cache when attempting download");
                                if (mEditionsDownloadlistener != null) {
                                    mEditionsDownloadlistener.editionsFailed();
                                }
                                if (mEditionsDownloadlisteners != null && mEditionsDownloadlisteners.size() > 0 && mEditionsDownloadlisteners.get(publicationGuid) != null) {
                                    mEditionsDownloadlisteners.get(publicationGuid).editionsFailed();
                                }
                            }
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void onAddedToDownloadQueue() {
                    }
                };
                if (Consts.isDebug) Log.w(TAG, "Editions url: " + url);
                if (NetworkUtils.isConnected(mApplication) && !NetworkHandler.isSlowConnection) {
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        rq.download(url, false,  mEditionListener);
                    } else {
                        // On the main thread the request runs from the reader thread pool, and the
                        // runnable removes itself from the pool after issuing it.
                        ReaderThreadPoolManager.getInstance().addRunnable(new Runnable() {

                            public void run() {
                                try {
                                    rq.download(url, false, mEditionListener);
                                    ReaderThreadPoolManager.getInstance().removeRunnable(this);
                                }catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                } else {
                    // Offline branch. A cache entry is parsed with mIsLoadedFromCache true, so
                    // parseEditions does not pass it to fileWasGood again.
                    Entry mEntry = RequestQueueSingleton.getInstance().getPermCacheEntry(url);
                    if(mEntry != null){
                        parseEditions(url, true, mEntry);
                    }
                    else{
                        Log.e(TAG, "Error - failed to download editions and not found in perm cache");

                        if(mEditionsDownloadlistener != null){
                            mEditionsDownloadlistener.editionsFailed();
                        }
                        if(mEditionsDownloadlisteners != null && mEditionsDownloadlisteners.size() > 0 && mEditionsDownloadlisteners.get(publicationGuid) != null){
                            mEditionsDownloadlisteners.get(publicationGuid).editionsFailed();
                        }
                    }
                }
            }else{
                if(mEditionsDownloadlistener != null){
                    mEditionsDownloadlistener.editionsFailed();
                }
                if(mEditionsDownloadlisteners != null && mEditionsDownloadlisteners.size() > 0 && mEditionsDownloadlisteners.get(publicationGuid) != null){
                    mEditionsDownloadlisteners.get(publicationGuid).editionsFailed();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Same flow for one edition. The template's {EGUID} is filled, and network results or a
     * perm-cache fallback go to parseSingleEdition, while an offline miss calls editionFailed.
     */
    public static void downloadSingleEdition(String editionGuid, final SingleEditionDownloadListener listener) {
        try {
            String mEditionsUrlSingle = mApplication.getString(R.string.urls_editionSingle).replace("{EGUID}", editionGuid);
            final RequestQueueSingleton rq = RequestQueueSingleton.getInstance();
            final DownloadListener mEditionListener = new DownloadListener() {

                @Override
                public void onSuccess(String mEditionUrl, boolean mIsLoadedFromCache, Entry entry) {
                    try {
                        parseSingleEdition(mEditionUrl, mIsLoadedFromCache, entry, listener);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(String mEditionUrl, DownloadError mDownloadErrorHolder) {
                    try {
                        Entry mEntry = RequestQueueSingleton.getInstance().getPermCacheEntry(mEditionUrl);
                        if (mEntry != null && mEntry.data != null) {
                            parseSingleEdition(mEditionUrl, true, mEntry, listener);
                        } else {
                            if (listener != null) {
                                listener.editionFailed();
                            }
                        }
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAddedToDownloadQueue() {
                }
            };
            if (Consts.isDebug) Log.w(TAG, "Editions url: " + mEditionsUrlSingle);
            if (NetworkUtils.isConnected(mApplication) && !NetworkHandler.isSlowConnection) {
                rq.download(mEditionsUrlSingle, false,  mEditionListener);
            } else {
                Entry mEntry = RequestQueueSingleton.getInstance().getPermCacheEntry(mEditionsUrlSingle);
                if(mEntry != null){
                    parseSingleEdition(mEditionsUrlSingle, true, mEntry, listener);
                }
                else{
                    listener.editionFailed();
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Decodes the body with the charset from its headers. It recovers the publication guid, and
     * for monthly feeds a month id, from the url itself, because the listener only receives the
     * url. When no guid can be read, nothing is stored and no listener is called.
     */
    protected static void parseEditions(String mEditionUrl, boolean mIsLoadedFromCache, Entry entry) {
        try {
            String mAppResponse = new String(entry.data, HttpHeaderParser.parseCharset(entry.responseHeaders));
            int mPublicationGuidIndex = mEditionUrl.indexOf("&publicationguid=");
            String pubGuid = "";
            String monthId = null;
            if(mPublicationGuidIndex != -1){
                // substring(mPublicationGuidIndex + 1) starts at "publicationguid=...", and the replace
                // strips that prefix. Any later query parameters stay attached to the guid.
                pubGuid = mEditionUrl.substring(mPublicationGuidIndex+1).replace("publicationguid=", "");
            }
            else if(mEditionUrl.contains("&month=")){
                // Example: for ...?pubguid=P&month=X, the substring from just after '?' up to
                // '&month=' is 'pubguid=P', and the replace leaves P.
                int mPartStart = mEditionUrl.indexOf("?pubguid=");
                int mPartEnd = mEditionUrl.indexOf("&month=");
                pubGuid = mEditionUrl.substring(mPartStart+1,mPartEnd).replace("pubguid=","");

                // The month part starts after the '&' of '&month=', so it keeps the 'month='
                // prefix. Before '&preview' it is kept only when longer than 6 characters, so
                // 'month=X' is kept and an empty 'month=' is not. Without '&preview' the rest of
                // the url is used.
                mPartStart = mEditionUrl.indexOf("&preview");
                if(mPartStart > -1){
                    if(mEditionUrl.substring(mPartEnd+1,mPartStart).length() > 6){
                        monthId = mEditionUrl.substring(mPartEnd+1,mPartStart);
                    }
                }
                else{
                    monthId = mEditionUrl.substring(mPartEnd+1);
                }
            }

            if (!TextUtils.isEmpty(pubGuid)) {
                // Stored under the guid, or under the guid plus the month text for monthly feeds,
                // so each month keeps its own list.
                ArrayList<EditionStub> stubs = EditionsParser.parse(mAppResponse, pubGuid);
                if (stubs != null) {
                    if (!TextUtils.isEmpty(pubGuid)) {
                        if (TextUtils.isEmpty(monthId)) {
                            mEditionStubs.put(pubGuid, stubs);
                        } else {
                            mEditionStubs.put(pubGuid + monthId, stubs);
                        }

                        if (mEditionsDownloadlistener != null) {
                            mEditionsDownloadlistener.editionsDownloaded(stubs);
                        }
                        if (mEditionsDownloadlisteners != null && mEditionsDownloadlisteners.size() > 0 && mEditionsDownloadlisteners.get(pubGuid) != null) {
                            mEditionsDownloadlisteners.get(pubGuid).editionsDownloaded(stubs);
                        }
                    }

                    Log.w("Jordan", "Should save editions to cache: " + !mIsLoadedFromCache);
                    // Only fresh network data is passed to fileWasGood; data read from the cache
                    // is not written back.
                    if (!mIsLoadedFromCache) {
                        RequestQueueSingleton.getInstance().fileWasGood(mEditionUrl, new File(mApplication.getCacheDir().getAbsolutePath() + "/"), entry);
                    }
                } else {
                    Log.w(TAG, "Error - edition stubs are null after attempting to parse");

                    if (mEditionsDownloadlistener != null) {
                        mEditionsDownloadlistener.editionsFailed();
                    }
                    if (mEditionsDownloadlisteners != null && mEditionsDownloadlisteners.size() > 0 && mEditionsDownloadlisteners.get(pubGuid) != null) {
                        mEditionsDownloadlisteners.get(pubGuid).editionsFailed();
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Parses one edition. Only when a listener is given is it appended to its publication's list
     * in mEditionStubs (the list is created if missing) and the listener told. Fresh network data
     * is passed to fileWasGood; a parse that yields null calls editionFailed.
     */
    protected static void parseSingleEdition(String mEditionUrl, boolean mIsLoadedFromCache, Entry entry, SingleEditionDownloadListener listener) {
        try {
            EditionStub stub = EditionsParser.parseSingleEdition(new String(entry.data, HttpHeaderParser.parseCharset(entry.responseHeaders)));
            if (stub != null) {
                if (listener != null) {
                    ArrayList<EditionStub> stubs;
                    if (mEditionStubs.containsKey(stub.mPubGuid)) {
                        stubs = mEditionStubs.get(stub.mPubGuid);
                    } else {
                        stubs = new ArrayList<>();
                    }
                    if (stubs != null) {
                        stubs.add(stub);
                        mEditionStubs.put(stub.mPubGuid, stubs);
                    }
                    listener.editionDownloaded(stub);
                }
                if (!mIsLoadedFromCache) {
                    RequestQueueSingleton.getInstance().fileWasGood(mEditionUrl, new File(mApplication.getCacheDir().getAbsolutePath() + "/"), entry);
                }
            } else {
                if (listener != null) listener.editionFailed();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns the first edition loaded for the resource publication, or null if none is loaded.
     */
    public static EditionStub getDefaultEdition() {
        EditionStub stub = null;
        try{
            String mPubGuid = mApplication.getString(R.string.publicationGuid);
            if(!TextUtils.isEmpty(mPubGuid)){
                stub = getDefaultEdition(mPubGuid);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return  stub;
    }

    /**
     * Returns the entry that EditionsParser placed first, or null when no list is loaded for the
     * guid.
     */
    public static EditionStub getDefaultEdition(String pubGuid) {
        EditionStub stub = null;
        try{
            if(mEditionStubs != null && mEditionStubs.size() > 0 && !TextUtils.isEmpty(pubGuid)){
                ArrayList<EditionStub> mEditions = mEditionStubs.get(pubGuid);
                if(mEditions != null && mEditions.size() > 0){
                    stub = mEditions.get(0);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return  stub;
    }

    /**
     * Fills the zip template. Example: guids E and P replace {EGUID} and {PUBGUID}, and
     * {PLATFORMID} becomes 3 on phones and 1 otherwise. A null guid makes replace throw, so the
     * method returns null.
     */
    public static String getEditionZipUrl(String editionGuid, String pubGuid) {
        String mUrl = null;
        try{
            mUrl = mEditionZipUrl.replace("{EGUID}", editionGuid).replace("{PUBGUID}", pubGuid).replace("{APP_ID}", mAppId).replace("{PLATFORMID}", (mIsPhone ? "3" : "1"));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return mUrl;
    }

    /**
     * Looks for the file in files/feeds named by the hash of the normalized url.
     */
    public static boolean fileExists(String mUrl) {
        boolean result = false;
        try {
            File file = ReaderManager.getExistingFileForUrl(mUrl);
            if (file != null && file.exists()) {
                result = true;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Checks the edition's pdfs folder first, then the general feeds folder.
     */
    public static boolean editionFeedFileExists(String mUrl, String mEditionGuid, String mPubGuid) {
        try {
            File file = ReaderManager.getExistingEditionFeedFileForUrl(mUrl, mEditionGuid, mPubGuid);
            if(file != null && file.exists() ){
                return true;
            }
            file = ReaderManager.getExistingFileForUrl(mUrl);
            if(file != null && file.exists() ){
                return true;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Creates the folder as a side effect and returns a File whether or not it exists. The url is
     * hashed as given, without normalizing.
     */
    public static File getExistingEditionFeedFileForUrl(String url, String mEditionGuid, String mPubGuid) {
        File result = null;
        try {
            String filepath = mApplication.getFilesDir() + "/pdfs/" + mPubGuid + "/" + mEditionGuid + "/";
            File dir = new File(filepath);
            if (!dir.exists()) dir.mkdirs();
            result = new File(dir, hash(url));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Normalizes the url through PS_HttpUtils before hashing, so urls that normalize alike share
     * one feed file. The folder is created if missing.
     */
    public static File getExistingFileForUrl(String url) {
        File result = null;
        try {
            String filepath = mApplication.getFilesDir() + "/feeds";
            File dir = new File(filepath);
            if (!dir.exists()) dir.mkdirs();

            url = PS_HttpUtils.normalizeUrl(url);
            result = new File(dir, hash(url));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Each edition has its own preferences file named CACHE_BUSTER plus its guid, written
     * synchronously with commit.
     */
    @SuppressLint("ApplySharedPref")
    public static void saveCacheBuster(String editionGuid, String name, String value){
        try {
            SharedPreferences preferences = mApplication.getSharedPreferences(CACHE_BUSTER + editionGuid, Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = preferences.edit();
            edit.putString(name, value);
            edit.commit();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns an empty string when no value is stored or reading fails.
     */
    public static String getCacheBuster(String editionGuid, String name){
        String mResult = "";
        try{
            mResult = mApplication.getSharedPreferences(CACHE_BUSTER + editionGuid, Context.MODE_PRIVATE).getString(name, "");
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return  mResult;
    }

    /**
     * Falls back to '(null)' when the application is unavailable. The result begins the download
     * title that queryDownloads matches against.
     */
    public static String getName(){
        String mName = "(null)";
        try{
            mName = mApplication.getPackageName();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return mName;
    }

    /**
     * Restores download state, in three passes. First, pending records whose platform download
     * succeeded with this app's title go onto mWaitingDownloads and are unzipped one by one, while
     * running or paused ones get an empty listener list. Second, every in-memory backup download
     * is restarted under a new record. Third, unfinished backup records without an in-memory
     * download are deleted, and their editions are marked as downloading.
     */
    public static void queryDownloads() {
        try {
            HashMap<Long, DownloadStub> mExistingDownloads = mDownloadManager.queryExistingDownloads();
            if (mExistingDownloads != null && mExistingDownloads.size() > 0) {
                ArrayList<DownloadStub> mWatingExisting = mDownloadManager.queryForWaitingDownloads("downloadmanager");
                if (mWatingExisting != null && mWatingExisting.size() > 0) {
                    String mTitle = getName() + " " + mApplication.getString(R.string.downloadManager_downloadingEdition);
                    for (DownloadStub downloadStub : mWatingExisting) {
                        // Records from queryForWaitingDownloads must be STATUS_PENDING. The live
                        // status comes from mExistingDownloads, looked up by the same id.
                        if (downloadStub.status == DownloadManager.STATUS_PENDING) {
                            DownloadStub mDownload = mExistingDownloads.get(downloadStub.id);
                            if (mDownload != null) {
                                if (mDownload.status == DownloadManager.STATUS_SUCCESSFUL && !TextUtils.isEmpty(mDownload.localUri)) {
                                    String mLocalUri = mDownload.localUri;
                                    if (Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
                                        mLocalUri = mLocalUri.replace("downloads/all_downloads", "downloads/my_downloads");
                                    }
                                    ParcelFileDescriptor mDownloadedFile = mApplication.getContentResolver().openFileDescriptor(Uri.parse(mLocalUri), "r");
                                    if (mDownloadedFile != null) {
                                        mDownloadedFile.close();
                                        // Only downloads titled with this app's package name plus
                                        // the localized suffix are taken, the same title string
                                        // attemptDownload passes.
                                        if(mDownload.title.equalsIgnoreCase(mTitle)){
                                            mWaitingDownloads.add(mDownload);
                                        }
                                    }
                                }
                                else if (mDownload.status == DownloadManager.STATUS_RUNNING || mDownload.status == DownloadManager.STATUS_PAUSED) {
                                    EditionStub mEditionStub = EditionStub.fromString(mDownload.description);
                                    if (mEditionStub != null) {
                                        if(!mEditionDownloadListeners.containsKey(mEditionStub.mEditionGuid)){
                                            mEditionDownloadListeners.put(mEditionStub.mEditionGuid, new ArrayList<EditionDownloadListener>());
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (mWaitingDownloads.size() > 0) {
                        handleWaitingDownload();
                    }
                }
            }

            if (mBackupDownloads != null && mBackupDownloads.size() > 0) {
                // The keys are copied into a list first because the loop removes entries from
                // mBackupDownloads.
                Set<Map.Entry<PS_LastModifiedDownloader.PS_BinaryFileProgressListener, ZipDownloadStub>> mBackupList = mBackupDownloads.entrySet();
                ArrayList<PS_LastModifiedDownloader.PS_BinaryFileProgressListener> mListeners = new ArrayList<>();
                for (Map.Entry<PS_LastModifiedDownloader.PS_BinaryFileProgressListener, ZipDownloadStub> b : mBackupList) {
                    mListeners.add(b.getKey());
                }
                if (mListeners.size() > 0) {
                    for (PS_LastModifiedDownloader.PS_BinaryFileProgressListener listener : mListeners) {
                        ZipDownloadStub response = mBackupDownloads.get(listener);
                        EditionStub mEditionStub = response.mEditionStub;

                        String mUrl = response.mZipUrl;
                        mBackupDownloaders.remove(mUrl);
                        mBackupDownloads.remove(listener);
                        if (mDownloadManager != null) {
                            long mDownloadId = response.mDownloadId;
                            // The old record is deleted; attemptBackupDownload saves a new one
                            // under a fresh id.
                            mDownloadManager.deleteDataFromDatabase(mDownloadId);
                        }
                        // The url was removed from mBackupDownloaders just above, so
                        // attemptBackupDownload does not skip it.
                        attemptBackupDownload(response);
                        if (!mEditionDownloadListeners.containsKey(mEditionStub.mEditionGuid)) {
                            mEditionDownloadListeners.put(mEditionStub.mEditionGuid, new ArrayList<EditionDownloadListener>());
                        }
                    }
                }
            }

            ArrayList<DownloadStub> mWaitingBackups = mDownloadManager.queryForWaitingDownloads("backup");
            if (mWaitingBackups != null && mWaitingBackups.size() > 0) {
                for (DownloadStub downloadStub : mWaitingBackups) {
                    // 7 marks a finished backup download
                    if (downloadStub.status != 7) {
                        boolean mAttemptNew = true;
                        if (mBackupDownloads != null && mBackupDownloads.size() > 0) {
                            for (Map.Entry<PS_LastModifiedDownloader.PS_BinaryFileProgressListener, ZipDownloadStub> entry : mBackupDownloads.entrySet()) {
                                ZipDownloadStub mRespnse = entry.getValue();
                                String mUrl = mRespnse.mZipUrl;
                                // A record whose uri matches a live backup download is left as it
                                // is.
                                if (downloadStub.uri.equals(mUrl)) {
                                    mAttemptNew = false;
                                }
                            }
                        }

                        if (mAttemptNew) {
                            EditionStub mEditionStub = EditionStub.fromString(downloadStub.description);
                            if (mEditionStub != null) {
                                if (!mEditionDownloadListeners.containsKey(mEditionStub.mEditionGuid)) {
                                    mDownloadManager.deleteDataFromDatabase(downloadStub.id);
                                    mEditionDownloadListeners.put(mEditionStub.mEditionGuid, new ArrayList<EditionDownloadListener>());
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Pops the most recently added waiting download. Each finished or failed unzip started by
     * unzipEdition(DownloadStub) calls this again.
     */
    protected static void handleWaitingDownload() {
        try{
            if (mWaitingDownloads.size() > 0) {
                unzipEdition(mWaitingDownloads.pop());
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns 0 for a null edition or missing guids; the exceptions thrown here only reach the
     * local catch.
     */
    public static long calculateSizeForEdition(EditionStub mEditionStub) {
        long size = 0;
        try {
            if (mEditionStub != null) {
                if(TextUtils.isEmpty(mEditionStub.mPubGuid) || TextUtils.isEmpty(mEditionStub.mEditionGuid)){
                    throw new Exception("Error - PublicationGuid [" + mEditionStub.mPubGuid + "] or EditionGuid [" + mEditionStub.mEditionGuid + "] is null / empty");
                }
                else{
                    size = SavedReaderContentIO.getEditionDownloadSize(mApplication, mEditionStub.mPubGuid, mEditionStub.mEditionGuid);
                }
            } else {
                throw new Exception("Error - Edition is null");
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return size;
    }

    /**
     * Sums the sizes of saved editions only, not those still downloading.
     */
    public static long calculateSizeForDownloads() {
        long mSize = 0;
        try {
            ArrayList<EditionStub> mEditions = getSavedEditions();
            if (mEditions != null && mEditions.size() > 0) {
                for (EditionStub mEdition : mEditions) {
                    mSize = mSize + SavedReaderContentIO.getEditionDownloadSize(mApplication, mEdition.mPubGuid, mEdition.mEditionGuid);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return mSize;
    }

    /**
     * Does nothing before init has created the manager.
     */
    public static void setFailureTimeout(int timeout) {
        try {
            if (mDownloadManager != null) {
                mDownloadManager.setFailureTimeOut(timeout);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static boolean isOnline(){
        return NetworkUtils.isConnected(mApplication);
    }


    /**
     * Fills the page-group url template, whose download is the first request made by
     * downloadEdition.
     */
    public static String getEditionPagesUrl(EditionStub mStub){
        String mUrl = null;
        try {
            mUrl = mApplication.getString(R.string.urls_editionPages).replace("{APP_ID}", mAppId).replace("{EGUID}", mStub.mEditionGuid).replace("{PLATFORMID}", (mIsPhone ? "3" : "1"));
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return  mUrl;
    }

    public static String getString(int resource){
        return mApplication.getString(resource);
    }

    /**
     * Names local files after urls, as used by the feed and thumbnail lookups.
     */
    public static String hash(String value){
        return mHasher.hash(value);
    }

    /**
     * Linear search over every loaded list, matching guids case-insensitively. The first hit wins;
     * the result is null when nothing matches or the guid is empty.
     */
    public static EditionStub findEdition(String mEditionGuid){
        EditionStub mEdition = null;
        try{
            if(!TextUtils.isEmpty(mEditionGuid)){
                for(Map.Entry<String, ArrayList<EditionStub>> entry : mEditionStubs.entrySet()){
                    for(EditionStub stub : entry.getValue()){
                        if(mEditionGuid.equalsIgnoreCase(stub.mEditionGuid)){
                            mEdition = stub;
                            break;
                        }
                    }
                    if(mEdition != null){
                        break;
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return mEdition;
    }

    public static ArrayList<String> getCustomCookies(String item, ArrayList<String> mAllCookies) {
        ArrayList<String> result = null;
        try {
            if (mAllCookies != null && mAllCookies.size() > 0) {
                String domainName = getDomainName(item);
                ArrayList<String> mCookies = new ArrayList<>();
                if (!TextUtils.isEmpty(domainName)) {
                    for (String cookie : mAllCookies) {
                        String[] splitCookie = cookie.split(";");
                        if (splitCookie.length > 1) {
                            // Only the segment right after the first ';' is read as the domain
                            // attribute.
                            String[] splitCookieData = splitCookie[1].split("=");
                            if (splitCookieData.length > 1 && (splitCookieData[1].equals(domainName) || splitCookieData[1].equals("." + domainName))) {
                                mCookies.add(splitCookie[0]);
                            }
                        } else {
                            mCookies.add(cookie);
                        }
                    }
                    if (mCookies.size() > 0) {
                        result = mCookies;
                    }
                }

                if (result == null) {
                    for (String cookie : mAllCookies) {
                        mCookies.add(cookie.split(";")[0]);
                    }
                    result = mCookies;
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

    public static String getDomainName(String url) {
        String domainName = null;
        try {
            URI uri = new URI(url);
            domainName = uri.getHost();
            if(domainName.startsWith("www.")){
                domainName = domainName.substring(4);
            }
            else if(domainName.startsWith("feeds.")){
                domainName = domainName.substring(6);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return domainName;
    }

    /**
     * Downloads a zip directly with PS_LastModifiedDownloader instead of the download manager,
     * writing to the stub's file name. A url already in mBackupDownloaders is skipped. The stub
     * gets a new id from getBackupDownloadCount and is registered under its listener and under its
     * url before the download starts. A 'backup' record with status 1 is then saved so
     * queryDownloads can find it later.
     */
    protected static void attemptBackupDownload(final ZipDownloadStub zipStub) {
        try {
            final String mUrlToDownload = zipStub.mZipUrl;

            if (!TextUtils.isEmpty(mUrlToDownload) && !mBackupDownloaders.containsKey(mUrlToDownload)) {
                final PS_LastModifiedDownloader.PS_BinaryFileProgressListener listener = new PS_LastModifiedDownloader.PS_BinaryFileProgressListener() {
                    // Same halving as the managed download: the stored value and the listeners get
                    // progress / 2, and a repeat of the last value is ignored.
                    @Override
                    public void updateProgress(Integer progress) {
                        try {
                            if (Consts.isDebug)
                                Log.i(TAG, "ProgressF: " + progress);
                            ZipDownloadStub response = mBackupDownloads.get(this);
                            if (response != null) {
                                if (response.mProgress != progress) {
                                    if (response.mEditionStub instanceof EditionStub) {
                                        EditionStub mEditionStub = response.mEditionStub;
                                        ReaderManager.mEditionProgress.put(mEditionStub.mEditionGuid, progress / 2);
                                        ArrayList<EditionDownloadListener> mEditionDownloadListeners = ReaderManager.mEditionDownloadListeners.get(mEditionStub.mEditionGuid);
                                        if (mEditionDownloadListeners != null && mEditionDownloadListeners.size() > 0) {
                                            for (EditionDownloadListener mEditionDownloadListener : mEditionDownloadListeners) {
                                                mEditionDownloadListener.updateEditionProgress(progress / 2);
                                            }
                                        }
                                    }
                                    response.mProgress = progress;
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Marks the record finished with status 7 and the file name, then hands the
                    // file to unzipEdition, which continues as for a managed download.
                    @Override
                    public void finished() {
                        try {
                            ZipDownloadStub response = mBackupDownloads.get(this);
                            if (response != null) {
                                final EditionStub mEditionStub = response.mEditionStub;
                                final String mFileName = response.mFileName;
                                final String mUrline = response.mZipUrl;
                                final long mDownloadId = response.mDownloadId;

                                if (Consts.isDebug)
                                    Log.e(TAG, "Edition downloadedF: " + mFileName);
                                if (mDownloadManager != null) {
                                    mDownloadManager.fileNoLongerNeeded(mUrline);
                                    mDownloadManager.saveDataToDatabase(mDownloadId, mUrline, mFileName, mEditionStub.toString(), 7, "backup");
                                }
                                unzipEdition(mFileName, response);
                                mBackupDownloads.remove(this);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Any other error cancels the manager download, deletes the record and the
                    // last-modified data, fails the listeners and frees the queue.
                    @Override
                    public void failed(DownloaderException mException) {
                        try {
                            // NO_NETWORK_PROGRESS_UNFINISHED is ignored entirely: the stub stays
                            // registered and the queue flag stays set.
                            if (mException.error() != DownloaderException.ERROR.NO_NETWORK_PROGRESS_UNFINISHED) {
                                ZipDownloadStub response = mBackupDownloads.get(this);
                                if (response != null) {
                                    if (response.mEditionStub instanceof EditionStub) {
                                        EditionStub mEditionStub = response.mEditionStub;
                                        long mDownloadId = response.mDownloadId;
                                        if (Consts.isDebug)
                                            Log.e(TAG, "Download FailedF: " + mEditionStub.mName + " [" + mEditionStub.mEditionGuid + "] & Exception: " + mException);
                                        String mEditionUrl = getEditionZipUrl(mEditionStub.mEditionGuid, mEditionStub.mPubGuid);
                                        if (mBackupDownloaders.size() > 0) {
                                            mBackupDownloaders.remove(mEditionUrl);
                                        }
                                        if (mDownloadManager != null) {
                                            mDownloadManager.cancelDownload(mEditionUrl, new DownloaderException(DownloaderException.ERROR.REQUEST_CANCELLED));
                                            mDownloadManager.deleteDataFromDatabase(mDownloadId);
                                        }
                                        LastModifiedManager.deleteLastModified(mApplication, mEditionUrl);
                                        ArrayList<EditionDownloadListener> mEditionDownloadListeners = ReaderManager.mEditionDownloadListeners.get(mEditionStub.mEditionGuid);
                                        if (mEditionDownloadListeners != null && mEditionDownloadListeners.size() > 0) {
                                            for (EditionDownloadListener mEditionDownloadListener : mEditionDownloadListeners) {
                                                mEditionDownloadListener.editionDownloadFailed(mException);
                                            }
                                            ReaderManager.mEditionDownloadListeners.remove(mEditionStub.mEditionGuid);
                                        }
                                        ReaderManager.mEditionProgress.put(mEditionStub.mEditionGuid, 0);
                                    }
                                    mBackupDownloads.remove(this);
                                }
                                mIsDownloadingZip = false;
                                checkZipQueue();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                if (Consts.isDebug)
                    Log.i(TAG, "mBackupDownloader Start..." + mUrlToDownload);
                // Ids keep counting up across app runs because the counter lives in preferences.
                long mDownloadId = getBackupDownloadCount();
                zipStub.mDownloadId = mDownloadId;
                mBackupDownloads.put(listener, zipStub);

                ArrayList<String> downloadCookies = null;
                if (zipStub.mCookies != null) {
                    ArrayList<String> mHeaders = zipStub.mCookies;
                    if (mHeaders != null && mHeaders.size() > 0) {
                        downloadCookies = getCustomCookies(mUrlToDownload, mHeaders);
                    }
                }

                PS_LastModifiedDownloader downloader = new PS_LastModifiedDownloader(mApplication, zipStub.mFileName, false, listener);
                BackupDownloadStub response2 = new BackupDownloadStub();
                response2.mDownloader = downloader;
                response2.mListener = listener;
                response2.mEditionStub = zipStub.mEditionStub;
                mBackupDownloaders.put(mUrlToDownload, response2);
                downloader.mCookies = downloadCookies;
                downloader.downloadNow(mUrlToDownload);
                if (mDownloadManager != null) {
                    mDownloadManager.saveDataToDatabase(mDownloadId, mUrlToDownload, "", zipStub.mEditionStub.toString(), 1, "backup");
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Returns the stored count plus 1, or 1 when none is stored, and writes the new value back
     * with commit. Example: a stored 4 returns and stores 5.
     */
    @SuppressLint("ApplySharedPref")
    protected static long getBackupDownloadCount(){
        long mCount = 1;
        try {
            SharedPreferences settings = mApplication.getSharedPreferences(ReaderManager.BACKUPDOWNLOAD_COUNT, Context.MODE_PRIVATE);
            if (settings != null) {
                if (settings.contains("backupDLFileCount")) {
                    mCount = settings.getLong("backupDLFileCount", 0) + 1;
                }
                settings.edit().putLong("backupDLFileCount", mCount).commit();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return mCount;
    }

    /**
     * Deletes saved editions whose download stamp is more than numberDays days old. Example:
     * numberDays 3 gives 3 × 86400000 = 259200000 ms, and an edition stamped earlier than now
     * minus that is deleted. Editions with no stamp are kept, and a numberDays of 0 or less
     * deletes nothing.
     */
    public static void clearOldEditions(Activity activity, int numberDays){
        try{
            if(Consts.isDebug) Log.w(TAG, "attempting to delete editions older than [" + numberDays + "] days");
            if(numberDays > 0){
                ArrayList<EditionStub> mAllSavedEditions = getSavedEditions();
                if(mAllSavedEditions != null && mAllSavedEditions.size() > 0){
                    SharedPreferences mShared = mApplication.getSharedPreferences(EDITION_DOWNLOADSTAMPS, Context.MODE_PRIVATE);
                    long mTimeNow = System.currentTimeMillis();
                    // The L suffix makes the product a long, so large day counts do not overflow
                    // int.
                    long mMaxMillis = (numberDays * 86400000L);
                    for(EditionStub mEdition : mAllSavedEditions){
                        long saved = mShared.getLong(mEdition.mEditionGuid, -1);
                        if(saved != -1){
                            if(mTimeNow - mMaxMillis > saved){
                                if(Consts.isDebug) Log.w(TAG, "Deleting edition: " + mEdition.mName);
                                ReaderManager.deleteEdition(activity, mEdition);
                            }
                        }
                    }
                }
            }

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * True as soon as one saved edition has no stamp in EDITION_DOWNLOADSTAMPS.
     */
    public static boolean hasEditionsWithoutTimestamps(){
        boolean mHas = false;
        try{
            ArrayList<EditionStub> mAllSavedEditions = getSavedEditions();
            if(mAllSavedEditions != null && mAllSavedEditions.size() > 0){
                SharedPreferences mShared = mApplication.getSharedPreferences(EDITION_DOWNLOADSTAMPS, Context.MODE_PRIVATE);
                for(EditionStub mEdition : mAllSavedEditions){
                    if(!mShared.contains(mEdition.mEditionGuid)){
                        mHas = true;
                        break;
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return mHas;
    }

    /**
     * Deletes the saved editions that clearOldEditions cannot age out because they have no stamp.
     */
    public static void clearEditionsWithoutTimestamps(Activity activity){
        try{
            ArrayList<EditionStub> mAllSavedEditions = getSavedEditions();
            if(mAllSavedEditions != null && mAllSavedEditions.size() > 0){
                SharedPreferences mShared = mApplication.getSharedPreferences(EDITION_DOWNLOADSTAMPS, Context.MODE_PRIVATE);
                for(EditionStub mEdition : mAllSavedEditions){
                    if(!mShared.contains(mEdition.mEditionGuid)){
                        ReaderManager.deleteEdition(activity, mEdition);
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Collects saved editions first, then the first edition of each download-manager download,
     * then backup downloads. Queued zips come last, read from the top of the stack down, which is
     * the order checkZipQueue will start them. An edition can appear in more than one group.
     */
    public static ArrayList<Object> getDownloadedAndDownloadingEditions(){
        ArrayList<Object> mOvwerviewList = new ArrayList<>();
        try{

            HashMap<String, EditionStub> savedEditions = SavedReaderContentIO.loadSavedEditions(mApplication);
            for(Map.Entry<String, EditionStub> entry : savedEditions.entrySet()){
                EditionStub edition = entry.getValue();
                if(edition != null){
                    if(!TextUtils.isEmpty(edition.mEditionGuid)){
                        mOvwerviewList.add(edition);
                    }
                }
            }

            ConcurrentHashMap<String, ManagedDownloadStub> mCurrentDownloads = mDownloadManager.mCurrentDownloads;
            if(mCurrentDownloads != null){
                for(Map.Entry<String, ManagedDownloadStub> entry : mCurrentDownloads.entrySet()){
                    ManagedDownloadStub stub = entry.getValue();
                    if(stub.mZipDownloadStubs != null){
                        ZipDownloadStub slot = stub.mZipDownloadStubs.get(0);
                        if(slot != null){
                            if(slot.mEditionStub instanceof EditionStub){
                                EditionStub mEditionStub = slot.mEditionStub;
                                if(mEditionStub != null && !TextUtils.isEmpty(mEditionStub.mEditionGuid)){
                                    mOvwerviewList.add(mEditionStub);
                                }
                            }
                        }
                    }
                }
            }

            HashMap<String, BackupDownloadStub> mBackups = ReaderManager.mBackupDownloaders;
            if(mBackups != null){
                for(Map.Entry<String, BackupDownloadStub> entry : mBackups.entrySet()){
                    BackupDownloadStub stub = entry.getValue();
                    if(stub.mEditionStub != null){
                        if(!TextUtils.isEmpty(stub.mEditionStub.mEditionGuid)){
                            mOvwerviewList.add(stub.mEditionStub);
                        }
                    }
                }
            }

            // Reads by index from the end of the stack, so the entry pop would return next comes
            // first.
            if(mDownloadQueue != null && !mDownloadQueue.isEmpty()){
                for(int i = mDownloadQueue.size() - 1; i >= 0; i--){
                    ZipDownloadStub stub = mDownloadQueue.elementAt(i);
                    if(stub.mEditionStub != null){
                        if(!TextUtils.isEmpty(stub.mEditionStub.mEditionGuid)){
                            mOvwerviewList.add(stub.mEditionStub);
                        }
                    }
                }
            }
            mOvwerviewList.trimToSize();
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return mOvwerviewList;
    }

    /**
     * Works out a thumbnail height from the screen size. ref is the longer side, divided by
     * density, and divided again by 1.4 when it is still larger than the short side in raw pixels.
     * Example: 1080×1920 at density 3 gives 1920 / 3 = 640, which is below 1080, so the result is
     * 640. At density 1, 1920 / 1.4 ≈ 1371.4 rounds up to 1372.
     */
    public static int getEditionCoverSize(){
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) mApplication.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        float tly = metrics.widthPixels;
        float tlx = metrics.heightPixels;
        float iWidth;
        float ref;
        if(tly > tlx){
            iWidth = tlx;
            ref = tlx * (tly / tlx);
        }
        else{
            iWidth = tly;
            ref = tly * (tlx / tly);
        }

        ref = ref/metrics.density;

        // The 1.4 reduction applies only while ref is larger than the short side, iWidth, in raw
        // pixels.
        if(ref > iWidth){
            ref = (float) (ref / 1.4);
        }

        return (int) Math.ceil(ref);
    }

    /**
     * Saves each page that is not already stored for the same edition guid (case-insensitive) and
     * page number. For each new page it writes the edition and the updated pages file and requests
     * thumbnails with both the edition's guids and the page's own guids. Shows a downloading toast
     * if any page was new, otherwise an already-downloaded toast.
     */
    public static void doPageDownload(Activity activity, final EditionStub mDownloadingEdition, final ArrayList<SavedReaderPage> mPages) {
        try {
            HashMap<String, SavedReaderPage> mSavedPages = SavedReaderContentIO.loadSavedPages(mApplication);
            boolean mAttemptNew = false;
            for (SavedReaderPage mPage : mPages) {
                boolean mContinue = true;
                for (Map.Entry<String, SavedReaderPage> entry : mSavedPages.entrySet()) {
                    SavedReaderPage mO = entry.getValue();
                    if (mO.editionGuid.equalsIgnoreCase(mPage.editionGuid) && mO.pageNumber == mPage.pageNumber) {
                        mContinue = false;
                    }
                }

                if (mContinue) {
                    mAttemptNew = true;

                    // Pages are keyed by name, so a new page whose name equals an existing key
                    // replaces that entry.
                    mSavedPages.put(mPage.name, mPage);
                    ReaderManager.downloadPageThumbnail(mPage.pageNumber, mDownloadingEdition.mPubGuid, mDownloadingEdition.mEditionGuid);

                    SavedReaderContentIO.saveToFile(mApplication, mDownloadingEdition, mDownloadingEdition.mEditionGuid);
                    SavedReaderContentIO.saveToFile(mApplication, mSavedPages, "savedEditionPages.bodge");
                    ReaderManager.downloadPageThumbnail(mPage.pageNumber, mPage.publicationGuid, mPage.editionGuid);
                }
            }

            if (activity != null) {
                if (mAttemptNew) {
                    ReaderManager.displayToast(activity, mTranslatedDownloadingPage, false);
                } else {
                    ReaderManager.displayToast(activity, mTranslatedAlreadyDownloadedPage, false);
                }
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Shows the toast directly when called on the main thread; from any other thread it is posted
     * through runOnUiThread.
     */
    public static void displayToast(final Activity activity, final String message, final boolean longMsg){
        try{
            if(activity != null){
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Toast.makeText(activity, message, longMsg ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (activity != null) {
                                    Toast.makeText(activity, message, longMsg ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
