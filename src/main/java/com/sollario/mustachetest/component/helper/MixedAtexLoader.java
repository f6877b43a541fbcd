package com.sollario.mustachetest.component.helper;

import com.sollario.readersdk.readertools.InfinityReader_AtexLoader;

/**
 * The app's Atex overlay loader for reader pages; its close button follows the app's
 * overlay-close setting (set by the page fragment).
 */
public class MixedAtexLoader extends InfinityReader_AtexLoader {
}
