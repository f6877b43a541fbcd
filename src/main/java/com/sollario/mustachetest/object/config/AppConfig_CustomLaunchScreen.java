package com.sollario.mustachetest.object.config;

import java.util.ArrayList;

/**
 * The custom launch screen: banner, selection text, colours and its buttons.
 */
public class AppConfig_CustomLaunchScreen {

    public String mBannerImage;
    public String mSelectionText;

    public int mBackgroundColour;

    public AppConfig_Font mFont;

    public ArrayList<AppConfig_CustomLaunchButton> mActions;
    public AppConfig_CustomLaunchButton mActionButton;
}
