package com.sollario.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date helpers.
 */
public class DateManipUtils {

    /**
     * The English name of the calendar's day of the week, e.g. "Monday" (tracking values are
     * not localised).
     */
    public static String getDayOfWeek(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }
}
