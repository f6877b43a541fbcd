/*
 * Callers build each side with addListWithGravity, then fill it with setupAdapter and
 * loadMenuTabButtons. The tab buttons find their list through the leftDrawer and rightDrawer
 * fields that addListWithGravity sets, so that call has to come first. mListIndexes records which
 * tab each RecyclerView shows, so a rebuilt tab bar highlights the same tab again. Rows always
 * pass through getItems and expandItems. ItemAdapter and the static applyFont and loadIcon helpers
 * share the MetaHelper's translation, font, colour, style, image and action helpers, and any
 * helper that is absent is skipped.
 */
package com.sollario.dynamicmenu.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.dynamicmenu.R;
import com.sollario.dynamicmenu.interfaces.config.IMenu;
import com.sollario.dynamicmenu.interfaces.config.IMenuClose;
import com.sollario.dynamicmenu.interfaces.config.IMenuFill;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuHeader;
import com.sollario.dynamicmenu.interfaces.config.IMenuSetting;
import com.sollario.dynamicmenu.interfaces.config.IMenuTab;
import com.sollario.dynamicmenu.interfaces.config.IMenu_Complex;
import com.sollario.dynamicmenu.interfaces.config.IMenu_Simple;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds a DynamicDrawerLayout's drawers from a menu config: each drawer has the config's header
 * with its close item, a tab bar (more than one tab) and a list. A list shows the items of one tab
 * (its index); "sections" items stand for the sections handler's sections. Taps on items and on
 * tabs without items go to the MetaHelper's IActionHelper; a tab with items shows them in its
 * drawer's list.
 */
public abstract class MenuHelper_Base {

    /**
     * Item type, matched ignoring case, whose row is replaced by the sections handler's available
     * sections (see expandItems).
     */
    public static final String TYPE_SECTIONS = "sections";
    /**
     * Item type, matched ignoring case, whose row text gets the item's first meta value appended.
     */
    public static final String TYPE_APP_VERSION = "app-version";

    protected IMenu mConfig;
    protected MetaHelper mMetaHelper;

    /**
     * Called by the header's close item. The click reads this field when tapped, so it can be set
     * after the drawer is built.
     */
    public View.OnClickListener mCloseClickListener;
    /**
     * Set by addListWithGravity for each side; loadMenuTabButtons compares a drawer against
     * rightDrawer to pick its list.
     */
    public RecyclerView leftRecycler, rightRecycler;
    public View leftDrawer, rightDrawer;

    /** The tab index each list shows. */
    protected HashMap<RecyclerView, Integer> mListIndexes = new HashMap<RecyclerView, Integer>();

    public MenuHelper_Base(IMenu config, MetaHelper metaHelper) {
        mConfig = config;
        mMetaHelper = metaHelper;
    }

    public IMenu getConfig() {
        return mConfig;
    }

    /**
     * Only swaps the config: existing drawers and lists keep their views until they are rebuilt or
     * refreshed with updateAdapter.
     */
    public void updateConfig(IMenu config) {
        mConfig = config;
    }

    /**
     * Adds a drawer on the side of gravity (Gravity.RIGHT, else left), replacing the one already on
     * that side.
     */
    public void addListWithGravity(DrawerLayout drawerLayout, int gravity) {
        try {
            Context context = drawerLayout.getContext();
            // Any gravity other than Gravity.RIGHT, Gravity.END included, is treated as the left
            // side.
            boolean right = gravity == Gravity.RIGHT;
            View old = right ? rightDrawer : leftDrawer;
            // The old drawer is removed only while it is still a child of this layout; the field
            // is overwritten either way.
            if (old != null && old.getParent() == drawerLayout) {
                drawerLayout.removeView(old);
            }

            View drawer = LayoutInflater.from(context).inflate(R.layout.dynamicmenu_drawer, drawerLayout, false);
            // Width is in dp and comes from either config kind. Zero or less, or a config of
            // neither kind, falls back to R.dimen.dynamicmenu_width. Example: width 300 at density
            // 2.0 gives 600 px.
            int width = getConfig() instanceof IMenu_Complex ? ((IMenu_Complex) getConfig()).getWidth()
                    : getConfig() instanceof IMenu_Simple ? ((IMenu_Simple) getConfig()).getWidth() : 0;
            int widthPx = width > 0 ? dp(context, width) : context.getResources().getDimensionPixelSize(R.dimen.dynamicmenu_width);
            int background = getConfig() instanceof IMenu_Complex ? ((IMenu_Complex) getConfig()).getBackgroundColor()
                    : getConfig() instanceof IMenu_Simple ? ((IMenu_Simple) getConfig()).getBackgroundColor() : 0;
            // Zero stands for "no colour set" and keeps the layout's own background.
            if (background != 0) {
                drawer.setBackgroundColor(background);
            }

            // The header is filled before the drawer is attached; its close click goes through
            // mCloseClickListener.
            setupHeader(drawer);

            RecyclerView list = drawer.findViewById(R.id.dynamicmenu_list);
            list.setLayoutManager(new LinearLayoutManager(context));

            // The gravity given to DrawerLayout is always LEFT or RIGHT, matching the right flag
            // that picked which field to replace.
            drawerLayout.addView(drawer, new DrawerLayout.LayoutParams(widthPx, ViewGroup.LayoutParams.MATCH_PARENT, right ? Gravity.RIGHT : Gravity.LEFT));

            // The fields are set only after addView succeeded; an exception is printed and leaves
            // them as they were.
            if (right) {
                rightDrawer = drawer;
                rightRecycler = list;
            } else {
                leftDrawer = drawer;
                leftRecycler = list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows the items of tab index in the list. */
    public void setupAdapter(RecyclerView list, int index) {
        try {
            if (list != null) {
                // The index is recorded even when getItems finds no such tab, in which case the
                // list shows no rows.
                mListIndexes.put(list, index);
                // This always installs a new adapter, while updateAdapter keeps an existing
                // ItemAdapter and only swaps its rows.
                list.setAdapter(new ItemAdapter(getItems(index), mMetaHelper));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Refills the list with the items of tab index, as the config now has them. */
    public void updateAdapter(RecyclerView list, int index) {
        try {
            if (list != null) {
                mListIndexes.put(list, index);
                // The existing ItemAdapter is reused and redraws through notifyDataSetChanged; any
                // other adapter is replaced.
                if (list.getAdapter() instanceof ItemAdapter) {
                    ((ItemAdapter) list.getAdapter()).setItems(getItems(index));
                } else {
                    list.setAdapter(new ItemAdapter(getItems(index), mMetaHelper));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the drawer's tab bar from the config's tabs (shown when there are two or more). A tab
     * with items shows them in this drawer's list and is marked selected; a tab without items goes
     * to the action helper.
     */
    public void loadMenuTabButtons(final View drawer) {
        try {
            // Simple menus have no tabs, so their drawer's tab bar is left untouched.
            if (drawer == null || !(getConfig() instanceof IMenu_Complex)) {
                return;
            }
            final IMenu_Complex config = (IMenu_Complex) getConfig();
            final ArrayList<? extends IMenuTab> tabs = config.getTabs();
            final LinearLayout bar = drawer.findViewById(R.id.dynamicmenu_tabs);
            // The bar is cleared first, so calling this again after a config change does not
            // duplicate buttons.
            bar.removeAllViews();
            // With one tab or none the bar is hidden, and the list keeps whatever index
            // setupAdapter gave it.
            if (tabs == null || tabs.size() < 2) {
                bar.setVisibility(View.GONE);
                return;
            }
            bar.setVisibility(View.VISIBLE);
            // A drawer that is not rightDrawer is taken as the left one, so the drawer must
            // already be stored by addListWithGravity. Every tab's click captures this list.
            final RecyclerView list = drawer == rightDrawer ? rightRecycler : leftRecycler;
            LayoutInflater inflater = LayoutInflater.from(drawer.getContext());
            for (int i = 0; i < tabs.size(); i++) {
                final IMenuTab tab = tabs.get(i);
                // The position in tabs is the same index that getItems and markSelectedTab use.
                final int index = i;
                View tabView = inflater.inflate(R.layout.dynamicmenu_tab, bar, false);
                TextView name = tabView.findViewById(R.id.dynamicmenu_tab_name);
                name.setText(translate(tab.getName()));
                applyFont(name, config.getTabsFont(), 0);
                // The icon is tinted with the tab's colour; an empty icon hides the image view.
                loadIcon(tabView.<ImageView>findViewById(R.id.dynamicmenu_tab_icon), tab.getIcon(), tab.getTintColor());
                tabView.setTag(tab);
                tabView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A tab has items only if its list is non-null and non-empty. An empty
                            // list counts as an action tab, so tapping it leaves the list and the
                            // highlight unchanged.
                            if (tab.getItems() != null && !tab.getItems().isEmpty()) {
                                updateAdapter(list, index);
                                markSelectedTab(bar, config, index);
                            } else if (mMetaHelper != null && mMetaHelper.mActionHelper != null) {
                                mMetaHelper.mActionHelper.performMenuTabAction(tab, v);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                bar.addView(tabView);
            }
            // Restores the highlight for the tab the list already shows, and a list never given an
            // index highlights tab 0. Example: after setupAdapter(list, 2), a rebuild marks the
            // third button.
            Integer shown = mListIndexes.get(list);
            markSelectedTab(bar, config, shown != null ? shown : 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Button i stands for tab i because the bar is cleared and then filled in tab order.
     */
    protected void markSelectedTab(LinearLayout bar, IMenu_Complex config, int selected) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            View tabView = bar.getChildAt(i);
            tabView.setSelected(i == selected);
            int colour = i == selected ? config.getTabsSelectedBackgroundColor() : config.getTabsBackgroundColor();
            // Config colours left at zero fall back to light grey for the selected button and
            // transparent for the rest.
            tabView.setBackgroundColor(colour != 0 ? colour : (i == selected ? Color.LTGRAY : Color.TRANSPARENT));
        }
    }

    /** The rows of tab index (or of a simple menu), with "sections" items replaced by the sections. */
    protected ArrayList<IMenuItem> getItems(int index) {
        // An out-of-range index, a null tab or a config of neither kind leaves items null, which
        // expandItems turns into an empty list.
        List<? extends IMenuItem> items = null;
        if (getConfig() instanceof IMenu_Complex) {
            ArrayList<? extends IMenuTab> tabs = ((IMenu_Complex) getConfig()).getTabs();
            if (tabs != null && index >= 0 && index < tabs.size() && tabs.get(index) != null) {
                items = tabs.get(index).getItems();
            }
        } else if (getConfig() instanceof IMenu_Simple) {
            items = ((IMenu_Simple) getConfig()).getItems();
        }
        return expandItems(items, mMetaHelper);
    }

    /** The items in order without nulls, each "sections" item replaced by the sections handler's available sections. */
    public static ArrayList<IMenuItem> expandItems(List<? extends IMenuItem> items, MetaHelper metaHelper) {
        // Always returns a new list and never null, so adapters can hold it directly.
        ArrayList<IMenuItem> rows = new ArrayList<IMenuItem>();
        if (items == null) {
            return rows;
        }
        for (IMenuItem item : items) {
            if (item == null) {
                continue;
            }
            // A sections item with no handler or no sections adds nothing, and entries that are
            // not IMenuItem are skipped. Example: [A, sections, B] with sections S1 and S2 gives
            // [A, S1, S2, B].
            if (TYPE_SECTIONS.equalsIgnoreCase(item.getType())) {
                if (metaHelper != null && metaHelper.mSectionsHandler != null && metaHelper.mSectionsHandler.mAvailableSections != null) {
                    for (Object section : metaHelper.mSectionsHandler.mAvailableSections) {
                        if (section instanceof IMenuItem) {
                            rows.add((IMenuItem) section);
                        }
                    }
                }
            } else {
                rows.add(item);
            }
        }
        return rows;
    }

    /** Fills the drawer's header and close item from the config's header; no header hides it. */
    protected void setupHeader(View drawer) {
        View headerView = drawer.findViewById(R.id.dynamicmenu_header);
        // Only complex menus carry a header; for a simple menu the header view is hidden.
        IMenuHeader header = getConfig() instanceof IMenu_Complex ? ((IMenu_Complex) getConfig()).getHeader() : null;
        if (header == null) {
            headerView.setVisibility(View.GONE);
            return;
        }
        Context context = drawer.getContext();
        if (header.getBackgroundColor() != 0) {
            headerView.setBackgroundColor(header.getBackgroundColor());
        }
        // Height is in dp and goes through dp(); zero or less keeps the layout's height.
        if (header.getHeight() > 0) {
            headerView.getLayoutParams().height = dp(context, header.getHeight());
        }

        TextView text = drawer.findViewById(R.id.dynamicmenu_header_text);
        text.setText(translate(header.getText()));
        applyFont(text, header.getFont(), header.getBackgroundColor());
        // A non-zero position is added as a RelativeLayout rule to the header text's layout
        // params.
        if (header.getPosition() != 0) {
            ((RelativeLayout.LayoutParams) text.getLayoutParams()).addRule(header.getPosition());
        }
        // With no image, loadIcon is not called, so the header image view keeps its layout state
        // and is not hidden here.
        if (!TextUtils.isEmpty(header.getImage())) {
            loadIcon(drawer.<ImageView>findViewById(R.id.dynamicmenu_header_image), header.getImage(), header.getTint());
        }

        TextView close = drawer.findViewById(R.id.dynamicmenu_header_close);
        IMenuClose closeItem = header.getClose();
        // With no close item the close view is hidden, and the method returns before any click
        // listener is set.
        if (closeItem == null) {
            close.setVisibility(View.GONE);
            return;
        }
        if (!TextUtils.isEmpty(closeItem.getText())) {
            close.setText(translate(closeItem.getText()));
        }
        // The header background is passed so that close text without a font colour takes the
        // inverted header colour; a non-zero tint then overrides it.
        applyFont(close, closeItem.getFont(), header.getBackgroundColor());
        if (closeItem.getTint() != 0) {
            close.setTextColor(closeItem.getTint());
        }
        // ALIGN_PARENT_RIGHT is treated as the close view's starting rule. Any other non-zero rule
        // first removes it, so two horizontal alignments are never combined.
        if (closeItem.getPosition() != 0 && closeItem.getPosition() != RelativeLayout.ALIGN_PARENT_RIGHT) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) close.getLayoutParams();
            params.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(closeItem.getPosition());
        }
        // The listener reads mCloseClickListener at tap time rather than at build time.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCloseClickListener != null) {
                    mCloseClickListener.onClick(v);
                }
            }
        });
    }

    protected String translate(String text) {
        // Without a MetaHelper the text is shown untranslated.
        return mMetaHelper != null ? mMetaHelper.translate(text) : text;
    }

    protected void applyFont(TextView view, IMenuFont font, int backgroundColour) {
        applyFont(view, font, backgroundColour, mMetaHelper);
    }

    protected void loadIcon(ImageView view, String icon, int tint) {
        loadIcon(view, icon, tint, mMetaHelper);
    }

    /**
     * Font from the font helper, size in sp and colour; with no font colour, text on a coloured
     * background takes the colour helper's inverted colour.
     */
    protected static void applyFont(TextView view, IMenuFont font, int backgroundColour, MetaHelper metaHelper) {
        // The font's own colour comes first; the inverted background colour is used only when the
        // font gives none.
        int colour = font != null ? font.getColor() : 0;
        if (font != null) {
            if (!TextUtils.isEmpty(font.getName()) && metaHelper != null && metaHelper.mFontHelper != null) {
                Typeface typeface = metaHelper.mFontHelper.getTypeFace(font.getName());
                if (typeface != null) {
                    view.setTypeface(typeface);
                }
            }
            // Size is applied in sp; zero or less keeps the view's size.
            if (font.getSize() > 0) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getSize());
            }
        }
        // Example: a font colour of 0 on a coloured header gives getInvertedColor(background).
        // When both are zero, the text colour is not touched.
        if (colour == 0 && backgroundColour != 0 && metaHelper != null && metaHelper.mColorHelper != null) {
            colour = metaHelper.mColorHelper.getInvertedColor(backgroundColour);
        }
        if (colour != 0) {
            view.setTextColor(colour);
        }
    }

    /** "drawable://name" through the style helper (tinted), anything else through the image handler; empty hides the view. */
    protected static void loadIcon(ImageView view, String icon, int tint, MetaHelper metaHelper) {
        if (view == null) {
            return;
        }
        // A null or empty icon hides the view. Otherwise the view is made visible again, which
        // matters for recycled rows.
        if (TextUtils.isEmpty(icon)) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setVisibility(View.VISIBLE);
        // The whole string, prefix included, goes to applyResourceWithTint; images loaded by the
        // image handler get no tint.
        if (icon.startsWith("drawable://")) {
            if (metaHelper != null && metaHelper.mStyleHelper != null) {
                metaHelper.mStyleHelper.applyResourceWithTint(view, icon, tint);
            }
        } else if (metaHelper != null && metaHelper.mImageHandler != null) {
            metaHelper.mImageHandler.loadImage(view, icon);
        }
    }

    protected static int dp(Context context, int value) {
        // Example: 48 dp at density 2.75 gives round(132.0) = 132 px.
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Menu rows: text (translated) in the item's font, its background (alternate colour on odd
     * rows), height, fill strip and icon. A tap hands the item and its row to the action helper;
     * the row carries the item as its tag and under R.id.tag_navigationMenu_tab.
     */
    public static class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.Holder> {

        /**
         * Never null, because the constructor and setItems both replace null with an empty list.
         */
        protected ArrayList<IMenuItem> mItems;
        protected MetaHelper mMetaHelper;

        public ItemAdapter(ArrayList<IMenuItem> items, MetaHelper metaHelper) {
            mItems = items != null ? items : new ArrayList<IMenuItem>();
            mMetaHelper = metaHelper;
        }

        public void setItems(ArrayList<IMenuItem> items) {
            mItems = items != null ? items : new ArrayList<IMenuItem>();
            // A full refresh, since the new list may differ in any way.
            notifyDataSetChanged();
        }

        public IMenuItem getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.dynamicmenu_item, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final IMenuItem item = mItems.get(position);
            final View row = holder.itemView;
            Context context = row.getContext();
            LinearLayout layout = (LinearLayout) row;

            // Odd positions use the alternate colour when it is set, and zero means unset.
            // Example: position 3 uses the alt colour, while position 2 uses the normal one.
            int background = position % 2 == 1 && item.getAltBackgroundColor() != 0 ? item.getAltBackgroundColor() : item.getBackgroundColor();
            // The holder's default background and height restore a recycled row that an earlier
            // item changed.
            if (background != 0) {
                row.setBackground(new ColorDrawable(background));
            } else {
                row.setBackground(holder.defaultBackground);
            }
            if (item.getHeight() > 0) {
                row.getLayoutParams().height = dp(context, item.getHeight());
            } else {
                row.getLayoutParams().height = holder.defaultHeight;
            }

            String text = mMetaHelper != null ? mMetaHelper.translate(item.getText()) : item.getText();
            // The app-version row shows its label and the version the app put in its meta.
            holder.text.setText(TYPE_APP_VERSION.equalsIgnoreCase(item.getType()) ? text.trim() + " " + item.getMeta()[0] : text);
            // With no font colour, the text takes the inverse of the row background chosen above.
            applyFont(holder.text, item.getFont(), background, mMetaHelper);

            IMenuFill fill = item.getFill();
            // The fill strip is removed and re-added on every bind, so its place follows this
            // item. It goes at index 0, or at the end for Gravity.END. With no fill it goes back
            // to index 0, hidden.
            layout.removeView(holder.fill);
            if (fill != null && fill.getWidth() > 0) {
                holder.fill.setVisibility(View.VISIBLE);
                holder.fill.setBackgroundColor(fill.getColor());
                holder.fill.getLayoutParams().width = dp(context, fill.getWidth());
                layout.addView(holder.fill, fill.getPosition() == Gravity.END ? layout.getChildCount() : 0);
            } else {
                holder.fill.setVisibility(View.GONE);
                layout.addView(holder.fill, 0);
            }

            IMenuSetting setting = item.getSetting();
            // The icon is re-inserted relative to the text's index, read after the fill was
            // placed: before the text, or right after it for Gravity.END.
            layout.removeView(holder.icon);
            int textIndex = layout.indexOfChild(holder.text);
            if (setting != null && !TextUtils.isEmpty(setting.getIcon())) {
                ViewGroup.LayoutParams params = holder.icon.getLayoutParams();
                int size = context.getResources().getDimensionPixelSize(R.dimen.dynamicmenu_icon_size);
                params.width = setting.getIconWidth() > 0 ? dp(context, setting.getIconWidth()) : size;
                params.height = setting.getIconHeight() > 0 ? dp(context, setting.getIconHeight()) : size;
                layout.addView(holder.icon, setting.getIconPosition() == Gravity.END ? textIndex + 1 : textIndex);
                IMenuFont font = item.getFont();
                // The icon is tinted with the item's font colour, or black when that is unset.
                loadIcon(holder.icon, setting.getIcon(), font != null && font.getColor() != 0 ? font.getColor() : Color.BLACK, mMetaHelper);
            } else {
                layout.addView(holder.icon, textIndex);
                holder.icon.setVisibility(View.GONE);
            }

            // The item is stored both as the plain tag and under R.id.tag_navigationMenu_tab, so
            // either lookup finds it.
            row.setTag(item);
            row.setTag(R.id.tag_navigationMenu_tab, item);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (mMetaHelper != null && mMetaHelper.mActionHelper != null) {
                            // The item is captured on each bind, so a recycled row always reports
                            // its current item.
                            mMetaHelper.mActionHelper.performMenuItemAction(item, v);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        public static class Holder extends RecyclerView.ViewHolder {
            public TextView text;
            public ImageView icon;
            public View fill;
            public Drawable defaultBackground;
            public int defaultHeight;

            /**
             * Reads the inflated row's own background and height before any bind changes them;
             * onBindViewHolder restores these for items without their own values.
             */
            public Holder(View itemView) {
                super(itemView);
                defaultBackground = itemView.getBackground();
                defaultHeight = itemView.getLayoutParams().height;
                text = itemView.findViewById(R.id.dynamicmenu_item_text);
                icon = itemView.findViewById(R.id.dynamicmenu_item_icon);
                fill = itemView.findViewById(R.id.dynamicmenu_item_fill);
            }
        }
    }
}
