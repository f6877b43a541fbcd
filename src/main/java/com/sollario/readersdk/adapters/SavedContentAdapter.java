/*
 * Shows a list of saved reader pages and editions, switching an edition's row to a progress card
 * while ReaderManager reports it as downloading. onCreateViewHolder builds SavedItem or
 * DownloadingItem holders, and onBindViewHolder fills each one with a title and thumbnail. Binding
 * also wires the buttons, whose tags carry the content object and its holder. Deleting takes two
 * steps: the toggle button marks an item and shows a confirmation, then delete removes it and
 * reports to mDeletionListener, while cancel undoes the mark or stops a download. Download
 * listeners are cached per edition GUID in mDownloadListeners, with the views they currently
 * update held in mDownloadListenersMap, which onViewRecycled trims.
 */
package com.sollario.readersdk.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.sollario.httputils.DownloaderException;
import com.sollario.images.ImageHandler;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.widgets.VolleyImageView;
import com.sollario.readersdkv3.core.V3_Application;
import com.sollario.readersdkv3.utils.EncryptionUtils;
import com.sollario.utilities.Consts;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SavedContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    //region Variables
    public static final String TAG = "SavedContentAdapter";

    /**
     * Edition GUID to the EditionDownloadListener that assignListener created for it, so rebinding
     * the same edition reuses one listener instead of making another.
     */
    protected HashMap<String,Object> mDownloadListeners = new HashMap<>();
    /**
     * Listener to a four-slot array: [0] the content object, [1] the progress bar now showing it
     * (null after recycling), [2] the adapter position at binding and [3] the cancel button.
     * Listener callbacks find their own entry by looking up `this`.
     */
    protected HashMap<Object,Object[]> mDownloadListenersMap = new HashMap<>();
    /**
     * Holds SavedReaderPage or EditionStub objects, and must be set before binding; when it is
     * null, getItemCount reports zero rows.
     */
    public ArrayList<Object> mSavedItems;
    /**
     * Items whose delete confirmation is showing; binding in edit mode reads this so a recycled
     * row shows the right state again. contains and remove match items by equals.
     */
    public ArrayList<Object> mMarkedForDeletion = new ArrayList<>();
    public V3_Application mApplication;

    public View.OnLongClickListener mLongClickListener;
    public View.OnClickListener mItemClickListener;
    /**
     * Read only during binding, so a change shows only on rows that are bound again afterwards.
     */
    public boolean mEditMode;

    /**
     * Toggle click: hides the toggle, shows the confirmation and records the content; both tags
     * are set in onBindViewHolder.
     */
    protected View.OnClickListener mRemoveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                SavedItem item = (SavedItem)v.getTag(R.id.savedItem_viewHolder);
                item.toggleButton.setVisibility(View.GONE);

                item.confirmationContainer.setVisibility(View.VISIBLE);

                Object savedObject = v.getTag(R.id.savedItem_content);
                mMarkedForDeletion.add(savedObject);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Delete click: the position is read before removal, so if the item sat at index 3, deleteItem
     * receives (item, 3); this method itself calls no notify method on the adapter.
     */
    protected View.OnClickListener mDeleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                Object savedContent = v.getTag(R.id.savedItem_content);
                int position = mSavedItems.indexOf(savedContent);

                mSavedItems.remove(savedContent);
                mMarkedForDeletion.remove(savedContent);
                if(mDeletionListener != null){
                    mDeletionListener.deleteItem(savedContent,position);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Cancel click: on a saved row it undoes the mark only in edit mode, so outside edit mode it
     * does nothing there; on a downloading row it stops an EditionStub's download and drops the
     * row.
     */
    protected View.OnClickListener mCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try{
                BasicItem item = (BasicItem)v.getTag(R.id.savedItem_viewHolder);

                Object savedContent = v.getTag(R.id.savedItem_content);
                if(item instanceof SavedItem){
                    if(mEditMode){
                        SavedItem savedItem = (SavedItem)item;
                        savedItem.toggleButton.setVisibility(View.VISIBLE);

                        savedItem.confirmationContainer.setVisibility(View.GONE);
                        mMarkedForDeletion.remove(savedContent);
                    }
                }else if(item instanceof DownloadingItem){
                    if(savedContent instanceof EditionStub){
                        EditionStub edition = (EditionStub)savedContent;
                        ReaderManager.cancelEditionDownload(edition.mEditionGuid,edition.mPubGuid);
                    }
                    //remove item
                    int position = mSavedItems.indexOf(savedContent);
                    mSavedItems.remove(savedContent);

                    //remove from list & notify
                    notifyItemRemoved(position);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };
    /**
     * Receives the removed object and its former index from the delete click.
     */
    public Listeners.DeletedSavedContentListener mDeletionListener;
    //endregion

    @Override
    public int getItemCount() {
        int count = 0;
        try{
            // Null-safe count, so a list not yet assigned shows an empty view.
            count = mSavedItems != null ? mSavedItems.size() : 0;
        }catch(Exception e){
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Views shared by both row kinds; onCreateViewHolder assigns the fields after construction,
     * not this constructor.
     */
    public class BasicItem extends RecyclerView.ViewHolder{
        public TextView contentTitle;
        public VolleyImageView imageView;
        public Button cancelButton;
        public BasicItem(View itemView) {
            super(itemView);
        }
    }

    /**
     * Saved row with the toggle, delete button and confirmation container used for two-step
     * deletion.
     */
    public class SavedItem extends BasicItem{
        public ImageButton toggleButton;
        public Button deleteButton;
        public ViewGroup confirmationContainer;

        public SavedItem(View itemView) {
            super(itemView);
        }
    }

    /**
     * Row for an edition being downloaded, whose progress bar a download listener updates.
     */
    public class DownloadingItem extends BasicItem{
        public ProgressBar progressBar;

        public DownloadingItem(View itemView) {
            super(itemView);
        }
    }

    /**
     * Detaches this holder's progress bar from its edition's listener entry, so progress updates
     * stop landing on a bar the RecyclerView may reuse for another item.
     */
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);

        try{
            if(viewHolder instanceof DownloadingItem){
                DownloadingItem item = (DownloadingItem)viewHolder;
                Object content = item.cancelButton.getTag(R.id.savedItem_content);
                if(content instanceof EditionStub){
                    Object[] mapItems = mDownloadListenersMap.get(mDownloadListeners.get(((EditionStub)content).mEditionGuid));
                    // Uses an identity check, so an entry already rebound to a different bar keeps
                    // that bar.
                    if(mapItems != null && mapItems[1] == item.progressBar){
                        mapItems[1] = null;
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Binding gathers a GUID, page number, preview, name and encryption flag from the content,
     * builds the thumbnail URL, loads the image, then wires buttons by row kind.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        try{
            Object savedContent = mSavedItems.get(position);

            String editionGuid = "";
            // Only SavedReaderPage has a page number, so editions ask for page 1.
            int pageNum = 1;
            String previewURL = "";
            String pubGuid = "";
            String name = "";
            String cacheUrlPrefix = "";
            String fileDir = viewHolder.itemView.getContext().getFilesDir().toString();
            fileDir += "/pdfs/";
            boolean isEncrypted = false;

            // Content of any other type leaves all the empty defaults in place.
            if(savedContent instanceof SavedReaderPage){
                SavedReaderPage page = (SavedReaderPage)savedContent;
                previewURL = page.preview;
                name = page.name;
                pubGuid = page.publicationGuid;
                editionGuid = page.editionGuid;
                pageNum = page.pageNumber;
                isEncrypted = page.isEncrypted;
            }else if(savedContent instanceof EditionStub){
                EditionStub edition = (EditionStub)savedContent;
                name = edition.mName;
                pubGuid = edition.mPubGuid;
                editionGuid = edition.mEditionGuid;
                isEncrypted = edition.mIsEncrypted;
            }

            // Stored thumbnails live under the app's files dir, for example files/pdfs/P/E/ for
            // publication P and edition E.
            String fileLocation = fileDir + pubGuid + "/" + editionGuid + "/";
            // Query values for the thumbnail: h is the cover size, plus edition GUID, page number
            // and publication GUID; getImageURL may return null, which skips image loading.
            Map<String,String> params = new HashMap<String, String>();
            params.put("h", ReaderManager.mEditionCoverSize);
            params.put("eid", editionGuid);
            params.put("pnum",String.valueOf(pageNum));
            params.put("pbid", pubGuid);

            cacheUrlPrefix = EncryptionUtils.getImageURL(isEncrypted, params);

            BasicItem basicItem = (BasicItem) viewHolder;
            basicItem.contentTitle.setText(name);

            //Get thumbnail defaults
            basicItem.imageView.setDefaultImageResId(R.drawable.thumb);
            basicItem.imageView.setErrorImageResId(R.drawable.thumb);
            // Kept invisible until a bitmap is set, so the placeholder is not shown before the
            // fade-in.
            basicItem.imageView.setVisibility(View.INVISIBLE);
            //Get thumbnail from URL
            if (cacheUrlPrefix != null) {
                if (URLUtil.isValidUrl(cacheUrlPrefix)) {

                    // Hashing the URL gives one file name per URL, so a page or edition reuses the
                    // same cached file.
                    String storedThumbFilename = fileLocation + ReaderManager.hash(cacheUrlPrefix);
                    if (thumbnailExists(storedThumbFilename)) {


                        //Image Has been saved locally, show that instead
                        Bitmap lBitmap = null;
                        try {
                            lBitmap = BitmapFactory.decodeFile(storedThumbFilename);
                            basicItem.imageView.setLocalImageBitmap(lBitmap);
                            //Animate image appearance
                            basicItem.imageView.startAnimation(AnimationUtils.loadAnimation(basicItem.imageView.getContext(),
                                    android.R.anim.fade_in));
                            basicItem.imageView.setVisibility(View.VISIBLE);
                        } catch (OutOfMemoryError oome) {
                            if (Consts.isDebug) Log.e("PagesAdapter", "OutOfMemory error for:" + storedThumbFilename);
                        }
                    } else {
                        //Disk cache attempt failed - request from internet
                        basicItem.imageView.setResponseObserver(new Listeners.ResponseObserver() {
                            @Override
                            public void onSuccess(final VolleyImageView imageView, final Bitmap response) {

                                if (imageView != null) {
                                    imageView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (imageView != null) {
                                                    imageView.setLocalImageBitmap(response);
                                                    imageView.setVisibility(View.VISIBLE);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onError(VolleyImageView imageView, VolleyError error) {

                            }
                        });

                        basicItem.imageView.setTag(cacheUrlPrefix);

                        //Start request
                        ImageHandler.getInstance().loadImage(basicItem.imageView, cacheUrlPrefix);
                    }
                }
            }


            // Each button tag holds the content and holder, so the shared click listeners can work
            // out which row was tapped.
            basicItem.cancelButton.setOnClickListener(mCancelClickListener);
            basicItem.cancelButton.setTag(R.id.savedItem_content,savedContent);
            basicItem.cancelButton.setTag(R.id.savedItem_viewHolder,basicItem);

            if(basicItem instanceof SavedItem){
                SavedItem item = (SavedItem)basicItem;
                item.deleteButton.setOnClickListener(mDeleteClickListener);
                item.deleteButton.setTag(R.id.savedItem_content,savedContent);
                item.deleteButton.setTag(R.id.savedItem_viewHolder,item);

                item.toggleButton.setOnClickListener(mRemoveClickListener);
                item.toggleButton.setTag(R.id.savedItem_content,savedContent);
                item.toggleButton.setTag(R.id.savedItem_viewHolder,item);

                // In edit mode the mark state is restored from mMarkedForDeletion, and the item's
                // click handlers and content tag are cleared so a tap does not open the item.
                if(mEditMode){
                    boolean marked = mMarkedForDeletion.contains(savedContent);
                    item.toggleButton.setVisibility(marked ? View.GONE : View.VISIBLE);
                    item.confirmationContainer.setVisibility(marked ? View.VISIBLE : View.GONE);
                    item.itemView.setOnClickListener(null);
                    item.itemView.setOnLongClickListener(null);
                    item.itemView.setTag(R.id.savedItem_content,null);
                }else{
                    item.itemView.setOnClickListener(mItemClickListener);
                    item.itemView.setOnLongClickListener(mLongClickListener);
                    item.toggleButton.setVisibility(View.GONE);
                    item.confirmationContainer.setVisibility(View.GONE);
                    item.itemView.setTag(R.id.savedItem_content,savedContent);
                }
            }else if (basicItem instanceof DownloadingItem){
                //Assign existing listener (if available)
                DownloadingItem downloadingItem = (DownloadingItem)basicItem;
                if(savedContent instanceof  EditionStub){
                    EditionStub edition = (EditionStub)savedContent;
                    assignListener(edition,downloadingItem.progressBar,position,downloadingItem.cancelButton);
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Assign download listener
     */
    protected void assignListener(final EditionStub savedContent, final ProgressBar progressBar, final int position, final Button cancelButton) {
        try{
            Listeners.EditionDownloadListener listener = (Listeners.EditionDownloadListener)mDownloadListeners.get(savedContent.mEditionGuid);
            if(listener == null){
                listener = new Listeners.EditionDownloadListener() {
                    @Override
                    public void updateEditionProgress(final Integer total) {
                        try{
                            final ProgressBar pbToSet = (ProgressBar) mDownloadListenersMap.get(this)[1];
                            // The bar is null after onViewRecycled, so progress for an off-screen
                            // row is dropped.
                            if(pbToSet != null){
                                pbToSet.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{
                                            pbToSet.setIndeterminate(false);
                                            pbToSet.setProgress(total.intValue());
                                        }catch(Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void editionDownloadFinished() {
                        try{
                            Object[] downloadData = mDownloadListenersMap.get(this);
                            if(downloadData != null){
                                int position = mSavedItems.indexOf(downloadData[0]);

                                //Update savedContent object (it will reassign button)
                                Object savedObject = downloadData[0];
                                Object updatedEditionStub = mSavedItems.get(position);
                                notifyItemChanged(position);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void editionInQueue() {

                    }

                    @Override
                    public void editionDownloadFailed(final DownloaderException ex) {
                        try{
                            if(Consts.isDebug) Log.w("Jordan","Exception: " + ex.error().name());

                            Object[] downloadData = mDownloadListenersMap.get(this);
                            if(downloadData != null){
                                final ProgressBar progressBar =  (ProgressBar)downloadData[1];
                                if(progressBar != null){
                                    progressBar.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try{
                                                int progressColor = progressBar.getResources().getColor(R.color.red_dark);
                                                progressBar.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);
                                                progressBar.getProgressDrawable().setColorFilter(
                                                        progressColor, PorterDuff.Mode.MULTIPLY);

                                                // A user cancellation still turns the bar red but
                                                // shows no message.
                                                if(ex != null && !ex.error().equals(DownloaderException.ERROR.REQUEST_CANCELLED)){
                                                    Toast.makeText(progressBar.getContext(), getTranslatedString(R.string.reader_editionDownloadFailed), Toast.LENGTH_SHORT).show();
                                                }
                                            }catch(Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }

                                //Assign updated edition details
                                int position = mSavedItems.indexOf(downloadData[0]);
                                if(position >= 0)
                                    notifyItemChanged(position);

                                // Once removed, later callbacks of this listener find no entry;
                                // mDownloadListeners still holds the listener, so a rebind reuses
                                // it and adds a new entry.
                                mDownloadListenersMap.remove(this);
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                };
                mDownloadListeners.put(savedContent.mEditionGuid,listener); //assign listener to execute
            }

            //Assign new Objects
            Object[] mapItems = mDownloadListenersMap.get(listener);
            if(mapItems == null){
                mapItems = new Object[4];
            }

            mapItems[0] = savedContent;
            mapItems[1] = progressBar;
            mapItems[2] = position;
            mapItems[3] = cancelButton;
            mDownloadListenersMap.put(listener,mapItems);


            //Start download
            ReaderManager.downloadEdition(savedContent,listener);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * View type 0 inflates a saved card and type 1 a downloading card with a tinted bar; if
     * anything throws, null is returned.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder createdViewHolder = null;

        try{
            View view = null;
            BasicItem basicItem = null;
            if(viewType == 0 || viewType == 2){
                if(viewType == 0){
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_reader_saveditem, viewGroup, false);
                    basicItem = new SavedItem(view);
                }

                SavedItem item = (SavedItem)basicItem;
                item.toggleButton = (ImageButton)view.findViewById(R.id.savedContent_toggleDelete);
                item.confirmationContainer = (ViewGroup)view.findViewById(R.id.confirmationContainer);
                item.deleteButton = (Button)view.findViewById(R.id.delete_btn);
            }else if(viewType == 1){
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_reader_downloadingitem, viewGroup, false);
                basicItem = new DownloadingItem(view);

                DownloadingItem item = (DownloadingItem)basicItem;
                item.progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
                //Apply colour
                applyProgressColour(item.progressBar);
            }

            basicItem.imageView = (VolleyImageView)view.findViewById(R.id.savedContent_imageView);
            basicItem.contentTitle = (TextView)view.findViewById(R.id.savedContent_title);
            basicItem.cancelButton = (Button)view.findViewById(R.id.cancel_btn);
            createdViewHolder = basicItem;
        }catch(Exception e){
            e.printStackTrace();
        }

        return createdViewHolder;
    }

    /**
     * Tints the progress and indeterminate drawables with the same colour using MULTIPLY.
     */
    protected void applyProgressColour(ProgressBar progressBar) {
        try{
            int progressColor = progressBar.getResources().getColor(R.color.blue_light_newsday);
            progressBar.getProgressDrawable().setColorFilter(
                    progressColor, PorterDuff.Mode.MULTIPLY);
            progressBar.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * See if the thumbnail already exists
     */
    protected boolean thumbnailExists(String storedThumbFilename) {

        boolean thumbnailExists = false;
        try {
            File storedThumb = new File(storedThumbFilename);

            if (storedThumb.exists()) {
                thumbnailExists = true;
            }
        }catch(Exception e){
            if(Consts.isDebug){
                Log.w("ThumbsAdapter", "File doesn't exist for: [" + storedThumbFilename + "]");
            }
        }

        return thumbnailExists;
    }

    /**
     * Returns 1 for an EditionStub that ReaderManager reports as downloading; anything else, or an
     * error, falls back to the default type, which RecyclerView.Adapter gives as 0.
     */
    @Override
    public int getItemViewType(int position) {
        try{
            Object content = mSavedItems.get(position);

            if(content instanceof EditionStub){
                EditionStub edition = (EditionStub)content;
                if(ReaderManager.isDownloadingEdition(edition.mEditionGuid,edition.mPubGuid)){
                    return 1;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        return super.getItemViewType(position);
    }

    /**
     * Needs mApplication to be set before a download failure message is shown.
     */
    protected String getTranslatedString(int id){
        return mApplication.getString(id);
    }
}
