package com.sollario.infinitypro.activity;

public class Activity_HelpScreen_Reader extends Activity_BasicTitleToolbar {
}
