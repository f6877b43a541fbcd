package com.sollario.httputils.lastmodified;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps, per url, the Last-Modified value of the last complete download, which the next
 * download sends as If-Modified-Since.
 */
public class LastModifiedManager {
    protected static final String PREFS_NAME = "LastModifiedManager";

    protected static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getLastModified(Context context, String url) {
        return getPrefs(context).getString(url, null);
    }

    public static void setLastModified(Context context, String url, String lastModified) {
        getPrefs(context).edit().putString(url, lastModified).commit();
    }

    /**
     * Forgets the url's value, so its next download is fetched in full.
     */
    public static void deleteLastModified(Context context, String url) {
        getPrefs(context).edit().remove(url).commit();
    }
}
