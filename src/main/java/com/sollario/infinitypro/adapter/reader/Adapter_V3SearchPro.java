package com.sollario.infinitypro.adapter.reader;

public class Adapter_V3SearchPro extends com.sollario.readersdkv3.activities.sections.reader.search.V3_SearchAdapter {
}
