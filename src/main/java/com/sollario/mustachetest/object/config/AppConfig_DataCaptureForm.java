/*
 * Holds one data capture form's settings: the URLs and texts it shows, colours as packed int
 * values, toolbar and repeat-display flags, and the ordered list of fields to render.
 * AppConfig_Root keeps two separate instances of it.
 */
package com.sollario.mustachetest.object.config;

import com.sollario.mustachetest.object.config.formfield.AppConfig_FormField;

import java.util.ArrayList;

public class AppConfig_DataCaptureForm {

    public String mUrl;
    public String mHeaderImageUrl;
    public String mDescriptionText;
    public String mThankYouText;

    public int mFormBackgroundColour;
    public int mBackgroundColour;
    public int mForegroundColour;
    public int mDividerColour;

    public boolean mShouldShowToolbar;

    public boolean mShowUntilCompleted;

    public ArrayList<AppConfig_FormField> mFormFields;

}
