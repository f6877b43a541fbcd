/*
 * Menu settings: the item list, fore and background colours for phone and a tablet variant, and
 * whether section colours show.
 */
package com.sollario.infinitypro.object.config;

import java.util.ArrayList;

public class AppConfig_Menu {
    public ArrayList<AppConfig_MenuItem> mItems;
    public int mForeColor;
    public int mBgColor;
    public int mForeColourTablet1;
    public int mBgColourTablet1;
    public boolean mShowSectionColor;
}
