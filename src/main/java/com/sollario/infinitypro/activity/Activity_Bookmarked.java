package com.sollario.infinitypro.activity;

public class Activity_Bookmarked extends Activity_BasicTitleToolbar {
}
