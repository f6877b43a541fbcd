/*
 * Shows saved reader pages and editions in a RecyclerView list, and gives editions that
 * ReaderManager reports as still downloading their own card type. getItemViewType returns type 1
 * for those editions, onCreateViewHolder inflates a DownloadingContentHolder for that type, and
 * onBindViewHolder fills the card and calls assignListener. assignListener starts or re-attaches
 * the edition download and keeps one progress listener per edition guid. That listener finds its
 * current row through mDownloadListenersMap, stores progress in mDownloadProgress so a rebind can
 * restore it, and posts view updates to the row. getContentImage must run before loadImage for the
 * same item, because it sets the savedReaderPage field that loadImage reads.
 */
package com.sollario.infinitypro.adapter.reader;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.httputils.DownloaderException;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.Adapter_Basic_SavedContent;
import com.sollario.infinitypro.widget.CircularProgressBar;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.utils.EncryptionUtils;
import com.sollario.utilities.Consts;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class Adapter_SavedContentPro extends Adapter_Basic_SavedContent {

    /**
     * Shared by every downloading card's cancel button. Each bind attaches the row's content and
     * holder as view tags, so one listener instance can serve all rows.
     */
    protected View.OnClickListener mCancelClickListener;
    /**
     * Keyed by edition guid. This lets a card that is bound again reuse the same download listener
     * instead of creating a new one each time.
     */
    protected HashMap<String,Object> mDownloadListeners;
    /**
     * Keyed by listener. The value is an array of stub, view holder, adapter position and cancel
     * button, and it tells a callback which row it currently belongs to. Each bind overwrites the
     * array with the latest holder.
     */
    protected HashMap<Object, Object[]> mDownloadListenersMap;
    /**
     * Last known progress percentage for each edition guid. Listener callbacks write to it, and
     * onBindViewHolder reads it so a recycled or rebound card shows current progress at once.
     */
    protected HashMap<String,Integer> mDownloadProgress;
    public float mImageheight = -1;
    /**
     * A URL template with {PAGE_ID_0}, {PAGE_ID_1} and {PAGE_ID} placeholders. getContentImage
     * fills it when a saved page has a thumbnail page identifier.
     */
    protected String mDefaultImage = ReaderManager.getString(R.string.urls_editionPageImage);
    private SavedReaderPage savedReaderPage;

    public Adapter_SavedContentPro(InfinityProApplication application, Activity activity) {
        super(application, activity);
        try{
            mDownloadListeners = new HashMap<String,Object>();
            mDownloadListenersMap = new HashMap<Object, Object[]>();
            mDownloadProgress = new HashMap<String,Integer>();
            // Seeds progress from any edition downloads already tracked by ReaderManager, so rows
            // bound before their first callback still show a percentage.
            if(ReaderManager.mEditionProgress!=null){
                if(ReaderManager.mEditionProgress.size()>0){
                    mDownloadProgress.putAll(ReaderManager.mEditionProgress);
                }
            }
            // Cancels the download and removes the row. It only acts when the button carries a
            // DownloadingContentHolder tag, which onBindViewHolder sets on downloading cards.
            mCancelClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        Object obj = v.getTag(R.id.savedItem_viewHolder);
                        Object content = v.getTag(R.id.savedItem_content);
                        if(obj instanceof DownloadingContentHolder){
                            if(content instanceof EditionStub){
                                EditionStub stub = (EditionStub)content;
                                // Only EditionStub content has a download to cancel. Other content
                                // in a downloading card is still removed from the list below.
                                ReaderManager.cancelEditionDownload(stub.mEditionGuid, stub.mPubGuid);
                            }
                            //Cancel and remove the expired content
                            int position = mSavedContent.indexOf(content);
                            mSavedContent.remove(content);
                            notifyItemRemoved(position);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            };
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A row uses the downloading layout only while ReaderManager says its edition is downloading.
     * When a download finishes and the row is notified as changed, RecyclerView asks again and may
     * switch the row back to the base class card.
     */
    @Override
    public int getItemViewType(int position) {
        try{
            Object obj = mSavedContent.get(position);
            if(obj instanceof EditionStub){
                EditionStub stub  = (EditionStub) obj;
                // Any exception, such as a position outside the list, falls through to the base
                // class view type.
                if(ReaderManager.isDownloadingEdition(stub.mEditionGuid,stub.mPubGuid)){
                    return 1;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try{
            // Type 1 is the value getItemViewType returns for downloading editions. Every other
            // type is built by the base class.
            if(viewType==1){
                final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_reader_downloadingitem, parent, false);
                // Long click is kept on downloading cards so they can still be selected. The
                // holder constructor clears the plain click listener.
                v.setOnLongClickListener(mArticleLongClickListener);
                return new DownloadingContentHolder(v, mArticleClickListener);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try{
            if ((holder instanceof DownloadingContentHolder)) {
                DownloadingContentHolder downloadingHolder = (DownloadingContentHolder) holder;
                Object content = mSavedContent.get(position);
                // The content tag is compared by identity in updateEditionProgress. This lets a
                // callback tell whether this recycled view still shows its edition.
                holder.itemView.setTag(R.id.savedContent_object, content);
                holder.itemView.setTag(R.id.savedContent_position, position);

                loadText(downloadingHolder.titleTextView, getContentTitle(content));
                String path = getContentImage(content);
                // The local thumbnail cache path is the item's content directory plus a hash of
                // the image URL. loadImage follows the same pattern for saved pages.
                String cachePath = getContentPath(content)+ReaderManager.hash(path);
                EditionStub stub = null;
                if(content instanceof EditionStub){
                    stub = (EditionStub)content;
                }
                //Check local cache or download if it is and edition
                if(thumbnailExists(cachePath)){
                    downloadingHolder.imageView.setTag(cachePath);
                    InfinityProApplication.mImageHandler.loadBitmap(cachePath, downloadingHolder.imageView);
                }else if(stub!=null){
                    // Cancels any load still pending for this recycled ImageView, so an older
                    // request cannot overwrite the new image.
                    InfinityProApplication.mImageHandler.cancelLoading(downloadingHolder.imageView);
                    downloadingHolder.imageView.setTag(path);
                    //Try to show the image online, this can Fail but we still need to download the edition.
                    InfinityProApplication.mImageHandler.loadImage(downloadingHolder.imageView, path, true, EncryptionUtils.getDecryptionKey(stub.mEditionGuid, stub.mPubGuid));
                }

                // A position counts as selected when it is a key in mSelected. Title and card are
                // both marked, so selector-based colours apply to both.
                if(mSelected.indexOfKey(position)>=0){
                    downloadingHolder.titleTextView.setSelected(true);
                    downloadingHolder.itemView.setSelected(true);
                }else{
                    downloadingHolder.titleTextView.setSelected(false);
                    downloadingHolder.itemView.setSelected(false);
                }

                //If this is a Downloading object, update the listener and assign the values to it
                if(content instanceof EditionStub){
                    downloadingHolder.cancelButton.setOnClickListener(mCancelClickListener);
                    downloadingHolder.cancelButton.setTag(R.id.savedItem_content,content);
                    downloadingHolder.cancelButton.setTag(R.id.savedItem_viewHolder,downloadingHolder);
                    // Called on every bind. The edition's listener is reused, but its row mapping
                    // is updated to this holder and position, and downloadEdition is requested
                    // again.
                    assignListener(stub, downloadingHolder,position,downloadingHolder.cancelButton);
                    // Restores the last reported percentage. For example, a stored value of 40
                    // shows "40%" with the text visible, while a stored value of 97 hides the text
                    // and only sets the bar.
                    if(mDownloadProgress!=null && mDownloadProgress.containsKey(stub.mEditionGuid)){
                        //Set the progress if it has been updated already
                        Integer progress = mDownloadProgress.get(stub.mEditionGuid);
                        if(downloadingHolder.progressText!=null){
                            downloadingHolder.progressText.setTextColor(Color.WHITE);
                            downloadingHolder.progressText.setText(progress.intValue() + "%");
                            if(progress >= 95){
                                //Hide text once progress reaches 95%
                                downloadingHolder.progressText.setVisibility(View.GONE);
                            }else{
                                downloadingHolder.progressText.setVisibility(View.VISIBLE);
                                if(downloadingHolder.progressBar!=null){
                                    // These values do not feed into any view call below. The
                                    // percentage text is positioned only by the layout.
                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) downloadingHolder.progressText.getLayoutParams();
                                    int height = downloadingHolder.progressBar.getMeasuredHeight();
                                    float bottomPadding = (progress/100.0f)*height;
                                }
                            }
                        }
                        if(downloadingHolder.progressBar!=null){
                            downloadingHolder.progressBar.setProgress(progress);
                        }
                    }else{
                        // No progress reported yet for this edition, so the card resets to 0%. A
                        // recycled view would otherwise keep the previous edition's value.
                        if(downloadingHolder.progressText!=null){
                            downloadingHolder.progressText.setTextColor(Color.WHITE);
                            downloadingHolder.progressText.setText("0%");
                        }
                        downloadingHolder.progressBar.setProgress(0);
                        downloadingHolder.progressText.setVisibility(View.VISIBLE);
                    }
                }

            }else{
                super.onBindViewHolder(holder, position);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Links the edition's single listener to the row currently showing it and then asks
     * ReaderManager to download with that listener. The listener is created on the first call for
     * a guid and found through mDownloadListeners after that.
     */
    protected void assignListener(EditionStub stub, DownloadingContentHolder viewHolder, int position, TextView cancelBtn){
        try{
            //Assign the editions progress listener, ensuring that objects are passed with the correct information
            Listeners.EditionDownloadListener listener = (Listeners.EditionDownloadListener) mDownloadListeners.get(stub.mEditionGuid);
            if(listener==null){
                listener = new Listeners.EditionDownloadListener() {

                    @Override
                    public void editionInQueue() {
                        Log.w("Jordan","SavedContent: edition queued");
                    }

                    @Override
                    public void updateEditionProgress(final Integer progress) {
                        try{
                            if(mDownloadListenersMap!=null){
                                Object[] stubArray = mDownloadListenersMap.get(this);
                                mDownloadProgress.put(((EditionStub)stubArray[0]).mEditionGuid, progress);
                                final DownloadingContentHolder viewHolder = (DownloadingContentHolder)stubArray[1];
                                // The holder may have been recycled for other content. If its
                                // content tag is no longer this stub, the update is dropped and
                                // only the stored percentage remains.
                                if(viewHolder.itemView.getTag(R.id.savedContent_object)!=stubArray[0]){
                                    return;
                                }
                                final CircularProgressBar progressBar = viewHolder.progressBar;
                                if(progressBar!=null){
                                    // View changes are posted to the view's own queue, so this
                                    // callback can come from any thread.
                                    progressBar.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            application.mStyleHandler.setProgressColor(progressBar,progress);
                                            // Sets the bar colour for this percentage, then moves
                                            // the bar. animateProgressBar animates small values
                                            // and sets larger ones directly.
                                            animateProgressBar(progressBar,progress);
                                            progressBar.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                                final TextView progressField = viewHolder.progressText;
                                if(progressField!=null){
                                    progressField.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try{
                                                // progressField is already typed as TextView, so
                                                // this test passes whenever the field is not null.
                                                if(progressField instanceof TextView){
                                                    progressField.setText(String.valueOf(progress)+"%");
                                                    progressField.setVisibility(View.VISIBLE);
                                                }
                                            }catch(Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void editionDownloadFinished() {
                        try{
                            //Update the position of the finished item incase it has been interacted with
                            if(mDownloadListenersMap!=null){
                                Object[] stubArray = mDownloadListenersMap.get(this);
                                if(stubArray!=null){
                                    Object data = stubArray[0];
                                    int position = mSavedContent.indexOf(data);
                                    // The result is unused. get throws if the item is no longer
                                    // in the list, and the catch then skips the
                                    // notify.
                                    mSavedContent.get(position);
                                    // Rebinding the row lets getItemViewType re-check the download
                                    // state for it.
                                    notifyItemChanged(position);
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void editionDownloadFailed(final DownloaderException exception) {
                        try{
                            if(Consts.isDebug){
                                Log.w("Jordan","Exception: "+exception.error().name());
                            }
                            if(mDownloadListenersMap!=null){
                                Object[] stubArray = mDownloadListenersMap.get(this);
                                if(stubArray!=null){
                                    final DownloadingContentHolder viewHolder = (DownloadingContentHolder)stubArray[1];
                                    final CircularProgressBar progressBar = viewHolder.progressBar;
                                    if(progressBar!=null){
                                        progressBar.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // This colour is read, but nothing below uses it.
                                                    int failColor = progressBar.getResources().getColor(R.color.red_dark);
                                                    // A cancellation happens when the user presses the
                                                    // cancel button, so only other errors show the
                                                    // download-failed message.
                                                    if (exception!= null && !exception.error().equals(DownloaderException.ERROR.REQUEST_CANCELLED)) {
                                                        Toast.makeText(progressBar.getContext(),
                                                                application.getTranslatedString(R.string.reader_editionDownloadFailed), Toast.LENGTH_SHORT)
                                                                .show();
                                                    }
                                                }catch (Exception ex){
                                                    ex.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                    int position = mSavedContent.indexOf(stubArray[0]);
                                    // The item may already have been removed, for example after a
                                    // cancel, so the row is only notified when it is still in the
                                    // list.
                                    if(position >= 0)
                                        notifyItemChanged(position);
                                    // After this, later callbacks from this listener find no row
                                    // and do nothing. The listener stays in mDownloadListeners, so
                                    // the next bind of this edition maps it to a row again.
                                    mDownloadListenersMap.remove(this);
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                };
                // Stored before the mapping below, so any later bind of the same edition guid
                // finds this instance.
                mDownloadListeners.put(stub.mEditionGuid,listener);
            }
            Object[] stubArray = mDownloadListenersMap.get(listener);
            // An existing array is updated in place, so only the newest holder and position are
            // kept for this listener.
            if(stubArray==null){
                stubArray = new Object[4];
            }
            stubArray[0] = stub;
            stubArray[1] = viewHolder;
            stubArray[2] = position;
            stubArray[3] = cancelBtn;
            mDownloadListenersMap.put(listener,stubArray);
            // Runs on every bind of a downloading edition, with the same listener each time for
            // the same guid.
            ReaderManager.downloadEdition(stub, listener);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected String getContentTitle(Object content){
        String title = null;
        try{
            if(content instanceof SavedReaderPage){
                SavedReaderPage page = (SavedReaderPage) content;
                title = page.name;
            }else if(content instanceof EditionStub){
                EditionStub stub = (EditionStub) content;
                title = stub.mName;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return title;
    }

    /**
     * Values below 50 are animated from the current value over one second with a slowing curve.
     * For example, 30 glides to 30, while 70 is set at once. ObjectAnimator drives the bar's
     * "progress" property through its setter.
     */
    protected void animateProgressBar(CircularProgressBar progressBar, int progress){
        try{
            if(progress<50){
                ObjectAnimator animation = ObjectAnimator.ofFloat(progressBar, "progress", progress);
                animation.setDuration(1000);
                animation.setInterpolator(new DecelerateInterpolator());
                animation.start();
            }else{
                progressBar.setProgress(progress);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public class DownloadingContentHolder extends SavedContentHolder {

        public CircularProgressBar progressBar;
        public TextView progressText;
        public TextView cancelButton;

        /**
         * Finds the downloading card's views and sizes and centres the circular bar. It also
         * applies the app's style colours and typeface and turns off plain clicks on the card.
         */
        public DownloadingContentHolder(View itemView, com.sollario.infinitypro.component.Listeners.Listener_SavedClickListener mListenerClick) {
            super(itemView, mListenerClick);
            try{
                titleTextView = (TextView) itemView.findViewById(R.id.savedContent_title);
                imageView = (ImageView) itemView.findViewById(R.id.savedContent_imageView);
                progressBar = (CircularProgressBar) itemView.findViewById(R.id.editionContent_progressBar);
                cancelButton = (TextView) itemView.findViewById(R.id.cancel_btn);
                divider = itemView.findViewById(R.id.savedContent_divider);
                //Set width to 8 dp
                float mScale = itemView.getContext().getResources().getDisplayMetrics().density;
                progressBar.setStrokeWidth((int)(8 * mScale));
                progressBar.setShowRemaining(false);

                // The bar is a square whose width and height both equal the configured radius
                // dimension, centred in the card's RelativeLayout.
                int diamension = (int)itemView.getContext().getResources().getDimension(R.dimen.section_archive_circularProgress_radius);
                RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(diamension, diamension);
                layout.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
                progressBar.setLayoutParams(layout);
                // A maximum of 100 lets a percentage be passed to setProgress directly.
                progressBar.setMax(100);
                progressBar.setProgress(0);
                progressText = (TextView) itemView.findViewById(R.id.editionContent_progressText);
                if(progressText!=null){
                    progressText.setTextColor(Color.WHITE);
                }
                //Adjust styles
                application.mStyleHandler.applyBackgroundSelected(itemView, false);
                // Content editions colour the divider with the header colour and give the title a
                // colour state list built from the tint and header colours. Other modes use only
                // the tint colour for the title.
                if(application.mIsContentEdition){
                    application.mStyleHandler.applyBackgroundSelected(itemView, false);
                    int color = application.mStyleHandler.getHeaderBackgroundColour();
                    application.mStyleHandler.applyBackgroundSelected(divider, color, true);
                    ColorStateList colour = application.mStyleHandler.selectorText(mTintColour, color, color);
                    titleTextView.setTextColor(colour);
                }else{
                    titleTextView.setTextColor(mTintColour);
                }
                titleTextView.setTypeface(mTypeface);
                cancelButton.setTypeface(mTypeface);

                //Downloading cards have no click action
                itemView.setOnClickListener(null);

            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * This also stores the item in savedReaderPage when it is a SavedReaderPage and clears it
     * otherwise, and loadImage depends on
     * that. Call this before loadImage for the same item, or loadImage will build paths from a
     * different page.
     */
    @Override
    protected String getContentImage(Object content){
        // Chooses the image URL by content type. A saved page uses its thumbnail identifier if it
        // has one, otherwise its page number. An edition uses page 1 as its cover. Any failure
        // returns null.
        try {
            String editionGuid = "";
            String pubGuid = "";
            boolean isEncrypted =false;
            // Cleared on every call, so after an EditionStub or any other type loadImage falls
            // back to the base class behaviour.
            savedReaderPage = null;

            if (content instanceof SavedReaderPage) {
                SavedReaderPage page = (SavedReaderPage) content;
                savedReaderPage = page;
                isEncrypted=page.isEncrypted;

                if(!TextUtils.isEmpty(page.thumbnailPageIdentifier)){
                    // Fills the template from the identifier. For "ab12", {PAGE_ID_0} becomes "a",
                    // {PAGE_ID_1} becomes "b" and {PAGE_ID} becomes "ab12". An identifier shorter
                    // than two characters makes substring throw, and the method returns null.
                    return mDefaultImage.replace("{PAGE_ID_0}", savedReaderPage.thumbnailPageIdentifier.substring(0, 1))
                    .replace("{PAGE_ID_1}",savedReaderPage.thumbnailPageIdentifier.substring(1, 2))
                    .replace("{PAGE_ID}", savedReaderPage.thumbnailPageIdentifier);
                }else if(savedReaderPage.pageNumber!=-1){
                    Map<String, String> params = new HashMap<>();

                    params.put("eid", savedReaderPage.editionGuid);
                    params.put("pbid", savedReaderPage.publicationGuid);
                    params.put("pnum", Integer.toString(savedReaderPage.pageNumber));
                    params.put("h", ReaderManager.mEditionCoverSize);

                    //If IsEncrypted, Encrypt the parameters
                    return EncryptionUtils.getImageURL(isEncrypted, params);
               }

            } else if (content instanceof EditionStub) {
                EditionStub stub = (EditionStub) content;
                pubGuid = stub.mPubGuid;
                editionGuid = stub.mEditionGuid;
                isEncrypted= stub.mIsEncrypted;
            }

            // Shared path for editions and for any other content. Other types keep the blank guids
            // and are built unencrypted.
            Map<String, String> params = new HashMap<>();

            params.put("eid", editionGuid);
            params.put("pbid", pubGuid);
            // Page 1 is used as an edition's cover image.
            params.put("pnum", Integer.toString(1));
            params.put("h", ReaderManager.mEditionCoverSize);

            //If IsEncrypted, Encrypt the parameters
            return EncryptionUtils.getImageURL(isEncrypted, params);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * When the last item passed through getContentImage was a SavedReaderPage, savedReaderPage
     * is set and this branch is taken; others go to the base class. Local
     * files live at files/pdfs/<publication>/<edition>/<hash of URL>, matching the cache path
     * built in onBindViewHolder.
     */
    @Override
    protected void loadImage(ImageView imageView, String imagePath){
       try{
           // Handles saved pages only. Editions and any other content go to the base class loader.
           if(savedReaderPage!=null){
               if(imageView!=null){
                   try{
                       // Cancels any earlier request for this view before a new image or the blank
                       // placeholder is set.
                       InfinityProApplication.mImageHandler.cancelLoading(imageView);

                       if(!TextUtils.isEmpty(imagePath)) {

                           StringBuilder baseFilePath = new StringBuilder(application.getFilesDir() + "/pdfs/");
                           baseFilePath.append(savedReaderPage.publicationGuid);
                           baseFilePath.append("/");
                           baseFilePath.append(savedReaderPage.editionGuid);
                           baseFilePath.append("/");

                           // URLs containing get_image.aspx are used as given. Any other path,
                           // such as a filled thumbnail template, is replaced by a URL rebuilt
                           // from the page's guids and page number.
                           if (imagePath.contains("get_image.aspx")) {
                               //Use the local file if it has been cached
                               imageView.setTag(imagePath);

                               // The cache file name is the hash of the exact URL, so it matches
                               // files saved under the same URL.
                               String path = baseFilePath + ReaderManager.hash(imagePath);
                               File file = new File(path);
                               if(file.exists()){
                                   // The local file is loaded with the page's decryption key. If
                                   // the file does not exist, the base class fetches the URL.
                                   InfinityProApplication.mImageHandler.loadImage(imageView, imagePath, path, EncryptionUtils.getDecryptionKey(savedReaderPage.editionGuid, savedReaderPage.publicationGuid));
                               }else {
                                   super.loadImage(imageView,imagePath);
                               }


                           } else {

                               Map<String, String> params = new HashMap<>();
                               params.put("eid", savedReaderPage.editionGuid);
                               params.put("pbid", savedReaderPage.publicationGuid);
                               params.put("pnum", Integer.toString(savedReaderPage.pageNumber));
                               params.put("h", ReaderManager.mEditionCoverSize);

                               //Encrypt if neccesarry
                               String path = EncryptionUtils.getImageURL(savedReaderPage.isEncrypted, params);

                               imageView.setTag(path);

                               baseFilePath.append(ReaderManager.hash(path));

                               if (new File(baseFilePath.toString()).exists()) {
                                   //Load local file
                                   InfinityProApplication.mImageHandler.loadImage(imageView, path, baseFilePath.toString(), EncryptionUtils.getDecryptionKey(savedReaderPage.editionGuid, savedReaderPage.publicationGuid));
                               } else {
                                    super.loadImage(imageView,path);
                               }

                           }
                       }else{
                           // An empty image path shows the blank placeholder image instead of
                           // loading anything.
                           imageView.setImageDrawable(mBlankImage);
                       }
                   }catch(Exception e){
                       e.printStackTrace();
                   }
               }
           }else{
                super.loadImage(imageView,imagePath);
           }
       }catch(Exception e){
           e.printStackTrace();
       }
    }
    
    /**
     * Drops both listener maps. Callbacks check mDownloadListenersMap for null and then do
     * nothing, so downloads still running no longer touch rows.
     */
    public void blankAdapter(){
        try{
            mDownloadListeners = null;
            mDownloadListenersMap = null;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
