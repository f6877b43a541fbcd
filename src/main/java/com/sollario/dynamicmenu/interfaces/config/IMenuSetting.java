package com.sollario.dynamicmenu.interfaces.config;

/**
 * An item's icon: "drawable://name" or a URL, its size (dp; 0 = default) and side (Gravity.START or
 * Gravity.END).
 */
public interface IMenuSetting {
    String getIcon();

    int getIconWidth();

    int getIconHeight();

    int getIconPosition();
}
