package com.sollario.infinitypro.adapter.reader;

public class Adapter_HorizontalPro extends com.sollario.readersdk.adapters.InfinityHorizontalAdapter {
}
