/*
 * Defines enums for ratings options, rating table and item types and device size classes, plus
 * getDeviceSize, which maps the running device to one DeviceSizes value.
 */
package com.sollario.mustachetest.component;

import android.content.Context;

import com.sollario.utilities.DeviceUtils;

public class MixedEnums {

    public enum RatingsOptions{
        Weekly,
        Overnights
    }

    public enum RatingTableTypes{
        Default,
        Overnights,
        Weekly,
        DemoFocus,
        DigitalHomes,
        Consolidated,
        Control,
        All
    }

    public enum RatingItemTypes{
        Top100,
        DemoFocus,
        NonPSB,
        Consolidated,
        Genres,
        MultiChannel,
        DigitalHomes,
        Weeks,
        Top30,
        Overnights,
        All,
        Control
    }

    public enum DeviceSizes {
        Phone,
        Tablet,
        XTablet
    }

    public static DeviceSizes getDeviceSize(Context context) {

        DeviceSizes deviceSize = DeviceSizes.Phone;

        // The extra-large test runs before the plain tablet test, so a device passing both becomes
        // XTablet. Any exception from DeviceUtils is caught before an assignment happens, so the
        // Phone default is returned then, just as when neither test passes.
        try {
            if (DeviceUtils.isXLargeTablet(context)) {
                deviceSize = DeviceSizes.XTablet;
            } else if (DeviceUtils.isTablet(context)) {
                deviceSize = DeviceSizes.Tablet;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return deviceSize;
    }

}
