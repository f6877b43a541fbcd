package com.sollario.dynamicmenu.interfaces.config;

/**
 * A menu's config. getOpensFrom gives the side the drawer opens from: Gravity.LEFT, Gravity.RIGHT,
 * or Gravity.FILL for a pair of drawers, one on each side.
 */
public interface IMenu {
    int getOpensFrom();
}
