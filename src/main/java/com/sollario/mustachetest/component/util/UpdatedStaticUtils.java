package com.sollario.mustachetest.component.util;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers: date stamps, images, weather icons and progress drawables.
 */
public class UpdatedStaticUtils {

    /**
     * Today's date in the given SimpleDateFormat pattern, e.g. "dd/MM/yyyy" gives "17/12/2026".
     */
    public static String getDateStamp(String simpleDateFormatPattern) {
        return new SimpleDateFormat(simpleDateFormatPattern, Locale.getDefault()).format(new Date());
    }

    public static boolean isSameDay(Calendar first, Calendar second) {
        return first.get(Calendar.ERA) == second.get(Calendar.ERA)
                && first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * A bitmap of the given size filled with one colour (a colour value, not a resource id).
     */
    public static Bitmap createSolidColorImage(int width, int height, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(colour);
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG named fileName into the folder dir (which ends in "/").
     */
    public static void saveImage(String dir, String fileName, Bitmap bitmap) {
        try {
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The weather icon for an AccuWeather icon number, from assets/weather/<number>.png, or null
     * when there is none.
     */
    public static Drawable loadWeatherIcon(AssetManager assets, String iconNumber) {
        try (InputStream in = assets.open("weather/" + iconNumber + ".png")) {
            return Drawable.createFromStream(in, iconNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A progress bar drawable whose progress is drawn in the given colour over a faint track.
     */
    public static Drawable createDrawable(int colour) {
        ColorDrawable track = new ColorDrawable((colour & 0x00FFFFFF) | 0x33000000);
        ClipDrawable progress = new ClipDrawable(new ColorDrawable(colour), Gravity.START, ClipDrawable.HORIZONTAL);
        LayerDrawable layers = new LayerDrawable(new Drawable[]{track, progress});
        layers.setId(0, android.R.id.background);
        layers.setId(1, android.R.id.progress);
        return layers;
    }
}
