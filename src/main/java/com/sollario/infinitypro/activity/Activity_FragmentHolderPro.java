package com.sollario.infinitypro.activity;

public class Activity_FragmentHolderPro extends Activity_BasicTitleToolbar {
}
