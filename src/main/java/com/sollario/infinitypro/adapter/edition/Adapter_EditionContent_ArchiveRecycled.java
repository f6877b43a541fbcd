package com.sollario.infinitypro.adapter.edition;

public class Adapter_EditionContent_ArchiveRecycled extends Adapter_EditionContent_Basic {
}
