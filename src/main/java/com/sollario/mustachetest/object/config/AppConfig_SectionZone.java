package com.sollario.mustachetest.object.config;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A sections zone: its locale, name, and the available and default sections. Saved as
 * "zoneFile_" + name.
 */
public class AppConfig_SectionZone implements Serializable {

    public String mLocale;
    public String mName;

    public ArrayList<AppConfig_SectionConfig> mAvailableSections;
    public ArrayList<AppConfig_SectionConfig> mDefaultSections;
}
