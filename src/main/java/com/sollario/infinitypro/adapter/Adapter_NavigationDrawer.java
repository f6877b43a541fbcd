/*
 * Drives the navigation drawer's RecyclerView. It turns each DrawerItem's itemType into a numeric
 * view type, inflates a layout and holder for that type, and styles new holders once. Each bind
 * then sets the item's title, icon, colours, click listener, tag and images. Colour fields use -2
 * to mean "not set", which falls back to the style handler's tint colour, and app platform id 493
 * changes several layout, colour and click choices. mDrawerItems must be assigned by the caller,
 * and each method catches and prints its own exceptions instead of throwing.
 */
package com.sollario.infinitypro.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.DrawerItem;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.SectionItem;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.utils.EncryptionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Adapter_NavigationDrawer extends Adapter_Basic
{
    /**
     * Assigned by the caller; positions from the RecyclerView index it directly, and a null list
     * shows an empty drawer.
     */
    public ArrayList<DrawerItem> mDrawerItems;
    /**
     * -2 means unset, in which case titles, dividers and the edit button use the style handler's
     * tint colour instead.
     */
    public int mDefaultTextColour;
    /**
     * Fallback colour for a section's colour strip when that section's own sectionColour is -2.
     */
    public int mDefaultColour;
    /**
     * When false, bind hides each section's colour strip with GONE instead of colouring it.
     */
    public boolean mShowSectionColor = true;

    /**
     * Adapter_Basic supplies the application, mTypeface, loadText and loadImage members that the
     * methods below rely on.
     */
    public Adapter_NavigationDrawer(InfinityProApplication application, Activity activity)
    {
        super(application,activity);
    }

    @Override
    public int getItemCount()
    {
        try
        {
            return mDrawerItems != null ? mDrawerItems.size() : 0;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * The numbers returned here must match the branches in onCreateViewHolder. HEADER gives 0,
     * SECTION 1, SUPPLEMENT 3, DIVIDER 5, ICONLESS 6, HEADER_NO_TEXT 7, and any other type gives
     * 2. SECTIONS_REORDER gives 4 under platform 493 and 2 otherwise, so that row then uses the
     * plain card_drawer_other layout.
     */
    @Override
    public int getItemViewType(int position)
    {
        try
        {
            DrawerItem item = mDrawerItems.get(position);
            if(item.itemType == DrawerItem.TYPE.HEADER)
                return 0;
            else if(item.itemType == DrawerItem.TYPE.SECTION)
                return 1;
            else if(item.itemType == DrawerItem.TYPE.SUPPLEMENT)
                return 3;
            else if(item.itemType == DrawerItem.TYPE.SECTIONS_REORDER)
            {
                if(application.mAppConfig != null && (application.mAppConfig.mAppPlatId == 493))
                    return 4;

                return 2;
            }
            else if(item.itemType == DrawerItem.TYPE.DIVIDER)
                return 5;
            else if(item.itemType == DrawerItem.TYPE.ICONLESS)
                return 6;
            else if(item.itemType == DrawerItem.TYPE.HEADER_NO_TEXT)
                return 7;
            else
                return 2;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        // Reached when the lookup throws, for example when the list is null or the position is out
        // of range; the base class then decides the type.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        try
        {
            View v;
            RecyclerView.ViewHolder holder;
            if(viewType == 0)
            {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_drawer_header, parent, false);
                // HeaderHolder extends DrawerHolder, so it also passes through the DrawerHolder
                // block below. Its own imageView field hides the inherited one, and the block
                // below fills only the inherited field.
                holder = new HeaderHolder(v);
                ((HeaderHolder)holder).imageView = (ImageView) v.findViewById(R.id.drawer_header_image);
                // The instanceof test is also false when the layout has no such view, because
                // findViewById then returns null, so mEditionName stays null.
                if(v.findViewById(R.id.drawer_header_editionName) instanceof TextView)
                {
                    ((HeaderHolder)holder).mEditionName = (TextView) v.findViewById(R.id.drawer_header_editionName);
                    if(mDefaultTextColour != -2)
                    {
                        ((HeaderHolder)holder).mEditionName.setTextColor(mDefaultTextColour);
                    }
                    else
                    {
                        ((HeaderHolder)holder).mEditionName.setTextColor(application.mStyleHandler.getTintColour());
                    }

                }
            }
            else if(viewType == 1)
            {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_drawer_section, parent, false);
                // SectionHolder is a DrawerHolder, so its title, icon and divider are looked up
                // and coloured in the shared block below.
                holder = new SectionHolder(v);
                ((SectionHolder)holder).sectionColour = v.findViewById(R.id.card_section_colour);
            }
            else if(viewType == 3)
            {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_drawer_supplement, parent, false);
                // Not a DrawerHolder, so the only generic styling it receives is the background
                // applied at the end.
                holder = new SupplementHolder(v);
                ((SupplementHolder)holder).imageView = (ImageView) v.findViewById(R.id.drawer_header_image);
                ((SupplementHolder)holder).mDivider = (FrameLayout) v.findViewById(R.id.card_divider);
            }
            else if(viewType == 4)
            {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_drawer_sections_reorder, parent, false);
                // On phones this row is a plain title row with no edit button. Elsewhere it gets a
                // SectionsHeaderHolder, whose edit button is styled here and sized in the shared
                // block below.
                if (application.isPhone)
                {
                    holder = new DrawerHolder(v);
                }
                else
                {
                    holder = new SectionsHeaderHolder(v);
                    ((SectionsHeaderHolder) holder).mEditButton = (TextView) v.findViewById(R.id.card_drawer_editSections);
                    // The whole row of type 4 is excluded from applyBackground at the end, so the
                    // edit button is the only view here that gets the styled background.
                    application.mStyleHandler.applyBackground(((SectionsHeaderHolder)holder).mEditButton,false, false);
                    if(mDefaultTextColour != -2)
                    {
                        ((SectionsHeaderHolder) holder).mEditButton.setTextColor(mDefaultTextColour);
                    }
                    else
                    {
                        ((SectionsHeaderHolder) holder).mEditButton.setTextColor(application.mStyleHandler.getTintColour());
                    }

                    ((SectionsHeaderHolder) holder).mEditButton.setTypeface(mTypeface);

                    if(application.mAppConfig != null && (application.mAppConfig.mAppPlatId == 493))
                    {

                        ((SectionsHeaderHolder) holder).mEditButton.setVisibility(View.VISIBLE);
                    }
                }


            }
            else if(viewType == 5)
            {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_drawer_divider, parent, false);
                // Holds no views; type 5 is also excluded from applyBackground, so the divider
                // keeps its layout background.
                holder = new DividerHolder(v);
            }
            else if(viewType == 6)
            {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_drawer_arrow, parent, false);
                // Used for ICONLESS items; bind colours only the title of this holder.
                holder = new ArrowHolder(v);
            }
            else if(viewType == 7)
            {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_drawer_supplement, parent, false);
                // Reuses the supplement layout, but a separate holder class lets bind load
                // menuItem.url through the image handler directly. Its divider is coloured here,
                // while the supplement's divider is not.
                holder = new FullWidthImageHolder(v);
                ((FullWidthImageHolder)holder).imageView = (ImageView) v.findViewById(R.id.drawer_header_image);
                ((FullWidthImageHolder)holder).mDivider = (FrameLayout) v.findViewById(R.id.card_divider);
                if(mDefaultTextColour != -2)
                {
                    if(((FullWidthImageHolder)holder).mDivider != null)
                    {
                        ((FullWidthImageHolder)holder).mDivider.setBackgroundColor(mDefaultTextColour);
                    }

                }
                else
                {
                    if(((FullWidthImageHolder)holder).mDivider != null)
                    {
                        ((FullWidthImageHolder)holder).mDivider.setBackgroundColor(application.mStyleHandler.getTintColour());
                    }
                }
            }
            else
            {
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.card_drawer_other, parent, false);
                holder = new DrawerHolder(v);
            }

            // Covers DrawerHolder and its subclasses HeaderHolder, SectionHolder and
            // SectionsHeaderHolder.
            if(holder instanceof DrawerHolder)
            {
                ((DrawerHolder)holder).titleTextView = (TextView) v.findViewById(R.id.card_drawer_title);
                ((DrawerHolder)holder).imageView = (ImageView) v.findViewById(R.id.card_drawer_icon);
                ((DrawerHolder)holder).mDivider = (FrameLayout) v.findViewById(R.id.card_divider);
                // Under platform 493, ordinary rows are recoloured only when mDefaultTextColour is
                // set and otherwise keep the colours from their layout. Type 4 rows always take
                // the tint colour.
                if(application.mAppConfig != null && (application.mAppConfig.mAppPlatId == 493))
                {

                    if(viewType != 4)
                    {
                        if(mDefaultTextColour != -2)
                        {
                            ((DrawerHolder)holder).titleTextView.setTextColor(mDefaultTextColour);
                            if(((DrawerHolder)holder).mDivider != null)
                            {
                                ((DrawerHolder)holder).mDivider.setBackgroundColor(mDefaultTextColour);
                            }
                        }
                    }
                    else
                    {
                        ((DrawerHolder)holder).titleTextView.setTextColor(application.mStyleHandler.getTintColour());
                        if(((DrawerHolder)holder).mDivider != null)
                        {
                            ((DrawerHolder)holder).mDivider.setBackgroundColor(application.mStyleHandler.getTintColour());
                        }
                    }
                }
                else
                {
                    // Outside platform 493 every row gets a colour: mDefaultTextColour when it is
                    // set, the tint colour when it is -2.
                    if(mDefaultTextColour != -2)
                    {
                        ((DrawerHolder)holder).titleTextView.setTextColor(mDefaultTextColour);
                        if(((DrawerHolder)holder).mDivider != null)
                        {
                            ((DrawerHolder)holder).mDivider.setBackgroundColor(mDefaultTextColour);
                        }
                    }
                    else
                    {
                        ((DrawerHolder)holder).titleTextView.setTextColor(application.mStyleHandler.getTintColour());
                        if(((DrawerHolder)holder).mDivider != null)
                        {
                            ((DrawerHolder)holder).mDivider.setBackgroundColor(application.mStyleHandler.getTintColour());
                        }
                    }
                }
                // Platform 493 gets 24 sized text (setTextSize(float) uses sp), a visible edit
                // button and a hidden divider. Any other platform gets size 12, no edit button and
                // a visible divider.
                if(holder instanceof SectionsHeaderHolder)
                {
                    if(application.mAppConfig != null && (application.mAppConfig.mAppPlatId == 493))
                    {

                        ((SectionsHeaderHolder)holder).mEditButton.setTextSize(24F);
                        ((SectionsHeaderHolder)holder).mEditButton.setVisibility(View.VISIBLE);
                        ((SectionsHeaderHolder)holder).titleTextView.setTextSize(24F);
                        if(((DrawerHolder)holder).mDivider != null)
                        {
                            ((DrawerHolder)holder).mDivider.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        ((SectionsHeaderHolder)holder).mEditButton.setTextSize(12F);
                        ((SectionsHeaderHolder)holder).mEditButton.setVisibility(View.GONE);
                        ((SectionsHeaderHolder)holder).titleTextView.setTextSize(12F);
                        if(((DrawerHolder)holder).mDivider != null)
                        {
                            ((DrawerHolder)holder).mDivider.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            else if(holder instanceof ArrowHolder)
            {
                ((ArrowHolder)holder).titleTextView = (TextView) v.findViewById(R.id.card_drawer_title);
                ((ArrowHolder)holder).arrow = (ImageView) v.findViewById(R.id.card_drawer_icon);
                ((ArrowHolder)holder).mDivider = (FrameLayout) v.findViewById(R.id.card_divider);

                if(mDefaultTextColour != -2)
                {
                    ((ArrowHolder)holder).titleTextView.setTextColor(mDefaultTextColour);
                    if(((ArrowHolder)holder).mDivider != null)
                    {
                        ((ArrowHolder)holder).mDivider.setBackgroundColor(mDefaultTextColour);
                    }
                }
                else
                {
                    ((ArrowHolder)holder).titleTextView.setTextColor(application.mStyleHandler.getTintColour());
                    if(((ArrowHolder)holder).mDivider != null)
                    {
                        ((ArrowHolder)holder).mDivider.setBackgroundColor(application.mStyleHandler.getTintColour());
                    }
                }
            }

            // Types 4 and 5 keep the background from their layout.
            if(viewType != 4 && viewType != 5)
                application.mStyleHandler.applyBackground(v,false, false);

            return holder;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        try
        {
            DrawerItem item = mDrawerItems.get(position);

            // A bgcolor of -2 means unset, so the row becomes transparent rather than keeping a
            // recycled colour.
            if(item.menuItem != null && item.menuItem.bgcolor != -2)
            {
                holder.itemView.setBackgroundColor(item.menuItem.bgcolor);
            }
            else
            {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            if(holder instanceof DrawerHolder)
            {
                loadText(((DrawerHolder)holder).titleTextView,item.title,mTypeface, false);

                // Text and icon both start as the tint colour. If mDefaultTextColour is set, both
                // become that colour; the menu item's textcolor then overrides both, and its
                // iconcolor overrides the icon alone. Example: default white, textcolor -2 and
                // iconcolor red give white text and a red icon. When mDefaultTextColour is -2, the
                // menu item's colours are ignored.
                int iconColor = application.mStyleHandler.getTintColour(),textColor= application.mStyleHandler.getTintColour();
                if(mDefaultTextColour != -2)
                {
                    textColor = iconColor = mDefaultTextColour;

                    if(item.menuItem != null)
                    {
                        if(item.menuItem.textcolor != -2)
                            textColor = iconColor = item.menuItem.textcolor;

                        if(item.menuItem.iconcolor != -2)
                            iconColor = item.menuItem.iconcolor;
                    }
                }

                // An image of 0 means no icon. SRC_ATOP tints only the icon's opaque pixels and
                // keeps its transparency.
                if(item.image != 0)
                {
                    ((DrawerHolder)holder).imageView.setImageResource(item.image);
                    ((DrawerHolder)holder).imageView.setColorFilter(iconColor, PorterDuff.Mode.SRC_ATOP);
                    ((DrawerHolder)holder).titleTextView.setTextColor(textColor);
                }
                else
                {
                    // Clears both the drawable and the colour filter so a recycled row does not
                    // show the previous item's tinted icon.
                    if(((DrawerHolder)holder).imageView != null)
                    {
                        ((DrawerHolder)holder).imageView.setImageDrawable(null);
                        ((DrawerHolder)holder).imageView.clearColorFilter();
                    }
                    // Under platform 493, or when mAppConfig is null, an iconless title keeps the
                    // colour set when the holder was created.
                    if(application.mAppConfig != null && (application.mAppConfig.mAppPlatId != 493))
                    {
                        ((DrawerHolder)holder).titleTextView.setTextColor(textColor);
                    }
                }
            }
            else if(holder instanceof ArrowHolder)
            {
                loadText(((ArrowHolder)holder).titleTextView,item.title,mTypeface, false);

                // Same resolution as above without an icon: tint, then mDefaultTextColour, then
                // the menu item's textcolor, which applies only when a default is set.
                int color = application.mStyleHandler.getTintColour();
                if(mDefaultTextColour != -2)
                {
                    color = mDefaultTextColour;

                    if(item.menuItem != null &&  item.menuItem.textcolor != -2)
                        color = item.menuItem.textcolor;
                }

                ((ArrowHolder)holder).titleTextView.setTextColor(color);

            }

            // Cleared first so that a recycled row whose new item has no clickListener does not
            // keep the previous item's listener.
            holder.itemView.setOnClickListener(null);
            if(item.clickListener != null)
            {
                // Under platform 493 only the edit button takes the listener and the row itself
                // stays unclickable; otherwise the whole row takes it.
                if(holder instanceof SectionsHeaderHolder)
                {
                    if(application.mAppConfig != null && (application.mAppConfig.mAppPlatId == 493))
                    {
                        ((SectionsHeaderHolder)holder).mEditButton.setOnClickListener(item.clickListener);
                    }
                    else
                    {
                        holder.itemView.setOnClickListener(item.clickListener);
                    }
                }
                else
                {
                    holder.itemView.setOnClickListener(item.clickListener);

                    // The row is tagged with its Section or menu item, which a listener can read
                    // back from the clicked view with getTag. A SECTION item must be a SectionItem
                    // or the cast throws.
                    if (item.itemType == DrawerItem.TYPE.SECTION)
                    {
                        Section section = ((SectionItem) item).section;
                        holder.itemView.setTag(section);
                    }
                    else if (item.itemType == DrawerItem.TYPE.ICONLESS && item.menuItem != null)
                    {
                        holder.itemView.setTag(item.menuItem);
                    }
                }
            }

            if(holder instanceof HeaderHolder)
            {
                HeaderHolder header = (HeaderHolder) holder;
                // The header image comes from the default edition that ReaderManager resolves from
                // the menu item's meta. If there is no edition, the image and name are left
                // untouched.
                EditionStub edition = ReaderManager.getDefaultEdition(item.menuItem.meta);
                if (edition != null)
                {
                    // Cancels any load still pending for a recycled view before it starts a new
                    // one.
                    InfinityProApplication.mImageHandler.cancelLoading(header.imageView);

                    InfinityProApplication app = InfinityProApplication.getInstance();

                    Map<String, String> param = new HashMap<String, String>();
                    param.put("eid",edition.mEditionGuid);
                    // The requested height h is the navDrawer_editionImage dimension in pixels,
                    // sent as a decimal string next to the edition's guid.
                    param.put("h", Integer.toString(app.getResources().getDimensionPixelSize(R.dimen.navDrawer_editionImage)));
                    String url = EncryptionUtils.getImageURL(edition.mIsEncrypted,param);
                    // The view is tagged with the URL it expects, then loaded with a decryption
                    // key built from the edition and publication guids.
                    header.imageView.setTag(url);
                    InfinityProApplication.mImageHandler.loadImage(header.imageView,url,  false, EncryptionUtils.getDecryptionKey(edition.mEditionGuid,edition.mPubGuid));

                    if(header.mEditionName != null)
                        loadText(header.mEditionName,edition.mName,mTypeface, false);
                }
            }
            else if(holder instanceof SupplementHolder)
            {
                SupplementHolder supp = (SupplementHolder) holder;
                // An empty or null URL skips the load. The row is still tagged with the menu
                // item's meta, which replaces any earlier tag on it.
                if(!TextUtils.isEmpty(item.menuItem.url))
                    loadImage(supp.imageView,item.menuItem.url);

                supp.itemView.setTag(item.menuItem.meta);
            }
            else if(holder instanceof SectionHolder)
            {
                SectionHolder section = (SectionHolder) holder;
                SectionItem sectionItem = (SectionItem) item ;

                // A section colour of -2 falls back to mDefaultColour.
                if(mShowSectionColor)
                {
                    if(sectionItem.section.sectionColour != -2)
                        section.sectionColour.setBackgroundColor(sectionItem.section.sectionColour);
                    else
                        section.sectionColour.setBackgroundColor(mDefaultColour);
                }
                else
                {
                    section.sectionColour.setVisibility(View.GONE);
                }
            }
            else if(holder instanceof FullWidthImageHolder)
            {
                // Cancels, tags and loads the image in the same order as the header, but with
                // menuItem.url and a null third argument.
                FullWidthImageHolder image = (FullWidthImageHolder) holder;
                InfinityProApplication.mImageHandler.cancelLoading(image.imageView);
                image.imageView.setTag(item.menuItem.url);
                InfinityProApplication.mImageHandler.loadImage(image.imageView, item.menuItem.url, null);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Only the imageView declared here is used for the edition image; the inherited field of the
     * same name is filled separately in onCreateViewHolder.
     */
    private static class HeaderHolder extends DrawerHolder
    {
        ImageView imageView;
        TextView mEditionName;

        public HeaderHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * mEditButton takes the click listener under platform 493.
     */
    private static class SectionsHeaderHolder extends DrawerHolder
    {
        TextView mEditButton;

        public SectionsHeaderHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * Same fields as FullWidthImageHolder. It stays a separate class so the instanceof checks in
     * bind choose loadImage with a URL check rather than the direct image handler path.
     */
    private static class SupplementHolder extends RecyclerView.ViewHolder
    {
        ImageView imageView;
        FrameLayout mDivider;

        public SupplementHolder(View itemView)
        {
            super(itemView);
        }
    }
    private static class FullWidthImageHolder extends RecyclerView.ViewHolder
    {
        ImageView imageView;
        FrameLayout mDivider;

        public FullWidthImageHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * sectionColour is the strip coloured from the section's colour or mDefaultColour, or hidden
     * when mShowSectionColor is false.
     */
    private static class SectionHolder extends DrawerHolder
    {
        View sectionColour;

        public SectionHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * Base of the title-and-icon rows. Subclasses inherit the shared colouring in
     * onCreateViewHolder and the text and icon binding in onBindViewHolder.
     */
    private static class DrawerHolder extends RecyclerView.ViewHolder
    {
        TextView titleTextView;
        ImageView imageView;
        FrameLayout mDivider;

        public DrawerHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * Not a DrawerHolder, so it has its own colour branches. Bind sets only its title text and
     * colour.
     */
    private static class ArrowHolder extends RecyclerView.ViewHolder
    {
        TextView titleTextView;
        ImageView arrow;
        FrameLayout mDivider;

        public ArrowHolder(View itemView)
        {
            super(itemView);
        }
    }

    /**
     * Bind gives this holder only a row background and, if the item has one, a click listener.
     */
    private static class DividerHolder extends RecyclerView.ViewHolder
    {

        public DividerHolder(View itemView)
        {
            super(itemView);
        }
    }
}
