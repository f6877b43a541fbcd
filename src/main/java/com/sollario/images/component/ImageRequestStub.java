package com.sollario.images.component;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Response;

/**
 * One network image request of the ImageHandler: the view it is for, its urls (mOriginalUrl
 * stays the first one across redirects), its listener pair and how to show a failure.
 */
public class ImageRequestStub {
    public ImageView mBasicView;
    public String mUrl;
    public String mOriginalUrl;
    public Response.Listener<Bitmap> responseListener;
    public Response.ErrorListener errorListener;
    public boolean mUsePlaceholder;
    public int mPlaceholderId;
    public int mColourTint;
}
