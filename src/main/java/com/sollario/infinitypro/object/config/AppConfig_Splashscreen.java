/*
 * Splash screen images for phone and the two tablet orientations, plus background and spinner
 * colours.
 */
package com.sollario.infinitypro.object.config;

public class AppConfig_Splashscreen {
    public String mPhoneImage;
    public String mTabletPortraitImage;
    public String mTabletLandscapeImage;
    public int mBgColour;
    public int mSpinnerColour;
}
