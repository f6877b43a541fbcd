/*
 * Turns rating data into the flat, typed row list behind a RecyclerView table and binds each row
 * to a holder chosen by device size and rating type. organiseAdapterList builds mList: it copies
 * mTableItems rows as they are when there are any, and otherwise expands mParentItems into parent
 * rows followed by their items or column entries. getItemViewType picks a numeric code from three
 * things: the class of each mList object, mIsPhone, and one of the two enums. getLayout and
 * getViewHolder turn that code into a layout and a holder. onBindViewHolder and onViewRecycled
 * then dispatch on the holder's class. The public fields must be set before organiseAdapterList
 * runs, and the RecyclerView must be notified afterwards, because the method makes no notify call.
 */
package com.sollario.mustachetest.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.viewholders.ratings.VH_BaseItem;
import com.sollario.mustachetest.adapter.viewholders.ratings.VH_RatingItemChannelOverview;
import com.sollario.mustachetest.adapter.viewholders.ratings.VH_RatingItemDefault;
import com.sollario.mustachetest.adapter.viewholders.ratings.VH_RatingItemDemoFocus;
import com.sollario.mustachetest.adapter.viewholders.ratings.VH_RatingItemDigitalHomes;
import com.sollario.mustachetest.adapter.viewholders.ratings.VH_RatingItemOvernights;
import com.sollario.mustachetest.adapter.viewholders.ratings.VH_RatingParentDefault;
import com.sollario.mustachetest.adapter.viewholders.ratingstablet.VH_RatingTabItemConsolidated;
import com.sollario.mustachetest.adapter.viewholders.ratingstablet.VH_RatingTabItemDefault;
import com.sollario.mustachetest.adapter.viewholders.ratingstablet.VH_RatingTabItemDigitalHomes;
import com.sollario.mustachetest.adapter.viewholders.ratingstablet.VH_RatingTabItemOvernights;
import com.sollario.mustachetest.adapter.viewholders.ratingstablet.VH_RatingTabItemWeeks;
import com.sollario.mustachetest.adapter.viewholders.ratingstablet.headers.VH_RatingTabItemDemoFocus;
import com.sollario.mustachetest.component.MixedEnums;
import com.sollario.mustachetest.object.ratings.AppConfig_RatingParent;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class Adapter_RatingTables extends RecyclerView.Adapter  {

    /*
     *  Adapter attributes
     */

    //Defaults
    public int positionColour = -999;
    /**
     * The shades keep -999 until the caller assigns colours. onBindViewHolder gives primaryShade
     * to even positions and secondaryShade to odd ones, and reverses this only for Overnights
     * rows.
     */
    public int primaryShade = -999;
    public int secondaryShade = -999;
    /**
     * Decides which enum drives view types: phones use mRatingTableType and tablets use
     * mRatingItemType.
     */
    public boolean mIsPhone = true;
    /**
     * Passed unchanged to the row holders each time they are bound.
     */
    public String mSelectedOption = "";


    //Default table type and Top 100 item type
    public MixedEnums.RatingTableTypes mRatingTableType = MixedEnums.RatingTableTypes.Default;
    /**
     * Read only when mIsPhone is false. Any value not handled in getItemViewType makes map rows
     * use code 101.
     */
    public MixedEnums.RatingItemTypes mRatingItemType = MixedEnums.RatingItemTypes.Top100;

    //Attributes used to configure the adapter
    protected boolean mUsesParents = false;

    //Lists representing the data displayed
    protected ArrayList<Object> mList;
    /**
     * Used only when mTableItems is null or empty.
     */
    public ArrayList<AppConfig_RatingParent> mParentItems;
    /**
     * Takes precedence over mParentItems: a non-empty list here means parents are ignored
     * completely.
     */
    public ArrayList<AbstractMap<String, String>> mTableItems;



    /**
     * Rebuilds mList from the current fields. Each call starts from a new list, so calling it
     * again replaces rows instead of appending duplicates.
     */
    public void organiseAdapterList() {
        try {
            mList = new ArrayList<>();
            if (mTableItems != null && mTableItems.size() > 0) {
                //List of rating data is not contained within sections, rating items are returned to be displayed directly
                mList.addAll(mTableItems);
            } else if (mParentItems != null && mParentItems.size() > 0) {
                // This flag is set to true here and is not reset to false anywhere in this method.
                mUsesParents = true;
                //List of rating data is configured within sections, parents/rating items are iterated and displayed through cards
                switch (mRatingTableType) {
                    // DemoFocus, Default and DigitalHomes add nothing from parents, so mList stays
                    // empty and getItemCount returns 0 for these types.
                    case DemoFocus:
                        break;
                    case Default:
                        break;
                    case DigitalHomes:
                        break;
                    case Weekly:
                        if (mIsPhone) {
                            //The first item only contributes its columns, it is not added as a parent
                            int size = mParentItems.size();
                            // Needs at least one parent whose headers and items are non-null.
                            // Otherwise the exception goes to the catch below, and mList keeps
                            // only what was added before it.
                            AppConfig_RatingParent parent = mParentItems.get(0);
                            //Iterate through all the values which are built as headers, each mapping channel to value
                            Map<String, Map<String, String>> headerMap = new TreeMap<>();
                            for (String header : parent.headers) {
                                //Obtain all the values for a single column (header) which makes it easier to loop through
                                if (!header.equalsIgnoreCase("channel")) {
                                    Map<String, String> items = new TreeMap<>();
                                    for (AbstractMap<String, String> values : parent.items) {
                                        // Two rows with the same channel name keep only the later
                                        // value. A row without a "Channel" key gives a null key,
                                        // which TreeMap rejects with an exception that ends the
                                        // build in the catch.
                                        items.put(values.get("Channel"), values.get(header));
                                    }
                                    headerMap.put(header, items);
                                }
                            }
                            // The entries are copied into a fresh TreeMap, so those placed in
                            // mList belong to a map that is not cleared and refilled for the
                            // following parents.
                            mList.addAll(new TreeMap<>(headerMap).entrySet());

                            // Starts at 1 because parent 0 contributed only its columns above.
                            for (int i = 1; i < size; i++) {
                                //Add the remaining parents followed by their columns
                                parent = mParentItems.get(i);
                                mList.add(parent);
                                headerMap.clear();
                                // A parent with no items is still added as a row but contributes
                                // no column entries.
                                if (parent.items != null && parent.items.size() > 0) {
                                    for (String header : parent.headers) {
                                        if (!header.equalsIgnoreCase("channel")) {
                                            Map<String, String> items = new TreeMap<>();
                                            for (AbstractMap<String, String> values : parent.items) {
                                                items.put(values.get("Channel"), values.get(header));
                                            }
                                            // headerMap is cleared for each later parent, so only
                                            // that parent's own headers are added.
                                            headerMap.put(header, items);
                                        }
                                    }
                                    mList.addAll(new TreeMap<>(headerMap).entrySet());
                                }
                            }
                        } else {
                            // Tablet path: every parent, including the first, is added before its
                            // columns. A new headerMap is made per parent, so no copy is needed
                            // before adding its entries.
                            for (AppConfig_RatingParent parent : mParentItems) {
                                mList.add(parent);
                                Map<String, Map<String, String>> headerMap = new TreeMap<>();
                                if (parent.items != null && parent.items.size() > 0) {
                                    for (String header : parent.headers) {
                                        if (!header.equalsIgnoreCase("channel")) {
                                            Map<String, String> items = new TreeMap<>();
                                            for (AbstractMap<String, String> values : parent.items) {
                                                items.put(values.get("Channel"), values.get(header));
                                            }
                                            headerMap.put(header, items);
                                        }
                                    }
                                    mList.addAll(headerMap.entrySet());
                                }
                            }
                        }
                        break;
                    case Overnights:
                        // Each parent is followed by its raw item maps. For example, parent A with
                        // two items and parent B with none gives [A, a1, a2, B].
                        for (AppConfig_RatingParent parent : mParentItems) {
                            //Overnights just add each parent followed by all of its items
                            mList.add(parent);
                            if (parent.items != null && parent.items.size() > 0)
                                mList.addAll(parent.items);
                        }
                        break;
                    default:
                }
            }
        } catch (Exception e) {
            // Any failure is only printed. mList keeps the rows added so far and the adapter shows
            // them.
            e.printStackTrace();
        }
    }

    //
    // Standard Overrides
    //


    @Override
    public int getItemCount() {
        // mList is null until organiseAdapterList first runs, so the table is empty until then.
        if (mList != null)
            return mList.size();
        else
            return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // getLayout and getViewHolder must agree on the same codes. Inflating with attachToRoot
        // false leaves attaching the view to RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(getLayout(viewType), parent, false);
        return getViewHolder(v, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        if (mList != null) {
            // The code depends on the row's class first, then the device, then the enum. For
            // example, a map row on a tablet with mRatingItemType Consolidated gets 105.
            Object o = mList.get(position);
            // Map rows come from mTableItems or from Overnights items. This check comes before the
            // Map.Entry branch that handles Weekly column entries.
            if (o instanceof AbstractMap) {
                if (mIsPhone) {
                    switch (mRatingTableType) {
                        case DemoFocus:
                            return 2;
                        case Default:
                            return 1;
                        case DigitalHomes:
                            return 3;
                        case Weekly:
                            return 22;
                        case Overnights:
                            return 12;
                        default:
                            break;
                    }
                } else {
                    // Item types not listed, such as the default Top100, fall to 101.
                    switch (mRatingItemType) {
                        case DemoFocus:
                            return 102;
                        case DigitalHomes:
                            return 103;
                        case Genres:
                            return 104;
                        case Consolidated:
                            return 105;
                        case Overnights:
                            return 112;
                        default:
                            return 101;
                    }
                }
            } else if (o instanceof AppConfig_RatingParent) {
                // Parents get a code only for phone Weekly/Overnights and tablet Overnights/Weeks.
                // Other combinations reach the fallback at the end.
                if (mIsPhone) {
                    switch (mRatingTableType) {
                        case Weekly:
                            return 21;
                        case Overnights:
                            return 11;
                        default:
                    }
                } else {
                    switch (mRatingItemType) {
                        case Overnights:
                            return 111;
                        case Weeks:
                            return 121;
                    }
                }
            } else if (o instanceof Map.Entry) {
                // On phone Weekly, column entries share code 21 with parent rows, so both use the
                // channel overview layout and holder.
                if (mIsPhone) {
                    switch (mRatingTableType) {
                        case Weekly:
                            //Columns
                            return 21;
                    }
                } else {
                    switch (mRatingItemType) {
                        case Weeks:
                            return 122;
                    }
                }
            }
        }

        // The RecyclerView.Adapter default is 0. getLayout returns 0 for that code and
        // getViewHolder has no holder for it.
        return super.getItemViewType(position);
    }

    /**
     * Several codes share a holder. 101 and 104 both make the default tablet holder but inflate
     * different layouts. 11, 111 and 121 all make the parent holder.
     */
    protected RecyclerView.ViewHolder getViewHolder(View v, int viewType) {
        try {
            switch (viewType) {
                case 101:
                case 104:
                    return new VH_RatingTabItemDefault(v, positionColour);
                case 102:
                    return new VH_RatingTabItemDemoFocus(v);
                case 103:
                    return new VH_RatingTabItemDigitalHomes(v);
                case 105:
                    return new VH_RatingTabItemConsolidated(v, positionColour);
                case 111:
                case 11:
                    return new VH_RatingParentDefault(v);
                case 112:
                    return new VH_RatingTabItemOvernights(v);
                case 121:
                    return new VH_RatingParentDefault(v);
                case 122:
                    return new VH_RatingTabItemWeeks(v);
                case 1:
                    return new VH_RatingItemDefault(v, positionColour);
                case 2:
                    return new VH_RatingItemDemoFocus(v);
                case 3:
                    return new VH_RatingItemDigitalHomes(v);
                case 21:
                    return new VH_RatingItemChannelOverview(v);
                case 22:
                    return new VH_RatingItemChannelOverview(v);
                case 12:
                    return new VH_RatingItemOvernights(v);
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned for any code not listed above, or when a holder constructor throws.
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        try {
            // Rows alternate shades by position parity: position 3 gets secondaryShade and
            // position 4 gets primaryShade. Holder branches that check the object's type skip
            // binding when it does not match.
            Object o = mList.get(position);
            if (holder instanceof VH_RatingItemDefault) {
                VH_RatingItemDefault h = (VH_RatingItemDefault) holder;
                if (o instanceof AbstractMap)
                    h.bindDataToViewHolder((AbstractMap) o, position % 2 == 1 ? secondaryShade : primaryShade, mSelectedOption, position);
            } else if (holder instanceof VH_RatingItemDemoFocus) {
                VH_RatingItemDemoFocus h = (VH_RatingItemDemoFocus) holder;
                if (o instanceof AbstractMap)
                    h.bindDataToViewHolder((AbstractMap) o, position % 2 == 1 ? secondaryShade : primaryShade, mSelectedOption, position);
            } else if (holder instanceof VH_RatingItemDigitalHomes) {
                VH_RatingItemDigitalHomes h = (VH_RatingItemDigitalHomes) holder;
                if (o instanceof AbstractMap)
                    h.bindDataToViewHolder((AbstractMap) o, position % 2 == 1 ? secondaryShade : primaryShade, mSelectedOption, position);
            } else if (holder instanceof VH_RatingParentDefault) {
                VH_RatingParentDefault h = (VH_RatingParentDefault) holder;
                if (o instanceof AppConfig_RatingParent)
                    h.bindDataToViewHolder((AppConfig_RatingParent) o, position);
            } else if (holder instanceof VH_RatingItemOvernights) {
                VH_RatingItemOvernights h = (VH_RatingItemOvernights) holder;
                // Overnights reverses the parity, so position 3 gets primaryShade here.
                if (o instanceof AbstractMap)
                    h.bindDataToViewHolder((AbstractMap) o, position % 2 == 0 ? secondaryShade : primaryShade, mSelectedOption, position);
            } else if (holder instanceof VH_RatingItemChannelOverview) {
                // The object is passed without a type check because this holder receives parent
                // rows, column entries and map rows on phone Weekly.
                VH_RatingItemChannelOverview h = (VH_RatingItemChannelOverview) holder;
                h.bindDataToViewHolder(o, position % 2 == 1 ? secondaryShade : primaryShade, mSelectedOption, position);
            } else if (holder instanceof VH_BaseItem) {
                // Checked last as the general case, and called without mSelectedOption. A holder
                // matching none of these branches is left unbound.
                VH_BaseItem h = (VH_BaseItem) holder;
                h.bindDataToViewHolder(o, position % 2 == 1 ? secondaryShade : primaryShade, position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // The RecyclerView.Adapter default runs first, then each holder clears itself through its
        // own recycleViewHolder.
        super.onViewRecycled(holder);
        try {
            // Parent, overnights and tablet holders get a recycle call only if they are
            // VH_BaseItem instances. Holders of no listed type get no call.
            if (holder instanceof VH_RatingItemDefault) {
                VH_RatingItemDefault h = (VH_RatingItemDefault) holder;
                h.recycleViewHolder();
            } else if (holder instanceof VH_RatingItemDemoFocus) {
                VH_RatingItemDemoFocus h = (VH_RatingItemDemoFocus) holder;
                h.recycleViewHolder();
            } else if (holder instanceof VH_RatingItemDigitalHomes) {
                VH_RatingItemDigitalHomes h = (VH_RatingItemDigitalHomes) holder;
                h.recycleViewHolder();
            } else if (holder instanceof VH_RatingItemChannelOverview) {
                VH_RatingItemChannelOverview h = (VH_RatingItemChannelOverview) holder;
                h.recycleViewHolder();
            } else if (holder instanceof VH_BaseItem) {
                VH_BaseItem h = (VH_BaseItem) holder;
                h.recycleViewHolder();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 112 uses the channel overview layout, while its holder is the tablet overnights one.
     * Codes not listed, including the fallback 0, return 0.
     */
    protected int getLayout(int viewType) {
        switch (viewType) {
            case 101:
                return R.layout.card_rating_default;
            case 104:
                return R.layout.card_rating_genre;
            case 102:
                return R.layout.card_rating_demofocus;
            case 103:
                return R.layout.card_rating_digitalhomes;
            case 105:
                return R.layout.card_rating_consolidated;
            case 111:
            case 121:
            case 11:
                return R.layout.card_rating_parent_default;
            case 112:
                return R.layout.card_rating_channeloverview;
            case 1:
                return R.layout.card_rating_default;
            case 2:
                return R.layout.card_rating_demofocus;
            case 3:
                return R.layout.card_rating_digitalhomes;
            case 21:
            case 22:
                return R.layout.card_rating_channeloverview;

            case 122:
                return R.layout.card_rating_weeks;
            case 12:
                return R.layout.card_rating_overnights;
            default:
                return 0;
        }
    }
}
