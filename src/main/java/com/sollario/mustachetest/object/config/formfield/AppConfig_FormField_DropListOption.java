package com.sollario.mustachetest.object.config.formfield;

/**
 * One option of a drop list: the text shown and the value sent.
 */
public class AppConfig_FormField_DropListOption {

    public String mOptionText;
    public String mOptionValue;
}
