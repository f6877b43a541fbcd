package com.sollario.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.util.UUID;

/**
 * Device facts: form factor, screen, store and a stable device id.
 */
public class DeviceUtils {
    protected static final String PREFS_NAME = "DeviceUtils";
    protected static final String PREF_UDID = "udid";

    /**
     * Large or extra large screens (7 inch and up).
     */
    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Extra large screens (10 inch class).
     */
    public static boolean isXLargeTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Large but not extra large screens.
     */
    public static boolean isSevenInch(Context context) {
        return isTablet(context) && !isXLargeTablet(context);
    }

    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }

    /**
     * False on Amazon (Kindle) devices, which use the Amazon store instead of Google Play.
     */
    public static boolean isGoogle() {
        return !"Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static float getScreenDensityScale(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /**
     * Screen width and height in pixels: {width, height}.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * The density bucket's name, e.g. "DENSITY_XHIGH".
     */
    public static String getScreenDensity(Context context) {
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_LOW)
            return "DENSITY_LOW";
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM)
            return "DENSITY_MEDIUM";
        if (dpi <= DisplayMetrics.DENSITY_TV)
            return "DENSITY_TV";
        if (dpi <= DisplayMetrics.DENSITY_HIGH)
            return "DENSITY_HIGH";
        if (dpi <= DisplayMetrics.DENSITY_XHIGH)
            return "DENSITY_XHIGH";
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH)
            return "DENSITY_XXHIGH";
        return "DENSITY_XXXHIGH";
    }

    /**
     * True when the device has on-screen navigation keys rather than hardware back/menu keys.
     */
    public static boolean hasSoftKeys(Activity activity, WindowManager windowManager) {
        try {
            DisplayMetrics real = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(real);
            DisplayMetrics usable = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(usable);
            return (real.widthPixels - usable.widthPixels) > 0 || (real.heightPixels - usable.heightPixels) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        return !hasMenuKey && !hasBackKey;
    }

    /**
     * The app's device id: made once, then kept in preferences.
     */
    public static String getUdid(Context context) {
        return generateUdid(context, "");
    }

    /**
     * Returns the stored device id, making and storing a random one (with the prefix) the first
     * time.
     */
    public static synchronized String generateUdid(Context context, String prefix) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String udid = prefs.getString(PREF_UDID, null);
        if (udid == null) {
            udid = (prefix == null ? "" : prefix) + UUID.randomUUID().toString();
            prefs.edit().putString(PREF_UDID, udid).apply();
        }
        return udid;
    }
}
