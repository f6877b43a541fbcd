/*
 * A digital homes row with two black text fields, channels and share. Binding walks the row's map
 * and writes the "channels" value (any case) to one field and any key starting with "share" to the
 * other. It then sets the background and stores the item and position as view tags for lookup from
 * the view. Recycling blanks both fields and removes the tags, so a reused holder starts empty.
 */
package com.sollario.mustachetest.adapter.viewholders.ratings;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.mustachetest.R;

import java.util.AbstractMap;
import java.util.Map;

public class VH_RatingItemDigitalHomes extends RecyclerView.ViewHolder {

    // Views
    public TextView mChannelsTV;
    public TextView mShareTV;

    public VH_RatingItemDigitalHomes(@NonNull View itemView) {
        super(itemView);
        try {

            // Colours are set only here; the bind path changes only text, so the black survives
            // reuse.
            mChannelsTV = itemView.findViewById(R.id.tableitem_channels);
            if (mChannelsTV != null) {
                mChannelsTV.setTextColor(Color.BLACK);
            }
            mShareTV = itemView.findViewById(R.id.tableitem_share);
            if (mShareTV != null) {
                mShareTV.setTextColor(Color.BLACK);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindDataToViewHolder(AbstractMap<String, String> item, int bkgColour, String miscColumnTitle, int position) {
        // A null map leaves the view untouched, including its old background and tags.
        if (item != null) {
            try {

                for (Map.Entry<String, String> entry : item.entrySet()) {
                    String column = entry.getKey();
                    String colDataValue = entry.getValue();

                    if (column.equalsIgnoreCase("channels")) {
                        if (mChannelsTV != null) {
                            mChannelsTV.setText(colDataValue);
                        }
                    } else if (column.toLowerCase().startsWith("share")) {
                        if (mShareTV != null) {
                            mShareTV.setText(colDataValue);
                        }
                    }
                }

                if (itemView != null) {
                    itemView.setBackgroundColor(bkgColour);
                    itemView.setTag(R.id.metaItem, item);
                    itemView.setTag(R.id.metaPosition, position);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void recycleViewHolder() {
        try {
            if (mChannelsTV != null) {
                mChannelsTV.setText("");
            }
            if (mShareTV != null) {
                mShareTV.setText("");
            }

            if (itemView != null) {
                itemView.setTag(R.id.metaItem, null);
                itemView.setTag(R.id.metaPosition, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
