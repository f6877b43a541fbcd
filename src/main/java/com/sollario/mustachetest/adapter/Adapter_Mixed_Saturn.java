/*
 * Gives the archive edition list a highlight card at position 0. getItemViewType maps the base
 * view type to one of two highlight types. onCreateViewHolder inflates and wraps them, and
 * getLayout picks their layouts. All other types and positions go to the base adapter. Binding is
 * left to the base class, after which titles may be recoloured.
 */
package com.sollario.mustachetest.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.mustachetest.R;

/**
 * The Saturn template's edition grid: the latest edition (position 0) as a full-width highlight
 * card, the others as archive cards. Titles take mTextColour when it is set.
 */
public class Adapter_Mixed_Saturn extends Adapter_Mixed_Archive {

    /**
     * Returned only for position 0; getLayout and onCreateViewHolder match on these two values.
     */
    protected static final int VIEW_HIGHLIGHT = 10;
    protected static final int VIEW_HIGHLIGHT_DOWNLOADING = 11;

    public int mTextColour;

    public Adapter_Mixed_Saturn(InfinityProApplication application, Activity activity) {
        super(application, activity);
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is remapped: base type 1 becomes 11 (downloading), any other type except
        // 2 becomes 10; e.g. base type 0 at position 0 gives 10.
        int type = super.getItemViewType(position);
        // 2 marks a missing edition and keeps its own card.
        if (position == 0 && type != 2) {
            return type == 1 ? VIEW_HIGHLIGHT_DOWNLOADING : VIEW_HIGHLIGHT;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_HIGHLIGHT || viewType == VIEW_HIGHLIGHT_DOWNLOADING) {
            try {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
                RecyclerView.ViewHolder holder = viewType == VIEW_HIGHLIGHT ? new HighlightViewHolder(itemView) : new DownloadingHighlightViewHolder(itemView);
                // The base class's post-creation hook can adjust the new holder before it is
                // returned.
                modifyNewlyCreatedViewHolder(holder);
                return holder;
            } catch (Exception e) {
                // If inflating fails, control falls through to the base onCreateViewHolder with
                // the highlight type.
                e.printStackTrace();
            }
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
        super.onBindViewHolder(genericHolder, position);
        try {
            // 0 counts as unset and leaves titles alone; otherwise only EditionViewHolder cards
            // that have a title view change colour.
            if (mTextColour != 0 && genericHolder instanceof EditionViewHolder && ((EditionViewHolder) genericHolder).textView != null) {
                ((EditionViewHolder) genericHolder).textView.setTextColor(mTextColour);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayout(int viewType) {
        if (viewType == VIEW_HIGHLIGHT) {
            return R.layout.card_edition_saturn_highlight;
        } else if (viewType == VIEW_HIGHLIGHT_DOWNLOADING) {
            return R.layout.card_edition_saturn_highlightdownloading;
        }
        return super.getLayout(viewType);
    }

    /**
     * The highlight card of the latest edition.
     */
    public class HighlightViewHolder extends ButtonViewHolder {
        public HighlightViewHolder(View v) {
            super(v);
        }
    }

    /**
     * The highlight card while its edition downloads; mDownloadButtonText is its button label.
     */
    public class DownloadingHighlightViewHolder extends DownloadingViewHolder {
        public TextView mDownloadButtonText;

        public DownloadingHighlightViewHolder(View v) {
            super(v);
            // The label is the base holder's downloadButton view itself, so changing
            // mDownloadButtonText changes that button.
            mDownloadButtonText = downloadButton;
        }
    }
}
