/*
 * Tints one icon with a colour filter that switches between a normal and a pressed colour. The
 * same drawable is registered for every state, and onStateChange re-applies the filter on each
 * state change.
 */
package com.sollario.infinitypro.component;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * An icon drawn in one colour normally and in another while pressed or selected.
 */
public class PressedEffectStateListDrawable extends StateListDrawable {

    protected int mPressedColour;
    protected int mNormalColour;

    public PressedEffectStateListDrawable(Drawable drawable, int pressedColour, int normalColour) {
        super();
        mPressedColour = pressedColour;
        mNormalColour = normalColour;
        // The empty state set matches every state, so this drawable is always the one shown.
        // mutate keeps the colour filter from reaching other drawables that share the same
        // resource state.
        addState(new int[]{}, drawable.mutate());
        setColorFilter(mNormalColour, PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean pressed = false;
        for (int state : states) {
            // Either state counts. For example, {state_selected, state_enabled} gives the pressed
            // colour.
            if (state == android.R.attr.state_pressed || state == android.R.attr.state_selected) {
                pressed = true;
            }
        }
        setColorFilter(pressed ? mPressedColour : mNormalColour, PorterDuff.Mode.SRC_IN);
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        return true;
    }
}
