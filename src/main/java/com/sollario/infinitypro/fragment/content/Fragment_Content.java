package com.sollario.infinitypro.fragment.content;

public class Fragment_Content extends com.sollario.infinitypro.fragment.Fragment_Basic {
}
