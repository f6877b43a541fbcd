package com.sollario.mustachetest.object.config;

import java.util.HashMap;

/**
 * Placeholder images by name, and the header image.
 */
public class AppConfig_Placeholders {

    public String mHeaderImageUrl;

    public HashMap<String, AppConfig_Placeholder> mImages;
}
