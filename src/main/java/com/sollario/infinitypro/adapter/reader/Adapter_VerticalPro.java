package com.sollario.infinitypro.adapter.reader;

public class Adapter_VerticalPro  {
}
