/*
 * A default ratings table row that fills six text fields from one row of column-name-to-value
 * strings. Binding walks every map entry and routes it by column name, case-insensitively,
 * matching some names exactly and others by prefix. The misc field shows whichever measure the
 * caller's miscColumnTitle selects. Two fields are filled only if empty, so their final values
 * depend on the order the map yields its entries and on recycleViewHolder having blanked the text
 * first.
 */
package com.sollario.mustachetest.adapter.viewholders.ratings;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.mustachetest.R;

import java.util.AbstractMap;
import java.util.Map;

public class VH_RatingItemDefault extends RecyclerView.ViewHolder {

    // Views
    public TextView mPositionTV;
    public TextView mTitleTV;
    public TextView mBroadProdTV;
    public TextView mDayTV;
    public TextView mStartTV;
    public TextView mMiscTV;

    public VH_RatingItemDefault(@NonNull View itemView, int positionColour) {
        super(itemView);
        try {

            // Text colours are set once per holder: the broadcaster and start fields keep this
            // grey, and the position field keeps the caller's colour. Binding never changes
            // colours.
            int greyColour = itemView.getContext().getResources().getColor(R.color.ratings_textColour_grey);

            mPositionTV = itemView.findViewById(R.id.tableitem_position);
            if (mPositionTV != null) {
                mPositionTV.setTextColor(positionColour);
            }
            mTitleTV = itemView.findViewById(R.id.tableitem_title);

            mBroadProdTV = itemView.findViewById(R.id.tableitem_broadprod);
            if (mBroadProdTV != null) {
                mBroadProdTV.setTextColor(greyColour);
            }
            mDayTV = itemView.findViewById(R.id.tableitem_day);
            mStartTV = itemView.findViewById(R.id.tableitem_start);
            if (mStartTV != null) {
                mStartTV.setTextColor(greyColour);
            }
            mMiscTV = itemView.findViewById(R.id.tableitem_misc);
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

                    // An empty position hides the field with INVISIBLE, so the other columns keep
                    // their places. A non-empty value makes it visible again, which matters when a
                    // reused view was hidden by an earlier row.
                    if (column.equalsIgnoreCase("position")) {
                        if (mPositionTV != null) {
                            if (!TextUtils.isEmpty(colDataValue)) {
                                mPositionTV.setText(colDataValue);
                                mPositionTV.setVisibility(View.VISIBLE);
                            } else {
                                mPositionTV.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else if (column.equalsIgnoreCase("title")) {
                        if (mTitleTV != null) {
                            mTitleTV.setText(colDataValue);
                        }
                    } else if (column.toLowerCase().startsWith("broadcaster")) {
                        if (mBroadProdTV != null && !TextUtils.isEmpty(colDataValue)) {
                            mBroadProdTV.setText(colDataValue);
                        }
                    } else if (column.equalsIgnoreCase("channel")) {
                        // Channel is only a fallback for the same field. A non-empty broadcaster
                        // value wins in either order: if it comes second it overwrites channel,
                        // and if it comes first the filled field makes channel skip.
                        if (mBroadProdTV != null && TextUtils.isEmpty(mBroadProdTV.getText())) {
                            mBroadProdTV.setText(colDataValue);
                        }

                        // miscColumnTitle must be non-null here. A null throws, the exception is
                        // printed, and the bind ends before the background and tags are set.
                        if (miscColumnTitle.equalsIgnoreCase(column)) {
                            if (mMiscTV != null) {
                                mMiscTV.setText(colDataValue);
                            }
                        }

                    } else if (column.equalsIgnoreCase("day")) {
                        if (mDayTV != null) {
                            mDayTV.setText(colDataValue);
                        }
                    } else if (column.equalsIgnoreCase("start")) {
                        if (mStartTV != null) {
                            mStartTV.setText(colDataValue);
                        }
                    } else if (column.toLowerCase().startsWith("share") && miscColumnTitle.contains("Share")) {
                        if (mMiscTV != null) {
                            mMiscTV.setText(colDataValue);
                        }
                    } else if (column.toLowerCase().startsWith("viewers")) {
                        if (mMiscTV != null && TextUtils.isEmpty(mMiscTV.getText())) {
                            mMiscTV.setText(colDataValue);
                        }
                    } else if (column.equalsIgnoreCase("Gain (m)") && miscColumnTitle.equals(column)) {
                        if (mMiscTV != null) {
                            mMiscTV.setText(colDataValue);
                        }
                    } else if (column.equalsIgnoreCase("Gain (%)") && miscColumnTitle.equals(column)) {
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
            if (mPositionTV != null) {
                mPositionTV.setText("");
            }
            if (mTitleTV != null) {
                mTitleTV.setText("");
            }
            if (mBroadProdTV != null) {
                mBroadProdTV.setText("");
            }
            if (mDayTV != null) {
                mDayTV.setText("");
            }
            if (mStartTV != null) {
                mStartTV.setText("");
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
