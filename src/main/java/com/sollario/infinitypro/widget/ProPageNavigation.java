package com.sollario.infinitypro.widget;

public class ProPageNavigation  {
}
