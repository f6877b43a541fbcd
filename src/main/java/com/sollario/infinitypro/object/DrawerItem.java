/*
 * A plain holder for one navigation drawer row. itemType names the kind of row, and the title,
 * drawable resource, click listener and config menu item travel with it.
 */
package com.sollario.infinitypro.object;

import android.view.View;

import com.sollario.infinitypro.object.config.AppConfig_MenuItem;

/**
 * A row of the navigation drawer.
 */
public class DrawerItem {
    public enum TYPE { HEADER, HEADER_NO_TEXT, SECTION, SUPPLEMENT, SUPPLEMENTS, SETTINGS, BOOKMARKED, PUZZLE, SCOOP, WEATHER, SEARCH, SECTIONS_REORDER, DOWNLOADS, DIVIDER, ICONLESS }

    public TYPE itemType;
    public String title;
    /** Drawable resource, 0 for none. */
    public int image;
    public View.OnClickListener clickListener;
    public AppConfig_MenuItem menuItem;
}
