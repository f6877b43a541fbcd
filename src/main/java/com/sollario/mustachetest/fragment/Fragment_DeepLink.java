package com.sollario.mustachetest.fragment;

/**
 * Opens a push notification's deep link (any link other than an article key, in the "url"
 * argument) in the in-app web view.
 */
public class Fragment_DeepLink extends Fragment_WebView
{
}
