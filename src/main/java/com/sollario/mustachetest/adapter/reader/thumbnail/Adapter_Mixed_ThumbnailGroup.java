package com.sollario.mustachetest.adapter.reader.thumbnail;

import com.sollario.infinitypro.adapter.reader.Adapter_ThumbnailGroup;

/**
 * The reader's thumbnail strip groups.
 */
public class Adapter_Mixed_ThumbnailGroup extends Adapter_ThumbnailGroup {
}
