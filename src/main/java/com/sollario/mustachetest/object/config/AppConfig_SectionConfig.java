package com.sollario.mustachetest.object.config;

import java.io.Serializable;

/**
 * A section of a zone. Saved with the zone file.
 */
public class AppConfig_SectionConfig implements Serializable {

    public int mIndex;
    public int mSectionId;
    public int mColour;

    public String mName;

    public boolean isActive;
}
