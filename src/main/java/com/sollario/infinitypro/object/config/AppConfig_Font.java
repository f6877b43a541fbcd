package com.sollario.infinitypro.object.config;

import com.sollario.dynamicmenu.interfaces.config.IMenuFont;

import java.io.Serializable;

/**
 * A font of the config: file name, display name, size and colour.
 */
public class AppConfig_Font implements IMenuFont, Serializable {
    public String mFontName;
    public String mName;
    public int mSize;
    public int mColour;

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public int getSize() {
        return mSize;
    }

    @Override
    public int getColor() {
        return mColour;
    }
}
