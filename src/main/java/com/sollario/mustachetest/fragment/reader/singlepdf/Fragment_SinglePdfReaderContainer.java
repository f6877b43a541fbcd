/*
 * Hosts a single-PDF edition reader: the fragment builds the PDF view, loads an edition into it
 * and keeps the thumbnail strip, overlay helpers and external page listeners in step with the page
 * shown. onActivityCreated creates the reader helper, then the viewer, its listeners and tool
 * manager, then the link intercept, in that order. loadEdition asks the helper for page metadata
 * and sections, then opens the PDF from the downloaded file, the URL or a cached copy.
 * onDocumentLoaded and onPageChange pass each page move on to thumbnails, tracking and the overlay
 * helper. Fields such as startingPage, mLoadEdition, isReady and asyncCancelled carry state
 * between lifecycle callbacks.
 */
package com.sollario.mustachetest.fragment.reader.singlepdf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.sollario.httputils.DownloaderException;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.reader.thumbnail.Adapter_Mixed_ThumbnailGroup;
import com.sollario.mustachetest.component.helper.MixedStyleHandler;
import com.sollario.mustachetest.component.helper.Mixed_ReaderHelper;
import com.sollario.readersdk.adapters.InfinityThumbnailGroupAdapter;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.helpers.AtexHelper;
import com.sollario.readersdk.components.helpers.ReaderHelper;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.readersdk.widgets.ThumbnailsView;
import com.sollario.readersdkv3.activities.sections.reader.V3_PDFViewCtrl;
import com.sollario.readersdkv3.components.V3_Listeners;
import com.sollario.readersdkv3.core.PS_URLs;
import com.sollario.readersdkv3.utils.EncryptionUtils;
import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.Action;
import com.pdftron.pdf.ActionParameter;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFNet;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.Page;
import com.pdftron.pdf.Print;
import com.pdftron.pdf.utils.ActionUtils;
import com.pdftron.sdf.Obj;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class Fragment_SinglePdfReaderContainer extends Fragment_Basic implements Listeners.Listener_Reader {
    /**
     * Application singleton, fetched in onCreate; later callbacks use it for strings, paths,
     * tracking and network checks.
     */
    protected MustacheApplication application;

    /**
     * Edition being shown. loadEdition and setEdition replace it, and nearly every load, print and
     * tracking path reads its guids and names.
     */
    public EditionStub edition;
    /**
     * Set true only in onDocumentLoaded and reset by loadEdition; getPageCount and
     * getPageNumber(int) return their zero results while it is false.
     */
    public boolean isReady;
    /**
     * When true, loadEditionContent opens only the page file for pageNumber instead of the whole
     * edition PDF, and setReaderOrientation keeps the SINGLE presentation even in landscape.
     */
    public boolean pageMode;
    /**
     * Last page number reached at the end of a page change, 1-based. onPageChange uses it as the
     * old page, and loadSinglePage and doPrint read it as well.
     */
    public int pageNumber;
    /**
     * Only stored by jumpToPage(int, boolean); none of the code shown here reads it.
     */
    public boolean hideChange = false;
    /**
     * Page to show once the next document finishes loading. onDocumentLoaded uses it when it is
     * above 0 and then sets it back to 0, so a later load starts on page 1 again.
     */
    public int startingPage = 0;

    protected V3_PDFViewCtrl mPDFView;
    protected SinglePdfToolManager mManager;

    /**
     * Viewer zoom captured when a document loads and again on each configuration change.
     */
    protected double initialZoom;
    /**
     * Canvas width at document load; scaleChange divides the current width by it to get a relative
     * zoom.
     */
    protected double originalWidth;

    public Listeners.Listener_ReaderMenuUpdateMonitor mReaderMenuUpdateMonitor;
    /**
     * When true, onPageChange does its full handling even for a change that has not reached END,
     * then clears the flag.
     */
    public boolean pageChange = false;
    /**
     * Set by setEdition so the next onResume loads the stored edition; onResume clears it before
     * loading.
     */
    public boolean mLoadEdition = false;

    protected Listeners.EditionLoadedListener mEditionLoadedListener;

    /**
     * Whether pages are shown as two-page spreads. It starts from the landscape check in
     * setupReader and can be replaced by the saved setting or by setDoublePaged. Page maths in
     * moveDirection, pageChanged and the thumbnails depend on it.
     */
    protected boolean mDoublePaged;
    protected String mDefaultImageUrl;

    /**
     * Receives every raw page change, including ones that have not settled; setPageChangeListener
     * sets it.
     */
    protected Listeners.PageChangeListener mExternalPageChangeListener;
    /**
     * Receives page changes only once they settle, plus the first page when a document loads.
     */
    public Listeners.PageChangeListener mExtraExternalPageChangeListener;

    /**
     * Created in onActivityCreated before setupReader, which needs it for the saved spread setting
     * and the link click handler.
     */
    public Mixed_ReaderHelper mReaderHelper;
    /**
     * Overlay helper, created per load by createAtexLoader when the ps_use_atex flag is on, and
     * destroyed and cleared by closeDoc.
     */
    protected AtexHelper mAtexHelper;
    protected ThumbnailsView mThumbnailsContainer;
    protected ProgressBar mDownloadProgress;
    protected Listeners.EditionDownloadListener mEditionDownloadListener;
    protected View mThumbnailsShadow;
    protected PDFViewCtrl.DocumentLoadListener mDocumentLoadListener;
    private PDFViewCtrl.DocumentDownloadListener mDocumentDownloadListener;
    private PDFViewCtrl.PageChangeListener mPageChangeListener;
    private V3_Listeners.OnReaderSingleTapListener mSingleTapListener;
    /**
     * True while the edition is opened by URL or from the cache rather than from a downloaded
     * file; onResume uses it to decide whether to retry an interrupted load.
     */
    public boolean mLoadedDynamically;
    /**
     * Set when the viewer reports a failed URL download; onResume then retries the load if the
     * document never became ready.
     */
    protected boolean asyncCancelled = false;
    protected ProgressBar mLoadingSpinner;

    /**
     * Grabs the application singleton before any view or listener code runs, since those use it.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        application = MustacheApplication.getInstance();
    }

    /**
     * Finds the optional views in the base layout. Any that are missing stay null, and later code
     * checks each one before using it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View toReturn = super.onCreateView(inflater, container, savedInstanceState);

        if(toReturn != null) {
            try {
                mThumbnailsContainer = (ThumbnailsView) toReturn.findViewById(R.id.thumbnails_container);

                // The shadow view is only looked up when this build flag is on, so
                // mThumbnailsShadow stays null otherwise and no click handler is attached to it.
                if(toReturn.getResources().getBoolean(R.bool.buildFlag_reader_blockPageForThumbnails)) {
                    mThumbnailsShadow = toReturn.findViewById(R.id.readerFragment_thumbnailsShadow);
                }

                mDownloadProgress = (ProgressBar) toReturn.findViewById(R.id.reader_downloadProgressBar);

                mLoadingSpinner = (ProgressBar) toReturn.findViewById(R.id.reader_progressBar);
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }

        return toReturn;
    }

    /**
     * Wires everything once the activity exists. The download listener is created before the
     * reader helper receives it, and the helper is created before setupReader, because setupReader
     * and setReaderListeners both read it. Any exception aborts the rest of the setup and is only
     * printed.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Download callbacks may come from a background thread, so each one posts its view
            // work to mHandler.
            mEditionDownloadListener = new Listeners.EditionDownloadListener() {
                @Override
                public void updateEditionProgress(final Integer integer) {
                    try {
                        // This check runs before posting, and the same check runs again inside the
                        // runnable, because the fragment can be detached between the post and the
                        // run.
                        if (isAdded() && getActivity() != null && mHandler != null) {
                            mHandler.post(new Runnable () {
                                @Override
                                public void run () {
                                    try {
                                        if (isAdded() && getActivity() != null && mDownloadProgress != null) {
                                            if (mDownloadProgress.getVisibility() != View.VISIBLE) {
                                                mDownloadProgress.setVisibility(View.VISIBLE);
                                            }

                                            // Progress arrives as an Integer and is unboxed here,
                                            // so a null value throws and is caught just below.
                                            mDownloadProgress.setProgress(integer);
                                        }
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void editionDownloadFinished() {
                    try {
                        if (isAdded() && getActivity() != null && mHandler != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run () {
                                    try {
                                        if (isAdded() && getActivity() != null) {
                                            // On finish the bar is hidden, but the loaded document
                                            // is not reopened.
                                            ReaderManager.displayToast(getActivity(), application.getTranslatedString(R.string.reader_complete), false);

                                            if (mDownloadProgress != null && mDownloadProgress.getVisibility() != View.GONE) {
                                                mDownloadProgress.setVisibility(View.GONE);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void editionDownloadFailed(DownloaderException e) {
                    try {
                        if (isAdded() && getActivity() != null && mHandler != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run () {
                                    try {
                                        if (isAdded() && getActivity() != null) {
                                            ReaderManager.displayToast(getActivity(), application.getTranslatedString(R.string.error_downloadFailed), false);

                                            if (mDownloadProgress != null && mDownloadProgress.getVisibility() != View.GONE) {
                                                mDownloadProgress.setVisibility(View.GONE);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void editionInQueue() {
                    try {
                        if (isAdded() && getActivity() != null && mHandler != null) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run () {
                                    try {
                                        if (isAdded() && getActivity() != null && mDownloadProgress != null) {
                                            if (mDownloadProgress.getVisibility() != View.VISIBLE) {
                                                mDownloadProgress.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                    catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };

            // Tints both drawables, so the spinner matches the theme whether it shows determinate
            // or indeterminate progress.
            if(mLoadingSpinner != null) {
                application.getMixedStyleHandler().applyTint(mLoadingSpinner.getProgressDrawable());
                application.getMixedStyleHandler().applyTint(mLoadingSpinner.getIndeterminateDrawable());
            }

            // Image URL template kept from string resources.
            mDefaultImageUrl = getString(R.string.urls_getImage);

            if(mThumbnailsContainer != null) {
                // Thumbnail taps jump within the current edition by page number; the first
                // argument, the list position, is ignored.
                mThumbnailsContainer.thumbClickListener = new Listeners.ThumbClickListener() {
                    @Override
                    public void pageClicked(int i, int pageNumber) {
                        try {
                            if(isAdded() && getActivity() != null) {
                                jumpToPage(edition.mEditionGuid, pageNumber, 0);

                                if(application.mUsesTracking) {
                                    // Tracking wants only the left page of a spread: spaces are
                                    // stripped, then the text is split on the separator and the
                                    // first part kept, so a label of "4 <sep> 5" yields "4".
                                    String pageInfo = getPageNumber();
                                    pageInfo = pageInfo.replace(" ", "");
                                    pageInfo = pageInfo.split(ReaderHelper.PAGE_SEPARATOR)[0];

                                    application.mTrackingHelper.trackReaderThumbnailClicked(getActivity(), edition, pageInfo);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
            }
            // Tapping the shadow behind the thumbnails toggles them closed again through
            // openPagesBrowser.
            if(mThumbnailsShadow != null) {
                mThumbnailsShadow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            openPagesBrowser();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // The download bar gets the style handler's drawable and tints, and the inverted tint
            // colour as its background, so it contrasts with its progress colour.
            if(mDownloadProgress != null) {
                //Set up a style handler
                MixedStyleHandler handler = MustacheApplication.getInstance().getMixedStyleHandler();

                mDownloadProgress.setProgressDrawable(handler.createDrawable(getActivity()));
                handler.applyTint(mDownloadProgress.getIndeterminateDrawable());
                handler.applyTint(mDownloadProgress.getProgressDrawable());

                mDownloadProgress.setBackgroundColor(handler.getInvertedTintColour());
            }

            // The helper works on this fragment's root view, which must already exist at this
            // point.
            mReaderHelper = new Mixed_ReaderHelper(getActivity(), this, (ViewGroup) getView());
            mReaderHelper.mReaderToolsListener = new com.sollario.mustachetest.component.Listeners.Listener_ReaderTools() {
                @Override
                public void pageJump(String pageNumber) {
                    try {
                        // A typed page is only honoured when a document is open and the text is
                        // made only of digits, so an input like "abc" is ignored.
                        if (isAdded() && getActivity() != null && mPDFView != null && mPDFView.getDoc() != null && edition != null && TextUtils.isDigitsOnly(pageNumber)) {
                            jumpToPage(edition.mEditionGuid, Integer.parseInt(pageNumber), 0);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            // When the helper prompts for a download, it starts one for the edition being shown.
            mReaderHelper.mEditionDownloadPromptListener = new com.sollario.infinitypro.component.Listeners.Listener_EditionDownloadPrompt() {
                @Override
                public void downloadEditionPrompt() {
                    try {
                        if(isAdded() && getActivity() != null) {
                            downloadEdition(edition);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            };
            // The helper receives the same menu monitor and download listener objects this
            // fragment holds, so progress and menu updates go through one path.
            mReaderHelper.mReaderMenuUpdateMonitor = mReaderMenuUpdateMonitor;
            mReaderHelper.mEditionDownloadListener = mEditionDownloadListener;

            // Publishes this helper in a static field of ReaderManager, so other code can reach
            // the active reader's helper.
            ReaderManager.mReaderHelper = mReaderHelper;

            // The viewer must exist before the click intercept is installed, and it is added to
            // the layout inside setupReader.
            setupReader();

            setupClickHandler();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates and configures the PDF view, settles single versus spread mode, applies the
     * orientation layout and listeners, then adds the view to the pdf_container frame.
     */
    private void setupReader() {
        try {
            // PDFNet is initialized only once per process, so recreating this fragment does not
            // initialize it again.
            if(!PDFNet.hasBeenInitialized()) {
                PDFNet.initialize(getActivity(), R.raw.pdfnet, "YOUR_PDFTRON_LICENSE_KEY");
            }

        } catch (PDFNetException e) {
            e.printStackTrace();
        }

        try {
            mPDFView = new V3_PDFViewCtrl(getActivity(), null);

            // The thumbnail cache limit argument is 50 * 1024 * 1024 = 52,428,800 bytes.
            mPDFView.setupThumbnails(true, false, false, 0, 50 * 1024 * 1024, 0.1);
            mPDFView.setPageSpacing(0, 3, 0, 0);

            // Zoom is limited relative to the fitted size, from 1x up to 6x.
            mPDFView.setZoomLimits(PDFViewCtrl.ZoomLimitMode.RELATIVE, 1, 6);

            mPDFView.setAntiAliasing(true);

            mPDFView.setImageSmoothing(false);
            mPDFView.setCaching(true);

            mPDFView.setClientBackgroundColor(255, 255, 255, false);

            //Check if we should double page
            mDoublePaged = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

            // The saved spread setting overrides the landscape default whenever the helper calls
            // setDoublePaged on this callback.
            if(mReaderHelper != null) {
                //Load DPS status
                mReaderHelper.loadDpsSetting(new com.sollario.mustachetest.component.Listeners.Listener_ReaderSettings() {
                    @Override
                    public void setDoublePaged(boolean b) {
                        mDoublePaged = b;
                    }

                    @Override
                    public void setShouldDoublePage(boolean b) {
                    }
                });
            }

            //Set Orientation
            setReaderOrientation(true);

            // Listeners and the tool manager are attached before the view is added, so no document
            // event is missed.
            setReaderListeners();

            ((FrameLayout)getView().findViewById(R.id.pdf_container)).addView(mPDFView);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * When the build flag is on, installs a global ActionUtils callback that routes link actions
     * to the helper's URI handler with the page that owns the link. onDestroy removes the callback
     * again.
     */
    protected void setupClickHandler() {
        try {
            if(getResources().getBoolean(R.bool.buildFlag_reader_handleUriInternally)) {
                ActionUtils.getInstance().setActionInterceptCallback(new ActionUtils.ActionInterceptCallback() {
                    @Override
                    public boolean onInterceptExecuteAction(ActionParameter ap, PDFViewCtrl pdfViewCtrl) {
                        boolean handled = false;

                        if(ap != null && pdfViewCtrl != null) {
                            try {
                                // The current page label can be a single number or a spread such
                                // as "4 <sep> 5". When it is empty, nothing is intercepted.
                                String pageNumberString = getPageNumber();

                                if(!TextUtils.isEmpty(pageNumberString)) {
                                    Action action = ap.getAction();

                                    //Only URI actions are handled here
                                    if(action != null && action.getType() == 5) {
                                        Obj obj = action.getSDFObj().findObj("URI");

                                        if(obj != null) {
                                            String uri = obj.getAsPDFText();

                                            int pageNumber;

                                            // A single-page label gives the page directly; a
                                            // spread has to find which of its two pages holds the
                                            // tapped link.
                                            if(!pageNumberString.contains(ReaderHelper.PAGE_SEPARATOR)) {
                                                pageNumber = Integer.parseInt(pageNumberString);
                                            }
                                            else {
                                                // Defaults to the second part of the label, so when
                                                // no annotation on either page matches the URI, the
                                                // right-hand page is used.
                                                int pageIndex = 1;

                                                int pageCount = pdfViewCtrl.getPageCount();

                                                String[] pageParts = pageNumberString.split(ReaderHelper.PAGE_SEPARATOR);

                                                // Checks each page of the spread. A match only ends
                                                // the inner loop, so if both pages carry the same
                                                // URI the last matching part wins.
                                                for(int i = 0; i < pageParts.length; i++) {
                                                    Page cPage = pdfViewCtrl.getDoc().getPage(Integer.parseInt(pageParts[i].trim()));

                                                    int annotCount = cPage.getNumAnnots();

                                                    for(int ii = 0; ii < annotCount; ii++) {
                                                        obj = cPage.getAnnot(ii).getSDFObj().findObj("URI");

                                                        if(obj != null) {
                                                            if(obj.getAsPDFText().equalsIgnoreCase(uri)) {
                                                                // Stores the position inside the label, 0 or 1, not
                                                                // the page number; the page number is read back from
                                                                // the label below.
                                                                pageIndex = i;
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }

                                                // For the label "4 <sep> 5" with a match on part 0,
                                                // this gives page 4.
                                                pageNumber = Integer.parseInt(pageNumberString.split(ReaderHelper.PAGE_SEPARATOR)[pageIndex].trim());
                                            }

                                            // Once the handler has the URI, the action counts as
                                            // handled and the viewer does not run it itself.
                                            mReaderHelper.getUriClickHandler().handleUri(edition, pageNumber, uri, pdfViewCtrl);
                                            handled = true;
                                        }
                                    }
                                }
                            } catch (PDFNetException e) {
                                e.printStackTrace();
                            }
                        }

                        // Returns true only when a URI was passed to the click handler, so other
                        // actions run as usual.
                        return handled;
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds the tool manager with a change listener. Only scaleChange does anything: it keeps the
     * manager's previous and current zoom. If building the listener fails, a plain manager without
     * it is returned.
     */
    protected SinglePdfToolManager getToolManager() {
        try {
            SinglePdfToolManager toReturn = new SinglePdfToolManager(mPDFView);

            toReturn.changeListener = new Listeners.PDFChangeListener() {
                @Override
                public void scaleBegin() {
                }

                @Override
                public void scaleChange(boolean b) {
                    try {
                        if(mPDFView != null) {
                            // In spread mode each page takes half the canvas, so the width is
                            // halved before comparing. For example, a 2000 px canvas in spreads
                            // with originalWidth 800 gives 1000 / 800 = 1.25.
                            int fullWidth = (int) mPDFView.getCanvasWidth();
                            if(isDoublePaged()) {
                                fullWidth = fullWidth / 2;
                            }

                            double currentZoom = (double) fullWidth / originalWidth;

                            if (mManager != null) {
                                // Shifts the last computed zoom into previousZoom before storing
                                // the new one, so the manager always holds the last two values.
                                mManager.previousZoom = mManager.calculatedZoom;
                                mManager.calculatedZoom = currentZoom;
                            }
                        }
                    }
                    catch(Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void moved() {
                }

                @Override
                public void tapped() {
                }

                @Override
                public boolean onMove() {
                    return false;
                }
            };

            return toReturn;
        }
        catch(Exception ex) {
            ex.printStackTrace();

            // Fallback manager has no change listener, so zoom tracking stops but the viewer still
            // gets a tool manager.
            return new SinglePdfToolManager(mPDFView);
        }
    }

    /**
     * Attaches load, page change, download and single-tap listeners to the viewer and installs the
     * tool manager. It does nothing if the fragment is detached or the view is missing.
     * mReaderHelper must already exist, because its URI handler is given to the manager.
     */
    private void setReaderListeners() {
        try {
            if(isAdded() && getActivity() != null && mPDFView != null) {
                //This listener is bound to documents being loaded
                mDocumentLoadListener = new PDFViewCtrl.DocumentLoadListener() {
                    @Override
                    public void onDocumentLoaded() {
                        try {
                            if (isAdded() && getActivity() != null) {
                                // Marks the reader ready first, so getPageCount and getPageNumber
                                // return real values to the listeners called below.
                                isReady = true;

                                hideLoadingSpinner();

                                // Zoom and width are captured right at load, and scaleChange
                                // measures later widths against this width.
                                initialZoom = mPDFView.getZoom();

                                originalWidth = mPDFView.getCanvasWidth();

                                // The overlay helper must have the edition before pageChange and
                                // downloadAtex calls reach it below.
                                createAtexLoader();

                                if (mManager != null) {
                                    mManager.previousZoom = initialZoom;
                                }

                                // Builds the thumbnails now, since they need the page count of the
                                // loaded document.
                                setupThumbnails();

                                int loadedPage;

                                // A pending page from jumpToPage or setEdition is applied once and
                                // then cleared. Otherwise page 1 is announced to both listeners
                                // and the thumbnails.
                                if (startingPage > 0) {
                                    loadedPage = startingPage;

                                    mPDFView.setCurrentPage(startingPage);

                                    // Clearing here stops a later reload from jumping to a page
                                    // meant for an earlier request.
                                    startingPage = 0;
                                }
                                else {
                                    if (mExternalPageChangeListener != null) {
                                        mExternalPageChangeListener.pageChangedTo(1, null);
                                    }

                                    if (mExtraExternalPageChangeListener != null) {
                                        mExtraExternalPageChangeListener.pageChangedTo(1, null);
                                    }

                                    // Calls pageChanged directly for page 1, since no page change
                                    // event may arrive when the viewer opens on its first page.
                                    pageChanged(1, 1, PDFViewCtrl.PageChangeState.END);

                                    loadedPage = 0;
                                }

                                // The listener receives the starting page, or 0 when the document
                                // opened at its start.
                                if (mEditionLoadedListener != null) {
                                    mEditionLoadedListener.editionLoaded(edition, loadedPage);
                                }

                                // Requests overlay data for every page, 1 through the page count.
                                if (mAtexHelper != null) {
                                    int totalPages = mPDFView.getPageCount();

                                    for (int a = 1; a <= totalPages; a++) {
                                        mAtexHelper.downloadAtex(a);
                                    }
                                }
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                mPDFView.addDocumentLoadListener(mDocumentLoadListener);

                //This listener is bound to page changes on the viewer
                mPageChangeListener = new PDFViewCtrl.PageChangeListener() {
                    @Override
                    public void onPageChange(int i, int pageNumber, PDFViewCtrl.PageChangeState pageChangeState) {
                        try {
                            // The raw listener sees every event, including scrolls that have not
                            // settled.
                            if(isAdded() && getActivity() != null) {
                                if(mExternalPageChangeListener != null) {
                                    mExternalPageChangeListener.pageChangedTo(pageNumber, null);
                                }

                                // Full handling runs only when the change has settled (END), or
                                // when the pageChange flag forces it for a single event.
                                if(pageChangeState == PDFViewCtrl.PageChangeState.END || Fragment_SinglePdfReaderContainer.this.pageChange) {
                                    // The previous value of the pageNumber field is passed as the
                                    // old page before the field is updated below.
                                    pageChanged(Fragment_SinglePdfReaderContainer.this.pageNumber, pageNumber, pageChangeState);

                                    trackPageChange(pageNumber);

                                    Fragment_SinglePdfReaderContainer.this.pageNumber = pageNumber;

                                    if(mAtexHelper != null) {
                                        mAtexHelper.pageChange(pageNumber);

                                        boolean isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

                                        // In landscape spreads the left page of the pair is also
                                        // reported to the overlay helper; for page 5 that is page
                                        // 4. Page 1 has no left partner.
                                        if(isDoublePaged() && !isPortrait && pageNumber > 1) {
                                            mAtexHelper.pageChange(pageNumber - 1);
                                        }
                                    }

                                    if(mExtraExternalPageChangeListener != null) {
                                        mExtraExternalPageChangeListener.pageChangedTo(pageNumber, null);
                                    }

                                    // Resets the force flag, so only one unsettled event is ever
                                    // handled fully per setting.
                                    pageChange = false;
                                }
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                mPDFView.addPageChangeListener(mPageChangeListener);

                // The tool manager is built after the listeners, so its zoom callback can already
                // reach mManager once it is assigned here.
                mManager = getToolManager();

                // The same URI handler as the ActionUtils intercept, taken from the helper, which
                // must not be null at this point.
                mManager.uriClickHandler = mReaderHelper.getUriClickHandler();

                mPDFView.setToolManager(mManager);

                // Only FAILED is acted on: it sets asyncCancelled so onResume can retry the URL
                // load. Progress events are ignored here.
                mDocumentDownloadListener = new PDFViewCtrl.DocumentDownloadListener() {
                    @Override
                    public void onDownloadEvent(PDFViewCtrl.DownloadState downloadState, int bytesReceived, int bytesTotal, int pageNumber, String errorString) {
                        try {
                            if(isAdded() && getActivity() != null) {
                                if (downloadState == PDFViewCtrl.DownloadState.FAILED) {

                                    asyncCancelled = true;

                                    Log.e("hiroto", "onDownloadEvent-DOWNLOAD_FAILED - " + errorString);
                                }
                            }
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                mPDFView.addDocumentDownloadListener(mDocumentDownloadListener);

                // The single-tap listener is empty; it is stored so closeDoc can detach it.
                mSingleTapListener = new V3_Listeners.OnReaderSingleTapListener() {
                    @Override
                    public void onReaderSingleTap(MotionEvent motionEvent) {
                    }
                };
                mPDFView.setSingleTapListener(mSingleTapListener);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves the thumbnail highlight to the group holding the new page; oldPageNumber and
     * pageChangeState are not used. In landscape spreads page n maps to group n / 2 (page 1 to 0,
     * pages 4 and 5 to 2). Otherwise it maps to n - 1 (page 5 to 4), matching the grouping built
     * in setupThumbnails.
     */
    protected void pageChanged(int oldPageNumber, int newPageNumber, PDFViewCtrl.PageChangeState pageChangeState) {
        try {
            if(isAdded() && getActivity() != null && mThumbnailsContainer != null) {
                boolean isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

                int ppn = (isDoublePaged() && !isPortrait ? (newPageNumber / 2) : (newPageNumber - 1));

                mThumbnailsContainer.updateThumbnails(ppn);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Applies fit and presentation modes for the current orientation and spread setting, and
     * optionally reports the current page to both external listeners.
     */
    protected void setReaderOrientation(boolean shouldDraw) {
        if(mPDFView != null) {
            try {
                boolean isPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);

                // Fit page when the pages fill the screen in their natural layout (single in
                // portrait, spread in landscape); fit width for the two mixed cases.
                if((!isDoublePaged() && isPortrait) || (isDoublePaged() && !isPortrait)) {
                    mPDFView.setPageViewMode(PDFViewCtrl.PageViewMode.FIT_PAGE);
                } else {
                    mPDFView.setPageViewMode(PDFViewCtrl.PageViewMode.FIT_WIDTH);
                }

                // Landscape outside pageMode uses facing pages with a separate cover when in
                // spreads, otherwise single pages, and zoom is set to 0.0. Portrait and pageMode
                // always use single pages and keep the zoom.
                if (!isPortrait && !pageMode) {
                    if (isDoublePaged()) {
                        mPDFView.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.FACING_COVER);
                    } else {
                        mPDFView.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.SINGLE);
                    }

                    mPDFView.setZoom(0.0);
                }
                else {
                    mPDFView.setPagePresentationMode(PDFViewCtrl.PagePresentationMode.SINGLE);
                }

                // When shouldDraw is true and a document is open, both listeners receive the
                // current page, so menus refresh after the layout change.
                if(shouldDraw) {
                    if(mPDFView.getDoc() != null && mExternalPageChangeListener != null) {
                        mExternalPageChangeListener.pageChangedTo(mPDFView.getCurrentPage(), null);
                    }

                    if(mPDFView.getDoc() != null && mExtraExternalPageChangeListener != null) {
                        mExtraExternalPageChangeListener.pageChangedTo(mPDFView.getCurrentPage(), null);
                    }
                }
            }
            catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Creates the overlay helper when the ps_use_atex flag is on, reusing an existing one, and
     * points it at the current edition. A null edition throws here and is only printed.
     */
    protected void createAtexLoader() {
        try {
            if(getResources().getBoolean(R.bool.ps_use_atex)) {
                if (mAtexHelper == null) {
                    mAtexHelper = new AtexHelper(application, mPDFView);
                }

                mAtexHelper.setEdition(edition.mPubGuid, edition.mEditionGuid);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pauses the viewer and the overlay helper before the base class pauses.
     */
    @Override
    public void onPause() {
        try {
            if(mPDFView != null) {
                mPDFView.pause();
            }

            if(mAtexHelper != null) {
                mAtexHelper.onPause();
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        super.onPause();
    }

    /**
     * Resumes the viewer and helpers, then runs any deferred load. A pending setEdition request
     * (mLoadEdition) wins; otherwise a URL load that failed before the document became ready is
     * retried once, with asyncCancelled cleared first.
     */
    @Override
    public void onResume() {
        super.onResume();

        try {
            // Download state is only rechecked once an edition exists and its page groups have
            // been loaded.
            if(edition != null && mEditionDownloadListener != null && mReaderHelper.mPageGroups != null) {
                mReaderHelper.checkIsDownloading(false);
            }

            if(mPDFView != null) {
                mPDFView.resume();
            }

            if(mAtexHelper != null) {
                mAtexHelper.onResume();
            }

            // This is where editions chosen by setEdition, jumpToPage or loadTodaysPaper actually
            // start loading.
            if(mLoadEdition) {
                mLoadEdition = false;

                loadEdition(edition);
            }
            else if(mLoadedDynamically && asyncCancelled && !isReady) {
                //repair the interrupted download
                asyncCancelled = false;

                loadEdition(edition);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes the current document and its overlay helper. With removeAll false the view and
     * listeners stay, ready for another document; with removeAll true they are detached and
     * destroyed, and mPDFView and mManager become null, so no later load can open anything.
     */
    public void closeDoc(boolean removeAll) {
        try {
            // The overlay helper is destroyed on every close, and createAtexLoader makes a new one
            // on the next load.
            if (mAtexHelper != null) {
                mAtexHelper.destroy();
                mAtexHelper = null;
            }

            // Frees the view's cached memory before closing the document.
            purgePDFViewMemory();

            mPDFView.closeDoc();

            // Listeners are removed one by one and cleared, so a view that is still referenced
            // elsewhere no longer calls into this fragment.
            if (mPDFView != null && removeAll) {

                if (mDocumentLoadListener != null) {
                    mPDFView.removeDocumentLoadListener(mDocumentLoadListener);
                    mDocumentLoadListener = null;
                }

                if (mDocumentDownloadListener != null) {
                    mPDFView.removeDocumentDownloadListener(mDocumentDownloadListener);
                    mDocumentDownloadListener = null;
                }

                if (mPageChangeListener != null) {
                    mPDFView.removePageChangeListener(mPageChangeListener);
                    mPageChangeListener = null;
                }

                if (mSingleTapListener != null) {
                    mPDFView.setSingleTapListener(null);
                    mSingleTapListener = null;
                }

                mPDFView.closeTool();

                mPDFView.destroy();

                mPDFView = null;

                if(mManager != null) {
                    mManager.destroy();
                    mManager = null;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tears down everything through closeDoc(true), then clears the global link intercept so it no
     * longer points at this fragment.
     */
    @Override
    public void onDestroy() {
        try {
            closeDoc(true);

            // ActionUtils is a shared singleton, so the callback installed in setupClickHandler
            // would outlive this fragment if it were left in place.
            ActionUtils.getInstance().setActionInterceptCallback(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Frees the viewer's memory when the system reports low memory.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();

        try {
            purgePDFViewMemory();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Asks the viewer to purge its memory, when a viewer exists.
     */
    public void purgePDFViewMemory() {
        try {
            if(mPDFView != null) {
                mPDFView.purgeMemory();
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Re-reads the zoom after a rotation or other configuration change, since the fitted zoom can
     * differ.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        try {
            initialZoom = mPDFView.getZoom();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Closes any open left/right page dialog on rotation.
     */
    @Override
    public void onOrientationChanged(int orientation) {
        super.onOrientationChanged(orientation);

        if(mReaderHelper != null) {
            mReaderHelper.dismissSelectPageDialog();
        }
    }

    /**
     * Starts loading an edition: hides the thumbnails, closes the current document but keeps the
     * viewer, resets the load flags and shows the spinner. The helper then loads the page metadata
     * and sections before loadEditionContent opens the PDF. If the helper is null, nothing is
     * opened.
     */
    @Override
    public void loadEdition(EditionStub edition) {
        try{
            if (isAdded() && getActivity() != null) {
                if(mThumbnailsContainer != null) {
                    mThumbnailsContainer.hideThumbnails();
                }

                this.edition = edition;

                // removeAll is false, so the view, listeners and tool manager stay alive for the
                // next document.
                closeDoc(false);

                // isReady and asyncCancelled are cleared so the onResume retry logic starts clean
                // for this load.
                isReady = false;

                asyncCancelled = false;

                mLoadedDynamically = false;

                showLoadingSpinner();

                if(mReaderHelper != null) {
                    mReaderHelper.loadContent(this.edition, new Listeners.CompleteFailedListener() {
                        @Override
                        public void complete() {
                            try {
                                // Download state is checked once the metadata is in, before the
                                // sections are fetched.
                                mReaderHelper.checkIsDownloading(true);
                                // Sections are downloaded before the PDF is opened.
                                mReaderHelper.downloadSections(new Listeners.CompleteFailedListener() {
                                    @Override
                                    public void complete() {
                                        loadEditionContent();
                                    }

                                    @Override
                                    public void failed() {
                                        // Failure to fetch sections still opens the PDF, so the
                                        // reader works without section data.
                                        loadEditionContent();
                                    }
                                });
                            } catch(Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void failed() {
                            // A metadata failure is only logged; the spinner stays visible and no
                            // document is opened.
                            Log.e("Marek", "Failed!");
                        }
                    });
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tells both listeners a load is starting, then opens either the single page file or the full
     * edition. Nothing opens without a viewer.
     */
    protected void loadEditionContent() {
        try {
            // The raw listener gets page 0 while the extra listener gets startingPage, so the
            // second can already show the page that is about to open.
            if (mExternalPageChangeListener != null) {
                mExternalPageChangeListener.pageChangedTo(0, null);
            }

            if (mExtraExternalPageChangeListener != null) {
                mExtraExternalPageChangeListener.pageChangedTo(startingPage, null);
            }

            if (mPDFView != null) {
                // mManager must be set together with mPDFView, since it is used here without a
                // null check.
                mManager.mEdition = edition;

                // pageMode loads only the page in the pageNumber field.
                if (pageMode) {
                    loadSinglePage();
                } else {
                    if (isAdded() && getActivity() != null) {
                        loadPDF();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens one page's PDF file, chosen by edition guid and the pageNumber field, applies the
     * edition's PDF password, and shows it. The file stream is closed right after PDFDoc is built.
     */
    private void loadSinglePage() {
        try {
            FileInputStream pageStream = new FileInputStream(application.getPagePath(application, edition.mEditionGuid, pageNumber));
            PDFDoc pdfDoc;
            try {
                pdfDoc = new PDFDoc(pageStream);
            } finally {
                pageStream.close();
            }
            // The password is set before the document is handed to the viewer.
            EncryptionUtils.setPdfPassword(pdfDoc, edition.mEditionGuid);
            mPDFView.setDoc(pdfDoc);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records the edition with the application, then opens the downloaded PDF when it exists, or
     * falls back to loadDynamic.
     */
    protected void loadPDF() {
        try {
            if(isAdded() && getActivity() != null) {
                application.trackEdition(edition.mPubGuid, edition.mEditionGuid);

                if (ReaderManager.isDownloadedEdition(edition.mEditionGuid)) {
                    PDFDoc docToUse = null;

                    try {
                        // Downloaded PDFs live at files/pdfs/<pubGuid>/<editionGuid>/ under a name
                        // hashed from the edition's PDF URL, so this path must match the one the
                        // downloader wrote.
                        String editionLocation = application.getFilesDir().toString() + "/pdfs/" + edition.mPubGuid + "/" + edition.mEditionGuid + "/" + ReaderManager.hash(PS_URLs.EDITION_URL + edition.mEditionGuid + "/" + "edition.pdf");

                        File pdf = new File(editionLocation);

                        // An edition can be marked downloaded while its file is missing; docToUse
                        // then stays null and the URL path is used instead.
                        if (pdf.exists()) {
                            FileInputStream editionStream = new FileInputStream(editionLocation);
                            try {
                                docToUse = new PDFDoc(editionStream);
                            } finally {
                                editionStream.close();
                            }
                            EncryptionUtils.setPdfPassword(docToUse, edition.mEditionGuid);
                        }

                        if (docToUse != null) {
                            //We have the local edition.pdf - load it
                            mLoadedDynamically = false;

                            // A local document is ready at once, so rendering is polled from here;
                            // URL loads never start this poll.
                            mPDFView.setDoc(docToUse);

                            waitForRendering();
                        }
                        else {
                            //For some reason we don't have the local one
                            loadDynamic();
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                else {
                    //The edition isn't downloaded
                    loadDynamic();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the edition by URL when online, or from the cache file when offline. The cache path is
     * a shared "cache.pdf" in the activity cache dir, or, when ps_use_cache is "true",
     * <editionGuid>.pdf in the app cache dir. Offline with no cache file, nothing is opened and
     * the spinner stays visible.
     */
    protected void loadDynamic() {
        try {
            if(isAdded() && getActivity() != null) {
                //Let's dynamically load
                mLoadedDynamically = true;

                // Setting mLoadedDynamically before opening lets onResume retry the load if the
                // download later fails.
                String url = application.getFullPDFLocation(edition.mEditionGuid);

                // The flag is read as a string resource and compared to "true" ignoring case, so
                // "TRUE" turns caching on but any other text does not.
                String cachingOn = getString(R.string.ps_use_cache);
                String cacheLocation = getActivity().getCacheDir() + "/" + "cache.pdf";

                if ("true".equalsIgnoreCase(cachingOn)) {
                    cacheLocation = application.getCacheDir() + "/" + edition.mEditionGuid + ".pdf";
                }

                if (application.isNetworkAvailable()) {
                    try {
                        // The async open downloads into cacheLocation, and failures during the
                        // download reach mDocumentDownloadListener rather than this catch.
                        mPDFView.openUrlAsync(url, cacheLocation, edition.mEditionGuid, null);
                    } catch (PDFNetException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Offline, a cache file written by an earlier URL load is reused when it
                    // exists.
                    File cacheTest = new File(cacheLocation);

                    if (cacheTest.exists()) {
                        try {
                            PDFDoc doc = new PDFDoc(cacheLocation);
                            EncryptionUtils.setPdfPassword(doc, edition.mEditionGuid);
                            mPDFView.setDoc(doc);
                            waitForRendering();
                        } catch (PDFNetException e) {
                            e.printStackTrace();
                            // If the cached file cannot be opened, the viewer is cleared and the
                            // error message is shown as a toast.
                            mPDFView.closeDoc();
                            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Polls the viewer every 333 ms until it reports rendering finished, then calls
     * renderingFinished. Each check posts the next one, and the chain stops when the activity is
     * finishing or a check throws.
     */
    protected void waitForRendering() {
        try {
            if(!getActivity().isFinishing()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!getActivity().isFinishing()) {
                                // Passing true asks the viewer about its full rendering state;
                                // when it is not finished yet, another check is scheduled.
                                if (mPDFView.isFinishedRendering(true)) {
                                    renderingFinished();
                                } else {
                                    waitForRendering();
                                }
                            }
                        }
                        catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 333);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Tells the overlay helper that every page, 1 through the page count, is drawn.
     */
    private void renderingFinished() {
        try {
            if(isAdded() && getActivity() != null) {
                if(mAtexHelper != null) {
                    int totalPages = mPDFView.getPageCount();

                    for (int a = 1; a <= totalPages; a++) {
                        mAtexHelper.pageReady(a);
                    }
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Moves the viewer to a 1-based page and stores the hideChange flag; it does nothing while
     * detached.
     */
    public void jumpToPage(int pageNumber, boolean hideChange) {
        try {
            if (isAdded() && getActivity() != null) {
                this.hideChange = hideChange;

                if (mPDFView != null) {
                    mPDFView.setCurrentPage(pageNumber);
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setEditionLoadedListener(Listeners.EditionLoadedListener listener) {
        mEditionLoadedListener = listener;
    }

    /**
     * Switches single/spread mode and, when a document is open, reapplies the layout, rebuilds the
     * thumbnails, re-highlights and re-tracks the current page. The choice is saved through the
     * helper either way.
     */
    @Override
    public void setDoublePaged(boolean toDouble, int orientation) {
        try {
            mDoublePaged = toDouble;

            if(mPDFView != null && mPDFView.getDoc() != null) {
                // Layout first, so the thumbnails and highlight below use the new mode.
                setReaderOrientation(true);

                setupThumbnails();

                // The current page is passed as both the old and the new page, only to move the
                // highlight to the new grouping.
                int pageNumber = getPageIndex();

                pageChanged(pageNumber, pageNumber, PDFViewCtrl.PageChangeState.END);

                trackPageChange(pageNumber);
            }

            if(mReaderHelper != null) {
                //Save DPS status
                mReaderHelper.saveDpsSetting(toDouble);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setUseInternalProgressSpinners(boolean internal) {
        //Not used
    }

    @Override
    public boolean isDoublePaged() {
        return mDoublePaged;
    }

    /**
     * Returns the page count only once the document has loaded; before that, or on error, it
     * returns 0.
     */
    @Override
    public int getPageCount() {
        try {
            if (isReady && mPDFView != null && mPDFView.getDoc() != null) {
                return mPDFView.getPageCount();
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    /**
     * Steps the current page by direction. In spread mode each step is two pages, so page 3 with
     * direction 1 becomes 5. This uses mDoublePaged alone, not the orientation.
     */
    @Override
    public void moveDirection(int direction) {
        try {
            if(mPDFView != null && mPDFView.getDoc() != null) {
                int pageNumber = mPDFView.getCurrentPage();

                pageNumber += (mDoublePaged ? (direction * 2) : direction);

                mPDFView.setCurrentPage(pageNumber);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void moveStart() {
        try {
            if (mPDFView != null && mPDFView.getDoc() != null) {
                mPDFView.gotoFirstPage();
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void moveEnd() {
        try {
            if(mPDFView != null && mPDFView.getDoc() != null) {
                mPDFView.gotoLastPage();
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setPageChangeListener(Listeners.PageChangeListener listener) {
        mExternalPageChangeListener = listener;
    }

    /**
     * Label for the page currently shown, or "0" when no document is open.
     */
    @Override
    public String getPageNumber() {
        try {
            if(mPDFView != null && mPDFView.getDoc() != null) {
                return getPageNumber(mPDFView.getCurrentPage());
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        // "0" also comes back when reading the page throws.
        return "0";
    }

    @Override
    public int getVerticalPageIndex () {
        return 0;
    }

    /**
     * Builds the label for a 1-based page. Only in landscape spreads can it be a pair "left <sep>
     * right"; otherwise it is the number itself. It returns "0" before the document is ready, and
     * also in spreads when the page count is 0.
     */
    @Override
    public String getPageNumber(int pageNumber) {
        try {
            if (isReady && mPDFView != null && mPDFView.getDoc() != null) {
                // Both the spread setting and landscape are required; spreads in portrait give
                // plain numbers.
                if (mDoublePaged && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    int pageCount = mPDFView.getPageCount();

                    if (pageCount > 0) {
                        // A two-page document is shown as one pair "1 <sep> 2".
                        if (pageCount == 2) {
                            return "1 " + ReaderHelper.PAGE_SEPARATOR + " 2";
                        } else {
                            // The cover and the last page stand alone: with 10 pages, page 1 gives
                            // "1" and page 10 gives "10".
                            if (pageNumber == 1) {
                                return "1";
                            } else if (pageNumber == pageCount) {
                                return Integer.toString(pageCount);
                            } else {
                                // Even pages are bumped to the odd right page, so with 10 pages
                                // both page 4 and page 5 give "4 <sep> 5".
                                if (pageNumber % 2 == 0) {
                                    pageNumber = pageNumber + 1;
                                }

                                return (pageNumber - 1) + " " + ReaderHelper.PAGE_SEPARATOR + " " + pageNumber;
                            }
                        }
                    }
                } else {
                    return Integer.toString(pageNumber);
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return "0";
    }

    /**
     * Asks ReaderManager for the default edition, relative to the current edition when there is
     * one, and queues it with setEdition. Passing -1 keeps startingPage unchanged; the load
     * happens on the next onResume.
     */
    @Override
    public void loadTodaysPaper() {
        try {
            EditionStub defaultEdition;

            if(edition != null) {
                defaultEdition = ReaderManager.getDefaultEdition(edition.mEditionGuid);
            }
            else {
                defaultEdition = ReaderManager.getDefaultEdition();
            }

            if (defaultEdition != null) {
                setEdition(defaultEdition, -1);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Resets the bar, shows a toast that says whether the download starts now or waits in the
     * queue, then hands the edition and the progress listener to the application's downloader.
     */
    @Override
    public void downloadEdition(EditionStub stub) {
        try {
            if (mDownloadProgress != null) {
                mDownloadProgress.setProgress(0);
            }

            String message = application.getTranslatedString(R.string.reader_downloadingEdition);

            // The queued message is chosen when another edition is already downloading.
            if (ReaderManager.isDownloadingEdition()) {
                message = application.getTranslatedString(R.string.reader_downloadingEditionQueued);
            }

            ReaderManager.displayToast(getActivity(), message, false);

            // mEditionDownloadListener drives the bar and the finish/fail toasts; it must have
            // been created in onActivityCreated.
            application.downloadEdition(getActivity(), stub, mEditionDownloadListener, true, false);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prints the current page, or in landscape spreads asks which page of the pair to print.
     * Printing needs API level 19 (KITKAT); on older versions a toast is shown.
     */
    @Override
    public void printPage() {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (mPDFView != null && mPDFView.getDoc() != null) {
                    ArrayList<SavedReaderPage> pages = mReaderHelper.getSavedReaderPages(edition);

                    // The left/right dialog appears only in landscape spreads when the edition has
                    // more than one saved page; otherwise the current page is printed directly.
                    if (isDoublePaged() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && pages.size() > 1) {
                        mReaderHelper.showSelectPageDialog(R.string.reader_dialog_selectPagePrint_Message, new Listeners.PageSelectedListener() {
                            @Override
                            public void leftPageSelected() {
                                try {
                                    // The left page is the one before the current page; the right
                                    // page is the current page.
                                    doPrint(getPageIndex() - 1);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }

                            @Override
                            public void rightPageSelected() {
                                try {
                                    doPrint(getPageIndex());
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }, null, null, (ViewGroup) getView());
                    }
                    else {
                        doPrint(getPageIndex());
                    }
                }
            }
            else {
                ReaderManager.displayToast(getActivity(), application.getTranslatedString(R.string.error_printingNotSupported), false);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Copies one page of the open document into a new PDFDoc and sends it to the system print
     * service, with the edition name as the job name. printIndex is a page number as returned by
     * getPageIndex.
     */
    protected void doPrint(int printIndex) {
        try {
            PDFDoc getDoc = new PDFDoc();
            EncryptionUtils.setPdfPassword(getDoc, edition.mEditionGuid);

            //copy the chosen page from the viewer's document into the new one
            getDoc.insertPages(0, mPDFView.getDoc(), printIndex, printIndex, 0, null);
            // One page is inserted at position 0, so the new document holds only the chosen page.
            Print.startPrintJob(getActivity(), edition.mName, getDoc, 1, false);

            if(application.mTrackingHandler != null) {
                // Tracking uses the pageNumber field, the last settled page, not printIndex.
                application.mTrackingHandler.trackEditionPrintPage(getActivity(), getPageNumber(pageNumber), pageNumber, edition, mReaderHelper.mPageSections);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Toggles the thumbnails and the shadow behind them between visible and gone. Each view
     * toggles on its own state.
     */
    @Override
    public void openPagesBrowser() {
        try {
            if(mThumbnailsContainer != null) {
                if(mThumbnailsContainer.getVisibility() != View.VISIBLE) {
                    mThumbnailsContainer.setVisibility(View.VISIBLE);
                }
                else {
                    mThumbnailsContainer.setVisibility(View.GONE);
                }
            }

            if(mThumbnailsShadow != null) {
                if(mThumbnailsShadow.getVisibility() != View.VISIBLE) {
                    mThumbnailsShadow.setVisibility(View.VISIBLE);
                }
                else {
                    mThumbnailsShadow.setVisibility(View.GONE);
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Looks up page metadata for a 1-based page. In spread mode inner pages step back one more
     * index, so page 4 of 10 reads group 2 instead of 3. Column picks the entry inside the first
     * list of that group; a column out of range throws, is caught and gives null. Null also comes
     * back before the document is ready, since getPageCount is then 0.
     */
    @Override
    public ReaderPage getReaderPage(int pageNumber, int column, boolean forceSingle) {
        int pageIndex = pageNumber - 1;

        try {
            if (!forceSingle && isDoublePaged() && pageNumber > 1 && pageNumber < getPageCount()) {
                pageIndex = pageIndex - 1;
            }

            // The bounds use the PDF page count, so metadata groups past the last PDF page are
            // never read.
            if (pageIndex >= 0 && pageIndex < getPageCount()) {
                if (mReaderHelper.mPageGroups != null && mReaderHelper.mPageGroups.size() > 0) {
                    ArrayList<ArrayList<ReaderPage>> pageGroup = mReaderHelper.mPageGroups.get(pageIndex);
                    if (pageGroup != null && pageGroup.size() > 0) {
                        ArrayList<ReaderPage> temp = pageGroup.get(0);

                        if (temp != null && temp.size() > 0) {
                            return temp.get(column);
                        }
                    }
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Current 1-based page of the viewer, or 0 with no document open or on error.
     */
    @Override
    public int getPageIndex() {
        try {
            if (mPDFView != null && mPDFView.getDoc() != null) {
                return mPDFView.getCurrentPage();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    /**
     * Forwards activity results to the reader helper.
     */
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            mReaderHelper.onActivityResult(requestCode, resultCode, data);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Jumps to a page of a given edition. For the current edition with a document open it moves at
     * once. While that document is still loading the page is kept in startingPage. Another edition
     * is looked up and queued with setEdition, to load on the next onResume. An empty guid does
     * nothing.
     */
    @Override
    public void jumpToPage(String editionGuid, int pageNumber, int pageChange) {
        try {
            if (!TextUtils.isEmpty(editionGuid)) {
                // The guid is compared ignoring case, so the same edition in other letter case
                // counts as current.
                if (edition != null && editionGuid.equalsIgnoreCase(edition.mEditionGuid)) {
                    if (mPDFView != null && mPDFView.getDoc() != null) {
                        mPDFView.setCurrentPage(pageNumber);

                        // Reapplies the layout without notifying listeners, since onPageChange
                        // will report the new page.
                        setReaderOrientation(false);
                    }
                    else {
                        startingPage = pageNumber;
                    }
                }
                else {
                    // If findEdition returns null, setEdition stores null and the later load fails
                    // inside its catch blocks.
                    EditionStub stub = ReaderManager.findEdition(editionGuid);

                    setEdition(stub, pageNumber);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a page view to tracking with the page's display label, a label built from the edition
     * name around the raw page number, and the publication and edition name.
     */
    protected void trackPageChange(int pageNumber) {
        try {
            if(application.mTrackingHandler != null) {
                String actualPage = getPageNumber(pageNumber);

                String label = edition.mName + " - page - " + pageNumber + " - " + edition.mName;
                String name = edition.mPubName + " " + edition.mName;

                application.mTrackingHandler.trackEditionPageChange(getActivity(), edition, pageNumber, label, actualPage, name, mReaderHelper.mPageSections);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the thumbnail strip from the helper's page groups. The section level is flattened
     * first, then groups are paired to match the page layout: portrait and landscape single mode
     * give one group per entry. Landscape spreads keep the first entry alone and pair the rest, so
     * 5 entries give [0], [1,2], [3,4] and 4 give [0], [1,2], [3]. It does nothing without a
     * loaded document with pages.
     */
    protected void setupThumbnails() {
        try {
            if(mThumbnailsContainer != null && mPDFView != null && mPDFView.getDoc() != null && mPDFView.getPageCount() > 0) {
                mThumbnailsContainer.setAdapter(getThumbnailGroupAdapter());

                // Thumbnail images are looked up in the same per-edition folder the downloader
                // uses.
                String path = application.getFilesDir() + "/pdfs/" + edition.mPubGuid + "/" + edition.mEditionGuid + "/";
                ArrayList<ArrayList<ArrayList<ReaderPage>>> sections = mReaderHelper.mPageGroups;

                boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

                ArrayList<ArrayList<ArrayList<ReaderPage>>> temp = new ArrayList<>();
                ArrayList<ArrayList<ReaderPage>> mGroups = new ArrayList<>();

                // Flattens sections, so the groups are numbered the same way as the highlight
                // index in pageChanged.
                for(ArrayList<ArrayList<ReaderPage>> pageSections : sections) {
                    mGroups.addAll(pageSections);
                }

                mGroups.trimToSize();

                int size = mGroups.size();

                ArrayList<ArrayList<ReaderPage>> group = new ArrayList<>();

                int i = 0;
                // Every path of the last entry closes its group, so no group is left out after the
                // loop.
                for(ArrayList<ReaderPage> pages : mGroups) {
                    group.add(pages);

                    if(isPortrait) {
                        group.trimToSize();

                        temp.add(group);

                        group = new ArrayList<>();
                    }
                    else if(isDoublePaged() && i < size - 1) {
                        // An even index closes the current group: index 0 closes the cover alone,
                        // index 2 closes [1,2], index 4 closes [3,4]. Odd indexes stay open to be
                        // paired.
                        if (i % 2 == 0) {
                            group.trimToSize();

                            temp.add(group);

                            group = new ArrayList<>();
                        }
                    }
                    else {
                        group.trimToSize();

                        temp.add(group);

                        group = new ArrayList<>();
                    }

                    i++;
                }

                temp.trimToSize();

                sections = temp;

                // Spread display is used only for landscape spreads, the same condition used for
                // grouping.
                boolean spread = (isDoublePaged() && !isPortrait);

                mThumbnailsContainer.setThumbnails(path, sections, edition.mEditionGuid, spread, false);
                mThumbnailsContainer.showThumbnails();
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Builds the thumbnail adapter with a highlight colour string; on error it returns null.
     */
    protected InfinityThumbnailGroupAdapter getThumbnailGroupAdapter() {
        InfinityThumbnailGroupAdapter toReturn = null;

        try {
            toReturn = new Adapter_Mixed_ThumbnailGroup();
            // Formats 0xFFFFFF as six uppercase hex digits, giving "#FFFFFF".
            toReturn.highlightColour = String.format("#%06X", 0xFFFFFF);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return toReturn;
    }

    /**
     * Shows the loading spinner by posting to mHandler, only when it is not already visible.
     */
    protected void showLoadingSpinner() {
        try {
            if(mLoadingSpinner != null && mLoadingSpinner.getVisibility() != View.VISIBLE) {
                if(mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Checked again at run time, since the fragment may have been
                                // detached after the post.
                                if(isAdded() && mLoadingSpinner != null) {
                                    mLoadingSpinner.setVisibility(View.VISIBLE);
                                }
                            }
                            catch(Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hides the spinner through the same posted pattern. Unlike showLoadingSpinner it has no try
     * block, so an exception here reaches the caller.
     */
    protected void hideLoadingSpinner() {
        if(mLoadingSpinner != null && mLoadingSpinner.getVisibility() != View.GONE) {
            if(mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if(isAdded() && mLoadingSpinner != null) {
                                mLoadingSpinner.setVisibility(View.GONE);
                            }
                        }
                        catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.v3_reader_fragv3_reader;
    }

    @Override
    public ReaderHelper getReaderHelper() {
        return mReaderHelper;
    }

    @Override
    public EditionStub getEdition() { return edition; }

    /**
     * Queues an edition to load on the next onResume, through mLoadEdition. A page of -1 keeps any
     * startingPage already set; any other value becomes the page to open.
     */
    @Override
    public void setEdition(EditionStub stub, int page) {
        if(page != -1) {
            startingPage = page;
        }

        edition = stub;
        mLoadEdition = true;
    }

    /**
     * Loads at once, unlike setEdition, starting on the given page; startingPage is overwritten
     * even when page is -1.
     */
    @Override
    public void loadEdition(EditionStub stub, int page) {
        this.startingPage = page;

        loadEdition(stub);
    }
}
