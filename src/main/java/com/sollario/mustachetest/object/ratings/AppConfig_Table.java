/*
 * One rating table with a name, year, month and day ints that start at -999, and table and item
 * kinds from MixedEnums that default to Default and Top100. It can hold rows directly as string
 * maps and also through AppConfig_RatingParent groups, each with its own headers.
 */
package com.sollario.mustachetest.object.ratings;

import com.sollario.mustachetest.component.MixedEnums;

import java.util.AbstractMap;
import java.util.ArrayList;

public class AppConfig_Table {
    public String name = "";
    public int year = -999;
    public int month = -999;
    public int day = -999;
    public MixedEnums.RatingTableTypes ratingTableType = MixedEnums.RatingTableTypes.Default;
    public MixedEnums.RatingItemTypes ratingitemType = MixedEnums.RatingItemTypes.Top100;

    public ArrayList<String> headers;
    public ArrayList<AppConfig_RatingParent> parentItems;
    public ArrayList<AbstractMap<String, String>> items;
}
