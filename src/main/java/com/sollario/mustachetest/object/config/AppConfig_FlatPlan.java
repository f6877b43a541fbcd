package com.sollario.mustachetest.object.config;

import java.io.Serializable;

/**
 * One plan of the Flatplan block: the design (template) id and how often it repeats.
 */
public class AppConfig_FlatPlan implements Serializable {

    public String mDesignId;
    public String mFrequency;
}
