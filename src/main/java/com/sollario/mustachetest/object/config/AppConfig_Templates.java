package com.sollario.mustachetest.object.config;

/**
 * Edition home template names for phone and tablet.
 */
public class AppConfig_Templates {

    public String mPhone;
    public String mTablet;
}
