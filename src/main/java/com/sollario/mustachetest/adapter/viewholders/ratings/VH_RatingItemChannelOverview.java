/*
 * A channel overview table row with a title and three value columns, bound from one of two item
 * shapes. A map entry is a data row: its key becomes the title, and its value map supplies the
 * columns under the keys "BBC1", "BBC2" and the caller's third column title, all in black. An
 * AppConfig_RatingParent is a heading row that prints the column names themselves, in its own text
 * colour and over its own background. In both cases the row's background, item and position are
 * then set on the view.
 */
package com.sollario.mustachetest.adapter.viewholders.ratings;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.object.ratings.AppConfig_RatingParent;

import java.util.AbstractMap;
import java.util.Map;

public class VH_RatingItemChannelOverview extends RecyclerView.ViewHolder {

    // Views
    public TextView mTitle;
    public TextView mColumn1;
    public TextView mColumn2;
    public TextView mColumn3;

    public VH_RatingItemChannelOverview(@NonNull View itemView) {
        super(itemView);
        try {
            mTitle = itemView.findViewById(R.id.tableitem_title);
            mColumn1 = itemView.findViewById(R.id.tableitem_column1);
            mColumn2 = itemView.findViewById(R.id.tableitem_column2);
            mColumn3 = itemView.findViewById(R.id.tableitem_column3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindDataToViewHolder(Object item, int bkgColour, String column3Title, int position) {
        if (item != null) {
            try {

                // Data row example: with column3Title "Other", the third column shows
                // subItem.get("Other"). A key missing from the value map gives null, which a
                // TextView shows as empty text.
                if (item instanceof Map.Entry) {
                    Map.Entry<String, AbstractMap<String, String>> mapItem = (Map.Entry<String, AbstractMap<String, String>>) item;
                    mTitle.setText(mapItem.getKey());
                    mTitle.setTextColor(Color.BLACK);
                    AbstractMap<String, String> subItem = mapItem.getValue();
                    mColumn1.setText(subItem.get("BBC1"));
                    mColumn1.setTextColor(Color.BLACK);
                    mColumn2.setText(subItem.get("BBC2"));
                    mColumn2.setTextColor(Color.BLACK);
                    mColumn3.setText(subItem.get(column3Title));
                    mColumn3.setTextColor(Color.BLACK);
                } else if (item instanceof AppConfig_RatingParent) {
                    AppConfig_RatingParent appConfig = (AppConfig_RatingParent) item;
                    mTitle.setText(appConfig.name);
                    mTitle.setTextColor(appConfig.textColour);
                    // The heading's configured background replaces the caller's bkgColour, so in
                    // this branch the colour applied below comes from the config object.
                    bkgColour = appConfig.bkgColour;
                    mColumn1.setText("BBC1");
                    mColumn1.setTextColor(appConfig.textColour);
                    mColumn2.setText("BBC2");
                    mColumn2.setTextColor(appConfig.textColour);
                    mColumn3.setText(column3Title);
                    mColumn3.setTextColor(appConfig.textColour);
                }

                // Items of any other type skip both branches and only receive the background and
                // tags.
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
            mTitle.setText("");
            mColumn1.setText("");
            mColumn2.setText("");
            mColumn3.setText("");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
