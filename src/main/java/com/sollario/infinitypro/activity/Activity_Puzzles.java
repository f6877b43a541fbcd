package com.sollario.infinitypro.activity;

public class Activity_Puzzles extends Activity_BasicTitleToolbar {
}
