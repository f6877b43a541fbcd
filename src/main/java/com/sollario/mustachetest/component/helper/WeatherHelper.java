package com.sollario.mustachetest.component.helper;

import com.sollario.mustachetest.MustacheApplication;

/**
 * Weather support of a build with weather (buildFlag_usesWeather); the current conditions come
 * through AccuWeatherHelper.
 */
public class WeatherHelper {

    protected MustacheApplication mApplication;

    public WeatherHelper(MustacheApplication application) {
        mApplication = application;
    }
}
