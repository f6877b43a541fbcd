package com.sollario.infinitypro.adapter.reader;

public class Adapter_ThumbnailGroup extends com.sollario.readersdk.adapters.InfinityThumbnailGroupAdapter {
}
