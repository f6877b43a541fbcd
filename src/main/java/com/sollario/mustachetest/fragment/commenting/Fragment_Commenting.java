package com.sollario.mustachetest.fragment.commenting;

import com.sollario.mustachetest.fragment.Fragment_WebView;

/**
 * The article's comments page (urls_commenting with the article id, or the Facebook comments
 * plug-in, in the "url" argument) in the in-app web view.
 */
public class Fragment_Commenting extends Fragment_WebView
{
}
