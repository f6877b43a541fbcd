package com.sollario.mustachetest.object.config;

import java.util.ArrayList;

/**
 * An item of a header side. mMeta holds the text, or the publication guid for epaper.
 */
public class AppConfig_HeaderItem {

    public String mType;
    public String mAction;
    public String mImage;
    public String mChangeState;
    public String mMeta;

    public AppConfig_Font mFont;

    public int mTint;
    public int mPaddingLeft;
    public int mPaddingRight;
    public int mPaddingTop;
    public int mPaddingBottom;

    public ArrayList<AppConfig_HeaderItem> mChildItems;
}
