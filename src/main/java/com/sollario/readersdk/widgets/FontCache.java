package com.sollario.readersdk.widgets;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces loaded once per path: from the app's assets, or from a file on disk.
 */
public class FontCache {

	protected static final HashMap<String, Typeface> mFonts = new HashMap<>();

	/**
	 * @param fromAssets true: path is inside the assets (a path from the root, such as the
	 *                   config zip's fonts in the cache, is read from its file);
	 *                   false: path is a file path
	 * @return the typeface, or null when it can't be loaded
	 */
	public static Typeface get(String path, Context context, boolean fromAssets) {
		fromAssets = fromAssets && !String.valueOf(path).startsWith("/");
		String key = (fromAssets ? "asset:" : "file:") + path;
		synchronized (mFonts) {
			Typeface typeface = mFonts.get(key);
			if (typeface == null) {
				try {
					typeface = fromAssets ? Typeface.createFromAsset(context.getAssets(), path) : Typeface.createFromFile(path);
					mFonts.put(key, typeface);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return typeface;
		}
	}
}
