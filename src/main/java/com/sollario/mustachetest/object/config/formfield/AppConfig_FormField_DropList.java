/*
 * A drop-down form field that inherits the text field's label, layout, colours, font and border,
 * and adds the option list and a default value.
 */
package com.sollario.mustachetest.object.config.formfield;

import java.util.ArrayList;

public class AppConfig_FormField_DropList extends AppConfig_FormField_Text {

    public ArrayList<AppConfig_FormField_DropListOption> mDropOptions;
    public String mDropListDefaultValue;
}
