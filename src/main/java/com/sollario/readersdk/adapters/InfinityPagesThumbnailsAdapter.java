/*
 * Supplies one edition's page thumbnails to a list-style adapter view, one row per page, labelled
 * "Page N". getView reuses a recycled row through the PagesViewHolder kept in its tag and sets the
 * label through applyText and getText. It then builds the page's image URL in getThumbUrl and
 * looks for a cached file named by that URL's hash under rootDir. A cached file is decoded and
 * shown directly; otherwise ImageHandler fetches the URL and a response observer reveals the
 * bitmap. rootDir and pubGuid are public fields read on every row, so the caller sets them before
 * rows are drawn.
 */
package com.sollario.readersdk.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.sollario.images.ImageHandler;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.widgets.VolleyImageView;
import com.sollario.readersdkv3.activities.sections.reader.pages.V3_Pages_Adapter;
import com.sollario.readersdkv3.utils.EncryptionUtils;
import com.sollario.utilities.Consts;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class InfinityPagesThumbnailsAdapter extends V3_Pages_Adapter {

    public String rootDir;
    public String pubGuid;

    /**
     * Row views cached in the row's tag, so recycling skips the view lookups.
     */
    public static class PagesViewHolder {
        VolleyImageView icon;
        public TextView text;
        public View itemView;
    }

    /**
     * The guid and page count go to the superclass, which provides the eGuid, pageCount and
     * context fields used here.
     */
    public InfinityPagesThumbnailsAdapter(Context context, String eGuid, int pageCount){
        super(context,eGuid,pageCount);
    }

    @Override
    protected String getText(int position) {
        // Positions are zero-based, so position 0 is labelled "Page 1".
        return "Page " + (position + 1);
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no data object or id; callers work with the position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        try {

            PagesViewHolder holder = null;

            if (v == null) {
                // First use of this row: inflate it and cache its views in the tag.
                v = LayoutInflater.from(context).inflate(R.layout.card_reader_pagesitem, parent, false);

                holder = new PagesViewHolder();
                holder.itemView = v;
                holder.text = (TextView) v.findViewById(R.id.grid_item_tv);
                holder.icon = (VolleyImageView) v.findViewById(R.id.grid_item_icon);

                v.setTag(holder);
            } else {
                holder = (PagesViewHolder) v.getTag();
                // Clearing the tag drops the URL of the page this recycled row showed before.
                holder.icon.setTag(null);
            }

            applyText(holder, position);

            String url = getThumbUrl(context, position);
            // rootDir is joined directly to the hash, so it needs a trailing separator to name a
            // file inside that folder.
            String imagePath = rootDir + ReaderManager.hash(url);

            holder.icon.setErrorImageResId(R.drawable.thumb);
            // Hidden until a bitmap is set, so a recycled row does not flash its old page.
            holder.icon.setVisibility(View.INVISIBLE);
            holder.icon.setErrorImageResId(R.drawable.thumb);

            if (thumbnailExists(imagePath)) {
                if(Consts.isDebug){
                    Log.i("Robin","Thumbnail found: " + imagePath);
                }
                try {
                    // Decoded on the calling thread; only the display and the fade-in are posted.
                    final Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    final VolleyImageView pageIcon = holder.icon;
                    pageIcon.post(new Runnable() {
                            @Override
                            public void run() {
                                try
                                {
                                    if(pageIcon != null)
                                    {
                                        pageIcon.setLocalImageBitmap(bitmap);
                                        pageIcon.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                                        pageIcon.setVisibility(View.VISIBLE);
                                    }
                                }
                                catch(Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                            }});
                } catch (OutOfMemoryError e) {
                    if (Consts.isDebug) {
                        Log.e("PagesAdapter", "OutOfMemory error for:" + imagePath);
                    }
                }
            } else {
                if(Consts.isDebug){
                    Log.w("Robin","Thumbnail not found: " + imagePath);
                }
                // Registered before the request starts, so the result is delivered to it; errors
                // are only logged, and the row stays hidden.
                holder.icon.setResponseObserver(new Listeners.ResponseObserver() {
                    @Override
                    public void onError(VolleyImageView v, VolleyError e) {
                        if(Consts.isDebug){
                            Log.e("Dana","ErrorLoading: " + e);
                        }
                    }

                    @Override
                    public void onSuccess(final VolleyImageView imageView, final Bitmap arg1) {
                        if(imageView != null) {
                            try{
                                imageView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try
                                        {
                                            if(imageView != null) {
                                                imageView.setLocalImageBitmap(arg1);
                                                imageView.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
                                                imageView.setVisibility(View.VISIBLE);
                                            }
                                        }
                                        catch(Exception ex)
                                        {
                                            ex.printStackTrace();
                                        }
                                    }
                                });
                            } catch(Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                });

                // The tag names the URL being loaded into this icon.
                holder.icon.setTag(url);
                ImageHandler.getInstance().loadImage(holder.icon, url);
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }

        return v;
    }


    protected void applyText(PagesViewHolder holder, int position) {
        try {
            holder.text.setText(getText(position));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Page numbers in the URL are one-based, so position 4 requests pnum 5. The encrypted flag
     * comes from the edition found by eGuid and is false when no edition is found.
     */
    protected String getThumbUrl(Context context, int position) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("h", ReaderManager.mEditionCoverSize);
        params.put("eid", eGuid);
        params.put("pnum", String.valueOf((position + 1)));
        params.put("pbid", pubGuid);

        EditionStub stub = ReaderManager.findEdition(eGuid);
        return EncryptionUtils.getImageURL(stub != null ? stub.mIsEncrypted : false, params);
    }


    /**
     * False both when the file is missing and when checking it throws.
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
}
