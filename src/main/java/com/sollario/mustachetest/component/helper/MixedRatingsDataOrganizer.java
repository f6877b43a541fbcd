/*
 * Turns a ratings table configuration into header content: either a filtered list of column
 * labels, or a header view that is inflated, filled and added to a parent. In the non-tablet
 * builders, the table's rating type decides which labels are dropped and which layout is inflated.
 * The tablet builder instead switches on the item type and hands the view to a header view holder
 * to fill. Each public builder catches any exception, prints it and returns null, so callers must
 * handle a null result.
 */
package com.sollario.mustachetest.component.helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.viewholders.ratingstablet.headers.VH_HeaderItem_Consolidated;
import com.sollario.mustachetest.adapter.viewholders.ratingstablet.headers.VH_HeaderItem_Default;
import com.sollario.mustachetest.adapter.viewholders.ratingstablet.headers.VH_HeaderItem_DemoFocus;
import com.sollario.mustachetest.adapter.viewholders.ratingstablet.headers.VH_HeaderItem_Weeks;
import com.sollario.mustachetest.component.MixedEnums;
import com.sollario.mustachetest.object.ratings.AppConfig_RatingParent;
import com.sollario.mustachetest.object.ratings.AppConfig_Table;

import java.util.AbstractMap;
import java.util.ArrayList;

public class MixedRatingsDataOrganizer
{
    protected MustacheApplication mApplication;

    public MixedRatingsDataOrganizer(MustacheApplication application)
    {
        mApplication = application;
    }

    /**
     * Returns the column labels to show, leaving out the ones each table type does not use as data
     * columns. A new list is built on every call, so changing it does not change
     * tableConfig.headers. For example, in the default branch, headers ["Position", "Title",
     * "Rating"] give ["Rating"].
     */
    public ArrayList<String> createRatingHeaderList(AppConfig_Table tableConfig)
    {
        try
        {
            ArrayList<String> mListData;
            ArrayList<String> mHeaders = tableConfig.headers;

            MixedEnums.RatingTableTypes type = tableConfig.ratingTableType;


            mListData = new ArrayList<String>();
            String header;
            switch (type)
            {
                // "channels" is matched as a whole word ignoring case, but "Individuals" is a
                // case-sensitive substring. So ["Channels", "Individuals 4+", "Men"] gives
                // ["Men"].
                case DemoFocus:
                    for (int i = 0; i < mHeaders.size(); i++)
                    {
                        header = mHeaders.get(i);
                        if(header.equalsIgnoreCase("channels") || header.contains("Individuals"))
                        {
                            continue;
                        }
                        mListData.add(header);
                    }
                    break;
                // DigitalHomes returns an empty list rather than null.
                case DigitalHomes:
                    break;
                case Overnights:
                    // Both tests are lower-case substring checks, so "Programme" and "Start Time"
                    // are both dropped.
                    for (int i = 0; i < mHeaders.size(); i++)
                    {
                        header = mHeaders.get(i);

                        if(header.toLowerCase().contains("program") || header.toLowerCase().contains("time"))
                        {
                            continue;
                        }
                        mListData.add(header);
                    }
                    break;
                // Weekly ignores tableConfig.headers and takes the "Channel" value of every item
                // in the first parent. A null or empty parentItems gives an empty list. A missing
                // "Channel" key throws, so the method returns null.
                case Weekly:
                    if(tableConfig.parentItems != null && tableConfig.parentItems.size() >0)
                    {
                        ArrayList<AbstractMap<String, String>> tempItems = tableConfig.parentItems.get(0).items;

                        for (int i = 0; i < tempItems.size(); i++)
                        {
                            header = tempItems.get(i).get("Channel");

                            if(header.equalsIgnoreCase("bbc1") || header.equalsIgnoreCase("bbc2"))
                            {
                                continue;
                            }
                            mListData.add(header);
                        }
                    }
                    break;
                case Consolidated:
                case Control:
                case All:
                default:
                    // Every name except "Broadcaster" is an exact match ignoring case.
                    // "Broadcaster" is a case-sensitive substring, so "Broadcaster Group" is
                    // dropped but "broadcaster" is kept.
                    for (int i = 0; i < mHeaders.size(); i++)
                    {
                        header = mHeaders.get(i);

                        if(header.equalsIgnoreCase("position") || header.equalsIgnoreCase("title") || header.equalsIgnoreCase("day") || header.equalsIgnoreCase("start") || header.equalsIgnoreCase("channel") || header.contains("Broadcaster"))
                        {
                            continue;
                        }
                        mListData.add(header);
                    }
                    break;
            }
            return mListData;
        }
        catch(Exception ex)
        {
            // This path is also taken when the type is null (a switch on a null enum throws) or
            // when headers is null.
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Picks a layout from the table type and inflates it detached. It recolours the header texts
     * and misc icon white, applies Weekly labels, then attaches the view to mParent and returns
     * it.
     */
    public View createRatingHeaderView(Activity activity, AppConfig_Table tableConfig, ViewGroup mParent)
    {
        try
        {
            int mLayoutId;

            MixedEnums.RatingTableTypes type = tableConfig.ratingTableType;

            // Preset so that Consolidated, Control, All and any other type fall back to the
            // default layout.
            mLayoutId = R.layout.card_rating_header_default;
            switch (type)
            {
                case DigitalHomes:
                    mLayoutId = R.layout.card_rating_header_digitalhomes;
                    break;
                case DemoFocus:
                    mLayoutId = R.layout.card_rating_header_demofocus;
                    break;
                case Weekly:
                    mLayoutId = R.layout.card_rating_header_channeloverview;
                    break;
                case Overnights:
                    mLayoutId = R.layout.card_rating_header_overnights;
                    break;
                case All:
                case Consolidated:
                case Control:
                default:
                    break;
            }

            LayoutInflater mInflater = LayoutInflater.from(activity);

            // Passing false applies mParent's layout params without attaching. The view is added
            // at the end, only after every edit has succeeded.
            View v = mInflater.inflate(mLayoutId, mParent, false);

            //Change default header colour to white
            modifyTextColour(v, R.id.header_title, Color.WHITE);
            // modifyTextColour skips ids that the chosen layout lacks, so the same five calls work
            // for every layout.
            modifyTextColour(v, R.id.header_time, Color.WHITE);
            modifyTextColour(v, R.id.header_channels, Color.WHITE);
            modifyTextColour(v, R.id.header_individuals, Color.WHITE);
            modifyTextColour(v, R.id.header_share, Color.WHITE);

            //Tint the misc icon white
            ImageView miscImage = ((ImageView) v.findViewById(R.id.header_misc_image));
            if(miscImage != null)
            {
                Drawable drawable = miscImage.getDrawable();
                if(drawable != null)
                {
                    // SRC_ATOP keeps the icon's shape and replaces its colour with white.
                    drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                }
                miscImage.setImageDrawable(drawable);
            }


            switch (type)
            {
                // Weekly puts the first parent's name in the title and the labels BBC1 and BBC2 in
                // the time and channels fields. These are the two channels createRatingHeaderList
                // leaves out of its list. If the layout lacks one of these TextViews, the call
                // throws and null is returned without adding the view.
                case Weekly:
                    if(tableConfig.parentItems != null && tableConfig.parentItems.size() >0)
                    {
                        AppConfig_RatingParent mTempItem = tableConfig.parentItems.get(0);

                        ((TextView) v.findViewById(R.id.header_title)).setText(mTempItem.name);
                        ((TextView) v.findViewById(R.id.header_time)).setText("BBC1");
                        ((TextView) v.findViewById(R.id.header_channels)).setText("BBC2");
                    }
                    break;
                case All:
                case Consolidated:
                case Control:
                case DigitalHomes:
                case Overnights:
                case DemoFocus:
                    break;
            }
            // Reached only when nothing threw. On failure the inflated view is discarded and never
            // attached.
            mParent.addView(v);
            return v;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Switches on ratingitemType rather than ratingTableType, which gives Weeks, Genres and
     * Consolidated their own layouts. After inflating, each type's view holder or inline code
     * fills the labels, and the view is attached and returned.
     */
    public View createRatingHeaderViewTablet(Activity activity, AppConfig_Table tableConfig, ViewGroup mParent)
    {
        try
        {
            int mLayoutId;

            MixedEnums.RatingItemTypes type = tableConfig.ratingitemType;

            mLayoutId = R.layout.card_rating_header_default;
            switch (type)
            {
                case Weeks:
                    mLayoutId = R.layout.card_rating_header_weeks;
                    break;
                case Genres:
                    mLayoutId = R.layout.card_rating_header_genre;
                    break;
                case DigitalHomes:
                    mLayoutId = R.layout.card_rating_header_digitalhomes;
                    break;
                case DemoFocus:
                    mLayoutId = R.layout.card_rating_header_demofocus;
                    break;
                case Consolidated:
                    mLayoutId = R.layout.card_rating_header_consolidated;
                    break;
                case Overnights:
                    mLayoutId = R.layout.card_rating_header_overnights;
                    break;
                case All:
                case Control:
                default:
                    break;
            }

            LayoutInflater mInflater = LayoutInflater.from(activity);

            View v = mInflater.inflate(mLayoutId, mParent, false);

            switch (type)
            {
                case Weeks:
                    // Weeks binds the first parent item, not the header list. A null or empty
                    // parentItems throws, so the method returns null.
                    new VH_HeaderItem_Weeks(v).bindDataToViewHolder(tableConfig.parentItems.get(0), -1, 0);
                    break;
                case Genres:
                case Control:
                case All:
                default:
                    // Genres uses its own layout but is filled by the default holder, together
                    // with Control, All and unknown types.
                    new VH_HeaderItem_Default(v).bindDataToViewHolder(tableConfig.headers, -1, 0);
                    break;
                case Consolidated:
                    new VH_HeaderItem_Consolidated(v).bindDataToViewHolder(tableConfig.headers, -1, 0);
                    break;
                case DigitalHomes:
                    // Either field may be absent from the layout. The null checks below then skip
                    // it.
                    TextView channels = ((TextView) v.findViewById(R.id.header_channels));
                    TextView share = ((TextView) v.findViewById(R.id.header_share));
                    for(String column : tableConfig.headers)
                    {
                        // Columns are matched by lower-case substring. When several columns match,
                        // the last one wins, because every match overwrites the text.
                        if(column.toLowerCase().contains("channels"))
                        {
                            if(channels != null)
                            {
                                channels.setText(column);
                            }
                        }
                        else if (column.toLowerCase().contains("share"))
                        {
                            if(share != null)
                            {
                                share.setText(column);
                            }
                        }
                    }
                    break;
                case DemoFocus:
                    new VH_HeaderItem_DemoFocus(v).bindDataToViewHolder(tableConfig.headers, -1, 0);
                    break;
                case Overnights:
                    // Overnights keeps its layout's own labels.
                    break;
            }
            mParent.addView(v);
            return v;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Sets the colour only when resourceId resolves inside parentView. A missing id is skipped. A
     * view that is not a TextView fails the cast, and the exception is only printed.
     */
    public void modifyTextColour(View parentView, int resourceId, int colour)
    {
        try
        {
            TextView tempTextView = ((TextView) parentView.findViewById(resourceId));

            if (tempTextView != null)
            {
                tempTextView.setTextColor(colour);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

}
