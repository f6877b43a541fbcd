package com.sollario.infinitypro.adapter.reader;

import com.sollario.readersdk.adapters.InfinityThumbnailGroupAdapter;

/**
 * The reader's thumbnail strip, highlighted in the app's tint (highlightColour, set by the reader).
 */
public class Adapter_ThumbnailGroup extends InfinityThumbnailGroupAdapter {

    public Adapter_ThumbnailGroup() {
        super();
    }
}
