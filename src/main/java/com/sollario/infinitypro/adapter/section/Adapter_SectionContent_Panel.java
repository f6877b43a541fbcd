package com.sollario.infinitypro.adapter.section;

public class Adapter_SectionContent_Panel extends Adapter_SectionContent_News {
}
