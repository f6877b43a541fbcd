package com.sollario.infinitypro.activity;

public class MainActivity extends Activity_Basic {
}
