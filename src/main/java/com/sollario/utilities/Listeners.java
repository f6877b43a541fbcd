package com.sollario.utilities;

/**
 * Callback interfaces shared by the libraries and the app.
 */
public class Listeners {

    public interface CompleteFailedListener {

        void complete();

        void failed();

    }
}
