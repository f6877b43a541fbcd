package com.sollario.infinitypro.activity;

public class Activity_Basic extends BasicActivity {
}
