package com.sollario.mustachetest.object.config.menu;

import com.sollario.mustachetest.object.config.AppConfig_Font;

/**
 * The close button of the drawer menu header.
 */
public class AppConfig_MenuHeader_Close {

    public String mText;
    public String mImage;

    public int mPosition;
    public int mTint;

    public AppConfig_Font mFont;
}
