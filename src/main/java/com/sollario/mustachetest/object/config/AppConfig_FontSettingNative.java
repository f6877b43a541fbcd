package com.sollario.mustachetest.object.config;

/**
 * A native font group (Header, Main, Headline, Summary, Other, Special) of the Fonts block.
 */
public class AppConfig_FontSettingNative {

    public String mFontName;
    public String mFontURL;
    public String mFontScriptName;

    public int mFontColor;
    public int mFontSize;
    public int mOriginalFontSize;
}
