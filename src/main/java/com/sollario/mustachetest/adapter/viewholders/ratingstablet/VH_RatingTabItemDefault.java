/*
 * Binds one table row from a map of column names to string values; this is the common row shape
 * that the consolidated variant builds on. The constructor looks up seven cells, any of which a
 * given layout may lack, and tints only the position cell with the passed colour.
 * bindDataToViewHolder walks each map entry once and routes its value to a cell by key. It then
 * paints the row background and stores the map and position as view tags. recycleViewHolder blanks
 * the cells and clears those tags. Unlike the other holders here, neither method calls its
 * superclass version.
 */
package com.sollario.mustachetest.adapter.viewholders.ratingstablet;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.viewholders.ratings.VH_BaseItem;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

    public class VH_RatingTabItemDefault extends VH_BaseItem {

        /**
         * Public, while the other cells are protected; it is also the only cell whose visibility
         * this class changes.
         */
        public TextView mPositionTV;
        protected TextView mTitleTV;
        protected TextView mDayTV;
        protected TextView mViewersTV;
        protected TextView mShareTV;
        protected TextView mOtherTV;
        protected TextView mStartTV;

        /**
         * textColour is fixed per holder, not per bind, so it applies to every row this holder
         * later shows.
         */
        public VH_RatingTabItemDefault(@NonNull View itemView, int textColour) {
            super(itemView);
            try {
                mPositionTV = itemView.findViewById(R.id.tableitem_position);
                // findViewById gives null when the layout has no such cell. Each later use checks
                // for null, which lets one class serve layouts with fewer columns.
                if (mPositionTV != null){
                    mPositionTV.setTextColor(textColour);
                }
                mTitleTV = itemView.findViewById(R.id.tableitem_title);
                mDayTV = itemView.findViewById(R.id.tableitem_day);
                mStartTV = itemView.findViewById(R.id.tableitem_start);
                mViewersTV = itemView.findViewById(R.id.tableitem_viewers);
                mShareTV = itemView.findViewById(R.id.tableitem_share);
                mOtherTV = itemView.findViewById(R.id.tableitem_other);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void bindDataToViewHolder(Object item, int colour, int position) {
            try {
                // Any other item type, including null, binds nothing and leaves background and
                // tags unchanged.
                if (item instanceof AbstractMap) {

                    AbstractMap abstractMap = (AbstractMap)item;
                    Set set = abstractMap.entrySet();
                    Iterator iterator = set.iterator();
                    while (iterator.hasNext()) {
                        Map.Entry mentry = (Map.Entry) iterator.next();
                        // A key or value that is not a String, or a null key, throws here. The
                        // catch then skips the remaining entries and also the background and tag
                        // step after the loop.
                        String key = (String)mentry.getKey();
                        String value = (String)mentry.getValue();
                        // Some keys must match whole, ignoring case; others match by lower-cased
                        // prefix. So "Share (%)" and "Viewers (000s)" land in the share and
                        // viewers cells, while "Position " with a trailing space matches nothing.
                        if (key.equalsIgnoreCase("position"))
                        {
                            if (mPositionTV != null)
                            {
                                // An empty or null position hides the cell with INVISIBLE, which
                                // keeps its space so the columns stay aligned. Recycling does not
                                // restore visibility, so the next row that has a position sets
                                // VISIBLE again here.
                                if (!TextUtils.isEmpty(value)) {
                                    mPositionTV.setText(value);
                                    mPositionTV.setVisibility(View.VISIBLE);
                                }
                                else{
                                    mPositionTV.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                        else if (key.equalsIgnoreCase("title"))
                        {
                            // Title, day, start, share and viewers are written even when the value
                            // is empty, so an empty value blanks the cell. Position and the other
                            // cell are handled differently.
                            if (mTitleTV != null)
                            {
                                mTitleTV.setText(value);
                            }
                        }
                        else if (key.toLowerCase().startsWith("broadcaster"))
                        {
                            // Broadcaster-prefixed keys and channel both write this same cell. If
                            // a map has both, the one the map iterates last wins, and an empty
                            // value never overwrites an earlier one.
                            if (mOtherTV != null)
                            {
                                if (!TextUtils.isEmpty(value)) {
                                    mOtherTV.setText(value);
                                }
                            }
                        }
                        else if (key.equalsIgnoreCase("channel"))
                        {
                            if (mOtherTV != null)
                            {
                                if (!TextUtils.isEmpty(value)) {
                                    mOtherTV.setText(value);
                                }
                            }
                        }
                        else if (key.equalsIgnoreCase("day"))
                        {
                            if (mDayTV != null)
                            {
                                mDayTV.setText(value);
                            }
                        }
                        else if (key.equalsIgnoreCase("start"))
                        {
                            if (mStartTV != null)
                            {
                                mStartTV.setText(value);
                            }
                        }
                        else if (key.toLowerCase().startsWith("share"))
                        {
                            if (mShareTV != null)
                            {
                                mShareTV.setText(value);
                            }
                        }
                        else if (key.toLowerCase().startsWith("viewers"))
                        {

                            if (mViewersTV != null)
                            {
                                mViewersTV.setText(value);
                            }
                        }
                    }
                    // Stores the whole map and the adapter position on the row view, so code
                    // holding only the view can recover them; recycleViewHolder clears both tags.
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
            // Clears text and tags only, so a key missing on the next bind shows an empty cell
            // instead of the old value. The background colour and the position cell's visibility
            // stay until the next bind sets them.
            try {
                if (mPositionTV != null) {
                    mPositionTV.setText("");
                }
                if (mTitleTV != null) {
                    mTitleTV.setText("");
                }
                if (mShareTV != null) {
                    mShareTV.setText("");
                }
                if (mDayTV != null) {
                    mDayTV.setText("");
                }
                if (mStartTV != null) {
                    mStartTV.setText("");
                }
                if (mViewersTV != null) {
                    mViewersTV.setText("");
                }
                if (mOtherTV != null){
                    mOtherTV.setText("");
                }
                if (this.itemView != null){
                    itemView.setTag(R.id.metaItem, null);
                    itemView.setTag(R.id.metaPosition, null);
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
