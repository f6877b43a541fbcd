/*
 * A drawer menu tab item given to the dynamic menu through IMenuItem. Most getters return their
 * field as it is. The meta strings and the keyline colour are packed into new arrays on each call,
 * and the alternate background simply repeats the normal one.
 */
package com.sollario.mustachetest.object.config.menu;

import com.sollario.dynamicmenu.interfaces.config.IMenuFill;
import com.sollario.dynamicmenu.interfaces.config.IMenuFont;
import com.sollario.dynamicmenu.interfaces.config.IMenuSetting;
import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;

import com.sollario.mustachetest.object.config.AppConfig_Fill;
import com.sollario.mustachetest.object.config.AppConfig_Font;

/**
 * An item of a drawer menu tab. mItemId is the menu action id its action maps to (0 for none).
 */
public class AppConfig_MenuTabItem implements IMenuItem {

    public String mType;
    public String mText;
    public String mAction;
    public String mUrl;
    public String mMeta;
    public String mMeta2;
    public String mMeta3;
    public String mPresentationStyle;

    public int mHeight;
    public int mBackgroundColour;
    public int mKeylineColour;
    public int mItemId;

    public AppConfig_Fill mFill;
    public AppConfig_MenuItemSetting mSetting;
    public AppConfig_Font mFont;

    @Override
    public String getType() {
        return mType;
    }

    @Override
    public String getText() {
        return mText;
    }

    @Override
    public String getAction() {
        return mAction;
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public String[] getMeta() {
        // Each call builds a new three-slot array in fixed order. Null slots are kept, so each
        // value keeps its position: with only mMeta2 set, the result is {null, mMeta2, null}.
        // Writing to the array does not change the fields.
        return new String[]{mMeta, mMeta2, mMeta3};
    }

    @Override
    public String getPresentationStyle() {
        return mPresentationStyle;
    }

    @Override
    public int getItemId() {
        return mItemId;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public int getBackgroundColor() {
        return mBackgroundColour;
    }

    @Override
    public int getAltBackgroundColor() {
        // This returns the same colour as getBackgroundColor, so normal and alternate backgrounds
        // look alike.
        return mBackgroundColour;
    }

    @Override
    public int[] getExtraColors() {
        // A new one-element array with the keyline colour at index 0.
        return new int[]{mKeylineColour};
    }

    @Override
    public IMenuFont getFont() {
        return mFont;
    }

    @Override
    public IMenuFill getFill() {
        // The field is returned as it is, so a null mFill reaches the menu as null.
        return mFill;
    }

    @Override
    public IMenuSetting getSetting() {
        return mSetting;
    }
}
