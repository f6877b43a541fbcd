package com.sollario.dynamicmenu.interfaces.helpers;

import android.widget.ImageView;

/**
 * Puts a "drawable://name" resource into an image view, tinted.
 */
public interface IStyleHelper {
    void applyResourceWithTint(ImageView imageView, String resourceId, int tintColour);
}
