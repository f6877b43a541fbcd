/*
 * Checks that DateManipUtils.getDayOfWeek names the day in English and reads it in the calendar's
 * own time zone, whatever the default locale.
 */
package com.sollario.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DateManipUtilsTest {

    @Test
    public void dayOfWeekIsEnglishInTheCalendarsZone() {
        Locale locale = Locale.getDefault();
        try {
            // With a French default locale, a locale-dependent name would come out in French, so
            // English output shows the default is not used.
            Locale.setDefault(Locale.FRANCE);
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Pacific/Auckland"));
            // clear() zeroes seconds and milliseconds so only the fields set next matter.
            calendar.clear();
            // 00:30 Tuesday in Auckland is still Monday in UTC: the day is read in the calendar's zone
            calendar.set(2026, Calendar.DECEMBER, 14, 23, 30);
            assertEquals("Monday", DateManipUtils.getDayOfWeek(calendar));
            // One hour later crosses local midnight, so the day must change.
            calendar.add(Calendar.HOUR_OF_DAY, 1);
            assertEquals("Tuesday", DateManipUtils.getDayOfWeek(calendar));
        } finally {
            // Restores the default locale so other tests are not affected.
            Locale.setDefault(locale);
        }
    }
}
