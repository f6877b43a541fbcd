package com.sollario.infinitypro.adapter.section;

public class Adapter_SectionContent_Magazine extends Adapter_SectionContent_News {
}
