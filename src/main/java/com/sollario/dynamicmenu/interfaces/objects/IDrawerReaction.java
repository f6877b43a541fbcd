package com.sollario.dynamicmenu.interfaces.objects;

/**
 * Told when a drawer has opened (true) or closed (false).
 */
public interface IDrawerReaction {
    void onDrawerMoved(boolean open);
}
