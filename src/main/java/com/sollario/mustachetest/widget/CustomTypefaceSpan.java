package com.sollario.mustachetest.widget;

import android.graphics.Typeface;

/**
 * A text span drawn in a given typeface; the same span as the base layer's.
 */
public class CustomTypefaceSpan extends com.sollario.infinitypro.widget.CustomTypefaceSpan {

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family, type);
    }
}
