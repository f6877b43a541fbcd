/*
 * Stand-in for Google Mobile Ads' InitializationStatus (see MobileAds): no ad adapters here.
 */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
