package com.sollario.infinitypro.activity;

public class Activity_Search extends Activity_BasicTitleToolbar {
}
