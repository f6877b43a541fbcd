package com.sollario.mustachetest.object.config;

/**
 * Border of a form field: colour and weight.
 */
public class AppConfig_Border {

    public int mColour;
    public int mWeight;
}
