/*
 * Header row whose seven text columns are labelled with channel names taken from a rating parent's
 * items. Binding reads the "Channel" value of each item by index, writing item 0 to mMisc1TV and
 * so on through item 6 to mMisc7TV. The constructor finds the views and whitens the seven
 * TextViews. Binding calls the base item's bind before filling them, and failures are caught and
 * printed.
 */
package com.sollario.mustachetest.adapter.viewholders.ratingstablet.headers;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.viewholders.ratings.VH_BaseItem;
import com.sollario.mustachetest.object.ratings.AppConfig_RatingParent;

public class VH_HeaderItem_Weeks extends VH_BaseItem {

    /**
     * Held as a plain View, so it gets no text colour, and binding does not write to it.
     */
    protected View mMisc0V;
    protected TextView mMisc1TV;
    protected TextView mMisc2TV;
    protected TextView mMisc3TV;
    protected TextView mMisc4TV;
    protected TextView mMisc5TV;
    protected TextView mMisc6TV;
    protected TextView mMisc7TV;

    public VH_HeaderItem_Weeks(@NonNull View itemView) {
        super(itemView);
        try{
            mMisc0V = itemView.findViewById(R.id.header_misc0);

            mMisc1TV = itemView.findViewById(R.id.header_misc1);
            modifyTextColour(mMisc1TV, Color.WHITE);

            mMisc2TV = itemView.findViewById(R.id.header_misc2);
            modifyTextColour(mMisc2TV, Color.WHITE);

            mMisc3TV = itemView.findViewById(R.id.header_misc3);
            modifyTextColour(mMisc3TV, Color.WHITE);

            mMisc4TV = itemView.findViewById(R.id.header_misc4);
            modifyTextColour(mMisc4TV, Color.WHITE);

            mMisc5TV = itemView.findViewById(R.id.header_misc5);
            modifyTextColour(mMisc5TV, Color.WHITE);

            mMisc6TV = itemView.findViewById(R.id.header_misc6);
            modifyTextColour(mMisc6TV, Color.WHITE);

            mMisc7TV = itemView.findViewById(R.id.header_misc7);
            modifyTextColour(mMisc7TV, Color.WHITE);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only AppConfig_RatingParent objects fill columns. Anything else reaches just the base bind.
     */
    public void bindDataToViewHolder(final Object object, int colour, int position){
        super.bindDataToViewHolder(object, colour, position);

        try{
            if(object instanceof AppConfig_RatingParent){
                AppConfig_RatingParent ratingParent = ((AppConfig_RatingParent) object);
                // The index alone decides the column. With nine items, items 7 and 8 match no case
                // and are skipped. With three items, mMisc4TV through mMisc7TV keep whatever text
                // they held before.
                for(int i = 0; i < ratingParent.items.size(); i ++){
                    // Each item is looked up by the "Channel" key. An item without that key yields
                    // null, which is passed straight to setText.
                    String str = ratingParent.items.get(i).get("Channel");
                    switch (i){
                        case 0:
                            if(mMisc1TV != null){
                                mMisc1TV.setText(str);
                            }
                            break;
                        case 1:
                            if(mMisc2TV != null){
                                mMisc2TV.setText(str);
                            }
                            break;
                        case 2:
                            if(mMisc3TV != null){
                                mMisc3TV.setText(str);
                            }
                            break;
                        case 3:
                            if(mMisc4TV != null){
                                mMisc4TV.setText(str);
                            }
                            break;
                        case 4:
                            if(mMisc5TV != null){
                                mMisc5TV.setText(str);
                            }
                            break;
                        case 5:
                            if(mMisc6TV != null){
                                mMisc6TV.setText(str);
                            }
                            break;
                        case 6:
                            if(mMisc7TV != null){
                                mMisc7TV.setText(str);
                            }
                            break;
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
