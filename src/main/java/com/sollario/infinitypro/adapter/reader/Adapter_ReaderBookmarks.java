package com.sollario.infinitypro.adapter.reader;

public class Adapter_ReaderBookmarks extends com.sollario.infinitypro.adapter.Adapter_Basic_SavedContent {
}
