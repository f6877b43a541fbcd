/*
 * An overnight ratings row showing programme title, time and one misc measure, all in black.
 * Binding routes each map entry by key: "programname" and "time" are matched exactly, ignoring
 * case, while share and viewers columns compete for the misc field. The background, item and
 * position are applied after the loop. Recycling clears the three fields and the tags.
 */
package com.sollario.mustachetest.adapter.viewholders.ratings;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.mustachetest.R;

import java.util.AbstractMap;
import java.util.Map;

public class VH_RatingItemOvernights extends RecyclerView.ViewHolder {


    // Views
    public TextView mTitleTV;
    public TextView mTimeTV;
    public TextView mMiscTV;

    public VH_RatingItemOvernights(@NonNull View itemView) {
        super(itemView);

        try {

            mTitleTV = itemView.findViewById(R.id.tableitem_title);
            if (mTitleTV != null) {
                mTitleTV.setTextColor(Color.BLACK);
            }
            mTimeTV = itemView.findViewById(R.id.tableitem_time);
            if (mTimeTV != null) {
                mTimeTV.setTextColor(Color.BLACK);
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

                for (Map.Entry<String, String> entry : item.entrySet()) {
                    String column = entry.getKey();
                    String colDataValue = entry.getValue();

                    if (column.equalsIgnoreCase("programname")) {
                        if (mTitleTV != null) {
                            mTitleTV.setText(colDataValue);
                        }
                    } else if (column.equalsIgnoreCase("time")) {
                        if (mTimeTV != null) {
                            // Spaces are stripped from the time, so "9 pm" shows as "9pm". A null
                            // time value throws here; the exception is caught and printed, and the
                            // rest of the bind is skipped, background and tags included.
                            mTimeTV.setText(colDataValue.replace(" ",""));
                        }
                    } else if (column.toLowerCase().startsWith("share") && miscColumnTitle.contains("Share")) {
                        if (mMiscTV != null) {
                            mMiscTV.setText(colDataValue);
                        }
                    } else if (column.toLowerCase().startsWith("viewers")) {
                        // The empty check relies on recycleViewHolder having blanked the field;
                        // text left from the previous row would otherwise block viewers.
                        if (mMiscTV != null && TextUtils.isEmpty(mMiscTV.getText())) {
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
            if (mTitleTV != null) {
                mTitleTV.setText("");
            }
            if (mTimeTV != null) {
                mTimeTV.setText("");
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
