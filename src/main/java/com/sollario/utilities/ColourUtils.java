package com.sollario.utilities;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * Colour parsing and arithmetic for config colours.
 */
public class ColourUtils {

    /**
     * Parses a config colour: "#RRGGBB" or "#AARRGGBB", the same hex without '#', "r,g,b",
     * "rgb(r, g, b)" or "rgba(r, g, b, a)" (a from 0 to 1). Empty or unparseable input gives 0.
     */
    public static int convertRgbToColour(String colour) {
        try {
            if (TextUtils.isEmpty(colour))
                return 0;
            String value = colour.trim();
            if (value.startsWith("#"))
                return Color.parseColor(value);

            String lower = value.toLowerCase();
            if (lower.startsWith("rgb")) {
                int open = lower.indexOf('(');
                int close = lower.lastIndexOf(')');
                if (open < 0 || close < open)
                    return 0;
                value = value.substring(open + 1, close);
            } else if (!value.contains(",")) {
                if (value.length() == 6 || value.length() == 8)
                    return Color.parseColor("#" + value);
                return 0;
            }

            String[] parts = value.split(",");
            if (parts.length < 3 || parts.length > 4)
                return 0;
            int red = Integer.parseInt(parts[0].trim());
            int green = Integer.parseInt(parts[1].trim());
            int blue = Integer.parseInt(parts[2].trim());
            if (!inRange(red) || !inRange(green) || !inRange(blue))
                return 0;
            int alpha = 255;
            if (parts.length == 4) {
                float a = Float.parseFloat(parts[3].trim());
                if (a < 0f || a > 1f)
                    return 0;
                alpha = Math.round(a * 255f);
            }
            return Color.argb(alpha, red, green, blue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Parses the colour and applies the opacity: a fraction from 0 to 1, or a percentage above
     * 1 up to 100. An empty or unparseable opacity leaves the colour's own alpha.
     */
    public static int convertRgbToColour(String colour, String opacity) {
        int parsed = convertRgbToColour(colour);
        try {
            if (!TextUtils.isEmpty(opacity)) {
                float value = Float.parseFloat(opacity.trim());
                float fraction = value > 1f ? value / 100f : value;
                fraction = Math.max(0f, Math.min(1f, fraction));
                return Color.argb(Math.round(fraction * 255f), Color.red(parsed), Color.green(parsed), Color.blue(parsed));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parsed;
    }

    /**
     * The colour with red, green and blue inverted; alpha is kept.
     */
    public static int getInvertedColour(int colour) {
        return Color.argb(Color.alpha(colour), 255 - Color.red(colour), 255 - Color.green(colour), 255 - Color.blue(colour));
    }

    /**
     * True when white text reads better on this background, i.e. the colour is dark (perceived
     * brightness below half).
     */
    public static boolean shouldUseWhite(int colour) {
        double brightness = (0.299 * Color.red(colour) + 0.587 * Color.green(colour) + 0.114 * Color.blue(colour)) / 255d;
        return brightness < 0.5d;
    }

    /**
     * Moves the colour towards white by the amount (0 keeps it, 1 gives white); alpha is kept.
     */
    public static int bleach(int colour, float amount) {
        int red = (int) (Color.red(colour) + (255 - Color.red(colour)) * amount);
        int green = (int) (Color.green(colour) + (255 - Color.green(colour)) * amount);
        int blue = (int) (Color.blue(colour) + (255 - Color.blue(colour)) * amount);
        return Color.argb(Color.alpha(colour), red, green, blue);
    }

    protected static boolean inRange(int value) {
        return value >= 0 && value <= 255;
    }
}
