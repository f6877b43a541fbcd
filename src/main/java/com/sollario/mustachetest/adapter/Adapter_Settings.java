/*
 * Displays a list of AppConfig_MenuItem rows in a RecyclerView, in three kinds: a header row with
 * an icon, a version row with a second text field, and a basic row. getItemViewType turns each
 * item's type string into view type 1, 2 or 0, and getLayout and onCreateViewHolder turn that
 * number into a layout and a holder class. onBindViewHolder then fills the holder from the item.
 * The caller shares state through public fields: mItems holds the data, mApplication supplies
 * resources and styling and must be set before binding, and mSelectedItem marks the selected row.
 * mItemClickListener is attached only to rows created after it is set.
 */
package com.sollario.mustachetest.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.images.ImageHandler;
import com.sollario.infinitypro.object.config.AppConfig_MenuItem;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;

import java.util.ArrayList;

public class Adapter_Settings extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Context Layout inflater for inflating views quickly
     */
    protected LayoutInflater mLayoutInflater;
    //Listeners
    public View.OnClickListener mItemClickListener;
    /**
     * Taken from the static MustacheApplication.mImageHandler at construction and used to load
     * header icons, while cancellation in onBindViewHolder goes through the static field directly.
     */
    protected ImageHandler mImageHandler;

    /**
     * Object used to store colours for clicked, and not clicked states
     */
    public int mHighlightColour;
    /**
     * Pressed and selected text colour for basic rows; nothing in this class assigns it, so it
     * stays 0 unless the caller sets it.
     */
    public int mInvertedHighlightColour;
    /**
     * Compared by reference in onBindViewHolder, so only the very instance held in mItems is shown
     * as selected.
     */
    public AppConfig_MenuItem mSelectedItem;
    /**
     * May be null, in which case getItemCount reports 0 rows.
     */
    public ArrayList<AppConfig_MenuItem> mItems;
    public MustacheApplication mApplication;

    /**
     * The context is used only to get the inflater. A failure here is printed and leaves the
     * fields null, which later makes onCreateViewHolder return null.
     */
    public Adapter_Settings(Context context) {
        super();
        try {
            mLayoutInflater = LayoutInflater.from(context);
            mImageHandler = MustacheApplication.mImageHandler;
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Base holder carrying the title. The two subclasses extend it, so every holder this adapter
     * creates passes the SettingViewHolder check in onBindViewHolder, and the subclass checks then
     * pick out the extra views.
     */
    protected static class SettingViewHolder extends RecyclerView.ViewHolder {
        public TextView mTitle;

        public SettingViewHolder(View itemView) {
            super(itemView);
            try {
                mTitle = (TextView) itemView.findViewById(R.id.title);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    protected static class SettingsVersionViewHolder extends SettingViewHolder {
        public TextView mVersion;

        public SettingsVersionViewHolder(View itemView) {
            super(itemView);
            try {
                mVersion = (TextView) itemView.findViewById(R.id.version);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    protected static class SettingsHeaderViewHolder extends SettingViewHolder {
        public ImageView mIcon;

        public SettingsHeaderViewHolder(View itemView) {
            super(itemView);
            try {
                mIcon = (ImageView) itemView.findViewById(R.id.settingHeader_image);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Compares the item type without regard to case. "settingsHeader" gives 1, and "app-version",
     * "dev-version" or "push-token" give 2. Anything else, including a failed lookup, falls to the
     * default type 0. For example, an item of type "Push-Token" becomes a version row.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            AppConfig_MenuItem item = mItems.get(position);
            if ("settingsHeader".equalsIgnoreCase(item.type)) {
                return 1;
            }
            if ("app-version".equalsIgnoreCase(item.type) || "dev-version".equalsIgnoreCase(item.type) || "push-token".equalsIgnoreCase(item.type)) {
                return 2;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            // The click listener is set here rather than at bind time, so it is attached once per
            // created view and kept across rebinds.
            View v = mLayoutInflater.inflate(getLayout(viewType), parent, false);
            if (mItemClickListener != null) {
                v.setOnClickListener(mItemClickListener);
            }
            if (viewType == 1) {
                return new SettingsHeaderViewHolder(v);
            } else if (viewType == 2) {
                return new SettingsVersionViewHolder(v);
            } else {
                return new SettingViewHolder(v);
            }
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Reloaded from the grey colour resource on every bind, which overwrites any value the
            // caller put in mHighlightColour.
            mHighlightColour = mApplication.getResources().getColor(R.color.FeedAppDefaultGrey);

            AppConfig_MenuItem item = mItems.get(position);
            if (item != null && holder instanceof SettingViewHolder) {
                SettingViewHolder tmp = (SettingViewHolder) holder;
                tmp.mTitle.setText(item.text);
                tmp.itemView.setTag(R.id.metaItem, item);
                // Header and version rows get a flat background and text colour with no pressed
                // state. A text colour of 0 counts as unset and is replaced with black.
                if (holder instanceof SettingsHeaderViewHolder || holder instanceof SettingsVersionViewHolder) {
                    tmp.mTitle.setTextColor(item.textcolor != 0 ? item.textcolor : Color.BLACK);
                    tmp.itemView.setBackgroundColor(item.bgcolor);
                } else {
                    // Basic rows get a state selector that shows the item background normally and
                    // the highlight grey in the other three states. A matching text selector is
                    // built from the item text colour and mInvertedHighlightColour.
                    StateListDrawable selector = mApplication.getMixedStyleHandler().selectorBackgroundColor(item.bgcolor, mHighlightColour, mHighlightColour, mHighlightColour);
                    // setBackground only exists from API 16 (JELLY_BEAN), so older devices use
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        tmp.itemView.setBackgroundDrawable(selector);
                    } else {
                        tmp.itemView.setBackground(selector);
                    }
                    ColorStateList textSelector = mApplication.getMixedStyleHandler().selectorText(item.textcolor != 0 ? item.textcolor : Color.BLACK, mInvertedHighlightColour, mInvertedHighlightColour, mInvertedHighlightColour);
                    tmp.mTitle.setTextColor(textSelector);
                }
                // Selection is set or cleared on every bind because recycled views keep their
                // previous selected state. Items whose action is "donothing" or "none" are never
                // shown as selected.
                if (item == mSelectedItem && (!item.action.equals("donothing") && !item.action.equals("none"))) {
                    tmp.itemView.setSelected(true);
                } else {
                    tmp.itemView.setSelected(false);
                }
                // With empty meta, the icon goes back to the placeholder and the version text is cleared.
                if (!TextUtils.isEmpty(item.meta)) {
                    if (holder instanceof SettingsHeaderViewHolder) {
                        SettingsHeaderViewHolder tmp2 = (SettingsHeaderViewHolder) holder;
                        // Cancels any load still pending on this recycled icon before starting a
                        // new one, and tags the view with the image address. An icon colour of 0
                        // loads the image with null passed instead of a tint.
                        MustacheApplication.mImageHandler.cancelLoading(tmp2.mIcon);
                        tmp2.mIcon.setTag(item.meta);
                        if (item.iconcolor != 0) {
                            mImageHandler.loadImage(tmp2.mIcon, item.meta, item.iconcolor);
                        } else {
                            mImageHandler.loadImage(tmp2.mIcon, item.meta, null);
                        }
                    } else if (holder instanceof SettingsVersionViewHolder) {
                        SettingsVersionViewHolder tmp3 = (SettingsVersionViewHolder) holder;
                        tmp3.mVersion.setText(item.meta);
                        tmp3.mVersion.setTextColor(item.textcolor != 0 ? item.textcolor : Color.BLACK);
                    }
                } else if (holder instanceof SettingsHeaderViewHolder) {
                    SettingsHeaderViewHolder tmp2 = (SettingsHeaderViewHolder) holder;
                    MustacheApplication.mImageHandler.cancelLoading(tmp2.mIcon);
                    tmp2.mIcon.setTag(null);
                    tmp2.mIcon.setImageResource(R.drawable.placeholder);
                } else if (holder instanceof SettingsVersionViewHolder) {
                    ((SettingsVersionViewHolder) holder).mVersion.setText("");
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        try {
            return mItems != null ? mItems.size() : 0;
        }catch(Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Must use the same numbering as getItemViewType: 1 is the header card, 2 the version card,
     * and every other value the basic card.
     */
    protected int getLayout(int viewType) {
        if (viewType == 1) {
            return R.layout.card_setting_header;
        } else if (viewType == 2) {
            return R.layout.card_setting_version;
        } else {
            return R.layout.card_setting_basic;
        }
    }
}
