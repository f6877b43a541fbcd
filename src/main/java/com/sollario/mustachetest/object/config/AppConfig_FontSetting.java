package com.sollario.mustachetest.object.config;

/**
 * A font size setting keyed by placeholder. mStep counts the user's size steps.
 */
public class AppConfig_FontSetting {

    public String mPlaceholder;

    public int mSize;
    public int mOriginalSize;
    public int mStep;
}
