package com.sollario.googleanalytics.component;

public class GAnalyticsConsts {
	/**
	 * When true, hits are logged and not sent, and the dispatch period is 1 second.
	 */
	public static final boolean GANALYTICS_DEVMODE = false;
}
