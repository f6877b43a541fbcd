package com.sollario.infinitypro.fragment.reader.infinity;

public class Fragment_DPSPro  {
}
