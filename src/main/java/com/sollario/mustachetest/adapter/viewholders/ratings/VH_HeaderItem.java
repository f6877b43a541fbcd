/*
 * A header row holder. The title colour and click listener are fixed once at construction. Each
 * bind only swaps the title text and records the position and header string as view tags.
 * Recycling blanks the text and drops both tags, so a reused view carries nothing over from its
 * last row.
 */
package com.sollario.mustachetest.adapter.viewholders.ratings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.mustachetest.R;

public class VH_HeaderItem extends RecyclerView.ViewHolder {

    // Views
    public TextView mTitle;
    public View mDivider;

    public VH_HeaderItem(@NonNull View itemView, int textColour, View.OnClickListener onHeaderClicked) {
        super(itemView);
        try {
            mTitle = itemView.findViewById(R.id.headeritem_title);
            if (mTitle != null) {
                mTitle.setTextColor(textColour);
            }
            mDivider = itemView.findViewById(R.id.headeritem_divider);
            // The one listener covers the whole row, so a tap anywhere on the header fires it. The
            // listener can read the tags set during binding to tell which header was hit.
            itemView.setOnClickListener(onHeaderClicked);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindDataToViewHolder(String item, int position) {
        try {
            if (mTitle != null) {
                mTitle.setText(item);
            }

            itemView.setTag(R.id.metaPosition, position);
            itemView.setTag(R.id.metaItem, item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recycleViewHolder() {
        try {
            if (mTitle != null) {
                mTitle.setText("");
            }
            itemView.setTag(R.id.metaPosition, null);
            itemView.setTag(R.id.metaItem, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
