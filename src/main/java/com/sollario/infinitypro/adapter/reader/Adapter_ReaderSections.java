package com.sollario.infinitypro.adapter.reader;

public class Adapter_ReaderSections extends com.sollario.infinitypro.adapter.Adapter_Basic {
}
