package com.sollario.dynamicmenu.interfaces.objects;

/**
 * Marks a menu item that is one of the app's sections.
 */
public interface ISection {
}
