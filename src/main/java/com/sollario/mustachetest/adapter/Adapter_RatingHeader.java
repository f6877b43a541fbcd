/*
 * Shows a list of strings in a RecyclerView, one inflated header item per string. Each item gets
 * the text colour and click listener passed to the constructor. Callers fill the public mList
 * directly, and a null list counts as empty.
 */
package com.sollario.mustachetest.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.viewholders.ratings.VH_HeaderItem;

import java.util.ArrayList;

public class Adapter_RatingHeader extends RecyclerView.Adapter {

    public ArrayList<String> mList;
    protected int mTextColour;
    protected View.OnClickListener mOnClickListener;

    public Adapter_RatingHeader(int textColour, View.OnClickListener onClickListener) {
        mTextColour = textColour;
        mOnClickListener = onClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items, so the RecyclerView binds nothing until mList is assigned.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder mVH = null;
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_rating_header_item, parent, false);
            // Every row uses the same layout and holder type, because getItemViewType keeps the
            // default single type.
            return new VH_HeaderItem(view, mTextColour, mOnClickListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mVH;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // The holder receives both the string and its position.
            String mItem = mList.get(position);
            if (holder instanceof VH_HeaderItem) {
                ((VH_HeaderItem) holder).bindDataToViewHolder(mItem, position);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        try {
            // Lets the holder release whatever it set up in bindDataToViewHolder before it is
            // reused for another position.
            if (holder instanceof VH_HeaderItem) {
                ((VH_HeaderItem) holder).recycleViewHolder();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
