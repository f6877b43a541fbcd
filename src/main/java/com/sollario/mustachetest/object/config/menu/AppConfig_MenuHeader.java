/*
 * Drawer menu header config, given to the dynamic menu through IMenuHeader. Each getter returns
 * its field unchanged. mKeyLineColour has no getter in that interface and is only reachable as a
 * public field.
 */
package com.sollario.mustachetest.object.config.menu;

import com.sollario.dynamicmenu.interfaces.config.IMenuClose;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuHeader;

import com.sollario.mustachetest.object.config.AppConfig_Font;

/**
 * The drawer menu header: colours, height, text or image position, font and close button.
 */
public class AppConfig_MenuHeader implements IMenuHeader {

    public int mBackgroundColour;
    public int mHeight;
    public int mPosition;
    public int mTint;
    public int mKeyLineColour;

    public String mText;
    public String mImage;

    public AppConfig_Font mFont;
    /**
     * When mClose is null, getClose passes the null on to the menu.
     */
    public AppConfig_MenuHeader_Close mClose;

    @Override
    public IMenuClose getClose() {
        return mClose;
    }

    @Override
    public String getText() {
        return mText;
    }

    @Override
    public String getImage() {
        return mImage;
    }

    @Override
    public int getBackgroundColor() {
        return mBackgroundColour;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public int getPosition() {
        return mPosition;
    }

    @Override
    public int getTint() {
        return mTint;
    }

    @Override
    public IMenuFont getFont() {
        // This returns the field typed as AppConfig_Font, so that type must implement IMenuFont.
        return mFont;
    }
}
