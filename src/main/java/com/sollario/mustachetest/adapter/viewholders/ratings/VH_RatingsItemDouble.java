/*
 * Shows two ratings side by side in one list row by wrapping two VH_RatingsItemTablet holders
 * around the row's two sub-views. The constructor builds each inner holder only when its sub-view
 * exists in the layout. bindDataToViewHolder splits a list of AppConfig_Rating objects between the
 * two holders, and recycleViewHolder passes the recycle call down to both after the base class has
 * run. Each step sits inside a catch that prints the stack trace, so a failure leaves the row
 * partly bound instead of throwing.
 */
package com.sollario.mustachetest.adapter.viewholders.ratings;

import android.view.View;

import androidx.annotation.NonNull;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.object.ratings.AppConfig_Rating;

import java.util.ArrayList;

public class VH_RatingsItemDouble extends VH_BaseItem {

        /**
         * Null when the layout lacks the matching sub-view, so each use below checks for null
         * first.
         */
        protected VH_RatingsItemTablet mRatingsItem1;
        protected VH_RatingsItemTablet mRatingsItem2;

        public VH_RatingsItemDouble(@NonNull View itemView, View.OnClickListener clickListener) {
            super(itemView);
            try {
                View ratingsitem1 = itemView.findViewById(R.id.ratingsitem_rating1);
                if (ratingsitem1 != null) {
                    mRatingsItem1 = new VH_RatingsItemTablet(ratingsitem1, clickListener);
                }

                View ratingsitem2 = itemView.findViewById(R.id.ratingsitem_rating2);
                if (ratingsitem2 != null) {
                    mRatingsItem2 = new VH_RatingsItemTablet(ratingsitem2, clickListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void bindDataToViewHolder(Object item, int colour, int position) {
            super.bindDataToViewHolder(item, colour, position);
            try {
                // Only an ArrayList is handled; any other item leaves both halves as the base
                // class left them.
                if (item instanceof ArrayList) {
                    ArrayList items = (ArrayList)item;
                    int size = items.size();
                    for (int i = 0; i < size; i++)
                    {
                        // An element that is not an AppConfig_Rating throws here, and the catch
                        // ends the loop, so a half bound before it keeps its data.
                        AppConfig_Rating appConfig_rating = (AppConfig_Rating)items.get(i);
                        // Index 0 goes to the first half and every later index to the second. A
                        // list of three ratings binds index 1 and then index 2 to the second half,
                        // so index 2 is what shows; a one-element list leaves the second half
                        // untouched.
                        if (i == 0)
                        {
                            if (mRatingsItem1 != null) {
                                // Each half gets the row position plus its index, so for row
                                // position 4 the halves get 4 and 5.
                                mRatingsItem1.bindDataToViewHolder(appConfig_rating, position + i);
                            }
                        }
                        else{
                            if (mRatingsItem2 != null) {
                                mRatingsItem2.bindDataToViewHolder(appConfig_rating, position + i);
                            }
                        }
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
                if (mRatingsItem1 != null){
                    mRatingsItem1.recycleViewHolder();
                }

                if (mRatingsItem2 != null){
                    mRatingsItem2.recycleViewHolder();
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
}
