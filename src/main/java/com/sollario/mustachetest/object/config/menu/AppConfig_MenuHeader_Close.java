/*
 * Close button config of the drawer header, given to the dynamic menu through IMenuClose. Each of
 * the five fields has a getter that returns it unchanged, so the button's values come straight
 * from this object.
 */
package com.sollario.mustachetest.object.config.menu;

import com.sollario.dynamicmenu.interfaces.config.IMenuClose;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;

import com.sollario.mustachetest.object.config.AppConfig_Font;

/**
 * The close button of the drawer menu header.
 */
public class AppConfig_MenuHeader_Close implements IMenuClose {

    public String mText;
    public String mImage;

    public int mPosition;
    public int mTint;

    public AppConfig_Font mFont;

    @Override
    public String getText() {
        return mText;
    }

    @Override
    public String getImage() {
        return mImage;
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
        return mFont;
    }
}
