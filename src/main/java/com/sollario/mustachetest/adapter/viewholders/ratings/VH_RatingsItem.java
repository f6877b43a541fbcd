/*
 * A ratings menu row with a tinted arrow, a title, a black description and a divider, all wired to
 * one click listener. Only AppConfig_Rating items are bound. The rating's bkgColour drives both
 * the title text colour and the arrow tint, the title passes through getTitle for display, and the
 * rating and position are stored as view tags. Recycling clears the texts and tags but leaves the
 * arrow tint, which the next bind overwrites.
 */
package com.sollario.mustachetest.adapter.viewholders.ratings;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.object.ratings.AppConfig_Rating;

public class VH_RatingsItem extends VH_BaseItem {

    // Views
    public ImageView mArrowIV;
    public TextView mTitleTV;
    public TextView mDescTV;
    public View mDividerV;

    // Listeners
    protected View.OnClickListener onRatingClicked;

    public VH_RatingsItem(@NonNull View itemView, View.OnClickListener onRatingClicked) {
        super(itemView);
        try {
            mArrowIV = itemView.findViewById(R.id.ratingsitem_arrowiv);
            mTitleTV = itemView.findViewById(R.id.ratingsitem_title);
            mDescTV = itemView.findViewById(R.id.ratingsitem_description);
            if (mDescTV != null) {
                mDescTV.setTextColor(Color.BLACK);
            }
            mDividerV = itemView.findViewById(R.id.ratingsitem_divider);

            // A null listener leaves the field unset, so setOnClickListener receives null and the
            // row gets no click handler. Otherwise the protected field keeps the listener within
            // reach of subclasses.
            if (onRatingClicked != null) {
                this.onRatingClicked = onRatingClicked;
            }
            itemView.setOnClickListener(this.onRatingClicked);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void bindDataToViewHolder(Object item, int bkgColour, int position) {
        try {

            // Any other item type, including null, is ignored, and the view keeps whatever it last
            // showed.
            if (item instanceof AppConfig_Rating) {
                AppConfig_Rating ratingOption = (AppConfig_Rating) item;

                if (mTitleTV != null) {
                    String title = ratingOption.title;
                    mTitleTV.setText(this.getTitle(title));
                    mTitleTV.setTextColor(ratingOption.bkgColour);
                }

                if (mDescTV != null) {
                    // An empty or null description is written as "" rather than skipped, so text
                    // from a previous rating cannot linger.
                    if (!TextUtils.isEmpty(ratingOption.description)) {
                        mDescTV.setText(ratingOption.description);
                    } else {
                        mDescTV.setText("");
                    }
                }

                if (mArrowIV != null) {
                    // The arrow's current drawable is tinted in place with SRC_ATOP, which keeps
                    // its shape and paints it in the rating's colour; it is then set back onto the
                    // image view.
                    Drawable arrowOrange = mArrowIV.getDrawable();
                    if (arrowOrange != null) {
                        arrowOrange.setColorFilter(ratingOption.bkgColour, PorterDuff.Mode.SRC_ATOP);
                    }
                    mArrowIV.setImageDrawable(arrowOrange);
                }

                if (itemView != null) {
                    itemView.setTag(R.id.metaItem, ratingOption);
                    itemView.setTag(R.id.metaPosition, position);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Maps a few known rating titles to their display form
    protected String getTitle(String title) {
        // Matching is exact and case-sensitive: "Top 100" becomes "Broadcast Top 100", "Genres"
        // becomes "Genre Overview", "Consolidated" becomes "Consolidated Ratings", and "genres"
        // comes back unchanged. A null title throws inside the try, so null is returned as it came
        // in.
        try {
            if(title.equals("Top 100")){
                title = "Broadcast " + title;
            } else if(title.equals("Genres")){
                title = "Genre Overview";
            } else if (title.equals("Consolidated")) {
                title = title + " Ratings";
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return title;
    }

    @Override
    public void recycleViewHolder() {
        try {
            if (mTitleTV != null) {
                mTitleTV.setText("");
            }
            if (mDescTV != null) {
                mDescTV.setText("");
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
