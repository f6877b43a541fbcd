/*
 * Top level of the ratings data: the date range strings, a position colour and the list of
 * AppConfig_Rating entries, each of which holds its own tables.
 */
package com.sollario.mustachetest.object.ratings;

import java.util.ArrayList;

public class AppConfig_Ratings {
    public String consolidatedFrom = "";
    public String consolidatedTo = "";
    public String from = "";
    public String to = "";
    public int positionColour = -999;
    public ArrayList<AppConfig_Rating> ratingsList;
}
