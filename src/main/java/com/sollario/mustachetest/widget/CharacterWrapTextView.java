/*
 * A FontTextView whose text wraps at any character rather than at word breaks, because every
 * ordinary space is turned into a non-breaking space before display. It also removes padding and
 * the font's extra top and bottom spacing after the parent has applied its configured font.
 */
package com.sollario.mustachetest.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CharacterWrapTextView extends FontTextView {

    public CharacterWrapTextView(Context context) {
        super(context);
    }

    public CharacterWrapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CharacterWrapTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void applyCustomFont(Context context, AttributeSet attrs) {
        // This override runs from the FontTextView constructors, before this subclass finishes
        // constructing, so it must not rely on any fields of this class.
        super.applyCustomFont(context, attrs);

        try {
            setPadding(0,0,0,0);
            setIncludeFontPadding(false);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        //Non-breaking spaces so lines wrap per character rather than per word
        if (text != null) {
            text = text.toString().replace(" ", "\u00A0");
        }
        super.setText(text, type);
    }
}
