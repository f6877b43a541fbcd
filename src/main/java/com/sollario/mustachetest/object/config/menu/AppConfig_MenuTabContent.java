package com.sollario.mustachetest.object.config.menu;

import java.util.ArrayList;

/**
 * A tab of the drawer menu and its items.
 */
public class AppConfig_MenuTabContent implements Cloneable {

    public String mIcon;
    public String mName;
    public String mAction;
    public String mType;
    public String mMeta;

    public int mTintColour;

    public ArrayList<AppConfig_MenuTabItem> mItems;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
