/*
 * Binds one AppConfig_Rating into a tablet-style ratings tile, adding a large title and a colour
 * strip to what VH_RatingsItem binds. The superclass binding runs first. This class then recolours
 * the inherited description, title and arrow views and fills its own two views from the rating's
 * colour fields and title.
 */
package com.sollario.mustachetest.adapter.viewholders.ratings;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.object.ratings.AppConfig_Rating;

public class VH_RatingsItemTablet extends VH_RatingsItem {

        public View mColourStrip;
        public TextView mBigTitle;

        public VH_RatingsItemTablet(@NonNull View itemView, View.OnClickListener clickListener) {
            super(itemView,clickListener);
            try {
                mBigTitle = itemView.findViewById(R.id.ratingsitem_titleBig);
                mColourStrip = itemView.findViewById(R.id.ratingsitem_colour);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void bindDataToViewHolder(Object item, int colour, int position) {
            // Runs first, so the colours set below take effect after whatever the superclass
            // applies.
            super.bindDataToViewHolder(item, colour, position);
            try {
                if (item instanceof AppConfig_Rating) {
                    AppConfig_Rating appConfig_rating = (AppConfig_Rating)item;
                    if (mDescTV != null) {
                        // A colour of 0 counts as unset and leaves the view's current colour in
                        // place. On a reused view, that can be a colour set by an earlier bind.
                        if (appConfig_rating.textColour != 0) {
                            mDescTV.setTextColor(appConfig_rating.textColour);
                        }
                    }
                    if (mColourStrip != null) {
                        if (appConfig_rating.bkgColour != 0) {
                            mColourStrip.setBackgroundColor(appConfig_rating.bkgColour);
                        }
                    }
                    if (mTitleTV != null) {
                        if (appConfig_rating.primaryshade != 0) {
                            mTitleTV.setTextColor(appConfig_rating.primaryshade);
                        }
                    }
                    if (mBigTitle != null) {
                        String title = appConfig_rating.title;
                        // The raw title goes through the inherited getTitle before it is shown.
                        // Unlike the colours, it is set on every bind, with no zero or empty
                        // check.
                        mBigTitle.setText(getTitle(title));
                    }
                    if (mArrowIV != null) {
                        if (appConfig_rating.bkgColour != 0) {
                            // SRC_ATOP keeps the arrow image's shape and alpha but paints it in
                            // the rating's background colour, so the arrow matches the colour
                            // strip.
                            mArrowIV.setColorFilter(appConfig_rating.bkgColour, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void recycleViewHolder() {
            super.recycleViewHolder();

        }
    }
