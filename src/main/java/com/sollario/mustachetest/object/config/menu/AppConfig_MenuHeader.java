package com.sollario.mustachetest.object.config.menu;

import com.sollario.mustachetest.object.config.AppConfig_Font;

/**
 * The drawer menu header: colours, height, text or image position, font and close button.
 */
public class AppConfig_MenuHeader {

    public int mBackgroundColour;
    public int mHeight;
    public int mPosition;
    public int mTint;
    public int mKeyLineColour;

    public String mText;
    public String mImage;

    public AppConfig_Font mFont;
    public AppConfig_MenuHeader_Close mClose;
}
