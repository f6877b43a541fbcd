/*
 * Display settings of a menu item, given to the dynamic menu through IMenuSetting. Only the icon
 * name, size and position are exposed that way. The placeholder, section header flag and object,
 * and border are only public fields.
 */
package com.sollario.mustachetest.object.config.menu;

import com.sollario.dynamicmenu.interfaces.config.IMenuSetting;

/**
 * Display settings of a menu item: icon, placeholder, section header and border.
 */
public class AppConfig_MenuItemSetting implements IMenuSetting {

    public String mIcon;
    public String mPlaceholder;

    public int mIconHeight;
    public int mIconWidth;
    public int mIconPosition;

    /**
     * This flag is stored separately from mSectionHeader. Neither one is exposed through
     * IMenuSetting.
     */
    public boolean mShowSectionHeader;

    public AppConfig_MenuItemSetting_SectionHeader mSectionHeader;
    public AppConfig_MenuItemSetting_Border mBorder;

    @Override
    public String getIcon() {
        return mIcon;
    }

    @Override
    public int getIconWidth() {
        return mIconWidth;
    }

    @Override
    public int getIconHeight() {
        return mIconHeight;
    }

    @Override
    public int getIconPosition() {
        return mIconPosition;
    }
}
