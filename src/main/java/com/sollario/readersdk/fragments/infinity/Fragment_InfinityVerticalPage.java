/*
 * Shows one reader page, or a pair of pages, in a PDF view inside a fragment, fetching the page
 * files first when they are not stored locally. After a delayed setup step it either opens the
 * stored file at page or downloads each comma-separated URL in pdfUrl one at a time; for a double
 * page it merges the two downloads into one file before loading. When the view reports the
 * document loaded, the code sets the page layout for the orientation and records the base canvas
 * size used for zoom ratios. If a build flag is set, it then fetches overlay XML for each page in
 * turn and hands the parsed objects to a loader to draw. Background work goes through a shared
 * thread pool, loading is serialized by mLoadLock and hasLoaded, and onDestroy cancels pending
 * runnables, the active download and the view.
 */
package com.sollario.readersdk.fragments.infinity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.downloads.components.DownloadErrorHolder;
import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.objects.ZipDownloadStub;
import com.sollario.readersdk.components.statics.ClickListeners;
import com.sollario.readersdk.components.statics.NetworkHandler;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.components.statics.ReaderThreadPoolManager;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.readertools.InfinityReaderToolManager;
import com.sollario.readersdk.readertools.InfinityReader_AtexLoader;
import com.sollario.readersdk.readertools.PDFUtils;
import com.sollario.readersdkv3.activities.sections.reader.V3_PDFViewCtrl;
import com.sollario.readersdkv3.utils.EncryptionUtils;
import com.sollario.readersdkv3.xml.atex.PS_AtexHandler;
import com.sollario.utilities.Consts;
import com.sollario.utilities.FileManipUtils;
import com.sollario.utilities.NetworkUtils;
import com.sollario.utilities.ThreadUtils;
import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFNet;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.Page;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

/**
 * Subclasses can override getAtexLoader to supply a different overlay drawer and getUserId to
 * supply the id appended to overlay requests when watermarking is on; getLayout fixes the layout
 * the base fragment inflates.
 */
public class Fragment_InfinityVerticalPage extends Fragment_Basic {
    public static final String TAG = "VerticalFragment";

    protected ViewGroup rootView;

    protected V3_PDFViewCtrl mPDFView;
    protected PDFDoc mDoc;
    public EditionStub mEdition;
    public String viewId;

    /**
     * When true, pdfUrl holds two page URLs that are merged into the single file at page, and zoom
     * ratios are measured against half the canvas width.
     */
    public boolean isDoublePaged;
    /**
     * Its pageNum is either one number or two joined by ", ", for example "3, 4"; the first number
     * minus one becomes horizontalPosition, and the overlay step uses each number in turn.
     */
    public ReaderPage readerPage;

    /**
     * Local path of the file that is actually opened: folderPath plus the hash of the first URL,
     * with "_" and the hash of the second URL added for a pair. It is set by setupRunner before
     * any load or existence check uses it.
     */
    protected String page;

    /**
     * These four flags decide which navigation arrows are shown and wired in onActivityCreated;
     * they are also saved and restored with the instance state.
     */
    public boolean canGoUp;
    public boolean canGoDown;
    public boolean canGoLeft;
    public boolean canGoRight;
    /**
     * False while the first page's overlay is being fetched and true once the code has moved on to
     * the second page. It is reset on every document load and chooses both the page number in the
     * overlay URL and the loader's pnum.
     */
    protected boolean doneAtexLeft = false;

    public View.OnClickListener pageClickListener;
    public View.OnClickListener goUpListener;
    public View.OnClickListener goDownListener;
    public View.OnClickListener goLeftListener;
    public View.OnClickListener goRightListener;
    public Listeners.ScaleChangeListener scaleChangeListener;

    protected InfinityReaderToolManager toolManager;
    protected Listeners.PDFChangeListener changeListener;

    /**
     * Ends with "/", so a URL hash appended to it forms the path of a downloaded page or a cached
     * overlay file.
     */
    protected String folderPath;

    /**
     * One URL, or several joined by ","; each entry is downloaded to folderPath plus its hash.
     */
    public String pdfUrl;

    /**
     * Used only in debug log lines, to tell apart the output of different fragment instances.
     */
    protected long timeStamp = System.currentTimeMillis();

    protected ImageView leftArrow;
    protected ImageView rightArrow;
    protected ImageView upArrow;
    protected ImageView downArrow;
    /**
     * Zero-based page index. Zero selects the cover facing mode in landscape, and the overlay
     * parser sends it as a one-based page number.
     */
    public int horizontalPosition;
    /**
     * Guarded by mLoadLock. It is set when loadPagePdf starts and cleared only when the file is
     * missing, so the end of the download chain does not load a page that is already being loaded.
     */
    protected Boolean hasLoaded = false;
    private final Object mLoadLock = new Object();
    protected double normalZoom;
    protected ProgressBar mLoadingSpinner;

    protected Handler mHandler;
    protected Runnable pdfRunner;
    protected int orientation;
    protected Runnable setupRunner;
    /**
     * Counts reruns of setupReader after an IllegalMonitorStateException; mRetryPdfCount counts
     * the re-downloads that follow once these run out.
     */
    protected int mRetryCount = 0;
    protected int mRetryPdfCount = 0;

    public boolean allowDoubleTapZoom;
    protected String mAtexUrl;
    /**
     * Canvas size captured when the document loads; getCurrentZoom and scaleChange divide the
     * current canvas width by originalWidth to get the zoom ratio.
     */
    protected double originalWidth;
    protected double originalHeight;
    public float screenDensity;

    /**
     * Scratch lists used only inside parseAtex to split objects by type. Each parse empties them
     * again, so nothing carries over to the next page.
     */
    protected LinkedList<PS_AtexHandler.AtexObject> atexArticlePopovers = new LinkedList<PS_AtexHandler.AtexObject>();
    protected LinkedList<PS_AtexHandler.AtexObject> atexLinks = new LinkedList<PS_AtexHandler.AtexObject>();
    public String pid;
    /**
     * Rebuilt from pdfUrl on each downloadPage call. Pop takes the last entry, so for "a,b" the
     * URL b is fetched first, and a timed-out URL pushed back on top is retried next.
     */
    protected Stack<String> downloads;
    /**
     * The URL currently handed to the download manager; onDestroy cancels it when non-empty.
     */
    protected String activeDownloadUrl;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        //Create the view
        View view = super.onCreateView(inflater, container, savedInstanceState);

        try{
            if(view instanceof ViewGroup) {
                rootView = (ViewGroup)view;

                //Assign the PDFViewCtrl View
                View pdfView = rootView.findViewById(R.id.pdfPage_pdfView);
                if(pdfView instanceof V3_PDFViewCtrl) {
                    mPDFView = (V3_PDFViewCtrl)pdfView;

                    // Sets a black client background before any document is shown.
                    mPDFView.setClientBackgroundColor(0, 0, 0, true);
                    // The long argument works out to 52,428,800, the 50 * 1024 * 1024 size passed
                    // for the thumbnail cache.
                    mPDFView.setupThumbnails(true, false, false, 0, 50 * 1024 * 1024L, .1);
                    mPDFView.setPageSpacing(0, 0, 0, 0);
                    // Relative limits keep the zoom between the view's fitted zoom and six times
                    // that zoom.
                    mPDFView.setZoomLimits(PDFViewCtrl.ZoomLimitMode.RELATIVE, 1, 6);
                    // A cache size of zero keeps no rendered content in the cache.
                    mPDFView.setRenderedContentCacheSize(0);
                }

                //Assign the loading spinner
                View spinnerView = rootView.findViewById(R.id.pdfPage_loadingSpinner);
                if(spinnerView instanceof ProgressBar) {
                    mLoadingSpinner = (ProgressBar)spinnerView;
                }

                //Assign the left arrow View
                View arrowLeft = rootView.findViewById(R.id.pdfPage_arrow_left);
                if(arrowLeft instanceof ImageView) {
                    leftArrow = (ImageView)arrowLeft;
                }

                //Assign the right arrow View
                View arrowRight = rootView.findViewById(R.id.pdfPage_arrow_right);
                if(arrowRight instanceof ImageView) {
                    rightArrow = (ImageView)arrowRight;
                }

                //Assign the up arrow View
                View arrowUp = rootView.findViewById(R.id.pdfPage_arrow_right_up);
                if(arrowUp instanceof ImageView) {
                    upArrow = (ImageView)arrowUp;
                }

                //Assign the down arrow View
                View arrowDown = rootView.findViewById(R.id.pdfPage_arrow_right_down);
                if(arrowDown instanceof ImageView) {
                    downArrow = (ImageView)arrowDown;
                }

            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }

        //Return the view
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        try {
            //Set args
            outState.putString("pdfUrl", pdfUrl);
            // An empty viewId or "0" is left out, so the restored viewId comes back null in that
            // case.
            if (!TextUtils.isEmpty(viewId) && !viewId.equals("0"))
                outState.putString("viewId", viewId);
            outState.putParcelable("edition", mEdition);
            outState.putString("pid", pid);
            outState.putBoolean("isDoublePaged", isDoublePaged);
            outState.putBoolean("canGoUp", canGoUp);
            outState.putBoolean("canGoDown", canGoDown);
            outState.putBoolean("canGoLeft", canGoLeft);
            outState.putBoolean("canGoRight", canGoRight);
            outState.putInt("pageNumber", horizontalPosition);
            outState.putSerializable("readerPage", readerPage);
            outState.putBoolean("allowDoubleTap", allowDoubleTapZoom);

            //Save any listeners...
            String tempId = getPublicationGuid() + getEditionGuid() + pid;
            ClickListeners.clickListeners.put(tempId, pageClickListener);
            ClickListeners.upClickListeners.put(tempId, goUpListener);
            ClickListeners.downClickListeners.put(tempId, goDownListener);
            ClickListeners.leftClickListeners.put(tempId, goLeftListener);
            ClickListeners.rightClickListeners.put(tempId, goRightListener);
            ClickListeners.scaleChangeListeners.put(tempId, scaleChangeListener);

        } catch(Exception e) {
            e.printStackTrace();
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(final Bundle args) {
        super.onActivityCreated(args);
        try {

            if(readerPage != null) {
                // For pageNum "3, 4", split gives "3" and the position becomes 2. If args are
                // present, the saved "pageNumber" overwrites this value a few lines later.
                horizontalPosition = Integer.parseInt(readerPage.pageNum.split(", ")[0]) - 1;
            }
            // Created on the thread running this callback, which is the main thread, so pdfRunner
            // and atexLoaderRunnable run on the UI thread.
            mHandler = new Handler();

            // Posted 350 ms after each document load, and only when the overlay build flag is on.
            // It starts the overlay fetch for the first page.
            atexLoaderRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if(readerPage != null)
                            downloadAtex();
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            //Load the arguments
            if (args != null) {
                //Load args...
                pdfUrl = args.getString("pdfUrl");
                mEdition = args.getParcelable("edition");
                pid = args.getString("pid");
                viewId = args.getString("viewId");
                isDoublePaged = args.getBoolean("isDoublePaged");
                horizontalPosition = args.getInt("pageNumber");
                readerPage = (ReaderPage)args.getSerializable("readerPage");

                canGoUp = args.getBoolean("canGoUp");
                canGoDown = args.getBoolean("canGoDown");
                canGoLeft = args.getBoolean("canGoLeft");
                canGoRight = args.getBoolean("canGoRight");

                String tempId = getPublicationGuid() + getEditionGuid() + pid;
                pageClickListener = ClickListeners.clickListeners.get(tempId);
                goUpListener = ClickListeners.upClickListeners.get(tempId);
                goDownListener = ClickListeners.downClickListeners.get(tempId);
                goLeftListener = ClickListeners.leftClickListeners.get(tempId);
                goRightListener = ClickListeners.rightClickListeners.get(tempId);
                scaleChangeListener = ClickListeners.scaleChangeListeners.get(tempId);
                // Double-tap zoom defaults to true when the key is absent.
                allowDoubleTapZoom = args.getBoolean("allowDoubleTap", true);
            }

            // Handed to the tool manager in setupPdfTools, which reports taps, moves and scale
            // changes back through it.
            changeListener = new Listeners.PDFChangeListener() {
                @Override
                public void tapped() {
                    try {
                        onPDFtapped();
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public boolean onMove() {
                    // Returning false from onMove is what the tool manager receives from this
                    // listener.
                    return false;
                }

                @Override
                public void moved() {
                    try {
                        adjustPosition();
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void scaleBegin() {

                }

                @Override
                public void scaleChange(boolean isUser) {
                    try {
                        if(mPDFView == null)
                            return;

                        // The zoom ratio is the canvas width, halved and truncated to an int for
                        // double pages, divided by originalWidth. For example, a 1500 wide canvas
                        // with originalWidth 1000 on a single page gives 1.5.
                        double calculatedZoom = mPDFView.getCanvasWidth();

                        int divider = 1;
                        if(isDoublePaged)
                            divider = 2;

                        calculatedZoom = (int)(calculatedZoom / divider);
                        calculatedZoom = calculatedZoom / originalWidth;

                        // The previous ratio is kept so the direction of change can be derived
                        // below.
                        if(toolManager != null) {
                            toolManager.previousZoom = toolManager.calculatedZoom;
                            toolManager.calculatedZoom = calculatedZoom;
                        }

                        if(scaleChangeListener != null) {
                            //Calculate the direction of the change
                            Boolean directionOfChange = true;
                            if(toolManager.previousZoom == toolManager.calculatedZoom)
                                directionOfChange = null;
                            else if(toolManager.previousZoom > toolManager.calculatedZoom)
                                directionOfChange = false;
                            scaleChangeListener.scaledChanged(calculatedZoom, directionOfChange, isUser);
                        }

                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            // The path is the app files dir, then pdfs, publication guid and edition guid;
            // downloads and cached overlay files are all stored under it.
            folderPath = getActivity().getFilesDir() + "/" + "pdfs" + "/" + getPublicationGuid() + "/" + getEditionGuid() + "/";

            if(Consts.isDebug)
                Log.d(TAG, "pdfUrl: " + pdfUrl);

            //Handle up arrow
            if(upArrow != null) {
                // A shown arrow is brought to the front so it sits above the PDF view, and it is
                // given the matching restored listener.
                if(canGoUp) {
                    upArrow.setVisibility(View.VISIBLE);
                    upArrow.bringToFront();
                    upArrow.setOnClickListener(goUpListener);
                } else {
                    upArrow.setVisibility(View.GONE);
                }
            }

            //Handle down arrow
            if(downArrow != null) {
                if(canGoDown) {
                    downArrow.setVisibility(View.VISIBLE);
                    downArrow.bringToFront();
                    downArrow.setOnClickListener(goDownListener);
                } else {
                    downArrow.setVisibility(View.GONE);
                }
            }

            //Handle left arrow
            if(leftArrow != null) {
                if(canGoLeft) {
                    leftArrow.setVisibility(View.VISIBLE);
                    leftArrow.bringToFront();
                    leftArrow.setOnClickListener(goLeftListener);
                } else {
                    leftArrow.setVisibility(View.GONE);
                }
            }

            //Handle right arrow
            if(rightArrow != null) {
                if(canGoRight) {
                    rightArrow.setVisibility(View.VISIBLE);
                    rightArrow.bringToFront();
                    rightArrow.setOnClickListener(goRightListener);
                } else {
                    rightArrow.setVisibility(View.GONE);
                }
            }

            if(mPDFView != null)
                mPDFView.allowDoubleTapZoom = allowDoubleTapZoom;

            // Computes the page path first, because both loadContents and the download chain check
            // for the file there. It does nothing if the fragment is detached or pdfUrl is null or
            // empty.
            setupRunner = new Runnable() {
                @Override
                public void run() {
                    try {
                        if(isAdded() && pdfUrl != null && !pdfUrl.equalsIgnoreCase("")) {
                            page = getDoublePagePdf();
                            setupReader();
                        }
                    } catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            // Posted on the shared ReaderManager handler with a 333 ms delay; onDestroy removes it
            // from that same handler.
            ReaderManager.mHandler.postDelayed(setupRunner, 333);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Forwards a tap as a click on the PDF view, which becomes the View argument seen by the
     * listener.
     */
    protected void onPDFtapped() {
        try {
            //Call click
            if(pageClickListener != null && mPDFView != null)
                pageClickListener.onClick(mPDFView);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void setupReader() {
        // Registers the document load listener and installs the tool manager before starting the
        // load, so the load event always finds them. It also runs again when loadPagePdf retries
        // after an IllegalMonitorStateException.
        try {
            if(mPDFView != null) {
                mDocumentLoadListener = new PDFViewCtrl.DocumentLoadListener() {
                    @Override
                    public void onDocumentLoaded() {
                        try {
                            // Layout is chosen first because it reads the loaded document's first
                            // page, and the canvas size captured below depends on that mode.
                            setReaderOrientation();

                            if(mLoadingSpinner != null && mLoadingSpinner.getVisibility() != View.GONE)
                                mLoadingSpinner.setVisibility(View.GONE);

                            // These values form the baseline for every later zoom ratio.
                            normalZoom = mPDFView.getZoom();
                            originalWidth = mPDFView.getCanvasWidth();
                            originalHeight = mPDFView.getCanvasHeight();

                            if(getResources().getBoolean(R.bool.buildFlag_reader_loadAtex)){
                                doneAtexLeft = false;
                                // The pending run is removed before a new one is posted, so
                                // repeated loads leave a single overlay fetch scheduled.
                                mHandler.removeCallbacks(atexLoaderRunnable);
                                mHandler.postDelayed(atexLoaderRunnable, 350);
                            }
                        } catch(NoSuchFieldError field) {
                            field.printStackTrace();
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                mPDFView.addDocumentLoadListener(mDocumentLoadListener);

                setupPdfTools();

                if(Consts.isDebug)
                    Log.d(TAG, "PDF Version: " + PDFNet.getVersion());
            }

            loadContents();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void loadContents() {
        // When called on the main thread, this re-dispatches itself to the thread pool, and the
        // pooled run removes its own runnable afterward. Off the main thread it opens the stored
        // file directly when the edition is downloaded and the file at page exists; otherwise it
        // goes through the download chain.
        try {
            if(Looper.myLooper() == Looper.getMainLooper()) {
                //Run on a background thread
                ReaderThreadPoolManager.getInstance().addRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            loadContents();
                            ReaderThreadPoolManager.getInstance().removeRunnable(this);
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            } else {
                //Debug...
                boolean isDownloadedEdition = ReaderManager.isDownloadedEdition(mEdition.mEditionGuid);
                if(Consts.isDebug)
                    Log.w(TAG, "isDownloadedEdition: " + isDownloadedEdition);

                if(isDownloadedEdition && pdfExists(page)) {
                    loadPagePdf();
                } else {
                    downloadPage();
                }

            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void adjustPosition() {
        // Maps the origin (0, 0) of page 1 and of page 2 into screen coordinates; each call
        // returns x at index 0 and y at index 1.
        try {
            if(toolManager == null || mPDFView == null)
                return;

            double leftPt[] = mPDFView.convPagePtToScreenPt(0, 0, 1);
            double containedX = leftPt[0];
            double containedY = leftPt[1];
            mPDFView.getCanvasHeight();

            double rightPt[] = mPDFView.convPagePtToScreenPt(0, 0, 2);
            double containedRightX = rightPt[0];
            double containedRightY = rightPt[1];
            mPDFView.getCanvasHeight();

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void downloadPage() {
        //Download the page(s) to local storage
        try {
            //Load the pdf array of downloads
            downloads = new Stack<String>();

            //Copy the contents of all the downloads into an array
            String[] values = pdfUrl.split(",");
            // The URLs are pushed in written order, so popping returns them last to first.
            Collections.addAll(downloads, values);

            //Download single page
            downloadSinglePage();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void downloadSinglePage() {
        //Download a single page from the array
        try {
            if(isAdded()) {
                if(downloads.size() > 0) {
                    //Pop and download the url
                    activeDownloadUrl = downloads.pop();
                    if(Consts.isDebug)
                        Log.w("VerticalFragment", "Url: " + activeDownloadUrl);

                    //Hash the url
                    String fileName = ReaderManager.hash(activeDownloadUrl);

                    // This checks the file at page (the merged file for a pair), not the file for
                    // this one URL.
                    boolean didExist = pdfExists(page);
                    boolean isDownloadedEdition = ReaderManager.isDownloadedEdition(mEdition.mEditionGuid);

                    //Debug...
                    if(Consts.isDebug)
                        Log.w(TAG, "isDownloadedEdition: " + isDownloadedEdition + ", slowConnection: " + NetworkHandler.isSlowConnection + ", pdfExists: " + didExist);

                    //If file doesnt exist, or it's being downloaded, download it...
                    if(!(isDownloadedEdition || NetworkHandler.isSlowConnection) || !didExist) {
                        if(Consts.isDebug)
                            Log.i(TAG, "File does not exist (or is being downloaded): " + folderPath + fileName);

                        //Check if the device is connected
                        if(NetworkUtils.isConnected(getActivity())) {
                            //Download the PDF
                            final String filePath = folderPath + fileName;
                            // The stub carries the target path and source URL back into the
                            // callbacks, which use stub.mFileName and stub.mZipUrl rather than the
                            // fields.
                            ZipDownloadStub zipStub = new ZipDownloadStub();
                            zipStub.mFileName = filePath;
                            zipStub.mZipUrl = activeDownloadUrl;
                            ReaderManager.mDownloadManager.download(activeDownloadUrl, ReaderManager.hash(activeDownloadUrl), ReaderManager.getName() + " " + mApplication.getString(R.string.downloadManager_downloadingPage), new Listeners.ManagedDownloadListener() {
                                @Override
                                public void downloadFailed(ZipDownloadStub stub, DownloaderException e) {
                                    try {
                                        //Debug - if it just timed out downloading, retry the download
                                        if(Consts.isDebug)
                                            Log.e(TAG, "Failed to download! " + e);

                                        // A cancelled request, which onDestroy triggers, or a
                                        // detached fragment ends the chain without loading.
                                        if(e.error() != DownloaderException.ERROR.REQUEST_CANCELLED && (isAdded())) {
                                            // On a slow timeout, the URL is pushed back onto the
                                            // stack only if its target file is still missing, so
                                            // the next call retries it first.
                                            if (e.error() == DownloaderException.ERROR.REQUEST_TIMEOUT_SLOW) {
                                                if(!(new File(stub.mFileName).exists())) {
                                                    if(Consts.isDebug)
                                                        Log.w(TAG, "PDF doesn't exist, trying again");
                                                    downloads.add(activeDownloadUrl);
                                                }
                                            } else if (e.error() == DownloaderException.ERROR.REQUEST_TOO_SLOW) {
                                                if(Consts.isDebug)
                                                    Log.e(TAG, "[" + timeStamp + "]" + " Failed!");

                                                failedToLoad();

                                                return;
                                            }

                                            //Continue downloads...
                                            downloadSinglePage();
                                        }
                                    } catch(Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void downloadComplete(long downloadId, String url, ZipDownloadStub stub) {
                                    try {
                                        try {
                                            ThreadUtils.checkForUiThread();

                                            if(Consts.isDebug)
                                                Log.w(TAG, "Download complete: " + activeDownloadUrl);

                                            // On devices whose manufacturer matches this check,
                                            // the content URI path is rewritten before it is
                                            // opened.
                                            if(Build.MANUFACTURER.equalsIgnoreCase("amazon")) {
                                                url = url.replace("downloads/all_downloads", "downloads/my_downloads");
                                            }
                                            // Opening and closing a descriptor first makes an
                                            // unreadable URI fail with FileNotFoundException
                                            // before the old target file is deleted.
                                            ParcelFileDescriptor input = mApplication.getContentResolver().openFileDescriptor(Uri.parse(url), "r");
                                            if(input != null)
                                                input.close();

                                            //Convert the stream to a file...
                                            File file = new File(stub.mFileName);
                                            // Calling mkdirs on the file's own path creates its
                                            // parent folders, plus the path itself as an empty
                                            // directory. The exists check then deletes that
                                            // directory, or any old file at the path, before the
                                            // stream writes a fresh file.
                                            file.mkdirs();
                                            if (file.exists()) {
                                                file.delete();
                                            }

                                            InputStream is = mApplication.getContentResolver().openInputStream(Uri.parse(url));
                                            try {
                                                OutputStream os = new FileOutputStream(file);
                                                try {
                                                    byte[] buffer = new byte[1024];
                                                    int bytesRead;
                                                    // read returns -1 at end of stream, which ends the
                                                    // loop.
                                                    while ((bytesRead = is.read(buffer)) > 0) {
                                                        os.write(buffer, 0, bytesRead);
                                                    }
                                                    os.flush();
                                                } finally {
                                                    os.close();
                                                }
                                            } finally {
                                                is.close();
                                            }

                                            // inform DM not to manage this file any longer as we have handled the file
                                            if(ReaderManager.mDownloadManager != null) {
                                                String fileUrl = stub.mZipUrl;
                                                ReaderManager.mDownloadManager.fileNoLongerNeeded(fileUrl);
                                            }
                                        } catch(FileNotFoundException ex) {
                                            String fnfLog = Log.getStackTraceString(ex);
                                            Log.e(TAG, fnfLog);
                                        }

                                        //Continue
                                        if(isAdded()) {
                                            downloadSinglePage();
                                        }
                                    } catch(Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }

                                @Override
                                public void progressUpdate(int percentage, ZipDownloadStub stub) {
                                    try {
                                        //Debug...
                                        if(Consts.isDebug)
                                            Log.w(TAG, "[" + timeStamp + "] Progress: " + percentage);
                                    } catch(Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }, zipStub);
                        } else {
                            //Continue downloads
                            downloadSinglePage();
                        }
                    } else {
                        //Continue downloads - file exists
                        downloadSinglePage();
                    }
                } else {
                    // The stack is empty: every URL has been fetched or skipped.
                    if(isAdded()) {
                        //All done...
                        if(Consts.isDebug)
                            Log.w(TAG, "All downloads complete for: " + pdfUrl);

                        // The lock and flag stop a second load if loadPagePdf has already started,
                        // for example from the direct path in loadContents. Double pages must be
                        // merged before they can load.
                        synchronized(mLoadLock) {
                            if(!hasLoaded) {
                                if(isDoublePaged) {
                                    completeDps();
                                } else {
                                    loadPagePdf();
                                }
                            }
                        }
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }


    protected void completeDps() {
        // Merges only when the first URL's file exists; otherwise nothing is loaded and the
        // spinner keeps its state.
        try {
            String[] pageArray = pdfUrl.split(",");

            String path = folderPath + ReaderManager.hash(pageArray[0]);
            if (pdfExists(path)) {
                if (pageArray.length > 1) {
                    String secondPath = folderPath + ReaderManager.hash(pageArray[1]);
                    if (pdfExists(secondPath)) {
                        // The arguments go second page file, first page file, then the output path
                        // page. If the second file is missing no merge is written, and loadPagePdf
                        // then reports failure when page does not exist.
                        PDFUtils.makeDoublePage(secondPath, path, page);
                    }
                } else {
                    // With only one URL, the first argument is an empty string and the single file
                    // is passed second.
                    PDFUtils.makeDoublePage("", path, page);
                }

                loadPagePdf();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    protected String getDoublePagePdf() {
        // For "u1,u2" this returns folderPath + hash(u1) + "_" + hash(u2). For one URL it returns
        // folderPath + hash(u1), the same path the downloader writes, so a single page opens its
        // downloaded file without merging.
        try {
            //Load the pdf array
            String[] pageArray = pdfUrl.split(",");
            String page;

            //Complete doublepage name
            if (pageArray.length > 1) {
                //Has a right page
                page = folderPath + ReaderManager.hash(pageArray[0]) + "_" + ReaderManager.hash(pageArray[1]);
            } else {
                //No right page
                page = folderPath + ReaderManager.hash(pageArray[0]);
            }

            return page;
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    protected void loadPagePdf() {
        // Holds mLoadLock while marking the load started, showing the spinner and scheduling the
        // open. This may run on a pool thread, so spinner changes are posted to the UI thread.
        try {
            if(isAdded() && mPDFView != null) {
                synchronized(mLoadLock) {
                    //Keep track of loading
                    hasLoaded = true;

                    //Show the progress bar
                    if(mLoadingSpinner != null) {
                        // Visibility is posted only when the spinner is not already visible;
                        // bringing it to the front is posted every time.
                        if(mLoadingSpinner.getVisibility() != View.VISIBLE) {
                            mLoadingSpinner.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        mLoadingSpinner.setVisibility(View.VISIBLE);
                                    } catch(Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }

                        mLoadingSpinner.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mLoadingSpinner.bringToFront();
                                } catch(Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });

                    }

                    //Check that the pdf actually exists
                    if(pdfExists(page)) {
                        try {
                            if(isAdded() && mPDFView != null) {
                                // Opens the file as a stream, applies the password derived from
                                // the edition guid, and hands the document to the view. That
                                // hand-off fires the document load listener set up in setupReader.
                                pdfRunner = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if(isAdded() && mPDFView != null) {
                                                //Open a page
                                                if (Consts.isDebug)
                                                    Log.w(TAG, "Loading pdf: " + page);

                                                mDoc = new PDFDoc(new FileInputStream(page));
                                                EncryptionUtils.setPdfPassword(mDoc, mEdition.mEditionGuid);
                                                mPDFView.setDoc(mDoc);
                                            }
                                        } catch(Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    } //end of run
                                };//end of runnable

                                //Open the page 333 milliseconds in the future - give things a chance to load
                                mHandler.postDelayed(pdfRunner, 333);
                            }
                        } catch(IllegalMonitorStateException ex) {
                            if(mRetryCount < 2) {
                                mRetryCount++;
                                setupReader();
                            } else {
                                deleteBadFile();
                                if(mRetryPdfCount < 2) {
                                    mRetryPdfCount++;
                                    downloadPage();
                                } else {
                                    failedToLoad();
                                }
                            }
                        } catch(OutOfMemoryError ex) {
                            if(Consts.isDebug) {
                                Log.e(TAG, "### An image inside the PDF is too large to be decoded! Please ensure the PDF does not contain uncompressed images. ###");
                                Log.e(TAG, "### Loaded from: [" + pdfUrl + "] ###");
                            }
                            ex.printStackTrace();
                        }
                    } else {
                        //Debug...
                        if(Consts.isDebug) {
                            Log.e(TAG, "Error - PDF does not exist: " + page);
                        }

                        //Not loaded - allows reattempts
                        hasLoaded = false;

                        //Failed to load
                        failedToLoad();
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only hides the spinner, posting to its UI thread; no retry is started from here.
     */
    protected void failedToLoad() {
        try {
            if(mLoadingSpinner != null && mLoadingSpinner.getVisibility() != View.GONE) {
                mLoadingSpinner.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mLoadingSpinner.setVisibility(View.GONE);
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes the file at page, which is the merged file for a pair and the downloaded file for a
     * single page.
     */
    protected void deleteBadFile() {
        try {
            File file = new File(page);
            if(file.exists())
                file.delete();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Double pages in portrait show one fitted width; in landscape they fit the page, using cover
     * facing at position 0 and plain facing elsewhere. Single pages use fit width in landscape. In
     * portrait a page wider than it is tall fits width, any other page fits height, no document
     * fits height, and a document with no pages keeps the current mode.
     */
    protected void setReaderOrientation() {
        try {
            if(mPDFView == null)
                return;

            if(isDoublePaged) {
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    mPDFView.setPageViewMode(PDFViewCtrl.PageViewMode.FIT_WIDTH);
                    mPDFView.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.SINGLE);
                } else {
                    mPDFView.setPageViewMode(PDFViewCtrl.PageViewMode.FIT_PAGE);
                    if(horizontalPosition == 0) {
                        mPDFView.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.FACING_COVER);
                    } else {
                        mPDFView.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.FACING);
                    }
                }
            } else {
                mPDFView.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.SINGLE);
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                    //Check the width of the document,
                    PDFDoc doc = mPDFView.getDoc();
                    if(doc != null) {
                        if(doc.getPageCount() > 0) {
                            // Page numbers in the PDF API start at 1, so this is the first page.
                            Page page = doc.getPage(1);
                            if(page != null) {
                                if(page.getPageWidth() > page.getPageHeight()) {
                                    mPDFView.setPageViewMode(PDFViewCtrl.PageViewMode.FIT_WIDTH);
                                } else {
                                    mPDFView.setPageViewMode(PDFViewCtrl.PageViewMode.FIT_HEIGHT);
                                }
                            }
                        }
                    } else {
                        //Default to fit height
                        mPDFView.setPageViewMode(PDFViewCtrl.PageViewMode.FIT_HEIGHT);
                    }
                } else {
                    mPDFView.setPageViewMode(PDFViewCtrl.PageViewMode.FIT_WIDTH);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns false when the file is missing or when the check throws, for example when page is
     * still null and the File constructor throws. The debug log is reached only in the throwing
     * case.
     */
    protected boolean pdfExists(String page) {
        try {
            return (new File(page).exists());
        } catch(Exception ex) {
        }

        if(Consts.isDebug)
            Log.w(TAG, "File not found: " + page);
        return false;
    }

    @Override
    protected int getLayout() {
        return R.layout.view_single_pdfpage;
    }

    @Override
    public void onPause() {
        try {
            if(mPDFView != null)
                mPDFView.pause();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            if(mPDFView != null)
                mPDFView.resume();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            //Remove all queued runnables
            if(mRunnerDownloadAtex != null) {
                ReaderThreadPoolManager.getInstance().removeRunnable(mRunnerDownloadAtex, true);
            }

            if(mRunnerParseAtex != null) {
                ReaderThreadPoolManager.getInstance().removeRunnable(mRunnerParseAtex, true);
            }

            if(pdfRunner != null) {
                mHandler.removeCallbacks(pdfRunner);
            }

            if(setupRunner != null) {
                ReaderManager.mHandler.removeCallbacks(setupRunner);
            }

            if(atexLoaderRunnable != null) {
                mHandler.removeCallbacks(atexLoaderRunnable);
            }

            //Remove the document
            closeDoc();

            //Stop loading pages
            if(!TextUtils.isEmpty(activeDownloadUrl))
                ReaderManager.mDownloadManager.cancelDownload(activeDownloadUrl, new DownloaderException(DownloaderException.ERROR.REQUEST_CANCELLED));

            //Free up memory
            if(toolManager != null) {
                // References held by the tool manager are cleared before it is dropped.
                toolManager.mEdition = null;
                toolManager.changeListener = null;
                toolManager = null;
            }

            //Purge memory used by pdftron
            if(mPDFView != null) {

                // The overlay loader loses its context before it is dropped.
                if(atexLoader != null) {
                    atexLoader.context = null;
                    atexLoader = null;
                }

                if(mDocumentLoadListener != null)
                    mPDFView.removeDocumentLoadListener(mDocumentLoadListener);

                mPDFView.setToolManager(null);
                mPDFView.closeTool();

                //Remove all page views
                if(mPDFView.getChildCount() > 0)
                    mPDFView.removeAllViews();
                // The view is taken out of the layout before destroy is called, and the field is
                // nulled so later callbacks see no view.
                rootView.removeView(mPDFView);

                //Destroy it
                mPDFView.destroy();
                mPDFView = null;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        // Asks the view to purge its memory only when a view still exists.
        super.onLowMemory();
        try {
            if(mPDFView != null)
                mPDFView.purgeMemory();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stops the overlay loader first, then rendering, then purges memory before closing the
     * document. With no view, nothing is done and mDoc keeps its value.
     */
    protected void closeDoc() {
        try {
            if(mPDFView != null) {

                if(atexLoader != null)
                    atexLoader.cancel();

                mPDFView.cancelRendering();
                mPDFView.purgeMemory();
                mPDFView.closeDoc();
                mDoc = null;
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates a new tool manager on each call, gives it the edition and the change listener, and
     * installs it on the view; onDestroy detaches it again.
     */
    protected void setupPdfTools() {
        try {
            if(mPDFView != null) {
                toolManager = new InfinityReaderToolManager(mPDFView);
                toolManager.mEdition = mEdition;

                toolManager.changeListener = changeListener;
                mPDFView.setToolManager(toolManager);
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Uses the same formula as scaleChange and returns -1 when there is no view or the calculation
     * throws. Before the first load originalWidth is 0, so the double division gives Infinity, or
     * NaN when the width is also 0.
     */
    public double getCurrentZoom() {
        try {
            if(mPDFView == null)
                return -1;

            double calculatedZoom = mPDFView.getCanvasWidth();

            int divider = 1;
            if(isDoublePaged) {
                divider = 2;
            }

            calculatedZoom = (int)(calculatedZoom / divider);
            calculatedZoom = calculatedZoom / originalWidth;

            return calculatedZoom;
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        try {
            setReaderOrientation();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(Consts.isDebug)
            Log.w(TAG, "ResultCode: " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Both guid getters return null when no edition is set; callers concatenate or substitute the
     * result directly.
     */
    protected String getEditionGuid() {
        if(mEdition != null)
            return mEdition.mEditionGuid;
        return null;
    }

    protected String getPublicationGuid() {
        if(mEdition != null)
            return mEdition.mPubGuid;
        return null;
    }

    /**
     * Created lazily by parseAtex and reused for the second page; closeDoc cancels it and
     * onDestroy drops it.
     */
    protected InfinityReader_AtexLoader atexLoader;
    protected PDFViewCtrl.DocumentLoadListener mDocumentLoadListener;

    /**
     * Kept so onDestroy can remove them from the thread pool if they are still queued.
     */
    private Runnable mRunnerDownloadAtex;
    private Runnable mRunnerParseAtex;

    /**
     * Builds the overlay URL for the current page and either fetches it or reads it from cache. On
     * the main thread it re-dispatches itself to the pool. It runs twice for a multi-page
     * document, first with doneAtexLeft false and then true.
     */
    protected void downloadAtex() {
        try {
            if(!isAdded() || getActivity() == null)
                return;

            if(Looper.myLooper() == Looper.getMainLooper()) {
                mRunnerDownloadAtex = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            downloadAtex();
                            ReaderThreadPoolManager.getInstance().removeRunnable(this);
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                ReaderThreadPoolManager.getInstance().addRunnable(mRunnerDownloadAtex);
            } else {
                //Define url
                mAtexUrl = getString(R.string.urls_reader_atex);

                //Define the EGUID
                mAtexUrl = mAtexUrl.replace("{EGUID}", getEditionGuid());

                //Define the page number
                String pageNumberTemp = readerPage.pageNum;
                // For "3, 4", the first pass uses "3" and the second pass, with doneAtexLeft true,
                // uses "4"; a single number is used as is.
                if(readerPage.pageNum.contains(", ")) {
                    String[] pageNumbers = readerPage.pageNum.split(", ");

                    if(doneAtexLeft) {
                        pageNumberTemp = pageNumbers[1];
                    } else {
                        pageNumberTemp = pageNumbers[0];
                    }
                }
                mAtexUrl = mAtexUrl.replace("{PNUM}", pageNumberTemp);

                //Define the userId
                if(mApplication.mUseWatermark && getActivity() != null) {
                    String userId = getUserId();
                    if(!TextUtils.isEmpty(userId)) {
                        mAtexUrl += "&id=" + userId;
                    } else {
                        //Unable to find a personalised ID. Exit the activity
                        getActivity().finish();
                    }
                }

                // A fresh fetch happens only when online, the edition is not downloaded, and the
                // connection is not slow. Every other case rebuilds the URL from the saved cache
                // buster and reads from cache.
                if(NetworkUtils.isConnected(getActivity()) && !(ReaderManager.isDownloadedEdition(mEdition.mEditionGuid)) && !(NetworkHandler.isSlowConnection)) {
                    //Download it
                    String cacheBuster = Long.toString(System.currentTimeMillis());
                    mAtexUrl = mAtexUrl.replace("{CACHE_BUSTER}", cacheBuster);
                    ReaderManager.saveCacheBuster(getEditionGuid(), pageNumberTemp, cacheBuster);

                    mAtexListener = new com.sollario.downloads.interfaces.Listeners.DownloadListener() {
                        @Override
                        public void onSuccess(String url, boolean fromCache, Cache.Entry cache) {
                            try {
                                //Tell rq that file was good
                                RequestQueueSingleton.getInstance().fileWasGood(url, cache);

                                //Parse the xml
                                if(isAdded() && mPDFView != null && mPDFView.getDoc() != null) {
                                    parseAtex(cache);
                                }
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onAddedToDownloadQueue() {

                        }

                        @Override
                        public void onFailure(String url, DownloadErrorHolder.DownloadError err) {
                            //Tell rq that file was bad
                            RequestQueueSingleton.getInstance().fileWasBad(url);

                            try {
                                if(isAdded() && mPDFView != null && mPDFView.getDoc() != null) {
                                    if(!doneAtexLeft && mPDFView.getDoc().getPageCount() > 1) {
                                        doneAtexLeft = true;
                                        downloadAtex();
                                    }
                                }
                            } catch(PDFNetException e1) {
                                e1.printStackTrace();
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };
                    RequestQueueSingleton.getInstance().download(mAtexUrl, true, mAtexListener);
                } else {
                    //Add a cache buster - if available
                    String cacheBuster = ReaderManager.getCacheBuster(getEditionGuid(), pageNumberTemp);
                    mAtexUrl = mAtexUrl.replace("{CACHE_BUSTER}", cacheBuster);
                    Cache.Entry cache = RequestQueueSingleton.getInstance().getPermCacheEntry(mAtexUrl);
                    if(cache != null) {
                        parseAtex(cache);
                    } else {
                        tryLoadAtexFromCache(cacheBuster);
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks for a file named by the hash of the current URL under folderPath. If it is missing and
     * a buster was given, it strips "&cacheBuster=" plus that value from the URL and tries once
     * more with null. A second miss is only logged.
     */
    protected void tryLoadAtexFromCache(final String cacheBuster) {
        try {
            if(Looper.myLooper() == Looper.getMainLooper()) {
                mRunnerParseAtex = new Runnable() {
                    @Override
                    public void run() {
                        tryLoadAtexFromCache(cacheBuster);
                        ReaderThreadPoolManager.getInstance().removeRunnable(this);
                    }
                };
                ReaderThreadPoolManager.getInstance().addRunnable(mRunnerParseAtex);
            } else {
                String fileName = ReaderManager.hash(mAtexUrl);
                File file = new File(folderPath + fileName);
                if(file.exists()) {
                    String content = FileManipUtils.loadFileAsString(getActivity(), file.getAbsolutePath());
                    // An empty file is ignored without a retry.
                    if(!TextUtils.isEmpty(content)) {
                        parseAtex(content);
                    }
                    return;
                } else if(cacheBuster != null) {
                    mAtexUrl = mAtexUrl.replace("&cacheBuster=" + cacheBuster, "");
                    tryLoadAtexFromCache(null);
                } else {
                    if(Consts.isDebug) {
                        Log.w(TAG, "Page overlay not available for: " + horizontalPosition + " [" + mAtexUrl + "][" + fileName + "]");
                    }
                }
            }

        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Decodes the cached bytes with the charset from the response headers before parsing the text.
     */
    protected void parseAtex(Cache.Entry cache) {
        try {
            //Convert byte[] into String
            String newEncoding = HttpHeaderParser.parseCharset(cache.responseHeaders);
            String xml = new String(cache.data, newEncoding);
            parseAtex(xml);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses overlay XML and passes the objects to the loader, setting it up on first use with the
     * activity, a main-thread handler, the view and the document. Nothing happens if the fragment
     * is detached or no document is open.
     */
    protected void parseAtex(String xml) {
        try {
            boolean isDebug = Consts.isDebug;
            if(!isAdded() || mPDFView == null || mPDFView.getDoc() == null)
                return;

            //Setup the atex loader
            if(atexLoader == null) {
                atexLoader = getAtexLoader();

                atexLoader.context = getActivity();
                atexLoader.handler = new Handler(Looper.getMainLooper());
                atexLoader.viewCtrl = mPDFView;
                atexLoader.doc = mPDFView.getDoc();

                atexLoader.renderingFinishedListener = new Listeners.RenderingFinishedListener() {
                    @Override
                    public void renderingFinished() {
                        try {
                            atexFinishedRendering();
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
            }

            //Set page number
            int pageNum = 1;
            // pnum is 1 for the first page and 2 once doneAtexLeft is set.
            if(doneAtexLeft)
                pageNum = 2;
            atexLoader.pnum = pageNum;

            // The parser is given horizontalPosition + 1, for example "3" for position 2, on both
            // passes.
            String finalPageNumber = Integer.toString((horizontalPosition + 1));

            //Parse the data
            PS_AtexHandler xmlHandler = new PS_AtexHandler(getEditionGuid(), "", finalPageNumber, ReaderManager.getName());
            List<PS_AtexHandler.AtexObject> objectList = xmlHandler.parse(xml);
            if(objectList != null && objectList.size() > 0) {
                //Sort into links and articlePopovers...
                for(PS_AtexHandler.AtexObject object : objectList) {
                    if(object.type.equalsIgnoreCase("link")) {
                        atexLinks.add(object);
                    } else {
                        atexArticlePopovers.add(object);
                    }
                }

                //Move from links, then articles into a new object (preserves link priority)
                List<PS_AtexHandler.AtexObject> allObjects = new ArrayList<PS_AtexHandler.AtexObject>(objectList.size());
                while(atexLinks.size() > 0) {
                    allObjects.add(atexLinks.removeFirst());
                }

                while(atexArticlePopovers.size() > 0) {
                    allObjects.add(atexArticlePopovers.removeFirst());
                }

                //Reverse the list so links appear on top of article popovers
                Collections.reverse(allObjects);

                //Pass all objects (links, then articlePopovers) to be drawn
                atexLoader.load(allObjects);
            } else {
                // With no objects, the finished step runs directly, so the second page still gets
                // its turn.
                atexFinishedRendering();
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Override point that returns a new loader; parseAtex calls it once per fragment while the
     * loader field is null.
     */
    protected InfinityReader_AtexLoader getAtexLoader() {
        return new InfinityReader_AtexLoader();
    }

    /**
     * Override point for the watermark id; the base version returns null, which finishes the
     * activity in downloadAtex when watermarking is on.
     */
    protected String getUserId() {
        return null;
    }


    /**
     * After the first page's overlay, a document with more than one page sets doneAtexLeft and
     * fetches the second page's overlay. After the last page it refreshes the view 333 ms later,
     * and the flag stops the cycle from repeating.
     */
    protected void atexFinishedRendering() {
        try {
            if(isAdded() && mPDFView != null && mPDFView.getDoc() != null) {
                if(!doneAtexLeft && mPDFView.getDoc().getPageCount() > 1) {
                    doneAtexLeft = true;
                    downloadAtex();
                } else {
                    mPDFView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(mPDFView != null)
                                    mPDFView.update(true);
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, 333);
                }
            }
        } catch(PDFNetException e) {
            e.printStackTrace();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Listener for the current overlay request, replaced on each fresh fetch in downloadAtex.
     */
    protected com.sollario.downloads.interfaces.Listeners.DownloadListener mAtexListener;
    protected Runnable atexLoaderRunnable;
}
