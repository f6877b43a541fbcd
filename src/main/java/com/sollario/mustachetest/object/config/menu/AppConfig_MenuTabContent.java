package com.sollario.mustachetest.object.config.menu;

import com.sollario.dynamicmenu.interfaces.config.IMenuTab;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A tab of the drawer menu and its items.
 */
public class AppConfig_MenuTabContent implements IMenuTab, Cloneable, Serializable {

    public String mIcon;
    public String mName;
    public String mAction;
    public String mType;
    public String mMeta;

    public int mTintColour;

    /**
     * Not carried when the tab is passed to another screen (e.g. as the settings screen's
     * "metaObj" extra).
     */
    public transient ArrayList<AppConfig_MenuTabItem> mItems;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String getAction() {
        return mAction;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getMeta() {
        return mMeta;
    }

    @Override
    public String getIcon() {
        return mIcon;
    }

    @Override
    public int getTintColor() {
        return mTintColour;
    }

    @Override
    public ArrayList<? extends IMenuItem> getItems() {
        return mItems;
    }
}
