package com.sollario.mustachetest.object.config.menu;

import com.sollario.mustachetest.object.config.AppConfig_Fill;
import com.sollario.mustachetest.object.config.AppConfig_Font;

/**
 * An item of a drawer menu tab. mItemId is the menu action id its action maps to (0 for none).
 */
public class AppConfig_MenuTabItem {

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
}
