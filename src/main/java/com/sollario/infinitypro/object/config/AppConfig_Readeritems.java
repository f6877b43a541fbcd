package com.sollario.infinitypro.object.config;

/**
 * An item of the reader's top navigation.
 */
public class AppConfig_Readeritems {
    public String type;
    public String text;
    public String action;
}
