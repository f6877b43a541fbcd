/*
 * Feeds a RecyclerView with the inherited editionStubs list, giving each row a plain edition card,
 * a downloading card with a circular progress bar, or an empty-state card, as decided per position
 * by getItemViewType. Binding builds each cover URL, loads it, and sets the button label and click
 * listener according to whether ReaderManager reports the edition downloaded or still downloading.
 * For downloading rows, binding registers a download listener through assignListener, which starts
 * ReaderManager.downloadEdition. The queued, progress, finished and failed callbacks come back
 * through the notify methods. Three maps are shared across these steps: edition guid to listener,
 * listener to ListenerStub (position, holder, stub), and edition guid to last percent.
 * freshHashMaps must have filled them before any bind, and callbacks check the holder's edition
 * tag before touching its views.
 */
package com.sollario.mustachetest.adapter.reader;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.httputils.DownloaderException;
import com.sollario.images.component.Listeners;
import com.sollario.infinitypro.adapter.reader.Adapter_EditionArchivePro;
import com.sollario.infinitypro.object.ListenerStub;
import com.sollario.infinitypro.widget.CircularProgressBar;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_Mixed_Saturn;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.utils.EncryptionUtils;
import com.sollario.utilities.Consts;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Class acts as a recycler view adapter to display editions inside an edition archive view.
 */
public class Adapter_Mixed_EditionArchivePro extends Adapter_EditionArchivePro {

    /**
     * View type codes returned by getItemViewType, switched on in onCreateViewHolder and mapped to
     * layouts in getLayout; the three values must stay distinct or two card kinds would share a
     * layout.
     */
    protected static final int POSITION_NORMAL =0;
    protected static final int NO_EDITIONS = 3;
    protected static final int EDITION_DOWNLOADING = 5;

    /**
     * Source of translated strings, the two style handlers and the "prefsFile" shared preferences
     * used by the finished and failed callbacks.
     */
    private MustacheApplication mApplication;

    /**
     * Applied to the no-editions text, button text and progress text when holders are built, and
     * to titles on every bind.
     */
    public int mTextColour = Color.BLACK;
    /**
     * Passed to the mixed style handler together with mTextColour or mTintColour when holders are
     * built.
     */
    public int mInvertedTint;
    /**
     * Painted onto every created item view unless it equals -1; see onCreateViewHolder for what
     * that means for the default.
     */
    public int mainBackgroundColor = Color.WHITE;

    /**
     * Shown by loadImages when an edition has no image URL; it stays null unless a caller assigns
     * it.
     */
    public Drawable mBlankImage;

    /**
     * Read when holders are created and bound, so both listeners must be assigned before the
     * adapter starts creating rows; holders made earlier keep whatever value was current then.
     */
    public View.OnClickListener mButtonClickListener;
    public View.OnClickListener mSavedClickListener;


    /**
     * Keyed by the listener object itself, so a callback finds its row data by passing itself
     * (this) back into the notify methods.
     */
    protected HashMap<Object, ListenerStub> mDownloadListenersMap;
    /**
     * Holds at most one listener per edition guid; assignListener reuses an existing entry rather
     * than replacing it.
     */
    protected HashMap<String, Object> mDownloadListeners;

    /**
     * Percentages here are read on bind to redraw a downloading card, so a recycled and rebound
     * row shows the last known value instead of 0%.
     */
    protected HashMap<String, Integer> mDownloadProgress;

    /**
     * Constructor for base adapter.
     * Acts as main constructor to be inherited by child adapters.
     *
     * @param application
     */
    public Adapter_Mixed_EditionArchivePro(MustacheApplication application) {
        // Builds the shared handler, maps and default colours that every later bind and callback
        // depends on; failures are printed and leave fields at their defaults.
        super();

        mApplication = application;

        try {

            // Bound to the main looper so that progress updates posted from download callbacks
            // touch views on the UI thread.
            mHandler = new Handler(Looper.getMainLooper());

            // Must run before any bind, because assignListener and the notify methods dereference
            // these maps.
            freshHashMaps();

            mTextColour = Color.BLACK;
            // mTintColour is inherited; it is read later by the holder constructors for button
            // backgrounds.
            mTintColour = application.getResources().getColor(R.color.FeedAppDefaultGrey);
            mInvertedTint = Color.WHITE;

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces all three maps. This drops every tracked listener, so callbacks from downloads that
     * are already running no longer find a ListenerStub and stop updating rows.
     */
    public void freshHashMaps() {
        try {

            mDownloadListeners = new HashMap<String, Object>();
            mDownloadListenersMap = new HashMap<Object, ListenerStub>();

            // Seeded from ReaderManager's static progress map so a freshly built adapter shows
            // downloads already under way at their last reported percentage; entries are copied
            // into a new map, not shared.
            mDownloadProgress =  new HashMap<String, Integer>();
            if (ReaderManager.mEditionProgress != null && ReaderManager.mEditionProgress.size() > 0) {
                mDownloadProgress.putAll(ReaderManager.mEditionProgress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inflates view from the type specified.
     *
     * @param parent
     * @param viewType
     * @return
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null for any view type other than the three handled below, and that null is
        // returned as is.
        RecyclerView.ViewHolder viewHolder = null;

        //inflate based on view type
        try {

            View v;

             if (viewType == POSITION_NORMAL) {
                 // Normal cards wire the whole card to mButtonClickListener and the download
                 // button to mSavedClickListener; onBindViewHolder may later swap the button to
                 // mButtonClickListener once the edition is downloaded.
                 v = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
                 viewHolder = new EditionViewHolder(v);
                 EditionViewHolder editionViewHolder = (EditionViewHolder) viewHolder;
                 viewHolder.itemView.setOnClickListener(mButtonClickListener);
                 editionViewHolder.mDownloadButton.setOnClickListener(mSavedClickListener);

            } else if (viewType == EDITION_DOWNLOADING) {
                 // Downloading cards only get the item click here; onBindViewHolder assigns their
                 // download button listener on every bind.
                 v = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
                 viewHolder = new Adapter_Mixed_EditionArchivePro.DownloadingEditionViewHolder(v);
                 viewHolder.itemView.setOnClickListener(mButtonClickListener);
                 DownloadingEditionViewHolder editionViewHolder  = (DownloadingEditionViewHolder) viewHolder;
             } else if (viewType == NO_EDITIONS) {
                v = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
                viewHolder = new Adapter_Mixed_EditionArchivePro.NoEditionsViewHolder(v);
            }

            if (viewHolder == null) {
                return viewHolder;
            }

            // Color.WHITE is 0xFFFFFFFF, which as an int is -1, so with the default value no
            // background is set and the layout's own background shows.
            if (mainBackgroundColor != -1) {
                viewHolder.itemView.setBackgroundColor(mainBackgroundColor);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return viewHolder;
   }

    /**
     * Gets number of items in list
     *
     * @return
     */
    @Override
    public int getItemCount() {

        // Equals the list size, or 0 when the list is null or empty.
        int count = 0;

        try {

            if (editionStubs != null && editionStubs.size() > 0) {
                count = editionStubs.size();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * Gets view type of item for a specified position
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(int position) {

        // A row becomes EDITION_DOWNLOADING only when ReaderManager reports a download running for
        // its edition and publication guid pair; otherwise it stays POSITION_NORMAL.
        int itemType = POSITION_NORMAL;

        try {

            if (editionStubs != null && editionStubs.size() > 0) {
                // An out-of-range position throws here, and the catch below reports NO_EDITIONS
                // for it.
                EditionStub editionStub = editionStubs.get(position);

                if (editionStub != null && ReaderManager.isDownloadingEdition(editionStub.mEditionGuid, editionStub.mPubGuid)) {
                    itemType = EDITION_DOWNLOADING;
                }
            } else {
                // Reached only when the list is null or empty.
                itemType = NO_EDITIONS;
            }

        } catch (Exception e) {
            e.printStackTrace();
            itemType = NO_EDITIONS;
        }

        return itemType;
    }

    /**
     * Binds item details to recycler view holder.
     *
     * @param holder The RecyclerView.ViewHolder object to bind data to.
     * @param position The items index position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        try {

            //check if we are dealing with a HighlightViewHolder object
            if (holder instanceof HighlightViewHolder) {

                if (editionStubs != null && editionStubs.size() > 0) {

                    EditionStub editionStub = editionStubs.get(position);

                    // Query parameters for the cover: height from ReaderManager's cover size, the
                    // edition and publication ids, and page number 1, so the cover is the first
                    // page; EncryptionUtils builds the URL taking the edition's encryption flag
                    // into account.
                    Map<String, String> paramMap = new HashMap<String, String>();
                    paramMap.put("h", ReaderManager.mEditionCoverSize);
                    paramMap.put("eid", editionStub.mEditionGuid);
                    paramMap.put("pnum", Integer.toString(1));
                    paramMap.put("pbid", editionStub.mPubGuid);

                    String imageURL = EncryptionUtils.getImageURL(editionStub.mIsEncrypted, paramMap);

                    HighlightViewHolder highlightViewHolder = (HighlightViewHolder) holder;
                    // The URL is set as the tag before loading so the loader callbacks in
                    // loadImages can tell whether this view still wants that image.
                    highlightViewHolder.mEditionImage.setTag(imageURL);
                    loadImages(highlightViewHolder.mEditionImage, imageURL, editionStub);

                    highlightViewHolder.mTitle.setText(editionStub.mName);
                    highlightViewHolder.mTitle.setTextColor(mTextColour);

                    //set the position and edition object as tags for the view and button
                    highlightViewHolder.itemView.setTag(R.id.tag_editionStub, editionStub);
                    highlightViewHolder.itemView.setTag(R.id.tag_recyclerPosition, position);
                    if (highlightViewHolder.mReadButton != null) {
                        highlightViewHolder.mReadButton.setTag(R.id.tag_editionStub, editionStub);
                        highlightViewHolder.mReadButton.setTag(R.id.tag_recyclerPosition, position);
                    }
                    highlightViewHolder.mDownloadButton.setTag(R.id.tag_recyclerPosition, position);
                    highlightViewHolder.mDownloadButton.setTag(R.id.tag_editionStub, editionStub);


                    if(highlightViewHolder.mArchiveBar != null){
                        highlightViewHolder.mArchiveBar.setTag(R.id.tag_recyclerPosition, position);
                    }


                    // Picks the button label and listener. A downloaded edition in a normal card
                    // reads "Read" and uses the card's listener; in a downloading card it reads
                    // "Downloaded". An edition not yet downloaded reads "queued" in a downloading
                    // card and "Download" with its icon in a normal card.
                    if (ReaderManager.isDownloadedEdition(editionStub.mEditionGuid)) {

                        //check for standard edition view holder
                         if (holder instanceof EditionViewHolder){
                            //check for null before applying text
                            if (highlightViewHolder.mDownloadButtonText != null) {
                                highlightViewHolder.mDownloadButtonText.setText(mApplication.getTranslatedString(R.string.Read));
                            }

                            if (highlightViewHolder.mDownloadButtonIcon != null && highlightViewHolder.mDownloadButtonIcon.getVisibility() == View.VISIBLE) {
                                highlightViewHolder.mDownloadButtonIcon.setVisibility(View.GONE);
                            }

                            // Tapping the button of a downloaded edition now does the same as
                            // tapping the card, instead of the saved or download action set in
                            // onCreateViewHolder.
                            highlightViewHolder.mDownloadButton.setOnClickListener(mButtonClickListener);
                        } else {

                            //check for null before applying text
                            if (highlightViewHolder.mDownloadButtonText != null) {
                                highlightViewHolder.mDownloadButtonText.setText(mApplication.getTranslatedString(R.string.Downloaded));
                            }

                            if (highlightViewHolder.mDownloadButtonIcon != null && highlightViewHolder.mDownloadButtonIcon.getVisibility() == View.VISIBLE) {
                                highlightViewHolder.mDownloadButtonIcon.setVisibility(View.GONE);
                            }
                        }

                    } else {

                        //check if instance of DownloadingEditionViewHolder OR DownloadingHighlightViewHolder
                        if (holder instanceof DownloadingEditionViewHolder || holder instanceof DownloadingHighlightViewHolder) {

                            //check for null before applying text
                            if (highlightViewHolder.mDownloadButtonText != null) {
                                highlightViewHolder.mDownloadButtonText.setText(mApplication.getTranslatedString(R.string.translations_editionDownloadQueued));
                            }

                            if (highlightViewHolder.mDownloadButtonIcon != null && highlightViewHolder.mDownloadButtonIcon.getVisibility() == View.VISIBLE) {
                                highlightViewHolder.mDownloadButtonIcon.setVisibility(View.GONE);
                            }

                            // Downloading cards get their button listener here, because
                            // onCreateViewHolder leaves it unset for them.
                            highlightViewHolder.mDownloadButton.setOnClickListener(mSavedClickListener);
                        } else {

                            //check for null before applying text
                            if (highlightViewHolder.mDownloadButtonText != null) {
                                highlightViewHolder.mDownloadButtonText.setText(mApplication.getTranslatedString(R.string.Download));
                            }

                            // The icon is only shown when it is GONE; an INVISIBLE icon is left as
                            // it is.
                            if (highlightViewHolder.mDownloadButtonIcon != null && highlightViewHolder.mDownloadButtonIcon.getVisibility() == View.GONE) {
                                highlightViewHolder.mDownloadButtonIcon.setVisibility(View.VISIBLE);
                            }

                            highlightViewHolder.mDownloadButton.setOnClickListener(mSavedClickListener);
                        }

                    }

                    //check if instance of DownloadingHighlightViewHolder to carry out processing for downloading editions
                    if (holder instanceof DownloadingHighlightViewHolder) {

                        Adapter_Mixed_EditionArchivePro.DownloadingHighlightViewHolder downloadingEditionViewHolder = (DownloadingHighlightViewHolder) holder;
                        // Clears the previous edition's progress and tag before refilling, so a
                        // reused holder never shows another edition's percentage.
                        downloadingEditionViewHolder.recycleViewholder();


                        // A recorded percentage exists once at least one progress callback has
                        // been stored, or when one was seeded from ReaderManager in freshHashMaps.
                        if (mDownloadProgress != null && mDownloadProgress.containsKey(editionStub.mEditionGuid)) {
                            Integer progress = mDownloadProgress.get(editionStub.mEditionGuid);

                            if (downloadingEditionViewHolder.progressText != null) {
                                downloadingEditionViewHolder.progressText.setTextColor(Color.WHITE);
                                downloadingEditionViewHolder.progressText.setText(progress + "%");

                                // At or above the threshold held in an integer resource the
                                // percentage label is hidden; below it the label is shown.
                                if(progress >= downloadingEditionViewHolder.progressText.getResources().getInteger(R.integer.edition_saturn_progresscheck)) {
                                    downloadingEditionViewHolder.progressText.setVisibility(View.GONE);
                                } else {
                                    downloadingEditionViewHolder.progressText.setVisibility(View.VISIBLE);

                                    if(downloadingEditionViewHolder.progressBar != null){
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)  downloadingEditionViewHolder.progressText.getLayoutParams();

                                        int height = downloadingEditionViewHolder.progressBar.getMeasuredHeight();

                                        float percent = progress / 100f;
                                        int distance = Math.round(percent * height);
                                    }

                                }
                            }

                            if (downloadingEditionViewHolder.mDownloadButtonText != null) {
                                // Once progress has been recorded the label switches from "queued"
                                // to "Downloading".
                                downloadingEditionViewHolder.mDownloadButtonText.setText(R.string.Downloading);
                            }

                            if (downloadingEditionViewHolder.progressBar != null) {
                                downloadingEditionViewHolder.progressBar.setProgress(progress);
                            }

                        } else {

                            // No progress recorded yet: the card shows 0% with the "queued" label
                            // until the first progress callback arrives.
                            if (downloadingEditionViewHolder.progressText != null) {
                                downloadingEditionViewHolder.progressText.setTextColor(Color.WHITE);
                                downloadingEditionViewHolder.progressText.setText("0%");
                                if(highlightViewHolder.mDownloadButtonText != null){
                                    downloadingEditionViewHolder.mDownloadButtonText.setText(mApplication.getTranslatedString(R.string.translations_editionDownloadQueued));
                                }
                            }


                            downloadingEditionViewHolder.progressBar.setProgress(0);
                            downloadingEditionViewHolder.progressText.setVisibility(View.VISIBLE);
                        }

                        // The edition guid tag is what the progress, finished and failed callbacks
                        // compare against; it must be set after recycleViewholder, which clears
                        // it.
                        downloadingEditionViewHolder.itemView.setTag(R.id.tag_recyclerView, editionStub.mEditionGuid);
                        // Every bind of a downloading row registers its row data and calls
                        // ReaderManager.downloadEdition again, reusing the listener already stored
                        // for that edition if there is one.
                        assignListener(editionStub, downloadingEditionViewHolder, position);
                    }
                }

            } else {
                //send to parent - let parent handle other types
                super.onBindViewHolder(holder, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets edition title to display in header for a given edition stub
     *
     * @param editionStub
     * @return
     */
    protected String getTitleText(EditionStub editionStub) {

        // Returns whatever setTitleText yields, or "" if it throws, so subclasses that override
        // setTitleText cannot break a caller.
        String title = "";

        try {
            title = setTitleText(editionStub);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return title;
    }

    /**
     * Override to set title text
     *
     * @param editionStub
     * @return
     */
    protected String setTitleText(EditionStub editionStub) {

        // Returns the edition's name; a null stub throws inside the try and yields "".
        String title = "";

        try {
            title = editionStub.mName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return title;
    }

    /**
     * Loads the image url into the imageview specified.
     *
     * @param imageView
     * @param imageUrl
     */
    protected void loadImages(final ImageView imageView, String imageUrl, EditionStub editionStub) {

        // Does nothing for a null view; with an empty or null URL it shows mBlankImage at once
        // without calling the loader.
        try {

            if (imageView != null) {
                if (TextUtils.isEmpty(imageUrl)) {
                    //no image so assign a blank image
                    imageView.setImageDrawable(mBlankImage);
                    imageView.setVisibility(View.VISIBLE);
                } else {

                    // Assigning the tag so that if the view has The same tag (is being re used) the existing image isn't killed
                    imageView.setTag(imageUrl);

                    //load the image
                    MustacheApplication.mImageHandler.loadImage(imageView, imageUrl, true, new Listeners.Listener_ImageLoader() {

                        @Override
                        public void complete(String loadedUrl) {
                            try {
                                // Only acts when the view's tag still equals the loaded URL; a
                                // view rebound to another edition carries a different URL and is
                                // left untouched.
                                if (imageView != null && imageView.getTag() != null && imageView.getTag().equals(loadedUrl)) {
                                    //image has been loaded and in cache.
                                    imageView.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void failed(String failedUrl) {
                            try {
                                // On failure the view is made visible as well, as long as its tag
                                // still matches the URL that failed.
                                if (imageView != null && imageView.getTag().equals(failedUrl)) {
                                    imageView.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, EncryptionUtils.getDecryptionKey(editionStub.mEditionGuid, editionStub.mPubGuid));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Overriding to cancel the loading of an image if it is currently in the process of being loaded.
     * @param holder
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Cancels pending work for a holder that is leaving the screen, so a late image or
        // progress update does not land on a view that will show another edition.
        super.onViewRecycled(holder);

        try {

            if (holder instanceof HighlightViewHolder) {
                HighlightViewHolder highlightViewHolder = (HighlightViewHolder) holder;

                // The instanceof test is true for any non-null image view, so this only guards
                // against a layout without the image.
                if (highlightViewHolder.mEditionImage instanceof View) {
                    MustacheApplication.mImageHandler.cancelLoading(highlightViewHolder.mEditionImage);
                }

                // Resetting here clears the edition guid tag, so any download callback still in
                // flight for the old edition fails its guid check and leaves this holder alone.
                if (holder instanceof DownloadingHighlightViewHolder) {
                    DownloadingHighlightViewHolder downloadingEditionViewHolder = (DownloadingHighlightViewHolder) holder;
                    downloadingEditionViewHolder.recycleViewholder();
                }
            }

        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception subE) {
                subE.printStackTrace();
            }
        }
    }

    //Override to assign the day of the week to edition section
    protected String sortDate(String strDate, boolean showFullDate) {
        // Expects day/month/year with slashes; the output is the abbreviated month, day and year
        // when showFullDate is set, or the full weekday name otherwise, both in the default
        // locale. A string that does not parse returns "".
        String formattedDate = "";
        try {
            //Parse and format date
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            Date date = simpleDateFormat.parse(strDate);
            if (showFullDate) {
                formattedDate = new SimpleDateFormat("MMM dd, yyyy").format(date);
            } else {
                String dayOftheWeek = new SimpleDateFormat("EEEE").format(date);
                formattedDate = dayOftheWeek;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Creates a new listener that forwards every download event to the matching notify method,
     * passing itself so the notify methods can find its ListenerStub in mDownloadListenersMap.
     */
    @Override
    protected void assignListener(EditionStub editionStub, RecyclerView.ViewHolder viewHolder, final int position) {

        try {

            assignListener(editionStub, position, viewHolder, new com.sollario.readersdk.components.Listeners.EditionDownloadListener() {

                @Override
                public void editionInQueue() {

                    try {
                        notifyEditionDownloadQueued(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void updateEditionProgress(Integer progress) {
                    try {
                        notifyEditionDownloadProgress(this, progress);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void editionDownloadFinished() {
                    try {
                        notifyEditionDownloadFinished(this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void editionDownloadFailed(DownloaderException exception) {
                    try {
                        notifyEditionDownloadFailed(this, exception);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores or updates the row data for an edition's download and then starts it. Example: the
     * first bind of edition E stores listener L1; a later bind passes L2, but L1 is found for E
     * and is kept as the key and given to downloadEdition. L1's ListenerStub is updated with the
     * new position, holder and stub, so L1's callbacks reach the current holder.
     */
    @Override
    protected void assignListener(final EditionStub mEditionStub, final int mPosition, RecyclerView.ViewHolder mViewHolder, com.sollario.readersdk.components.Listeners.EditionDownloadListener mListener) {

        try {

            com.sollario.readersdk.components.Listeners.EditionDownloadListener listenerObject = (com.sollario.readersdk.components.Listeners.EditionDownloadListener) mDownloadListeners.get(mEditionStub.mEditionGuid);

            // Only the first listener seen for an edition guid is stored; it stays until the
            // finished callback removes it.
            if (listenerObject == null) {
                mDownloadListeners.put(mEditionStub.mEditionGuid, mListener);
                listenerObject = mListener;
            }

            ListenerStub listenerStub = mDownloadListenersMap.get(listenerObject);

            if (listenerStub == null) {
                listenerStub = new ListenerStub();
            }

            // Overwritten on every bind so callbacks always use the latest position, holder and
            // stub for this edition.
            listenerStub.mPosition = mPosition;
            listenerStub.mListener = mListener;
            listenerStub.mViewHolder = mViewHolder;
            listenerStub.mEditionStub = mEditionStub;

            mDownloadListenersMap.put(listenerObject, listenerStub);

            //starts the download
            ReaderManager.downloadEdition(mEditionStub, listenerObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Below 50 the bar animates from its current value to the new one over one second with
     * deceleration; from 50 up the value is set at once. For example, 30 animates and 75 jumps.
     * The "progress" property is driven by ObjectAnimator through the bar's float setter.
     */
    protected void animateProgressBar(CircularProgressBar progressBar, final int progress){
        try{

            if(progress < 50){
                //Animate towards small progress values
                ObjectAnimator progressAnimator = ObjectAnimator.ofFloat(progressBar, "progress", progress);
                progressAnimator.setDuration(1000);
                progressAnimator.setInterpolator(new DecelerateInterpolator());
                progressAnimator.start();
            } else {
                //Set later progress values directly
                progressBar.setProgress(progress);
            }


        } catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * This progress is called after a request for downloading an edition has been issued.
     *
     * @param listener
     */
    @Override
    protected void notifyEditionDownloadQueued(com.sollario.readersdk.components.Listeners.EditionDownloadListener listener) {
        // Refreshes the row at the holder's current adapter position so it rebinds with the queued
        // state, then sets the queued label directly when the holder is one of
        // Adapter_Mixed_Saturn's holder types.
        try {

            if (mDownloadListenersMap != null) {
                ListenerStub listenerData = mDownloadListenersMap.get(listener);
                if (listenerData != null) {
                    notifyItemChanged(listenerData.mViewHolder.getAdapterPosition());
                }
            }

            // A separate try, so a failure while setting the label does not undo the refresh
            // requested above.
            try {
                if (mDownloadListenersMap != null) {
                    ListenerStub listenerData = mDownloadListenersMap.get(listener);
                    if (listenerData != null && listenerData.mViewHolder instanceof Adapter_Mixed_Saturn.HighlightViewHolder) {
                        Adapter_Mixed_Saturn.DownloadingHighlightViewHolder viewHolder = (Adapter_Mixed_Saturn.DownloadingHighlightViewHolder) listenerData.mViewHolder;

                        if (viewHolder.mDownloadButtonText != null) {
                            viewHolder.mDownloadButtonText.setText(R.string.translations_editionDownloadQueued);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }  catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * This gets actioned as loading progress comes in.
     *
     * @param listener
     * @param progress
     */
    @Override
    protected void notifyEditionDownloadProgress(final com.sollario.readersdk.components.Listeners.EditionDownloadListener listener, final int progress) {
        // Stores the new percentage and posts the view update to mHandler, so this can be called
        // from any thread while the views only change on the main thread.
        try {

            if (mDownloadListenersMap != null) {
                ListenerStub listenerData = mDownloadListenersMap.get(listener);
                if (listenerData != null && listenerData.mViewHolder instanceof HighlightViewHolder) {

                    // Only downloading holders pass this cast; for a plain edition card it throws
                    // and the outer catch drops the update, including the map write below.
                    final DownloadingHighlightViewHolder viewHolder = (DownloadingHighlightViewHolder) listenerData.mViewHolder;
                    EditionStub viewholderEditionStub = listenerData.mEditionStub;
                    String viewHolderEditionId = (String) viewHolder.itemView.getTag(R.id.tag_recyclerView);

                    // The guid tag is set on bind and cleared on recycle, so a mismatch means the
                    // holder now shows another edition or none; then neither the views nor
                    // mDownloadProgress are updated.
                    if (viewholderEditionStub.mEditionGuid.equals(viewHolderEditionId)) {


                        // Keeps the latest percentage so a later bind of this row restores it.
                        if (mDownloadProgress != null) {
                            if(mDownloadProgress.containsKey(viewholderEditionStub.mEditionGuid)){
                                mDownloadProgress.remove(viewholderEditionStub.mEditionGuid);
                            }
                            mDownloadProgress.put(viewholderEditionStub.mEditionGuid, progress);
                        }

                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                try {

                                    if (viewHolder.progressBar instanceof CircularProgressBar) {
                                        CircularProgressBar progressBar = viewHolder.progressBar;
                                        mApplication.mStyleHandler.setProgressColor(progressBar, progress);
                                        animateProgressBar(progressBar, progress);
                                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                                    }

                                    if (viewHolder.progressText instanceof TextView) {

                                        viewHolder.progressText.setText(progress + "%");

                                        viewHolder.progressText.setVisibility(View.VISIBLE);
                                    }

                                    // At 0 the "queued" label set earlier stays; the first
                                    // positive value switches it to "Downloading".
                                    if(progress > 0) {
                                        if (viewHolder.mDownloadButtonText instanceof TextView) {
                                            viewHolder.mDownloadButtonText.setText(R.string.Downloading);
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This gets called when an edition download is finished.
     *
     * @param listener
     */
    @Override
    protected void notifyEditionDownloadFinished(com.sollario.readersdk.components.Listeners.EditionDownloadListener listener) {

        // Forgets the finished download's listener and progress, refreshes its row when the holder
        // still shows it, and records it in preferences when it was the tracked downloading
        // edition.
        try {

            if (mDownloadListenersMap != null) {

                ListenerStub listenerData = mDownloadListenersMap.get(listener);

                if (listenerData != null) {

                    final ListenerStub packet = listenerData;

                    // The edition is the one stored with the listener at the last bind, not the
                    // one now at that position.
                    EditionStub editionStub = packet.mEditionStub;

                    // Removing both entries means the next bind of this edition, if it is still
                    // reported as downloading, registers a fresh listener.
                    mDownloadListenersMap.remove(listener);
                    mDownloadListeners.remove(editionStub.mEditionGuid);

                    if (mDownloadProgress != null  && editionStub != null) {
                        mDownloadProgress.remove(editionStub.mEditionGuid);
                    }

                    // Only DownloadingEditionViewHolder is refreshed here; a plain
                    // DownloadingHighlightViewHolder is not.
                    if (packet.mViewHolder instanceof DownloadingEditionViewHolder) {

                        DownloadingEditionViewHolder downloadingEditionViewHolder = (DownloadingEditionViewHolder) packet.mViewHolder;
                        EditionStub viewholderEditionStub = packet.mEditionStub;
                        String viewHolderEditionId = (String) packet.mViewHolder.itemView.getTag(R.id.tag_recyclerView);

                        if (viewholderEditionStub.mEditionGuid.equals(viewHolderEditionId)) {
                            if (downloadingEditionViewHolder.progressText != null) {
                                // Posting on the view runs the refresh on the UI thread; the
                                // position comes from the last bind, and the rebind there re-runs
                                // getItemViewType and the downloaded check for that row.
                                downloadingEditionViewHolder.progressText.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        try {

                                            Adapter_Mixed_EditionArchivePro.this.notifyItemChanged(packet.mPosition);

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            }
                        }
                    }

                    //if this was the edition being tracked as downloading, mark it as the first edition
                    SharedPreferences prefs = mApplication.getSharedPreferences("prefsFile", Context.MODE_PRIVATE);
                    // "prefsFileDownloadingEdition" holds the guid of one tracked download. When
                    // it matches, the guid is saved under its own guid plus "firstEdition" and the
                    // marker is removed; commit writes synchronously.
                    if (prefs.contains("prefsFileDownloadingEdition") && prefs.getString("prefsFileDownloadingEdition", null) != null) {
                        if (prefs.getString("prefsFileDownloadingEdition", null).equals(editionStub.mEditionGuid)) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(editionStub.mEditionGuid + "firstEdition", editionStub.mEditionGuid);
                            editor.remove("prefsFileDownloadingEdition");
                            editor.commit();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Gets called when an edition download has failed.
     *
     * @param listener
     */
    @Override
    protected void notifyEditionDownloadFailed(com.sollario.readersdk.components.Listeners.EditionDownloadListener listener, final DownloaderException exception) {

        // Mirrors the finished path for a failed download, but shows an error toast unless the
        // failure was a cancelled request, and clears the preferences marker without recording the
        // edition.
        try {

            if(Consts.isDebug) {
                Log.w("EditionArchive", "Exception: " + exception.error().name());
            }

            if (mDownloadListenersMap != null) {

                ListenerStub listenerData = mDownloadListenersMap.get(listener);

                if (listenerData != null) {

                    final ListenerStub packet = listenerData;

                    RecyclerView.ViewHolder viewHolder = packet.mViewHolder;

                    if (viewHolder instanceof DownloadingEditionViewHolder) {

                        final Adapter_Mixed_EditionArchivePro.DownloadingEditionViewHolder downloadingEditionViewHolder = (DownloadingEditionViewHolder) viewHolder;
                        EditionStub viewholderEditionStub = packet.mEditionStub;
                        String viewHolderEditionId = (String) viewHolder.itemView.getTag(R.id.tag_recyclerView);

                        if (viewholderEditionStub.mEditionGuid.equals(viewHolderEditionId)) {
                            if (downloadingEditionViewHolder.progressText != null) {
                                downloadingEditionViewHolder.progressText.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        try {

                                            // A REQUEST_CANCELLED error comes from a deliberate
                                            // cancel, so only other errors show the failure toast.
                                            if (exception != null && !exception.error().equals(DownloaderException.ERROR.REQUEST_CANCELLED)) {
                                                //Error has actually occured OTHER than user deliberately cancelling download.
                                                Toast.makeText(downloadingEditionViewHolder.progressText.getContext(), mApplication.getTranslatedString(R.string.reader_editionDownloadFailed), Toast.LENGTH_SHORT).show();
                                            }

                                            // Rebinds the row from its last bound position so the
                                            // card drops its downloading state.
                                            Adapter_Mixed_EditionArchivePro.this.notifyItemChanged(packet.mPosition);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    }

                    // Only the listener-to-row entry is removed; the guid-to-listener entry stays,
                    // so a later bind of this edition reuses the same listener object as its key.
                    mDownloadListenersMap.remove(listener);

                    EditionStub issue = packet.mEditionStub;
                    if (issue != null) {
                        if (mDownloadProgress != null) {
                            // Dropping the stored percentage makes a rebind of this edition start
                            // from 0%.
                            mDownloadProgress.remove(issue.mEditionGuid);
                        }

                        SharedPreferences prefs = mApplication.getSharedPreferences("prefsFile", Context.MODE_PRIVATE);
                        // Unlike the finished path, a failed download only clears the marker and
                        // writes no firstEdition entry.
                        if (prefs.contains("prefsFileDownloadingEdition") && prefs.getString("prefsFileDownloadingEdition", null) != null) {
                            if (prefs.getString("prefsFileDownloadingEdition", null).equals(issue.mEditionGuid)) {

                                SharedPreferences.Editor editor = prefs.edit();
                                editor.remove("prefsFileDownloadingEdition");
                                editor.commit();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Gets the layout resource for a given position type.
     *
     * @param viewType
     * @return
     */
    @Override
    protected int getLayout(int viewType) {

        // Any unknown view type falls back to the plain card layout.
        int layoutId;

        if (viewType == POSITION_NORMAL) {
            layoutId = R.layout.card_edition_nocontrols;
        } else if (viewType == NO_EDITIONS){
            layoutId = R.layout.card_edition_noeditions;
        } else if (viewType == EDITION_DOWNLOADING) {
            layoutId = R.layout.card_edition_nocontrols_downloading;
        } else {
            layoutId = R.layout.card_edition_nocontrols;
        }

        return layoutId;
    }

    /**
     * View Holder for if there are no more editions for a given pub.
     */
    public class NoEditionsViewHolder extends RecyclerView.ViewHolder {

        /**
         * Text colour is taken from mTextColour once, when the holder is built.
         */
        public TextView mNoEditionsText;

        public NoEditionsViewHolder(View v) {
            super(v);

            try {

                // The instanceof test also rejects a null result when the layout lacks the text
                // view.
                mNoEditionsText = (TextView) v.findViewById(R.id.editionContent_nocontent_text);
                if(mNoEditionsText instanceof TextView){
                    mNoEditionsText.setTextColor(mTextColour);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * View holder to display an edition with a controls allowing user to download or read the issue.
     */
    public class HighlightViewHolder extends RecyclerView.ViewHolder {

        /**
         * Any of these may be null when the inflated layout lacks that view; binding checks the
         * optional ones before use.
         */
        public ImageView mEditionImage;
        public View mDownloadButton;
        public TextView mDownloadButtonText;
        public ImageView mDownloadButtonIcon;
        public Button mReadButton;
        public View mArchiveBar;
        public TextView mTitle;

        public HighlightViewHolder(View v) {
            super(v);

            try {

                // The layout must contain the download button: its children are searched inside
                // it, and a missing button ends the constructor in the catch before the image,
                // title and archive bar are looked up.
                mReadButton = (Button) v.findViewById(R.id.editionContent_readEditionButton);
                mDownloadButton = v.findViewById(R.id.editionContent_downloadEditionButton);
                mDownloadButtonText = (TextView) mDownloadButton.findViewById(R.id.editionContent_downloadEditionText);
                mDownloadButtonIcon = (ImageView) mDownloadButton.findViewById(R.id.editionContent_downloadEditionIcon);
                mEditionImage = (ImageView) v.findViewById(R.id.editionContent_editionImage);


                if(mReadButton != null)
                {
                    // Styling reads the current colour fields, so changing them later does not
                    // restyle holders that already exist.
                    mApplication.getMixedStyleHandler().applySelectedText(mReadButton,mTextColour,mInvertedTint);
                    mApplication.getMixedStyleHandler().applyBackgroundSelected(mReadButton,mTintColour,mInvertedTint);
                }

                if (mDownloadButton != null)
                {
                    if(mDownloadButtonText != null)
                    {
                        mApplication.getMixedStyleHandler().applySelectedText(mDownloadButtonText,mTextColour,mInvertedTint);
                    }
                    if(mDownloadButtonIcon != null)
                    {
                        mApplication.getMixedStyleHandler().applyImageViewWithTint(mDownloadButtonIcon,mTextColour,mInvertedTint);
                    }
                    mApplication.getMixedStyleHandler().applyBackgroundSelected(mDownloadButton,mTintColour,mInvertedTint);
                }


                mTitle = (TextView) v.findViewById(R.id.edition_title);
                mArchiveBar = v.findViewById(R.id.archive_bar);

                // Only a LinearLayout archive bar is restyled; a bar of another type or a missing
                // one is left as inflated.
                if(mArchiveBar instanceof LinearLayout){
                    mApplication.getMixedStyleHandler().modifyArchiveBtnStyle((LinearLayout) mArchiveBar);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Subclass allows for custom implementation.
     */
    public class EditionViewHolder extends HighlightViewHolder {

        /**
         * Its distinct type is what onBindViewHolder checks to give a downloaded edition the
         * "Read" label and the card's click listener.
         */
        public EditionViewHolder(View v) {
            super(v);


        }
    }

    /**
     * View Holder when an edition is being download.
     */
    public class DownloadingEditionViewHolder extends DownloadingHighlightViewHolder{

        /**
         * The finished and failed callbacks only refresh holders of this type.
         */
        public DownloadingEditionViewHolder(View v) {
            super(v);
        }
    }

    /**
     * View holder for if an edition is being downloaded.
     */
    public class DownloadingHighlightViewHolder extends HighlightViewHolder {

        /**
         * Extra views for a downloading card: the circular bar and label fed by the progress
         * callbacks, and an indeterminate bar.
         */
        public CircularProgressBar progressBar;
        public ProgressBar indeterminateProgressBar;
        public TextView progressText;

        public DownloadingHighlightViewHolder(View v) {
            super(v);

            try {

                // The layout must contain the circular bar; if it is missing, the calls on it
                // throw and progressText is never looked up.
                progressBar = (CircularProgressBar) v.findViewById(R.id.editionContent_progressBar);
                Color.parseColor("#eeffffff");
                mApplication.mStyleHandler.setProgressColor(progressBar, 0);

                float density = v.getContext().getResources().getDisplayMetrics().density;
                // The stroke is 8 dp turned into pixels; at a density of 2.0 it is 16 px.
                progressBar.setStrokeWidth((int) (8.0f * density));
                progressBar.setShowRemaining(false);
                // The same dimension is used for width and height, so the arc is square and
                // centred in its RelativeLayout parent.
                int pixels = (int) v.getContext().getResources().getDimension(R.dimen.section_archive_circularProgress_radius);
                RelativeLayout.LayoutParams arcLayout = new RelativeLayout.LayoutParams(pixels,pixels);

                arcLayout.addRule(RelativeLayout.CENTER_IN_PARENT,1);
                progressBar.setLayoutParams(arcLayout);
                // A maximum of 100 lets percentages from the download callbacks be passed straight
                // to setProgress.
                progressBar.setMax(100);
                progressBar.setProgress(0);

                progressText = (TextView) v.findViewById(R.id.editionContent_progressText);
                if(progressText != null){
                    progressText.setTextColor(mTextColour);
                }



            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Method to recycle a view holder
         */
        public void recycleViewholder() {

            // Called on every bind of a downloading row and again on recycle; it resets the bar
            // and label to 0% and removes the edition guid tag that the download callbacks check.
            try {
                //resetting progress onBindInvoked

                if (progressBar != null) {
                    progressBar.setProgress(0f);
                }

                if (progressText !=null) {
                    progressText.setText("0%");
                    progressText.setVisibility(View.VISIBLE);
                }

                this.itemView.setTag(R.id.tag_recyclerView, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
