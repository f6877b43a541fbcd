package com.sollario.mustachetest.object.config;

/**
 * The Weather block: type, title and meta (location).
 */
public class AppConfig_Weather {

    public String mMeta;
    public String mTitle;
    public String mType;
}
