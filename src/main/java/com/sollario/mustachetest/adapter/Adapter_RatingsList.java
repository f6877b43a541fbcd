/*
 * Shows a list of ratings in a RecyclerView whose rows depend on the device size and orientation.
 * organiseAdapterList copies mRatingsList into mList, except on XTablet in landscape, where the
 * ratings at indexes 2 and 3 are merged into one paired row. getItemViewType then gives phone and
 * tablet rows code 0. On other sizes it separates paired rows, the first row and the rest.
 * getLayout and onCreateViewHolder map those codes to layouts and holders. Binding and recycling
 * go through the holders' VH_BaseItem methods.
 */
package com.sollario.mustachetest.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.viewholders.ratings.VH_BaseItem;
import com.sollario.mustachetest.adapter.viewholders.ratings.VH_RatingsItem;
import com.sollario.mustachetest.adapter.viewholders.ratings.VH_RatingsItemDouble;
import com.sollario.mustachetest.adapter.viewholders.ratings.VH_RatingsItemTablet;
import com.sollario.mustachetest.component.MixedEnums;
import com.sollario.mustachetest.object.ratings.AppConfig_Rating;

import java.util.ArrayList;

public class Adapter_RatingsList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /*
     *  Adapter attributes
     */
    public MixedEnums.DeviceSizes mDeviceSize = MixedEnums.DeviceSizes.Phone;
    /**
     * Matters only when mDeviceSize is neither Phone nor Tablet. It changes both grouping and the
     * view type codes.
     */
    public boolean mIsLandscape = false;


    //Lists representing the data displayed
    public ArrayList<Object> mList;
    public ArrayList<AppConfig_Rating> mRatingsList;


    /**
     * Passed to every holder created by onCreateViewHolder.
     */
    public View.OnClickListener mOnRatingClicked;



    /**
     * Must run after mDeviceSize, mIsLandscape and mRatingsList are set. A null mRatingsList
     * throws into the catch and leaves mList empty.
     */
    public void organiseAdapterList()
    {
        try
        {
            mList = new ArrayList<>();
            switch (mDeviceSize)
            {
                case Phone:
                case Tablet:
                    //list of ratings / results can be displayed all individually
                    mList.addAll(mRatingsList);
                    break;
                case XTablet:
                    if(mIsLandscape)
                    {
                        int size = mRatingsList.size();
                        ArrayList<AppConfig_Rating> ratings = null;
                        AppConfig_Rating rating;
                        for(int i=0; i<size;i++)
                        {
                            //The ratings at positions 2 and 3 are grouped into a single double row, all others are added individually

                            rating = mRatingsList.get(i);
                            // Pairing needs at least four ratings. With five ratings the result is
                            // [r0, r1, [r2, r3], r4]. With exactly three, r2 is added alone at the
                            // else branch.
                            if(i == 2 && size > 3) {
                                ratings = new ArrayList<>();
                                ratings.add(rating);
                            }else if(i == 3){
                                // ratings is non-null here because size > 3 ensured the i == 2
                                // branch created it.
                                ratings.add(rating);
                                mList.add(ratings);
                            }else{
                                mList.add(rating);
                            }
                        }
                    }else {
                        mList.addAll(mRatingsList);
                    }
                    break;

            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //
    // Standard Overrides
    //

    @Override
    public int getItemCount() {
        if(mList!=null)
            return mList.size();
        else
            return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        try {
            View v = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
            // Paired rows get the double holder. Every other code gets the phone holder on Phone
            // and the tablet holder on any other size.
            switch (viewType) {
                case 22:
                    return new VH_RatingsItemDouble(v, mOnRatingClicked);
                default:
                    if(mDeviceSize == MixedEnums.DeviceSizes.Phone)
                        return new VH_RatingsItem(v, mOnRatingClicked);
                    else
                        return new VH_RatingsItemTablet(v, mOnRatingClicked);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // Java matches switch labels by value, so Phone and Tablet still return 0 even though they
        // follow default.
        switch (mDeviceSize) {
            default:
                // On XTablet landscape, mList [r0, r1, pair, r4] gives codes 21, 20, 22, 20. In
                // portrait, position 0 gets 11 and every other row gets 10.
                if (mList.get(position) instanceof ArrayList)
                    return 22;
                else if (mIsLandscape) {
                    //The first card uses its own layout
                    if (position != 0)
                        return 20;
                    else
                        return 21;
                } else {
                    //The first card uses its own layout
                    if (position != 0)
                        return 10;
                    else
                        return 11;
                }
            case Phone:
            case Tablet:
                return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            Object o = mList.get(position);
            if (holder instanceof VH_BaseItem) {
                VH_BaseItem h = (VH_BaseItem) holder;
                // The holder receives either a single rating or the two-rating ArrayList,
                // depending on the row.
                h.bindDataToViewHolder(o, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        try {
             if (holder instanceof VH_BaseItem) {
                VH_BaseItem h = (VH_BaseItem) holder;
                h.recycleViewHolder();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected int getLayout(int viewType) {
        switch (viewType) {
            // The first-row codes 11 and 21 share the zero layout. Codes 0, 10 and 20 use the
            // default rating card.
            case 11:
            case 21:
                return R.layout.card_ratings_rating_zero;
            case 22:
                return R.layout.card_ratings_rating_double;
            default:
                return R.layout.card_ratings_rating;
        }
    }
}
