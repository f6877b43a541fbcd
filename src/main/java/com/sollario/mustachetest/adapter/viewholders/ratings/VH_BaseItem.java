/*
 * A base view holder whose bind and recycle hooks do nothing until a subclass overrides them. The
 * two-argument bind funnels into the three-argument one with -1 as the background colour. A helper
 * sets a text colour and does nothing when the view is null.
 */
package com.sollario.mustachetest.adapter.viewholders.ratings;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class VH_BaseItem extends RecyclerView.ViewHolder {

    public VH_BaseItem(@NonNull View itemView) {
        super(itemView);
    }

    public void bindDataToViewHolder(Object item, int position) {
        bindDataToViewHolder(item,-1,position);
    }

    public void bindDataToViewHolder(Object item, int bkgColour, int position) {

    }

    public void recycleViewHolder() {

    }

    protected void modifyTextColour(TextView tv, int newColor) {
        try {
            if (tv != null) {
                tv.setTextColor(newColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
