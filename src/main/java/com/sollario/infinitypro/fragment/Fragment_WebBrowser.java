package com.sollario.infinitypro.fragment;

public class Fragment_WebBrowser extends Fragment_Basic {
}
