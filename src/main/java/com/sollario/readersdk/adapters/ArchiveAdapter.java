/*
 * Binds a list of edition stubs to RecyclerView cards, each showing the edition's name and a cover
 * thumbnail. onCreateViewHolder inflates a card through the overridable getLayout and
 * getViewHolder hooks. onBindViewHolder fills it: it picks the cover's cache folder using the
 * saved-editions map and passes the cover URL to loadImageUrl. loadImageUrl shows a cached file
 * from disk when one exists in that folder, otherwise asks ImageHandler to fetch the URL, and
 * reveals the view with a fade only once a bitmap arrives. The saved-editions map is read on the
 * first bind and then reused; onAdapterDestroyed drops pending handler work.
 */
package com.sollario.readersdk.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.sollario.images.ImageHandler;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.widgets.VolleyImageView;
import com.sollario.readersdkv3.core.V3_Application;
import com.sollario.readersdkv3.utils.EncryptionUtils;
import com.sollario.utilities.Consts;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ArchiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected V3_Application application;
    /**
     * Saved editions keyed by edition guid; stays null until the first bind loads it, so creating
     * the adapter does no disk read.
     */
    protected HashMap<String, EditionStub> mSavedEditions;
    /**
     * Its pending callbacks and messages are cleared by onAdapterDestroyed.
     */
    protected Handler mHandler;
    /**
     * Rows shown, read by position; a null list shows no rows.
     */
    public ArrayList<EditionStub> editionStubs;
    /**
     * Shared by every card; it receives the card view, whose tag holds that card's EditionStub.
     */
    public View.OnClickListener itemClickListener;

    @Override
    public int getItemCount() {
        if (editionStubs != null) {
            return editionStubs.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        try {
            if (editionStubs != null) {
                EditionStub edition = editionStubs.get(i);

                if (holder instanceof EditionViewHolder) {
                    EditionViewHolder editionViewHolder = (EditionViewHolder) holder;

                    // Text
                    String title = getCardTitle(edition);

                    editionViewHolder.textView.setText(title);

                    // Image
                    String thumbBgPub = edition.mPubGuid;
                    //Lazy load saved editions after adapter is setup

                    if (mSavedEditions == null) {
                        mSavedEditions = SavedReaderContentIO.loadSavedEditions(holder.itemView.getContext());
                    }

                    // A saved copy of the edition may sit under a different publication guid, and
                    // its thumbnails were cached under that guid, so the saved guid wins when
                    // present.
                    EditionStub savedEdition = mSavedEditions.get(edition.mEditionGuid);

                    if (savedEdition != null) {
                        thumbBgPub = savedEdition.mPubGuid;
                    }

                    // Cache folder for this edition's thumbnails; with publication P1 and edition
                    // E1 it is <filesDir>/pdfs/P1/E1/, and loadImageUrl appends the URL hash to
                    // it.
                    String path = ((EditionViewHolder) holder).itemView.getContext().getFilesDir().toString() + "/pdfs/" + thumbBgPub + "/" + edition.mEditionGuid + "/";
                    // Null when the edition is null or building the URL throws; loadImageUrl then
                    // loads nothing.
                    String icon = getEditionCoverUrl(editionViewHolder.imageView.getContext(), edition);

                    loadImageUrl(editionViewHolder.imageView, icon, path);
                }

                // Button
                if (itemClickListener != null) {
                    // The tag lets the shared listener find which edition was tapped.
                    holder.itemView.setTag(edition);
                    holder.itemView.setOnClickListener(itemClickListener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a cover either from a cached file named by the URL's hash inside thumbPath or from the
     * network, keeping the view hidden until a bitmap is ready. An invalid or null URL leaves the
     * view hidden with only its default drawable set.
     */
    protected void loadImageUrl(VolleyImageView imageView,String imageUrl, String thumbPath) {
        try {
            // Hiding the view and clearing its tag resets a recycled view, so the previous card's
            // image or URL does not linger.
            imageView.setVisibility(View.INVISIBLE);
            imageView.setTag(null);
            imageView.setDefaultImageResId(R.drawable.thumb);
            imageView.setErrorImageResId(R.drawable.thumb);

            if (URLUtil.isValidUrl(imageUrl)) {
                // The cache file name is the hash of the full URL, so a different size or page
                // gives a different file.
                String localPath = thumbPath + ReaderManager.hash(imageUrl);
                if (thumbnailExists(localPath)) {
                    try {
                        // Decoding runs on the calling thread; only setting the bitmap and the
                        // fade are posted to the view's queue.
                        final Bitmap bitmap = BitmapFactory.decodeFile(localPath);

                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (imageView != null) {
                                        imageView.setLocalImageBitmap(bitmap);
                                        imageView.startAnimation(AnimationUtils.loadAnimation(imageView.getContext(), android.R.anim.fade_in));
                                        imageView.setVisibility(View.VISIBLE);
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }});
                    } catch (OutOfMemoryError e) {
                        if (Consts.isDebug) {
                            Log.e("PagesAdapter", "OutOfMemory error for:" + localPath);
                        }
                    }
                } else {

                    // The observer is registered before the request starts, so it is in place when
                    // the response arrives; on error it does nothing and the view remains hidden.
                    imageView.setResponseObserver(new Listeners.ResponseObserver() {
                        @Override
                        public void onError(VolleyImageView v, VolleyError e) {
                        }

                        @Override
                        public void onSuccess(final VolleyImageView view, final Bitmap arg1) {
                            if (view != null) {
                                view.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (view != null) {
                                                view.setLocalImageBitmap(arg1);
                                                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in));
                                                view.setVisibility(View.VISIBLE);
                                            }
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    });

                    // Records the URL this view was asked to load, matching the request below.
                    imageView.setTag(imageUrl);
                    ImageHandler.getInstance().loadImage(imageView, imageUrl);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the edition's name, or null for a null edition; subclasses can override it to title
     * cards differently.
     */
    protected String getCardTitle(EditionStub edition) {
        if (edition != null)
        {
            try
            {
                return edition.mName;
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Builds the cover URL from the cover height, the edition and publication guids and page
     * number 1, so the cover is the edition's first page. EncryptionUtils chooses the URL form
     * from the edition's encrypted flag. Returns null for a null edition or when building throws.
     */
    protected String getEditionCoverUrl(Context context, EditionStub edition) {
        if (edition != null)
        {
            try
            {
                Map<String, String> params = new HashMap<>();
                params.put("h", ReaderManager.mEditionCoverSize);
                params.put("eid", edition.mEditionGuid);
                params.put("pnum", Integer.toString(1));
                params.put("pbid", edition.mPubGuid);

                return EncryptionUtils.getImageURL(edition.mIsEncrypted, params);
            }
            catch(Exception ex)
            {
                ex.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        try {
            // Inflated without attaching, since RecyclerView adds the view itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(getLayout(type), parent, false);
            EditionViewHolder holder = getViewHolder(view);

            // The layout from getLayout must hold these ids with these view types; a view of
            // another type makes the cast throw, and null is then returned.
            holder.imageView = (VolleyImageView) view.findViewById(R.id.grid_item_icon);
            holder.textView = (TextView) view.findViewById(R.id.grid_item_tv);
            return holder;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public void onAdapterDestroyed() {
        try {
            if (mHandler != null) {
                // A null token removes every pending callback and message; nulling the field makes
                // later calls do nothing.
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Every item type uses the same card layout here; override to vary it by type.
     */
    protected int getLayout(int itemType) {
        return R.layout.card_edition;
    }

    protected EditionViewHolder getViewHolder(View itemView) {
        return new EditionViewHolder(itemView);
    }

    /**
     * Reports false both when the file is missing and when checking it throws.
     */
    protected boolean thumbnailExists(String file) {
        try {
            return (new File(file)).exists();
        } catch (Exception e) {
            if (Consts.isDebug) {
                Log.w("ThumbsAdapter", "File doesn't exist for: [" + file + "]");
            }

            return false;
        }
    }

    /**
     * Holds the card's views, which onCreateViewHolder fills in after construction.
     */
    public static class EditionViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public VolleyImageView imageView;

        public EditionViewHolder(View view){
            super(view);
        }
    }
}
