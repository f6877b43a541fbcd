package com.sollario.infinitypro.adapter.edition;

public class Adapter_EditionContent_SingleHighlight extends Adapter_EditionContent_Basic {
}
