/*
 * A drawer item that carries the Section it stands for.
 */
package com.sollario.infinitypro.object;

public class SectionItem extends DrawerItem {
    public Section section;
}
