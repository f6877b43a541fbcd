/*
 * Holds the drawer menu config and serves it to the dynamic menu through IMenu_Complex. The tab
 * getters read through mTabs and return null or 0 when there is no tabs block. clone produces a
 * copy whose tab and item lists can be edited without touching this menu.
 */
package com.sollario.mustachetest.object.config;

import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuHeader;
import com.sollario.dynamicmenu.interfaces.config.IMenuTab;
import com.sollario.dynamicmenu.interfaces.config.IMenu_Complex;

import com.sollario.mustachetest.object.config.menu.AppConfig_MenuHeader;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabContent;
import com.sollario.mustachetest.object.config.menu.AppConfig_MenuTabs;

import java.util.ArrayList;

/**
 * The drawer menu: size, colour, side it opens from, header and tabs of items.
 */
public class AppConfig_Menu implements IMenu_Complex, Cloneable {

    public int mWidth;
    public int mBackgroundColour;
    /**
     * Gravity.LEFT, RIGHT, FILL (double panel) or CENTER (triple panel).
     */
    public int mOpenFrom;

    public String mType;
    public String mStyleMenu;

    public AppConfig_MenuTabs mTabs;
    public AppConfig_MenuHeader mHeader;

    /**
     * Copies the menu down to each tab's item list, so items can be removed from the copy without
     * changing this menu. The items themselves are shared.
     */
    @Override
    public Object clone() {
        try {
            // super.clone copies every field by reference, so at this point mHeader and mTabs are
            // shared with the original.
            AppConfig_Menu copy = (AppConfig_Menu) super.clone();
            if (mTabs != null) {
                // The tabs container is cloned, but its list would still be shared, so the list is
                // replaced with a new one below.
                AppConfig_MenuTabs tabs = (AppConfig_MenuTabs) mTabs.clone();
                if (mTabs.mTabs != null) {
                    tabs.mTabs = new ArrayList<>();
                    for (AppConfig_MenuTabContent content : mTabs.mTabs) {
                        // The cloned tab still points at the original mItems list until the list
                        // is swapped on the next lines.
                        AppConfig_MenuTabContent contentCopy = (AppConfig_MenuTabContent) content.clone();
                        if (content.mItems != null) {
                            // This is a new list holding the same item objects, so removing an
                            // item from it leaves the original tab unchanged.
                            contentCopy.mItems = new ArrayList<>(content.mItems);
                        }
                        tabs.mTabs.add(contentCopy);
                    }
                }
                copy.mTabs = tabs;
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            // If any clone throws, the caller gets null rather than a partial copy.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getOpensFrom() {
        return mOpenFrom;
    }

    @Override
    public IMenuHeader getHeader() {
        return mHeader;
    }

    @Override
    public ArrayList<? extends IMenuTab> getTabs() {
        // This returns the live list, not a copy, so changes to it reach this menu.
        return mTabs != null ? mTabs.mTabs : null;
    }

    @Override
    public int getBackgroundColor() {
        return mBackgroundColour;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getTabsBackgroundColor() {
        // Both tab colour getters fall back to 0 when there is no tabs block.
        return mTabs != null ? mTabs.mBackgroundColour : 0;
    }

    @Override
    public int getTabsSelectedBackgroundColor() {
        return mTabs != null ? mTabs.mSelectedBackgroundColour : 0;
    }

    @Override
    public IMenuFont getTabsFont() {
        return mTabs != null ? mTabs.mFont : null;
    }
}
