/*
 * Binds one overnight ratings row from a map of column names to string values, filling title,
 * time, share and viewers cells. Binding runs the base class first, routes each entry to a cell by
 * key, and finally sets the row background and the item and position tags. Recycling runs the base
 * class and blanks the four cells. The layout's generic column ids get their meaning only from the
 * order in which the constructor assigns them.
 */
package com.sollario.mustachetest.adapter.viewholders.ratingstablet;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.viewholders.ratings.VH_BaseItem;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

    public class VH_RatingTabItemOvernights extends VH_BaseItem {

        protected TextView mTitleTV;
        protected TextView mShareTV;
        protected TextView mViewersTV;
        protected TextView mTimeTV;

        public VH_RatingTabItemOvernights(@NonNull View itemView) {
            super(itemView);
            try {
                mTitleTV = itemView.findViewById(R.id.tableitem_title);
                // The generic column ids map in order: column1 holds time, column2 share and
                // column3 viewers. Reordering the columns in the layout means changing these three
                // lines together.
                mTimeTV = itemView.findViewById(R.id.tableitem_column1);
                mShareTV = itemView.findViewById(R.id.tableitem_column2);
                mViewersTV = itemView.findViewById(R.id.tableitem_column3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void bindDataToViewHolder(Object item, int colour, int position) {
            super.bindDataToViewHolder(item, colour, position);
            try {
                if (item instanceof AbstractMap) {
                    Set set = ((AbstractMap) item).entrySet();
                    Iterator iterator = set.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry mentry = (Map.Entry) iterator.next();
                        // A non-String key or value, or a null key, throws here. The catch ends
                        // the loop early and skips the background and tag step as well.
                        String key = (String)mentry.getKey();
                        String value = (String)mentry.getValue();

                        // Title and time need the whole key, ignoring case, while share and
                        // viewers accept any key starting with that word, such as "Viewers (m)". A
                        // key such as "program name" with a space matches nothing and is ignored.
                        if (key.equalsIgnoreCase("programname"))
                        {
                            if (mTitleTV != null) {
                                mTitleTV.setText(value);
                            }
                        }
                        else if (key.equalsIgnoreCase("time"))
                        {
                            if (mTimeTV != null) {
                                mTimeTV.setText(value);
                            }
                        }
                        else if (key.toLowerCase().startsWith("share"))
                        {
                            if (mShareTV != null) {
                                mShareTV.setText(value);
                            }
                        }
                        else if (key.toLowerCase().startsWith("viewers"))
                        {
                            if (mViewersTV != null) {
                                mViewersTV.setText(value);
                            }
                        }
                    }
                    // Sets the background to the colour the caller passed and stores the full map
                    // and the position on the view as tags, the same as the other table rows.
                    if (this.itemView != null) {
                        itemView.setBackgroundColor(colour);
                        itemView.setTag(R.id.metaItem, item);
                        itemView.setTag(R.id.metaPosition, position);
                    }
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void recycleViewHolder() {
            super.recycleViewHolder();
            try {
                // Text is cleared so that, when a key is absent on the next bind, its cell shows
                // empty instead of the previous row's value.
                if (mTitleTV != null) {
                    mTitleTV.setText("");
                }
                if (mTimeTV != null) {
                    mTimeTV.setText("");
                }
                if (mShareTV != null) {
                    mShareTV.setText("");
                }
                if (mViewersTV != null) {
                    mViewersTV.setText("");
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
