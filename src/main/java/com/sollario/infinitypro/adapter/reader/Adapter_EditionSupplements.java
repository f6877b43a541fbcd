package com.sollario.infinitypro.adapter.reader;

public class Adapter_EditionSupplements extends com.sollario.readersdk.adapters.ArchiveAdapter {
}
