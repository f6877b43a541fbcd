/*
 * Config for a menu item's colour strip, given to the dynamic menu through IMenuFill. The two
 * padding fields have no getter there and are only reachable as public fields.
 */
package com.sollario.mustachetest.object.config;

import com.sollario.dynamicmenu.interfaces.config.IMenuFill;

/**
 * Coloured fill strip of a menu item.
 */
public class AppConfig_Fill implements IMenuFill {

    public int mColour;
    public int mWidth;
    public int mPosition;
    public int mSectionStripPaddingLeft;
    public int mMenuTextPaddingLeft;

    @Override
    public int getColor() {
        return mColour;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getPosition() {
        return mPosition;
    }
}
