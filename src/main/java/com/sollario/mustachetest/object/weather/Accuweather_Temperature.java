package com.sollario.mustachetest.object.weather;

/**
 * Current conditions from the AccuWeather feed: icon number, imperial temperature and the
 * mobile link. WeatherIcon is -1 when the feed gives none.
 */
public class Accuweather_Temperature {

    public int WeatherIcon = -1;
    public String MobileLink;
    public Temperature Temperature = new Temperature();

    public static class Temperature {
        public Reading Imperial = new Reading();
    }

    public static class Reading {
        public double Value;
        public String Unit;
    }
}
