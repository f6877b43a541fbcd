/*
 * Adapts a list of ReaderPage thumbnails to a list-style view, marks the selected page with a
 * highlight background, and reports taps to pageClickListener together with pageGroup. Each row
 * keeps a ThumbnailHolder in its tag holding its image view and current position, which the shared
 * clickListener reads back on a tap. A page whose preview is a valid URL loads from a cached file
 * named by that URL's hash under rootDir when present, otherwise from the network. A page without
 * one gets a URL built in loadAlternativeImage from a string-resource template, cached the same
 * way.
 */
package com.sollario.readersdk.adapters;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;

import com.android.volley.toolbox.NetworkImageView;
import com.sollario.images.ImageHandler;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.utilities.Consts;

import java.io.File;
import java.util.ArrayList;

public class InfinityThumbnailAdapter extends BaseAdapter {

    protected static final String TAG = "ThumbnailAdapter";
    /**
     * Passed back unchanged with each tapped page, so the listener can tell which group of
     * thumbnails was tapped.
     */
    public int pageGroup;
    public String rootDir;
    public ArrayList<ReaderPage> thumbnails;
    public Listeners.ThumbClickListener pageClickListener;
    /**
     * Position to highlight; -1 matches no position, so nothing is highlighted.
     */
    public int selectedItem = -1;
    /**
     * Colour string for Color.parseColor that tints the highlight; null or empty keeps the
     * drawable's own colour.
     */
    public String highlightColour;
    public String mEditionGuid;
    public String mEditionCoverSize;
    /**
     * Template read once when the adapter is created; loadAlternativeImage fills its {EID} and
     * {HEIGHT} placeholders.
     */
    protected String mDefaultImageUrl = ReaderManager.getString(R.string.urls_getImage);

    @Override
    public int getCount() {
        try {
            if (thumbnails != null) {
                return thumbnails.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public ReaderPage getItem(int position) {
        try {
            if (thumbnails != null) {
                // An out-of-range position throws and is caught, so the result is null.
                return thumbnails.get(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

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


            if (v == null) {
                LayoutInflater vi = LayoutInflater.from(parent.getContext());
                v = vi.inflate(R.layout.view_thumbnail, parent, false);
            }

            NetworkImageView view;
            ThumbnailHolder holder = (ThumbnailHolder) v.getTag();

            if (holder != null) {
                view = holder.imageView;
            } else {
                view = (NetworkImageView) v.findViewById(R.id.thumbnail_imageView);
                holder = getHolder();
                holder.imageView = view;
                v.setTag(holder);
            }

            // Updated on every bind, so a recycled row reports its current position when tapped.
            holder.page = position;

            ReaderPage thumb = getItem(position);

            view.setDefaultImageResId(R.drawable.thumb);
            view.setErrorImageResId(R.drawable.thumb);

            if (URLUtil.isValidUrl(thumb.preview)) {
                String path = rootDir + ReaderManager.hash(thumb.preview);

                // The cache file is rootDir plus the hash of the preview URL, the same naming rule
                // loadAlternativeImage uses.
                if (thumbnailExists(path)) {
                    view.setTag(path);//Local path
                    ImageHandler.getInstance().loadBitmap(path, view);
                } else {
                    view.setTag(thumb.preview);//Remote path
                    ImageHandler.getInstance().loadImage(view, thumb.preview);
                }
            } else {
                loadAlternativeImage(view, thumb);
            }

            v.setOnClickListener(clickListener);

            if (position == selectedItem) {
                view.setBackgroundResource(R.drawable.thumb_highlight);

                // A malformed colour string makes parseColor throw, and the catch below ends the
                // bind at that point.
                if (highlightColour != null && !highlightColour.equals("")) {
                    view.getBackground().setColorFilter(Color.parseColor(highlightColour),
                            PorterDuff.Mode.SRC_ATOP);
                }
            } else {
                // Clears any highlight a recycled row kept from its previous position.
                view.setBackgroundResource(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return v;
    }

    protected View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // The tapped view is the row, whose tag is the holder set in getView.
                ThumbnailHolder holder = (ThumbnailHolder) v.getTag();
                if (pageClickListener != null) {
                    pageClickListener.pageClicked(holder.page, pageGroup);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Builds a page image URL from the template: edition E1, height 300 and page 3 give the
     * template with E1 and 300 filled in, followed by &pnum=3. It then loads that URL from cache
     * or network, as getView does for a preview URL.
     */
    protected void loadAlternativeImage(NetworkImageView view, ReaderPage page) {
        try {
            String url = mDefaultImageUrl.replace("{EID}", (mEditionGuid))
                    .replace("{HEIGHT}", ((mEditionCoverSize)))
                    + "&pnum=" + page.pageNum;

            String path = rootDir + ReaderManager.hash(url);

            if (thumbnailExists(path)) {
                view.setTag(path);
                ImageHandler.getInstance().loadBitmap(path, view);
            } else {
                view.setTag(url);
                ImageHandler.getInstance().loadImage(view, url);
            }

            // Logs the built URL in debug builds whenever this fallback runs.
            if (Consts.isDebug) {
                Log.e(TAG, "Invalid imageUrl: [" + url + "]");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    /**
     * Overridable, so subclasses can keep extra per-row state in a holder subclass.
     */
    protected ThumbnailHolder getHolder() {
        return new ThumbnailHolder();
    }

    public static class ThumbnailHolder {
        public NetworkImageView imageView;
        public int page;
    }

}
