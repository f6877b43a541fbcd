/*
 * One rating entry with a title, a description, four colour ints that start at -999, and its
 * tables. toString prints only the text and colour fields and leaves out tables, so a log line
 * does not grow with the number of tables.
 */
package com.sollario.mustachetest.object.ratings;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class AppConfig_Rating {
    public String title = "";
    public String description = "";
    public int bkgColour = -999;
    public int textColour = -999;
    public int primaryshade = -999;
    public int secondaryshade = -999;

    public ArrayList<AppConfig_Table> tables;

    @NonNull
    @Override
    public String toString() {
        return "title: " + title + " & description: " + description
                + " & bkgColour: " + bkgColour + " & textColour: " + textColour
                + " & primaryShade: " + primaryshade + " & secondaryShade: " + secondaryshade;
    }
}
