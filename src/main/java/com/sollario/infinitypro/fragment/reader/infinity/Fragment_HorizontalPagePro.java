package com.sollario.infinitypro.fragment.reader.infinity;

import androidx.fragment.app.Fragment;

/**
 * A horizontal reader position holding its own vertical pages (verticalAdapter).
 */
public class Fragment_HorizontalPagePro extends Fragment {
    public Object verticalAdapter;
}
