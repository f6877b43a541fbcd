/*
 * A demographic focus row with three black text fields: channels, individuals, and one misc
 * measure chosen by the caller's column title. Binding routes every map entry by its key, then
 * applies the background and stores the item and position as view tags. Recycling blanks the
 * fields and clears the tags.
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

public class VH_RatingItemDemoFocus extends RecyclerView.ViewHolder {

    // Views
    public TextView mChannelsTV;
    public TextView mIndividualTV;
    public TextView mMiscTV;

    public VH_RatingItemDemoFocus(@NonNull View itemView) {
        super(itemView);

        try {

            // Colours are fixed here once per holder; binding only changes text.
            mChannelsTV = itemView.findViewById(R.id.tableitem_channels);
            if (mChannelsTV != null) {
                mChannelsTV.setTextColor(Color.BLACK);
            }
            mIndividualTV = itemView.findViewById(R.id.tableitem_individuals);
            if (mIndividualTV != null) {
                mIndividualTV.setTextColor(Color.BLACK);
            }
            mMiscTV = itemView.findViewById(R.id.tableitem_misc);
            if (mMiscTV != null) {
                mMiscTV.setTextColor(Color.BLACK);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void bindDataToViewHolder(AbstractMap<String, String> item, int bkgColour, String miscColumnTitle, int position) {
        if (item != null) {
            try {

                // When several keys hit the same field, such as "Individuals 4+" and "individuals
                // (000)", the last one the map yields is what stays on screen.
                for (Map.Entry<String, String> entry : item.entrySet()) {
                    String column = entry.getKey();
                    String colDataValue = entry.getValue();

                    // Branch order decides overlaps. A key equal to "channels" or starting with
                    // "individuals" never reaches the misc test, so a miscColumnTitle of
                    // "Channels" leaves the misc field blank.
                    if (column.equalsIgnoreCase("channels")) {
                        if (mChannelsTV != null) {
                            mChannelsTV.setText(colDataValue);
                        }
                    } else if (column.toLowerCase().startsWith("individuals")) {
                        if (mIndividualTV != null) {
                            mIndividualTV.setText(colDataValue);
                        }
                    } else if (column.equalsIgnoreCase(miscColumnTitle)) {
                        if (mMiscTV != null) {
                            mMiscTV.setText(colDataValue);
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
            if (mIndividualTV != null) {
                mIndividualTV.setText("");
            }
            if (mMiscTV != null) {
                mMiscTV.setText("");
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
