package com.sollario.infinitypro.adapter.section;

public class Adapter_SectionContent_News extends com.sollario.infinitypro.adapter.Adapter_Basic {
}
