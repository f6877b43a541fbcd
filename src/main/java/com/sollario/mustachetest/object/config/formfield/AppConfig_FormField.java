package com.sollario.mustachetest.object.config.formfield;

/**
 * Base of the data capture form fields: id, type, required flag and background colour.
 */
public class AppConfig_FormField {

    public String mFieldId;
    public String mFieldType;

    public boolean mIsRequired;

    public int mBackgroundColour;
}
