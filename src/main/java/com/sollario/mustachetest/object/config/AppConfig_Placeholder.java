/*
 * Describes a placeholder image for one content type, with portrait and landscape URLs and a
 * background colour. It is Serializable, so it can be written with Java serialization.
 */
package com.sollario.mustachetest.object.config;

import android.graphics.Color;

import java.io.Serializable;

public class AppConfig_Placeholder implements Serializable {
    public String mContentType;
    public String mPortraitImageURL;
    public String mLandscapeImageURL;

    /**
     * Color.TRANSPARENT is 0, so the three shifted terms add nothing and the value equals
     * Color.WHITE.
     */
    public int mBkgColour = ((Color.TRANSPARENT << 24) | (Color.TRANSPARENT << 16) | (Color.TRANSPARENT << 8) | Color.WHITE);
}
