package com.sollario.infinitypro.activity;

public class Activity_PhotoGallery extends Activity_BasicTitleToolbar {
}
