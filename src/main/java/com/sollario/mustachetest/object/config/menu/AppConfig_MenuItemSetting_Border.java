package com.sollario.mustachetest.object.config.menu;

/**
 * Border of a menu item.
 */
public class AppConfig_MenuItemSetting_Border {

    public int mSize;
    public int mColour;
}
