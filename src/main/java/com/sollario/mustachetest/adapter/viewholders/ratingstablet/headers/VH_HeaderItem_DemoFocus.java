/*
 * Header row for a demographic-focus table: a channel column plus share and profile columns for
 * several audience groups. The constructor finds ten TextViews and whitens their text. Binding
 * first defers to the base item's bind, then routes each string in an ArrayList to its column by
 * lowercase keyword and shows the label itself. Labels that match no keyword are dropped, since
 * there is no catch-all column here. Any exception is caught and printed.
 */
package com.sollario.mustachetest.adapter.viewholders.ratingstablet.headers;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.viewholders.ratings.VH_BaseItem;

import java.util.ArrayList;

public class VH_HeaderItem_DemoFocus extends VH_BaseItem {

    protected TextView mChannelsTV;
    protected TextView mIndShareTV;
    protected TextView mABC1ShareTV;
    protected TextView mABC1ProfileTV;
    protected TextView m1634ShareTV;
    protected TextView m1634ProfileTV;
    protected TextView mMaleShareTV;
    protected TextView mMaleProfileTV;
    protected TextView mFemaleShareTV;
    protected TextView mFemaleProfileTV;

    public VH_HeaderItem_DemoFocus(@NonNull View itemView) {
        super(itemView);
        try{
            mChannelsTV = itemView.findViewById(R.id.header_channels);
            modifyTextColour(mChannelsTV, Color.WHITE);

            mIndShareTV = itemView.findViewById(R.id.header_indshare);
            modifyTextColour(mIndShareTV, Color.WHITE);

            mABC1ShareTV = itemView.findViewById(R.id.header_adbc1share);
            modifyTextColour(mABC1ShareTV, Color.WHITE);

            mABC1ProfileTV = itemView.findViewById(R.id.header_adbc1profile);
            modifyTextColour(mABC1ProfileTV, Color.WHITE);

            m1634ShareTV = itemView.findViewById(R.id.header_1634share);
            modifyTextColour(m1634ShareTV, Color.WHITE);

            m1634ProfileTV = itemView.findViewById(R.id.header_1634profile);
            modifyTextColour(m1634ProfileTV, Color.WHITE);

            mMaleShareTV = itemView.findViewById(R.id.header_maleshare);
            modifyTextColour(mMaleShareTV, Color.WHITE);

            mMaleProfileTV = itemView.findViewById(R.id.header_maleprofile);
            modifyTextColour(mMaleProfileTV, Color.WHITE);

            mFemaleShareTV = itemView.findViewById(R.id.header_femaleshare);
            modifyTextColour(mFemaleShareTV, Color.WHITE);

            mFemaleProfileTV = itemView.findViewById(R.id.header_femaleprofile);
            modifyTextColour(mFemaleProfileTV, Color.WHITE);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs the base bind before routing, so anything the base sets is already in place. A
     * non-ArrayList object reaches only the base call. The first matching branch wins, and a
     * repeated match overwrites the earlier text.
     */
    public void bindDataToViewHolder(final Object object, int colour, int position){
        super.bindDataToViewHolder(object, colour, position);

        try{
            if(object instanceof ArrayList){
                for (String str : ((ArrayList<String>) object)){
                    if(str.toLowerCase().contains("channels")){
                        if(mChannelsTV != null){
                            mChannelsTV.setText(str);
                        }
                    }
                    else if(str.toLowerCase().contains("individuals")){
                        if(mIndShareTV != null){
                            mIndShareTV.setText(str);
                        }
                    }
                    else if(str.toLowerCase().contains("abc1 share")){
                        if(mABC1ShareTV != null){
                            mABC1ShareTV.setText(str);
                        }
                    }
                    else if(str.toLowerCase().contains("abc1 profile")){
                        if(mABC1ProfileTV != null){
                            mABC1ProfileTV.setText(str);
                        }
                    }
                    else if(str.toLowerCase().contains("16-34 share")){
                        if(m1634ShareTV != null){
                            m1634ShareTV.setText(str);
                        }
                    }
                    else if(str.toLowerCase().contains("16-34 profile")){
                        if(m1634ProfileTV != null){
                            m1634ProfileTV.setText(str);
                        }
                    }
                    else if(str.toLowerCase().startsWith("male share")){
                        if(mMaleShareTV != null){
                            mMaleShareTV.setText(str);
                        }
                    }
                    else if(str.toLowerCase().startsWith("male profile")){
                        if(mMaleProfileTV != null){
                            mMaleProfileTV.setText(str);
                        }
                    }
                    else if(str.replace("  ", " ").toLowerCase().startsWith("female share")){
                        if(mFemaleShareTV != null){
                            mFemaleShareTV.setText(str);
                        }
                    }
                    else if(str.toLowerCase().startsWith("female profile")){
                        if(mFemaleProfileTV != null){
                            mFemaleProfileTV.setText(str);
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
