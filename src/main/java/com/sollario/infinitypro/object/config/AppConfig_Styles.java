/*
 * Data holder only: colours are plain ints and the font is an AppConfig_Font, which is also
 * Serializable, so the whole object can be serialized.
 */
package com.sollario.infinitypro.object.config;

import java.io.Serializable;

/**
 * Colours and fonts of the config's style section.
 */
public class AppConfig_Styles implements Serializable {
    public int mAppBgColor;
    public int mAppForeColor;
    public int mScrollerBgColor;
    public int mScrollerForeColor;
    public int mHeaderBg;
    public int mHeaderFore;
    public String mHeaderImageUrl;
    public AppConfig_Font mAppFont;
}
