package com.sollario.mustachetest.object.config;

/**
 * A button of the custom launch screen.
 */
public class AppConfig_CustomLaunchButton {

    public String text;
    public String action;
    public String icon;
    public String type;

    public int bgColor;

    public AppConfig_Font mFont;
}
