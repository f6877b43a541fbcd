/*
 * Shows one highlighted edition above a grid of the remaining editions, and lets the user open,
 * download or cancel that highlighted edition. The views are looked up in assignViews, wired in
 * initializeFragment, and filled in loadEditions, which picks the highlighted stub and then calls
 * loadPrimaryEdition to set the cover and the download button. downloadPrimaryEdition either
 * cancels a running download or starts one with a listener. That listener finds its progress views
 * through two shared maps and posts every view change onto those views. Nearly every method wraps
 * its body in a try/catch that prints the stack trace and carries on, so a failure leaves the
 * screen as it was.
 */
package com.sollario.infinitypro.fragment.content.edition.phone.singlepublicationhighlight;

import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_SingleHighlight;
import com.sollario.infinitypro.fragment.content.edition.phone.Fragment_Edition_Basic;
import com.sollario.infinitypro.widget.CircularProgressBar;
import com.sollario.infinitypro.widget.HorizontalDivider;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.utils.EncryptionUtils;
import com.sollario.utilities.Consts;

import java.util.HashMap;
import java.util.Map;

/**
 * Each overridden hook calls super first and then does the highlight-specific work, so the base
 * fragment's views and lists exist before the extra views are touched.
 */
public class Fragment_Edition_SinglePublicationHighlight extends Fragment_Edition_Basic {

    /**
     * These views are set in assignViews and stay null when the layout lacks the id; the download
     * paths further down use the cover, button and progress views without null checks.
     */
    protected View mPrimaryEditionContainer;
    protected View mPrimaryEditionImage;
    protected View mPrimaryEditionCover;
    protected ImageView mPrimaryEditionImageView;
    protected TextView mPrimaryEditionProgressText;
    protected ProgressBar mPrimaryIndeterminateProgressBar;
    protected CircularProgressBar mPrimaryProgressBar;
    protected TextView mPrimaryEditionTitle;
    protected Button mPrimaryEditionDownloadButton;
    protected Button mPrimaryEditionPurchaseButton;
    protected View mNoContentContainer;
    protected TextView mNoContentTextView;
    protected HorizontalDivider mHorizontalDivider;

    /**
     * Maps an edition GUID to its download listener, so repeated taps on the download button for
     * the same edition reuse one listener object instead of creating a new one each time.
     */
    protected HashMap<String, Object> mDownloadListeners = new HashMap<String, Object>();
    /**
     * Maps a listener to a four-slot array: [0] the edition stub, [1] the circular progress bar,
     * [2] the integer 0, [3] the percentage text. Each callback looks itself up here, and once its
     * entry is removed, later progress calls do nothing.
     */
    protected HashMap<Object, Object[]> mDownloadListenersMap = new HashMap<Object, Object[]>();
    /**
     * The edition shown in the highlight area; this class assigns it only while it is still null,
     * so later reloads keep the same edition.
     */
    protected EditionStub mPrimaryEditionStub;

    @Override
    protected void assignViews()
    {
        super.assignViews();

        // The application instance is stored here because initializeFragment, loadPrimaryEdition
        // and the theme code all read it; on non-phone devices pull-to-refresh is switched off.
        try {
            application = InfinityProApplication.getInstance();
            if (!application.isPhone && mSwipeRefresh != null) {
                mSwipeRefresh.setEnabled(false);
            }
        }catch (Exception e){e.printStackTrace();}

        // The progress bar, spinner, text and cover overlay are searched inside
        // mPrimaryEditionImage rather than rootView, so these ids resolve within the highlight
        // container only.
        try {
            mPrimaryEditionImage = rootView.findViewById(R.id.editionContent_primaryEdition_image);

            if (mPrimaryEditionImage != null) {
                mPrimaryEditionImageView = mPrimaryEditionImage.findViewById(R.id.edition_imageView);

                // Relies on the image view existing inside the container; a missing view throws
                // here and the catch skips the rest of the lookups in this block.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPrimaryEditionImageView.getLayoutParams();

                mPrimaryProgressBar = (CircularProgressBar) mPrimaryEditionImage.findViewById(R.id.edition_progressBar);
                mPrimaryIndeterminateProgressBar = mPrimaryEditionImage.findViewById(R.id.edition_indeterminateprogressBar);
                mPrimaryEditionProgressText = (TextView) mPrimaryEditionImage.findViewById(R.id.edition_downloadingtext);
                mPrimaryEditionCover = (View) mPrimaryEditionImage.findViewById(R.id.edition_imageViewCover);
            }

            // The divider sits inside the archive section, so it is only looked up when that
            // section was found.
            if(mArchiveContent !=null) {
                mHorizontalDivider = mArchiveContent.findViewById(R.id.editionContent_horizontalDivider);
            }

            mPrimaryEditionContainer = rootView.findViewById(R.id.editionContent_primaryEdition_container);
            mPrimaryEditionTitle = (TextView) rootView.findViewById(R.id.editionContent_primaryEdition_title);

            // The one-argument setTextSize uses sp units; the title is hidden a few lines below,
            // so this size only shows if something later makes the title visible.
            if (mPrimaryEditionTitle != null) {
                mPrimaryEditionTitle.setTextSize(23);
            }


            mPrimaryEditionDownloadButton = (Button) rootView.findViewById(R.id.editionContent_primaryEdition_download);
            mPrimaryEditionPurchaseButton = (Button) rootView.findViewById(R.id.editionContent_primaryEdition_purchase);
            mNoContentContainer = rootView.findViewById(R.id.editionContent_nocontent);
            mNoContentTextView = rootView.findViewById(R.id.editionContent_nocontent_text);

            if(mPrimaryEditionTitle !=null) {
                mPrimaryEditionTitle.setVisibility(View.GONE);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    protected void initializeFragment()
    {
     // Listeners are only attached to views that assignViews actually found; each click handler
     // has its own try/catch so a failure does not reach the view system.
     super.initializeFragment();
        try {
            if (mPrimaryEditionDownloadButton != null) {
                mPrimaryEditionDownloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            downloadPrimaryEdition();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            if (mPrimaryEditionImage != null) {
                mPrimaryEditionImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Reads mPrimaryEditionStub at click time, not when the listener is
                            // made, so a stub assigned later in loadEditions is the one opened; -1
                            // is passed as the position.
                            openEdition(mPrimaryEditionStub, -1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            if (mPrimaryProgressBar != null) {
                // Progress colour starts at the value for 0 percent; updateEditionProgress and the
                // cancel path set it again as progress changes.
                application.mStyleHandler.setProgressColor(mPrimaryProgressBar, 0);
                // Converts 8 dp to pixels for the ring stroke: a density of 2.0 gives 16 px and
                // 1.5 gives 12 px, with the cast truncating any fraction.
                float l_Scale = getResources().getDisplayMetrics().density;
                int l_Width = (int) (8 * l_Scale);
                mPrimaryProgressBar.setStrokeWidth(l_Width);

                mPrimaryProgressBar.setShowRemaining(false);

            }
        }catch (Exception e){e.printStackTrace();}

    }

    @Override
    protected void loadEditions()
    {
     super.loadEditions();

        try
        {
            // Three cases: editions present (pick or keep the highlight and trim the list), no
            // editions but a highlight already chosen (keep showing it), or neither (show the
            // empty state).
            if ((mEditionList != null && mEditionList.size() > 0))
            {
                // A build flag decides whether the highlighted edition is also removed from the
                // grid list so it is not shown twice.
                boolean removePrimary = getResources().getBoolean(R.bool.buildFlag_archive_removeZero);
                NoContentAvailable(false);

                // First load: with list [A,B,C] and the flag set, A becomes the highlight and the
                // list becomes [B,C]; with the flag cleared, the list stays [A,B,C].
                if (mPrimaryEditionStub == null) {
                    mPrimaryEditionStub = mEditionList.get(0);
                    if(removePrimary)
                    mEditionList.remove(0);
                }
                else if (removePrimary)
                {
                    // On a reload the list may again contain the highlight, so it is found by GUID
                    // and removed: for [A,B,C] with highlight A, index 0 is found and the list
                    // becomes [B,C]; if no GUID matches, the list is left unchanged.
                    int foundInList = -1;
                    for(int i=0, count= mEditionList.size(); i<count; i++)
                    {
                        if (mEditionList.get(i).mEditionGuid.equals(mPrimaryEditionStub.mEditionGuid)) {
                            foundInList = i;
                            break;
                        }
                    }
                    if(foundInList!=-1){
                        mEditionList.remove(foundInList);
                    }
                }

                if (mPrimaryEditionStub != null) {
                    loadPrimaryEdition();
                }

            } else if (mPrimaryEditionStub != null)
            {
                // The list is empty but a highlight is already known, so it is refreshed and the
                // visibility of the sections is left as it was.
                loadPrimaryEdition();
            }else {
                NoContentAvailable(true);
            }
        }catch (Exception e){e.printStackTrace();}

    }
    
    /**
     * Switches between the content sections (highlight and archive) and the no-content message;
     * each view is null-checked, so a layout missing any of them still works.
     */
    protected void NoContentAvailable(boolean isUnavailable)
    {
        try {
            if (isUnavailable) {
                if (mPrimaryEditionContainer != null) {
                    mPrimaryEditionContainer.setVisibility(View.GONE);
                }
                if (mArchiveContent != null) {
                    mArchiveContent.setVisibility(View.GONE);
                }
                if (mNoContentContainer != null) {
                    mNoContentContainer.setVisibility(View.VISIBLE);
                }
            } else {
                if (mPrimaryEditionContainer != null) {
                    mPrimaryEditionContainer.setVisibility(View.VISIBLE);
                }
                if (mArchiveContent != null) {
                    mArchiveContent.setVisibility(View.VISIBLE);
                }
                if (mNoContentContainer != null) {
                    mNoContentContainer.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    protected void loadPrimaryEdition()
    {
        try
        {
            // The cover URL is built from the edition GUID, publication GUID, page 1 and the
            // shared cover height, and its form depends on whether the edition is encrypted.
            Map<String, String> imageParams = new HashMap<String, String>();
            imageParams.put("eid", mPrimaryEditionStub.mEditionGuid);
            imageParams.put("pbid", mPrimaryEditionStub.mPubGuid);
            imageParams.put("pnum", Integer.toString(1));
            imageParams.put("h", ReaderManager.mEditionCoverSize );
            
            String url = EncryptionUtils.getImageURL(mPrimaryEditionStub.mIsEncrypted, imageParams);
            
            //Load Edition Cover
            Object tag = mPrimaryEditionImageView.getTag();
            // The view's tag holds the last requested URL, so the cover is reloaded only when
            // there is no tag yet or the URL differs (compared ignoring case); a tag that is not a
            // String also skips the reload.
            if (tag==null || (tag instanceof String && !((String)tag).equalsIgnoreCase(url))) {
                InfinityProApplication.mImageHandler.cancelLoading(mPrimaryEditionImageView);
                // The tag is set before loading so that a repeat call with the same URL, such as
                // from onResume, is skipped by the check above.
                mPrimaryEditionImageView.setTag(url);
                InfinityProApplication.mImageHandler.loadImage(mPrimaryEditionImageView, url, true, EncryptionUtils.getDecryptionKey(mPrimaryEditionStub.mEditionGuid, mPrimaryEditionStub.mPubGuid));
            }

            if (mPrimaryEditionDownloadButton != null)
            {
                // The button is shown while the edition is not downloaded and removed with GONE
                // once it is; the current visibility is checked first so setVisibility is only
                // called on a change.
                int visibility = mPrimaryEditionDownloadButton.getVisibility();
                boolean isDownloaded = ReaderManager.isDownloadedEdition(mPrimaryEditionStub.mEditionGuid);

                if (!isDownloaded)
                {
                    if (visibility != View.VISIBLE) {
                        mPrimaryEditionDownloadButton.setVisibility(View.VISIBLE);

                    }
                } else {
                    if (visibility != View.GONE) {
                        mPrimaryEditionDownloadButton.setVisibility(View.GONE);
                    }

                }
            }

        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * Called from the download button: if this edition is already downloading the tap cancels it,
     * otherwise it starts a download through the application with a listener that drives the
     * progress views.
     */
    protected void downloadPrimaryEdition()
    {

        try {
            // Cancel path: stops the download and puts the button text, cover overlay, ring (0,
            // coloured for 0) and "0%" text back to their idle state.
            if (ReaderManager.isDownloadingEdition(mPrimaryEditionStub.mEditionGuid, mPrimaryEditionStub.mPubGuid)) {

                ReaderManager.cancelEditionDownload(mPrimaryEditionStub.mEditionGuid, mPrimaryEditionStub.mPubGuid);
                mPrimaryEditionDownloadButton.setText(application.getTranslatedString(R.string.str_download));

                if (mPrimaryEditionCover.getVisibility() != View.INVISIBLE) {
                    mPrimaryEditionCover.setVisibility(View.INVISIBLE);
                }
                mPrimaryProgressBar.setProgress((float) 0);
                mPrimaryEditionProgressText.setText("0%");
                application.mStyleHandler.setProgressColor(mPrimaryProgressBar, 0);

            } else if (ReaderManager.isDownloadingEdition(mPrimaryEditionStub.mEditionGuid, mPrimaryEditionStub.mPubGuid))
            {
                if (Looper.myLooper() == Looper.getMainLooper())
                {
                    Toast.makeText(getActivity(), application.getTranslatedString(R.string.reader_downloadingwarning), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                if (isAdded() && getActivity() != null) {
                                    Toast.makeText(getActivity(), application.getTranslatedString(R.string.reader_downloadingwarning), Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){e.printStackTrace();}
                        }
                    });

                }

            } else
            {
                // Reuses the listener stored for this GUID, so the listener identity used as the
                // key in mDownloadListenersMap stays the same across retries.
                Listeners.EditionDownloadListener l_Listener = (Listeners.EditionDownloadListener) mDownloadListeners.get(mPrimaryEditionStub.mEditionGuid);
                if (l_Listener == null) {

                    l_Listener = new Listeners.EditionDownloadListener() {

                        @Override
                        public void editionInQueue() {
                            Log.w("Jordan", "SinglePublicationHighlight: edition queued");
                        }

                        @Override
                        public void updateEditionProgress(final Integer progress) {
                            try {
                                // Looks up the views registered for this listener; after a finish
                                // or failure removes the entry, late progress calls fall through
                                // without touching the UI.
                                Object[] l_InfoArray = mDownloadListenersMap.get(this);
                                if (l_InfoArray != null) {
                                    final CircularProgressBar progressBar = (CircularProgressBar) l_InfoArray[1];
                                    final TextView progressText = (TextView) l_InfoArray[3];

                                    // A negative progress means no percentage is known: the
                                    // spinner is shown and the ring and text are hidden. For
                                    // example, -1 shows the spinner, while 0 or more shows the
                                    // ring.
                                    if (progress < 0) {
                                        if (mPrimaryIndeterminateProgressBar != null) {
                                            // Every change is posted to the view, so it runs on
                                            // the main thread whatever thread delivers the
                                            // callback.
                                            mPrimaryIndeterminateProgressBar.post(new Runnable() {
                                                public void run() {
                                                    try {
                                                        if(mPrimaryIndeterminateProgressBar!=null) {
                                                            mPrimaryIndeterminateProgressBar.setVisibility(View.VISIBLE);
                                                        }
                                                    }catch (Exception e){e.printStackTrace();}
                                                }
                                            });
                                        }
                                        if (progressBar != null) {
                                            progressBar.post(new Runnable() {
                                                public void run() {
                                                    try {
                                                        if(progressBar!=null) {
                                                            progressBar.setVisibility(View.GONE);
                                                        }
                                                    }catch (Exception e){e.printStackTrace();}
                                                }
                                            });
                                        }
                                        if (progressText != null) {
                                            progressText.post(new Runnable() {
                                                public void run() {
                                                    try {
                                                        if(progressText!=null) {
                                                            progressText.setVisibility(View.GONE);
                                                        }
                                                    }catch (Exception e){e.printStackTrace();}
                                                }
                                            });
                                        }
                                    } else {
                                        // Any non-negative progress turns the button into a cancel
                                        // button, since a second tap goes through the cancel path
                                        // in downloadPrimaryEdition.
                                        if (mPrimaryEditionDownloadButton != null) {
                                            mPrimaryEditionDownloadButton.post(new Runnable() {
                                                public void run() {
                                                    try {
                                                        mPrimaryEditionDownloadButton.setText(application.getTranslatedString(R.string.str_cancel));
                                                    }catch (Exception e){e.printStackTrace();}
                                                }
                                            });
                                        }

                                        // Visibility is checked before posting to avoid queueing
                                        // needless runnables and checked again inside, since it
                                        // can change before the runnable runs.
                                        if (mPrimaryEditionCover != null && mPrimaryEditionCover.getVisibility() != View.VISIBLE) {
                                            mPrimaryEditionCover.post(new Runnable() {
                                                public void run() {
                                                    try {
                                                        if (mPrimaryEditionCover.getVisibility() != View.VISIBLE) {
                                                            mPrimaryEditionCover.setVisibility(View.VISIBLE);
                                                        }
                                                    }catch (Exception e){e.printStackTrace();}
                                                }
                                            });
                                        }

                                        if (mPrimaryIndeterminateProgressBar != null) {
                                            mPrimaryIndeterminateProgressBar.post(new Runnable() {
                                                public void run() {
                                                    try {
                                                        if(mPrimaryIndeterminateProgressBar!=null) {
                                                            mPrimaryIndeterminateProgressBar.setVisibility(View.GONE);
                                                        }
                                                    }catch (Exception e){e.printStackTrace();}
                                                }
                                            });
                                        }

                                        if (progressBar != null) {
                                            progressBar.post(new Runnable() {
                                                public void run() {
                                                    try {
                                                        if(progressBar!=null) {
                                                            // Example: progress 42 sets the ring colour for 42,
                                                            // fills the ring to 42 and shows "42%" in the text
                                                            // below.
                                                            application.mStyleHandler.setProgressColor(progressBar, progress);
                                                            progressBar.setProgress(progress.intValue());
                                                            progressBar.setVisibility(View.VISIBLE);
                                                        }
                                                    }catch (Exception e){e.printStackTrace();}
                                                }
                                            });
                                        }

                                        if (progressText != null) {
                                            progressText.post(new Runnable() {
                                                public void run() {
                                                    try {
                                                        if(progressText!=null) {
                                                            progressText.setText(String.valueOf(progress) + "%");
                                                            progressText.setVisibility(View.VISIBLE);
                                                        }
                                                    }catch (Exception e){e.printStackTrace();}
                                                }
                                            });
                                        }


                                    }

                                }
                            }catch (Exception e){e.printStackTrace();}

                        }

                        @Override
                        public void editionDownloadFinished() {
                            try {
                                // On success both map entries for this download are removed, so a
                                // later tap creates a fresh listener.
                                Object[] l_InfoArray = mDownloadListenersMap.get(this);
                                if (l_InfoArray != null) {
                                    EditionStub l_EditionStub = (EditionStub) l_InfoArray[0];
                                    mDownloadListenersMap.remove(this);
                                    mDownloadListeners.remove(l_EditionStub.mEditionGuid);
                                    final TextView progressText = (TextView) l_InfoArray[3];
                                    if (progressText != null) {
                                        progressText.post(new Runnable() {
                                            public void run() {
                                                try {
                                                    if (mPrimaryEditionCover.getVisibility() != View.INVISIBLE) {
                                                        mPrimaryEditionCover.setVisibility(View.INVISIBLE);
                                                    }

                                                    // INVISIBLE keeps the button's space in the layout,
                                                    // unlike the GONE that loadPrimaryEdition uses for
                                                    // downloaded editions; the next loadPrimaryEdition
                                                    // call switches it to GONE.
                                                    if (mPrimaryEditionDownloadButton.getVisibility() != View.INVISIBLE) {
                                                        mPrimaryEditionDownloadButton.setVisibility(View.INVISIBLE);
                                                    }
                                                    mPrimaryEditionDownloadButton.setText(application.getTranslatedString(R.string.str_download));
                                                }catch (Exception e){e.printStackTrace();}
                                            }
                                        });
                                    }
                                }
                            }catch (Exception e){e.printStackTrace();}
                        }

                        @Override
                        public void editionDownloadFailed(final DownloaderException exception) {
                            try {
                                if(Consts.isDebug)
                                    Log.w("Jordan", "Exception: " + exception.error().name());

                                Object[] l_InfoArray = mDownloadListenersMap.get(this);
                                if (l_InfoArray != null) {
                                    final TextView progressText = (TextView) l_InfoArray[3];
                                    if (progressText != null) {
                                        progressText.post(new Runnable() {
                                            public void run() {
                                                try {
                                                    // A cancelled request shows no toast, because the
                                                    // cancel path has already reset the UI; any other
                                                    // error shows the failure message.
                                                    if (exception != null && !exception.error().equals(DownloaderException.ERROR.REQUEST_CANCELLED)) {
                                                        Toast.makeText(progressText.getContext(), application.getTranslatedString(R.string.reader_editionDownloadFailed), Toast.LENGTH_SHORT).show();
                                                    }

                                                    if (mPrimaryEditionCover.getVisibility() != View.INVISIBLE) {
                                                        mPrimaryEditionCover.setVisibility(View.INVISIBLE);
                                                    }

                                                    // After a failure the button is shown again with the
                                                    // download text so the user can retry.
                                                    if (mPrimaryEditionDownloadButton.getVisibility() != View.VISIBLE) {
                                                        mPrimaryEditionDownloadButton.setVisibility(View.VISIBLE);
                                                    }

                                                    mPrimaryEditionDownloadButton.setText(application.getTranslatedString(R.string.str_download));

                                                }catch (Exception e){e.printStackTrace();}
                                            }
                                        });
                                    }

                                    // Only the listener-to-views entry is removed here; the GUID
                                    // entry remains, so a retry reuses this listener and the code
                                    // below gives it a new views array.
                                    mDownloadListenersMap.remove(this);
                                }
                            }catch (Exception e){e.printStackTrace();}
                        }
                    };
                    mDownloadListeners.put((mPrimaryEditionStub.mEditionGuid), l_Listener);
                }

                // Reuses the views array if one is still registered and otherwise makes a new one;
                // the slots are refilled each time so they point at the current views.
                Object[] l_InfoArray = (Object[]) mDownloadListenersMap.get(l_Listener);
                if (l_InfoArray == null) {
                    l_InfoArray = new Object[4];
                }

                l_InfoArray[0] = mPrimaryEditionStub;
                l_InfoArray[1] = mPrimaryProgressBar;
                l_InfoArray[2] = 0;
                l_InfoArray[3] = mPrimaryEditionProgressText;

                mDownloadListenersMap.put(l_Listener, l_InfoArray);

                application.downloadEdition(getActivity(), mPrimaryEditionStub, l_Listener, false, false);
            }
        }catch (Exception e){e.printStackTrace();}

    }
    
    /**
     * A null stub, such as a tap before loadEditions has chosen a highlight, is ignored; otherwise
     * the base click handling opens the edition.
     */
    protected void openEdition(EditionStub editionStub, int position)
    {
        if (editionStub != null)
        {
            try {
                onEditionClicked(editionStub, position);
            }catch (Exception e){e.printStackTrace();}
        }
    }

    @Override
    public void setupLayoutManager()
    {
        try {
            // The grid's column count comes from the application for the current orientation, so
            // rotating can change the number of columns.
            mLayoutManager = new GridLayoutManager(getActivity(), application.getEditionSpanCount(getResources().getConfiguration().orientation));
            ((GridLayoutManager) mLayoutManager).setOrientation(GridLayoutManager.VERTICAL);
            mRecyclerView.setLayoutManager(mLayoutManager);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected Adapter_EditionContent_Basic getEditionAdapter(){
        // Supplies the highlight-specific adapter in place of the base one for the grid of
        // remaining editions.
        return new Adapter_EditionContent_SingleHighlight(application, getActivity());
    }

    @Override
    public void applyTheme()
    {
        // The base theme runs first and supplies mTypeface, which the button and no-content text
        // below use.
        super.applyTheme();
        try {
            if (mHorizontalDivider != null) {
                mHorizontalDivider.applyTheme();
            }

            if (mPrimaryEditionDownloadButton != null) {
                applyThemeToButton(mPrimaryEditionDownloadButton);
            }

            if (mPrimaryEditionPurchaseButton != null) {
                applyThemeToButton(mPrimaryEditionPurchaseButton);
            }

            if (mNoContentTextView != null) {
                mNoContentTextView.setTypeface(mTypeface);
                mNoContentTextView.setTextColor(application.mStyleHandler.getAppFontColour());
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Styles a button with the header colour as its background and the tint colour as its
     * foreground; nothing happens if the application or style handler is missing.
     */
    protected void applyThemeToButton(Button theButton){

        try {

            if (application != null && application.mStyleHandler != null) {
                //Button Background
                int buttonBackground = application.mStyleHandler.getHeaderBackgroundColour();
                int buttonForeground = application.mStyleHandler.getTintColour();
                StateListDrawable bgDrawable = application.mStyleHandler.selectorBackgroundColor(buttonBackground, buttonForeground, true);
                if (bgDrawable != null) {
                    // setBackground exists from API 16 (Jelly Bean); older devices use the
                    // deprecated setBackgroundDrawable, which takes the same drawable.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        theButton.setBackground(bgDrawable);
                    } else {
                        theButton.setBackgroundDrawable(bgDrawable);
                    }
                }
                theButton.setTypeface(mTypeface);
                // The text selector gets the two colours in reverse order compared with the
                // background selector, so text and background swap colours across states.
                theButton.setTextColor(application.mStyleHandler.selectorText(buttonForeground, buttonBackground));
            }
        }catch (Exception e){e.printStackTrace();}

    }

    @Override
    protected int getLayout(){
        // The layout must contain the ids looked up in assignViews; any it lacks leave the
        // matching fields null.
        return R.layout.fragment_edition_singlepublication_highlight;
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            //Reload the primary edition when returning to the screen
            if (mPrimaryEditionStub != null) {
                // Refreshes the cover and the download button when the screen returns, such as
                // after a download finished elsewhere; the URL tag check keeps the same cover from
                // reloading.
                loadPrimaryEdition();
            }
        }catch (Exception e){e.printStackTrace();}
    }
}
