package com.sollario.infinitypro.activity;

public class Activity_BasicTitleToolbar extends Activity_Basic {
}
