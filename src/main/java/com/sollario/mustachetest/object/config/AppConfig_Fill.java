package com.sollario.mustachetest.object.config;

/**
 * Coloured fill strip of a menu item.
 */
public class AppConfig_Fill {

    public int mColour;
    public int mWidth;
    public int mPosition;
    public int mSectionStripPaddingLeft;
    public int mMenuTextPaddingLeft;
}
