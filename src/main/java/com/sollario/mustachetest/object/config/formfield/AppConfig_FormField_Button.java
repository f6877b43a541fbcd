package com.sollario.mustachetest.object.config.formfield;

/**
 * A button field and the action it runs.
 */
public class AppConfig_FormField_Button extends AppConfig_FormField_Text {

    public String mFieldAction;
}
