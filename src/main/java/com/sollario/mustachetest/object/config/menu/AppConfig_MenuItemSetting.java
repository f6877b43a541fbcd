package com.sollario.mustachetest.object.config.menu;

/**
 * Display settings of a menu item: icon, placeholder, section header and border.
 */
public class AppConfig_MenuItemSetting {

    public String mIcon;
    public String mPlaceholder;

    public int mIconHeight;
    public int mIconWidth;
    public int mIconPosition;

    public boolean mShowSectionHeader;

    public AppConfig_MenuItemSetting_SectionHeader mSectionHeader;
    public AppConfig_MenuItemSetting_Border mBorder;
}
