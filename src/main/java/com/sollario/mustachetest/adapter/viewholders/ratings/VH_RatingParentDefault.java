/*
 * A section header row. The bind copies the parent config's name and text colour onto the title
 * and paints the row with the config's background colour, storing only the position as a tag.
 * Recycling clears the title text and that tag, but the last background stays until the next bind.
 */
package com.sollario.mustachetest.adapter.viewholders.ratings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.object.ratings.AppConfig_RatingParent;

public class VH_RatingParentDefault extends RecyclerView.ViewHolder {

    // Views
    public TextView mTitleTV;

    public VH_RatingParentDefault(@NonNull View itemView) {
        super(itemView);
        try {
            mTitleTV = itemView.findViewById(R.id.header_title);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindDataToViewHolder(AppConfig_RatingParent item, int position) {
        if (item != null) {
            try {

                if (mTitleTV != null) {
                    mTitleTV.setText(item.name);
                    mTitleTV.setTextColor(item.textColour);
                }
                // The background is set even when the title view is missing.
                itemView.setBackgroundColor((item.bkgColour));
                itemView.setTag(R.id.metaPosition, position);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void recycleViewHolder() {
        try {
            if (mTitleTV != null) {
                mTitleTV.setText("");
            }
            itemView.setTag(R.id.metaPosition, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
