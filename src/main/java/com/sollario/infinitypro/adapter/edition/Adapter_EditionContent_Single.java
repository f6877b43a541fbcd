package com.sollario.infinitypro.adapter.edition;

public class Adapter_EditionContent_Single extends androidx.fragment.app.FragmentStatePagerAdapter {
}
