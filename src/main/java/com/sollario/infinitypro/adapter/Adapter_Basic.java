package com.sollario.infinitypro.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.infinitypro.InfinityProApplication;

/**
 * Base of the layer's list adapters: the application, the activity, the app typeface, a main
 * thread handler and the text and image loading the rows share.
 */
public abstract class Adapter_Basic extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public InfinityProApplication application;
    public Activity mActivity;
    public Typeface mTypeface;
    public Handler mHandler;
    /** Shown while an image loads and when a row has none. */
    public Drawable mBlankImage;

    public Adapter_Basic(InfinityProApplication application, Activity activity) {
        this.application = application;
        this.mActivity = activity;
        this.mHandler = new Handler(Looper.getMainLooper());
        this.mBlankImage = new ColorDrawable(0xFFDDDDDD);
        try {
            if (application != null && application.mStyleHandler != null) {
                mTypeface = application.mStyleHandler.mAppTypeface;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void loadText(TextView textView, String text) {
        loadText(textView, text, mTypeface, false);
    }

    protected void loadText(TextView textView, String text, boolean isHtml) {
        loadText(textView, text, mTypeface, isHtml);
    }

    /** Sets the text (as HTML when asked) and typeface; hides the view when there is no text. */
    protected void loadText(TextView textView, String text, Typeface typeface, boolean isHtml) {
        if (textView == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
            return;
        }
        textView.setVisibility(View.VISIBLE);
        textView.setText(isHtml ? Html.fromHtml(text) : text);
        if (typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    /** Loads the image through the app's image handler; no URL shows mBlankImage. */
    protected void loadImage(ImageView imageView, String url) {
        if (imageView == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            imageView.setImageDrawable(mBlankImage);
            return;
        }
        imageView.setTag(url);
        imageView.setImageDrawable(mBlankImage);
        if (InfinityProApplication.mImageHandler != null) {
            InfinityProApplication.mImageHandler.loadImage(imageView, url, (byte[]) null);
        }
    }

    /** Called when the screen holding the adapter goes; stops pending work. */
    public void onAdapterDestroyed() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
