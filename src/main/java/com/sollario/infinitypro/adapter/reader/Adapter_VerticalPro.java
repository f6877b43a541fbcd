package com.sollario.infinitypro.adapter.reader;

import android.util.SparseArray;

import androidx.fragment.app.Fragment;

/**
 * The pages of one horizontal position, by vertical index.
 */
public class Adapter_VerticalPro {
    public SparseArray<Fragment> mFragments = new SparseArray<Fragment>();
}
