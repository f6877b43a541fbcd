package com.sollario.mustachetest.object.config;

import java.util.ArrayList;

/**
 * A top bar of the Headers block, keyed by its type.
 */
public class AppConfig_Header {

    public String mType;
    public String mKeyLineTint;

    public int mBackgroundColour;
    public int mOpacity;
    public int mHeight;

    public ArrayList<AppConfig_HeaderItem> mLeftItems;
    public ArrayList<AppConfig_HeaderItem> mMiddleItems;
    public ArrayList<AppConfig_HeaderItem> mRightItems;
}
