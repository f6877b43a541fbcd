/*
 * Plain holder for the menu tabs' colours, tab entries and font, copied by a shallow clone.
 */
package com.sollario.mustachetest.object.config.menu;

import com.sollario.mustachetest.object.config.AppConfig_Font;

import java.util.ArrayList;

/**
 * The tabs of the drawer menu.
 */
public class AppConfig_MenuTabs implements Cloneable {

    public int mBackgroundColour;
    public int mSelectedBackgroundColour;

    public ArrayList<AppConfig_MenuTabContent> mTabs;

    public AppConfig_Font mFont;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies field values only, so a clone shares mTabs and mFont with this
        // object.
        return super.clone();
    }
}
