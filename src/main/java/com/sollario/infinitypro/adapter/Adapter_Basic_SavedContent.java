/*
 * Adapts a list of saved items into RecyclerView cards that show a title, a thumbnail and a
 * divider, leaving the title and image URL of each item to subclasses. onCreateViewHolder inflates
 * the card, wires long clicks and sets up colour selectors from the style handler, while
 * onBindViewHolder fills the card for one position. A thumbnail is loaded from a local file when
 * one exists under the item's publication and edition folder, otherwise from its URL with a
 * decryption key. Selection is read from mSelected by position, and click positions reach
 * mArticleClickListener through SavedContentHolder.
 */
package com.sollario.infinitypro.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.utils.EncryptionUtils;
import com.sollario.utilities.Consts;

import java.io.File;
import java.util.ArrayList;

public abstract class Adapter_Basic_SavedContent extends Adapter_Basic
{
    /**
     * Items of any type; getContentImage and getContentTitle interpret them. Null counts as an
     * empty list.
     */
    public ArrayList mSavedContent;
    public Listeners.Listener_SavedClickListener mArticleClickListener;
    public View.OnLongClickListener mArticleLongClickListener;

    /**
     * Keyed by adapter position; only the presence of a key matters here, so keys must be updated
     * whenever items move or are removed.
     */
    public SparseIntArray mSelected;

    /**
     * A value of -1 is treated as no tint when selectors are built.
     */
    public int mTintColour;

    public int maxItemHeight;

    public Adapter_Basic_SavedContent(InfinityProApplication app, Activity activity)
    {
        super(app, activity);
        try
        {
            // Created first because onBindViewHolder reads it for every card.
            mSelected = new SparseIntArray();

            mTintColour = application.mStyleHandler.getTintColour();
            maxItemHeight = -1;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount()
    {
        try
        {
            // A null list yields zero items, so the adapter can exist before content is assigned.
            return ((mSavedContent != null) ? mSavedContent.size() : 0);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        // Every row uses type 0, which is what getLayout and getViewHolder receive.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        try
        {
            RecyclerView.ViewHolder holder = null;
            View cardView;
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

            cardView = layoutInflater.inflate(getLayout(viewType), parent, false);
            // Long clicks go on the whole card here; short clicks are wired inside the
            // SavedContentHolder constructor.
            cardView.setOnLongClickListener(mArticleLongClickListener);

            // Whatever layout getLayout returns must contain savedContent_title,
            // savedContent_imageView and savedContent_divider, since binding uses them directly;
            // container is optional.
            SavedContentHolder savedContentHolder = getViewHolder(cardView, viewType);
            savedContentHolder.titleTextView = (TextView) cardView.findViewById(R.id.savedContent_title);
            savedContentHolder.imageView = (ImageView) cardView.findViewById(R.id.savedContent_imageView);
            savedContentHolder.divider = (View) cardView.findViewById(R.id.savedContent_divider);
            savedContentHolder.container = (View) cardView.findViewById(R.id.container);

            holder = savedContentHolder;

            // SELECTOR
            int contrastColour = mTintColour;
            // With no tint, the headline font colour drives the selection background.
            if (contrastColour == -1) contrastColour = application.mStyleHandler.getHeadlineFontColour();

            View feedbackView = holder.itemView;
            // The selection background goes on the inner container when the layout has one,
            // otherwise on the whole card.
            if (savedContentHolder.container != null) feedbackView = savedContentHolder.container;
            application.mStyleHandler.applyBackgroundSelected(feedbackView, contrastColour, false);
            ColorStateList textColour;
            // The default text colour is the app font colour; the other three states use the
            // header foreground colour in content editions and the inverse of the tint otherwise.
            if (application.mIsContentEdition)
            {
                int highlightColour = getHighlightColour();
                textColour = application.mStyleHandler.selectorText(application.mStyleHandler.getAppFontColour(),
                        highlightColour, highlightColour, highlightColour);
            }
            else
            {
                int selectedColour = application.mStyleHandler.getInvertedColour(mTintColour);
                textColour = application.mStyleHandler.selectorText(application.mStyleHandler.getAppFontColour(),
                        selectedColour, selectedColour, selectedColour);
            }
            savedContentHolder.titleTextView.setTextColor(textColour);

            return holder;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Reached only when setup threw.
        return null;
    }

    /**
     * Subclasses can return a holder subclass; the base wires it to mArticleClickListener.
     */
    protected SavedContentHolder getViewHolder(View cardView, int viewType)
    {
        return new SavedContentHolder(cardView, mArticleClickListener);
    }

    protected int getLayout(int viewType)
    {
        return R.layout.card_article_saved;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        try
        {
            if (viewHolder instanceof SavedContentHolder)
            {
                SavedContentHolder holder = (SavedContentHolder)viewHolder;
                Object obj = mSavedContent.get(position);
                viewHolder.itemView.setTag(R.id.savedContent_object, obj);
                viewHolder.itemView.setTag(R.id.savedContent_position, position);

                loadText(holder.titleTextView, getContentTitle(obj));

                // PAGE / THUMB IMAGE
                String thumbnailUrl = getContentImage(obj);
                // The local file name is the hash of the image URL inside the item's folder, e.g.
                // publication P and edition E give filesDir/pdfs/P/E/ followed by that hash.
                String thumbnailPath = getContentPath(obj) + ReaderManager.hash(thumbnailUrl);

                // The guids are read again here because the network load needs them for the
                // decryption key.
                String editionGuid = null;
                String publicationGuid = null;
                if (obj instanceof SavedReaderPage)
                {
                    SavedReaderPage page = (SavedReaderPage)obj;
                    editionGuid = page.editionGuid;
                    publicationGuid = page.publicationGuid;
                }
                else if (obj instanceof EditionStub)
                {
                    EditionStub edition = (EditionStub)obj;
                    editionGuid = edition.mEditionGuid;
                    publicationGuid = edition.mPubGuid;
                }

                if (thumbnailExists(thumbnailPath))
                {
                    // The tag records which source, path or URL, the view was last asked to show.
                    holder.imageView.setTag(thumbnailPath);
                    InfinityProApplication.mImageHandler.loadBitmap(thumbnailPath, holder.imageView);
                }
                else
                {
                    // Cancels any earlier load still running for this reused view before a network
                    // load starts.
                    InfinityProApplication.mImageHandler.cancelLoading(holder.imageView);
                    holder.imageView.setTag(thumbnailUrl);
                    // The key comes from the same guids that form the folder path; items of other
                    // types pass null guids.
                    InfinityProApplication.mImageHandler.loadImage(holder.imageView, thumbnailUrl, true,
                            EncryptionUtils.getDecryptionKey(editionGuid, publicationGuid));
                }

                // Title, divider and card all get the same selected state so their selectors stay
                // in step.
                if (mSelected.indexOfKey(position) >= 0)
                {
                    holder.titleTextView.setSelected(true);
                    holder.divider.setSelected(true);
                    holder.itemView.setSelected(true);
                }
                else
                {
                    holder.titleTextView.setSelected(false);
                    holder.divider.setSelected(false);
                    holder.itemView.setSelected(false);
                }

                viewHolder.itemView.setTag(obj);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Errors are logged only in debug builds, and the method then reports false, sending the
     * caller to the URL branch.
     */
    protected boolean thumbnailExists(String path)
    {
        try
        {
            File file = new File(path);
            return file.exists();
        }
        catch (Exception ex)
        {
            if (Consts.isDebug) Log.w("ThumbsAdapter", "File doesn't exist for: [" + path + "]");
        }
        return false;
    }

    /**
     * Gives a folder path ending in a slash, or null when the item is neither a SavedReaderPage
     * nor an EditionStub, or when either guid is empty.
     */
    protected String getContentPath(Object obj)
    {
        try
        {
            String editionGuid = null;
            String publicationGuid = null;
            if (obj instanceof SavedReaderPage)
            {
                SavedReaderPage savedPage = (SavedReaderPage)obj;
                editionGuid = savedPage.editionGuid;
                publicationGuid = savedPage.publicationGuid;
            }
            else if (obj instanceof EditionStub)
            {
                EditionStub edition = (EditionStub)obj;
                editionGuid = edition.mEditionGuid;
                publicationGuid = edition.mPubGuid;
            }
            if (!TextUtils.isEmpty(editionGuid) && !TextUtils.isEmpty(publicationGuid))
            {
                // For example, publication P and edition E give filesDir/pdfs/P/E/.
                return application.getFilesDir() + "/pdfs/" + publicationGuid + "/" + editionGuid + "/";
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder)
    {
        super.onViewRecycled(holder);

        try
        {
            if (holder instanceof SavedContentHolder)
            {
                SavedContentHolder contentHolder = (SavedContentHolder)holder;
                if (contentHolder.imageView != null)
                {
                    // Stops a pending load from landing on a view that will be bound to another
                    // item.
                    InfinityProApplication.mImageHandler.cancelLoading(contentHolder.imageView);
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Subclasses give the image URL for an item, which is used both as a download address and,
     * hashed, as the local file name.
     */
    protected abstract String getContentImage(Object obj);
    protected abstract String getContentTitle(Object obj);

    /**
     * Holds the views found in onCreateViewHolder and forwards card clicks as adapter positions.
     */
    public static class SavedContentHolder extends RecyclerView.ViewHolder
    {
        public TextView titleTextView;
        public ImageView imageView;
        public View divider;
        public View container;

        protected View.OnClickListener mHolderClickListener;
        protected Listeners.Listener_SavedClickListener mClickListener;

        public SavedContentHolder(View itemView, Listeners.Listener_SavedClickListener clickListener)
        {
            super(itemView);
            try
            {
                mClickListener = clickListener;
                // A single click listener on the card, created once per holder and read at click
                // time.
                mHolderClickListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            if (mClickListener != null)
                            {
                                // getAdapterPosition is RecyclerView.NO_POSITION when the holder
                                // is no longer bound, so the listener can receive -1.
                                mClickListener.clicked(getAdapterPosition());
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                };
                itemView.setOnClickListener(mHolderClickListener);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns -1 if the style handler throws, and that value is then used as the highlight colour.
     */
    protected int getHighlightColour()
    {
        try
        {
            return application.mStyleHandler.getHeaderForegroundColour();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return -1;
    }
}
