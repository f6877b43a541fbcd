/*
 * Header row view holder for a layout that adds two gain columns to the default header. The
 * constructor first lets the parent set up its views, then finds the two extra TextViews and turns
 * their text white. Binding routes each label in an ArrayList of strings to one column by a
 * lowercase substring test. The header shows the label strings exactly as the caller supplies
 * them.
 */
package com.sollario.mustachetest.adapter.viewholders.ratingstablet.headers;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollario.mustachetest.R;

import java.util.ArrayList;

public class VH_HeaderItem_Consolidated extends VH_HeaderItem_Default{

    /**
     * Filled by labels containing "gain (m)". It stays null if the layout lacks the view, and
     * every bind step checks for that.
     */
    protected TextView mGainMTV;
    protected TextView mGainPerTV;

    public VH_HeaderItem_Consolidated(@NonNull View itemView) {
        super(itemView);

        try{
            mGainMTV = itemView.findViewById(R.id.header_gainm);
            modifyTextColour(mGainMTV, Color.WHITE);

            mGainPerTV = itemView.findViewById(R.id.header_gainper);
            modifyTextColour(mGainPerTV, Color.WHITE);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces the parent's routing rather than extending it. Branches are tried in order and the
     * first match wins, so "Start Day" lands in the day column. A later label that hits the same
     * branch overwrites an earlier one.
     */
    public void bindDataToViewHolder(final Object object, int colour, int position){

        try{
            if(object instanceof ArrayList){
                for (String str : ((ArrayList<String>) object)){
                    if(str.toLowerCase().contains("title")){
                        if(mTitleTV != null){
                            mTitleTV.setText(str);
                        }
                    }
                    else if(str.toLowerCase().contains("day")){
                        if(mDayTV != null){
                            mDayTV.setText(str);
                        }
                    }
                    else if(str.toLowerCase().contains("start")){
                        if(mStartTV != null){
                            mStartTV.setText(str);
                        }
                    }
                    else if(str.toLowerCase().contains("viewers")){
                        if(mViewersTV != null){
                            mViewersTV.setText(str);
                        }
                    }
                    else if(str.toLowerCase().contains("share")){
                        if(mShareTV != null){
                            mShareTV.setText(str);
                        }
                    }
                    else if(str.toLowerCase().contains("gain (m)")){
                        if(mGainMTV != null){
                            mGainMTV.setText(str);
                        }
                    }
                    else if(str.toLowerCase().contains("gain")){
                        if(mGainPerTV != null){
                            mGainPerTV.setText(str);
                        }
                    }
                    else{
                        if(mOtherTV != null){
                            mOtherTV.setText(str);
                        }
                    }
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void recycleViewHolder(){
        super.recycleViewHolder();
    }
}
