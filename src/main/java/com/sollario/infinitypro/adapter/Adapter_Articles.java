package com.sollario.infinitypro.adapter;

public class Adapter_Articles extends androidx.fragment.app.FragmentStatePagerAdapter {
}
