package com.sollario.dynamicmenu.interfaces.config;

/**
 * A coloured strip along an item: its colour, width (dp) and side (Gravity.START or Gravity.END).
 */
public interface IMenuFill {
    int getColor();

    int getWidth();

    int getPosition();
}
