/*
 * Base header row for the tablet ratings tables. The constructor looks up a position view and six
 * label TextViews and turns the labels' text white. Binding takes an ArrayList of label strings
 * and sends each one to a column by lowercase keyword. Subclasses reuse the protected views and
 * either replace the routing or add columns. Any lookup or bind failure is caught and printed, so
 * a layout missing ids shows blank or partial headers rather than crashing.
 */
package com.sollario.mustachetest.adapter.viewholders.ratingstablet.headers;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.viewholders.ratings.VH_BaseItem;

import java.util.ArrayList;

public class VH_HeaderItem_Default extends VH_BaseItem {

    /**
     * Held as a plain View rather than a TextView, so no text colour is applied to it.
     */
    protected View mPositionV;
    protected TextView mTitleTV;
    protected TextView mDayTV;
    protected TextView mStartTV;
    protected TextView mViewersTV;
    protected TextView mShareTV;
    /**
     * Catch-all column: it receives any label that matches none of the other keywords.
     */
    protected TextView mOtherTV;

    public VH_HeaderItem_Default(@NonNull View itemView) {
        super(itemView);

        try{
            mPositionV = itemView.findViewById(R.id.header_position);

            mTitleTV = itemView.findViewById(R.id.header_title);
            modifyTextColour(mTitleTV, Color.WHITE);

            mDayTV = itemView.findViewById(R.id.header_day);
            modifyTextColour(mDayTV, Color.WHITE);

            mStartTV = itemView.findViewById(R.id.header_start);
            modifyTextColour(mStartTV, Color.WHITE);

            mViewersTV = itemView.findViewById(R.id.header_viewers);
            modifyTextColour(mViewersTV, Color.WHITE);

            mShareTV = itemView.findViewById(R.id.header_share);
            modifyTextColour(mShareTV, Color.WHITE);

            mOtherTV = itemView.findViewById(R.id.header_broadproducer);
            modifyTextColour(mOtherTV, Color.WHITE);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Objects other than ArrayList are ignored, and colour and position are not read here.
     * Keywords are tested in order, so a label "Title Day" goes to the title column and never
     * reaches the day test.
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

    /**
     * Clears nothing, so header text stays until the next bind overwrites it.
     */
    @Override
    public void recycleViewHolder(){

    }
}
