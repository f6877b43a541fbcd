/*
 * Stand-in for Google Mobile Ads' AdSize (see MobileAds), because the served SDK can't be used here.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize LEADERBOARD = new AdSize(728, 90);
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

	private final int mWidth;
	private final int mHeight;

	/**
	 * Accepts any size, unlike the SDK, which rejects negative sizes besides its special
	 * constants.
	 */
	public AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() { return mWidth; }
	public int getHeight() { return mHeight; }

	public int getWidthInPixels(Context context) {
		return Math.round(mWidth * context.getResources().getDisplayMetrics().density);
	}

	public int getHeightInPixels(Context context) {
		return Math.round(mHeight * context.getResources().getDisplayMetrics().density);
	}
}
