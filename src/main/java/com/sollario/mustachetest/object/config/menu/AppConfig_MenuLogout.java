package com.sollario.mustachetest.object.config.menu;

/**
 * Where the logout item sits in the menu: tab index and item index (-9 when unset).
 */
public class AppConfig_MenuLogout {

    public int tabPosition = -9;
    public int tabItemPosition = -9;

    public AppConfig_MenuLogout(int tabPosition, int tabItemPosition) {
        this.tabPosition = tabPosition;
        this.tabItemPosition = tabItemPosition;
    }
}
