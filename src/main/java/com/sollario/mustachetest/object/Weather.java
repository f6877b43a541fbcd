package com.sollario.mustachetest.object;

/**
 * A weather result (older weather listener; the app uses Accuweather_Temperature).
 */
public class Weather {
}
