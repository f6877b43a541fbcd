/*
 * A text span that swaps in a given Typeface for both drawing and measuring, so measured widths
 * match the drawn text. When the new face lacks the bold or italic the paint already asked for, it
 * fakes those styles.
 */
package com.sollario.infinitypro.widget;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * A span that draws its text in the given typeface.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    protected final Typeface mNewType;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        mNewType = type;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyCustomTypeFace(ds, mNewType);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        applyCustomTypeFace(paint, mNewType);
    }

    protected static void applyCustomTypeFace(Paint paint, Typeface tf) {
        // A null typeface leaves the paint untouched, so the text keeps the surrounding font.
        if (tf == null) {
            return;
        }
        Typeface old = paint.getTypeface();
        int oldStyle = old == null ? 0 : old.getStyle();
        // Holds the style bits the old paint had but tf lacks. An old BOLD_ITALIC with a plain tf
        // sets both bits, so the paint gets fake bold and a -0.25 skew.
        int fake = oldStyle & ~tf.getStyle();
        if ((fake & Typeface.BOLD) != 0) {
            paint.setFakeBoldText(true);
        }
        if ((fake & Typeface.ITALIC) != 0) {
            paint.setTextSkewX(-0.25f);
        }
        paint.setTypeface(tf);
    }
}
