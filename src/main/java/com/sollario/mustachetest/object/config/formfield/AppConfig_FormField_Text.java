/*
 * A labelled form field with a description, gravity and width, packed int colours, and its own
 * AppConfig_Font and border. AppConfig_FormField_DropList extends it, so any field added here also
 * appears on drop lists.
 */
package com.sollario.mustachetest.object.config.formfield;

import com.sollario.mustachetest.object.config.AppConfig_Border;
import com.sollario.mustachetest.object.config.AppConfig_Font;

public class AppConfig_FormField_Text extends AppConfig_FormField {

    public String mFieldLabel;
    public String mFieldDescription;

    public int mGravity;
    public int mWidth;

    public int mBackgroundColour;
    public int mForegroundColour;

    public AppConfig_Font mFont;
    public AppConfig_Border mBorder;

}
