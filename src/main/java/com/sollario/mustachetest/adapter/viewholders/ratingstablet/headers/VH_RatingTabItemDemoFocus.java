/*
 * Data row for the demographic-focus table, pairing column for column with the DemoFocus header.
 * Binding takes a map from column label to cell value, matches each key against the same keywords
 * the header uses, and writes the value into the matching TextView. After filling the cells it
 * colours the row background and stores the map and position as view tags. Recycling blanks every
 * cell. Unlike the header holders, it leaves text colour as the layout defines it.
 */
package com.sollario.mustachetest.adapter.viewholders.ratingstablet.headers;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.viewholders.ratings.VH_BaseItem;

import java.util.AbstractMap;
import java.util.Map;

public class VH_RatingTabItemDemoFocus extends VH_BaseItem {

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

    public VH_RatingTabItemDemoFocus(@NonNull View itemView) {
        super(itemView);

        try{
            // Views are looked up under tableitem ids mirroring the header ids. Any view the
            // layout lacks stays null and is skipped on both bind and recycle.
            mChannelsTV = itemView.findViewById(R.id.tableitem_channels);
            mIndShareTV = itemView.findViewById(R.id.tableitem_indshare);
            mABC1ShareTV = itemView.findViewById(R.id.tableitem_adbc1share);
            mABC1ProfileTV = itemView.findViewById(R.id.tableitem_adbc1profile);
            m1634ShareTV = itemView.findViewById(R.id.tableitem_1634share);
            m1634ProfileTV = itemView.findViewById(R.id.tableitem_1634profile);
            mMaleShareTV = itemView.findViewById(R.id.tableitem_maleshare);
            mMaleProfileTV = itemView.findViewById(R.id.tableitem_maleprofile);
            mFemaleShareTV = itemView.findViewById(R.id.tableitem_femaleshare);
            mFemaleProfileTV = itemView.findViewById(R.id.tableitem_femaleprofile);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only AbstractMap objects are bound; for anything else no cell, background or tag changes.
     * Each entry's key picks the column and its value is shown, so the key text itself never
     * appears.
     */
    public void bindDataToViewHolder(final Object object, int colour, int position) {

        try{
            if(object instanceof AbstractMap){
                AbstractMap<String, String> item = ((AbstractMap<String, String>) object);

                // Iteration order follows the map implementation. It matters only when two keys
                // hit the same branch, and then the later one wins.
                for (Map.Entry<String, String> entry : item.entrySet()) {
                    // Collapses double spaces in one left-to-right pass before matching, so
                    // "Female  Share" becomes "female share" after lowercasing. Three spaces
                    // become two, which would then fail the startsWith tests.
                    String key = entry.getKey().replace("  ", " ");
                    String value = entry.getValue();

                    if(key.toLowerCase().contains("channels")){
                        if(mChannelsTV != null){
                            mChannelsTV.setText(value);
                        }
                    }
                    else if(key.toLowerCase().contains("individuals")){
                        if(mIndShareTV != null){
                            mIndShareTV.setText(value);
                        }
                    }
                    else if(key.toLowerCase().contains("abc1 share")){
                        if(mABC1ShareTV != null){
                            mABC1ShareTV.setText(value);
                        }
                    }
                    else if(key.toLowerCase().contains("abc1 profile")){
                        if(mABC1ProfileTV != null){
                            mABC1ProfileTV.setText(value);
                        }
                    }
                    else if(key.toLowerCase().contains("16-34 share")){
                        if(m1634ShareTV != null){
                            m1634ShareTV.setText(value);
                        }
                    }
                    else if(key.toLowerCase().contains("16-34 profile")){
                        if(m1634ProfileTV != null){
                            m1634ProfileTV.setText(value);
                        }
                    }
                    else if(key.toLowerCase().startsWith("male share")){
                        if(mMaleShareTV != null){
                            mMaleShareTV.setText(value);
                        }
                    }
                    else if(key.toLowerCase().startsWith("male profile")){
                        if(mMaleProfileTV != null){
                            mMaleProfileTV.setText(value);
                        }
                    }
                    else if(key.toLowerCase().startsWith("female share")){
                        if(mFemaleShareTV != null){
                            mFemaleShareTV.setText(value);
                        }
                    }
                    else if(key.toLowerCase().startsWith("female profile")){
                        if(mFemaleProfileTV != null){
                            mFemaleProfileTV.setText(value);
                        }
                    }
                }
                // Runs after the cells are filled, and only for map input. The caller-supplied
                // colour becomes the row background. The map and the position are attached as tags
                // under metaItem and metaPosition, so they can be read back from the view with
                // getTag.
                if(itemView != null){
                    itemView.setBackgroundColor(colour);
                    itemView.setTag(R.id.metaItem, item);
                    itemView.setTag(R.id.metaPosition, position);
                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void recycleViewHolder(){

        try{
            if(mChannelsTV != null){
                mChannelsTV.setText("");
            }
            if(mIndShareTV != null){
                mIndShareTV.setText("");
            }
            if(mABC1ShareTV != null){
                mABC1ShareTV.setText("");
            }
            if(mABC1ProfileTV != null){
                mABC1ProfileTV.setText("");
            }
            if(m1634ShareTV != null){
                m1634ShareTV.setText("");
            }
            if(m1634ProfileTV != null){
                m1634ProfileTV.setText("");
            }
            if(mMaleShareTV != null){
                mMaleShareTV.setText("");
            }
            if(mMaleProfileTV != null){
                mMaleProfileTV.setText("");
            }
            if(mFemaleShareTV != null){
                mFemaleShareTV.setText("");
            }
            if(mFemaleProfileTV != null){
                mFemaleProfileTV.setText("");
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
}
