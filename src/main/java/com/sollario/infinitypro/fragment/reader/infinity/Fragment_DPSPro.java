package com.sollario.infinitypro.fragment.reader.infinity;

import androidx.fragment.app.Fragment;

/**
 * A double-page spread position holding its own vertical pages (verticalAdapter).
 */
public class Fragment_DPSPro extends Fragment {
    public Object verticalAdapter;
}
