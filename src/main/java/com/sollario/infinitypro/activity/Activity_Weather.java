package com.sollario.infinitypro.activity;

public class Activity_Weather extends Activity_BasicTitleToolbar {
}
