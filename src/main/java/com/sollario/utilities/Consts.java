package com.sollario.utilities;

/**
 * Flags shared by the libraries. isDebug is not final: the application turns logging on at start.
 */
public class Consts {
    public static boolean isDebug = false;
}
