package com.sollario.mustachetest.object.config.menu;

import com.sollario.mustachetest.object.config.AppConfig_Font;

/**
 * Section header shown above a menu item.
 */
public class AppConfig_MenuItemSetting_SectionHeader {

    public int mBackgroundColour;

    public AppConfig_Font mFont;
}
