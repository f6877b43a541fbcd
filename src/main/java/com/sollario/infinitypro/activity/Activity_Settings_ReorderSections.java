package com.sollario.infinitypro.activity;

public class Activity_Settings_ReorderSections extends Activity_BasicTitleToolbar {
}
