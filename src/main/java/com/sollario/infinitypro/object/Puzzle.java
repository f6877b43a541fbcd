/*
 * Holds only a puzzle title, with no behaviour and no serialization support.
 */
package com.sollario.infinitypro.object;

public class Puzzle {
    public String mTitle;
}
