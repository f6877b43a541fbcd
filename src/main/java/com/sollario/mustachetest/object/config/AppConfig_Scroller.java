/*
 * Plain holder for the section scroller config: whether it shows, its height, colours, keyline and
 * font.
 */
package com.sollario.mustachetest.object.config;

/**
 * The section scroller (tab strip) style.
 */
public class AppConfig_Scroller {

    public boolean mHasScroller;
    public boolean mFeedPoweredSelectedForegroundColour;

    public int mScrollerHeight;
    public int mBackgroundColour;
    public int mForegroundColour;
    public int mSelectedBackgroundColour;
    public int mSelectedForegroundColour;
    public int mKeylineColour;
    public int mKeylinePadding;
    public int mKeylineHeight;

    public String mKeylineType;

    public AppConfig_Font mFont;
}
