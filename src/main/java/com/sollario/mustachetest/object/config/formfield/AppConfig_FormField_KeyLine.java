package com.sollario.mustachetest.object.config.formfield;

/**
 * A dividing line; mWidth is its thickness.
 */
public class AppConfig_FormField_KeyLine extends AppConfig_FormField {

    public int mWidth;
}
