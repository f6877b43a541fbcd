package com.sollario.readersdk.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.sollario.images.BitmapWorkerTask;
import com.sollario.readersdk.components.Listeners;

/**
 * An image view loaded by the image loader. The observer hears of each loaded bitmap the loader
 * puts into it (not of the placeholder, nor of a bitmap set with setLocalImageBitmap).
 */
public class VolleyImageView extends NetworkImageView {

	protected Listeners.ResponseObserver mObserver;
	protected boolean mSettingLocal;

	public VolleyImageView(Context context) {
		super(context);
	}

	public VolleyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setResponseObserver(Listeners.ResponseObserver observer) {
		mObserver = observer;
	}

	public void setLocalImageBitmap(Bitmap bitmap) {
		mSettingLocal = true;
		try {
			super.setImageBitmap(bitmap);
		} finally {
			mSettingLocal = false;
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mObserver != null && !mSettingLocal && drawable instanceof BitmapDrawable
				&& !(drawable instanceof BitmapWorkerTask.AsyncDrawable)
				&& ((BitmapDrawable) drawable).getBitmap() != null)
			mObserver.onSuccess(this, ((BitmapDrawable) drawable).getBitmap());
	}
}
