package com.sollario.infinitypro.adapter.edition;

public class Adapter_EditionContent_MultiPublication extends Adapter_EditionContent_Basic {
}
