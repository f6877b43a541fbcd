/*
 * A named group inside a rating table, with its own colours, column headers and rows, where each
 * row is a string-to-string map.
 */
package com.sollario.mustachetest.object.ratings;

import java.util.AbstractMap;
import java.util.ArrayList;

public class AppConfig_RatingParent {
    public String name = "";
    public int bkgColour = -999;
    public int textColour = -999;

    public ArrayList<String> headers;
    public ArrayList<AbstractMap<String, String>> items;
}
