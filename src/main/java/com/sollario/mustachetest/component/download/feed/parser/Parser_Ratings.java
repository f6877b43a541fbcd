/*
 * Turns ratings JSON into AppConfig_Ratings and AppConfig_Rating objects for display. parseRatings
 * reads the date range fields and hands the whole object to parseRatingList. That method sends
 * each array value to parseRatingArray and each known object key to parseBasicRating or
 * parseComplexRating. Those three build AppConfig_Table entries through parseHeaders,
 * parseRatingItem, sortTableType, sortRatingItemType and setRatingColours. checkRatingFromTo then
 * writes each rating's date-range description from the parent's fields, so the parent must be
 * filled before it runs. parseOvernights is a separate public entry that builds one dated table of
 * channels and their programmes.
 */
package com.sollario.mustachetest.component.download.feed.parser;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.MixedEnums.RatingItemTypes;
import com.sollario.mustachetest.component.MixedEnums.RatingTableTypes;
import com.sollario.mustachetest.object.ratings.AppConfig_Rating;
import com.sollario.mustachetest.object.ratings.AppConfig_RatingParent;
import com.sollario.mustachetest.object.ratings.AppConfig_Ratings;
import com.sollario.mustachetest.object.ratings.AppConfig_Table;
import com.sollario.utilities.ColourUtils;
import com.sollario.utilities.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state, so one instance can parse any number of feeds. Every method catches its own
 * exceptions, prints the stack trace and returns null or a default, so callers see missing data
 * instead of a thrown error.
 */
public class Parser_Ratings
{
    /**
     * Returns null when the JSON is null or anything throws. A non-null object still yields a
     * parent even if no ratings parse; in that case ratingsList is never assigned.
     */
    public AppConfig_Ratings parseRatings(Context context, JSONObject jsonObject)
    {
        try
        {
            if (jsonObject != null)
            {
                AppConfig_Ratings ratingsParent = new AppConfig_Ratings();
                // optString gives "" for absent keys, and modifyDate later passes "" back
                // unchanged, so a missing range shows as " - " in descriptions.
                ratingsParent.consolidatedFrom = jsonObject.optString("Consolidated From");
                ratingsParent.consolidatedTo = jsonObject.optString("Consolidated To");
                ratingsParent.from = jsonObject.optString("From");
                ratingsParent.to = jsonObject.optString("To");
                // A fixed hex colour string converted by ColourUtils. Unlike the per-rating
                // colours, it is not read from resources.
                ratingsParent.positionColour = ColourUtils.convertRgbToColour("#ed1a2f");
                // The same top-level object is reused here. Its plain string fields such as "From"
                // are neither arrays nor objects, so parseRatingList skips them.
                ArrayList<AppConfig_Rating> ratings = parseRatingList(context, jsonObject);
                // Must run after the four range fields above are set, because it reads them to
                // build each rating's description.
                checkRatingFromTo(ratingsParent, ratings);
                return ratingsParent;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Walks every key of the feed object in keys() iteration order, and the returned list keeps
     * that order. Any key holding a JSON array becomes a rating, whatever its name. Object values
     * become ratings only under the six names matched below, and everything else is ignored.
     * Returns null rather than an empty list when nothing parsed, and parseRatings relies on that
     * to leave ratingsList unset.
     */
    protected ArrayList<AppConfig_Rating> parseRatingList(Context context, JSONObject json)
    {
        try
        {
            if (json != null)
            {
                ArrayList<AppConfig_Rating> ratingList = new ArrayList<>();
                Iterator<String> keys = json.keys();
                while (keys.hasNext())
                {
                    AppConfig_Rating rating = null;
                    String currentKey = keys.next();
                    // get throws for a missing key, but the key comes from keys(), so it always
                    // exists. A thrown exception anywhere in the loop discards the whole list.
                    Object object = json.get(currentKey);
                    if(object instanceof JSONArray )
                    {
                        rating = parseRatingArray(context, (JSONArray)object, currentKey);
                    }
                    else if(object instanceof JSONObject)
                    {
                        // Case-insensitive exact matches. These keys hold a single Headers/Items
                        // table.
                        if (currentKey.equalsIgnoreCase("top 100") ||
                                currentKey.equalsIgnoreCase("demographic focus") ||
                                currentKey.equalsIgnoreCase("non-psb top 50") ||
                                currentKey.equalsIgnoreCase("consolidated"))
                        {
                            rating = parseBasicRating(context, (JSONObject) object, currentKey);
                        }
                        else if (currentKey.equalsIgnoreCase("digital focus") || currentKey.equalsIgnoreCase("channel overview"))
                        {
                            rating = parseComplexRating(context, (JSONObject) object, currentKey);
                        }
                    }
                    // Sub-parsers return null on their own failures, so a broken rating is dropped
                    // without losing its siblings.
                    if(rating != null)
                    {
                        ratingList.add(rating);
                    }
                }
                if(ratingList.size() > 0)
                {
                    return ratingList;
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one rating from an array where each element is a table object. Both table and item
     * types come from the array's key, so every table in it shares them. Elements that are not
     * objects are skipped. The tables field is left untouched when no element produced a table,
     * although the rating itself is still returned.
     */
    protected AppConfig_Rating parseRatingArray(Context context, JSONArray array, String ratingName)
    {
        try
        {
            if (array != null)
            {
                AppConfig_Rating ratings = new AppConfig_Rating();
                ratings.title = ratingName;
                setRatingColours(context, ratings, ratingName);
                ArrayList<AppConfig_Table> tables = new ArrayList<>();
                int numberTables = array.length();
                for (int i = 0; i < numberTables; i++)
                {
                    JSONObject tableObject = array.optJSONObject(i);
                    if (tableObject != null)
                    {
                        AppConfig_Table table = new AppConfig_Table();
                        // optString gives "" when the "Table" name is missing; the table is still
                        // kept.
                        table.name = tableObject.optString("Table");
                        table.ratingTableType = sortTableType(ratingName);
                        table.ratingitemType = sortRatingItemType(ratingName);
                        // parseHeaders returns null for a missing or empty array, so the table
                        // keeps its default headers in that case.
                        ArrayList<String> headers = parseHeaders(tableObject.optJSONArray("Headers"));
                        if (headers != null)
                        {
                            table.headers = headers;
                        }
                        ArrayList<AbstractMap<String, String>> items = parseRatingItem(tableObject.optJSONArray("Items"));
                        if (items != null)
                        {
                            table.items = items;
                        }
                        tables.add(table);
                    }
                }
                if (tables.size() > 0)
                {
                    ratings.tables = tables;
                }
                return ratings;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Each key of the object is one table. The "weeks" key is different: it yields a single table
     * whose parentItems holds one AppConfig_RatingParent per week, each with its own headers and
     * items.
     */
    protected AppConfig_Rating parseComplexRating(Context context, JSONObject object, String ratingName)
    {
        try
        {
            if (object != null)
            {
                AppConfig_Rating rating = new AppConfig_Rating();
                rating.title = ratingName;
                setRatingColours(context, rating, ratingName);
                ArrayList<AppConfig_Table> tables = new ArrayList<>();
                Iterator<String> keys = object.keys();
                while (keys.hasNext())
                {
                    String currentKey = keys.next();
                    // The cast requires every value in this object to be a JSON object. Any other
                    // value throws, and the catch below turns the whole rating into null.
                    JSONObject tableObject = (JSONObject) object.get(currentKey);
                    if(currentKey.equalsIgnoreCase("weeks"))
                    {
                        // Week tables are read from the "Tables" array inside the weeks object. A
                        // missing or empty array adds no weeks table at all.
                        JSONArray weekArray = tableObject.optJSONArray("Tables");
                        if(weekArray != null)
                        {
                            int numberTables = weekArray.length();
                            if(numberTables > 0)
                            {
                                AppConfig_Table table = new AppConfig_Table();
                                table.name = currentKey;
                                // The table type comes from the parent rating name, while the item
                                // type comes from the key. For "channel overview" this gives a
                                // Weekly table with Weeks items.
                                table.ratingTableType = sortTableType(ratingName);
                                table.ratingitemType = sortRatingItemType(currentKey);
                                table.parentItems = new ArrayList<>();
                                for (int i = 0; i < numberTables; i++)
                                {
                                    JSONObject weekObject = weekArray.optJSONObject(i);
                                    if (weekObject != null)
                                    {
                                        AppConfig_RatingParent week = new AppConfig_RatingParent();
                                        week.name = weekObject.optString("Name");
                                        // Phones and larger devices use different background
                                        // colour resources for week rows. The text colour is
                                        // shared.
                                        if(DeviceUtils.isPhone(context))
                                        {
                                            week.bkgColour = ContextCompat.getColor(context, R.color.ratings_parent_bgColour);
                                        }
                                        else
                                        {
                                            week.bkgColour = ContextCompat.getColor(context, R.color.ratings_parent_weeks_bgColour);
                                        }
                                        week.textColour = ContextCompat.getColor(context, R.color.ratings_parent_textColour);
                                        Iterator<String> weekKeys = weekObject.keys();
                                        while (weekKeys.hasNext())
                                        {
                                            String currentWeekKey = weekKeys.next();
                                            // Prefix match, case-insensitive, so "Headers" and any
                                            // key starting with "headers" both count. If several
                                            // keys match, the one iterated last wins. A week with
                                            // neither keeps null headers and items.
                                            if(currentWeekKey.toLowerCase().startsWith("headers"))
                                            {
                                                week.headers = parseHeaders(weekObject.optJSONArray(currentWeekKey));
                                            }
                                            else if(currentWeekKey.toLowerCase().startsWith("items"))
                                            {
                                                week.items = parseRatingItem(weekObject.optJSONArray(currentWeekKey));
                                            }
                                        }
                                        table.parentItems.add(week);
                                    }
                                }
                                // Releases unused list capacity once all weeks are added.
                                table.parentItems.trimToSize();
                                tables.add(table);
                            }
                        }
                    }
                    else if(tableObject != null)
                    {
                        AppConfig_Table table = new AppConfig_Table();
                        table.name = currentKey;
                        // Types here come from the sub-table's own key, not the rating name. For
                        // example "digital homes" maps to DigitalHomes for both.
                        table.ratingTableType = sortTableType(currentKey);
                        table.ratingitemType = sortRatingItemType(currentKey);
                        ArrayList<String> headers = parseHeaders(tableObject.optJSONArray("Headers"));
                        if (headers != null)
                        {
                            table.headers = headers;
                        }
                        ArrayList<AbstractMap<String, String>> items = parseRatingItem(tableObject.optJSONArray("Items"));
                        if (items != null)
                        {
                            table.items = items;
                        }
                        tables.add(table);
                    }
                }
                if (tables.size() > 0)
                {
                    rating.tables = tables;
                }
                return rating;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Wraps the object's Headers and Items arrays in a single table named after the rating, with
     * types derived from that same name. Unlike the other builders, it always sets tables, even
     * when both arrays are absent.
     */
    protected AppConfig_Rating parseBasicRating(Context context, JSONObject object, String ratingName)
    {
        try
        {
            if (object != null)
            {
                AppConfig_Rating rating = new AppConfig_Rating();
                rating.title = ratingName;
                setRatingColours(context, rating, ratingName);
                AppConfig_Table table = new AppConfig_Table();
                table.name = ratingName;
                table.ratingTableType = sortTableType(ratingName);
                table.ratingitemType = sortRatingItemType(ratingName);
                ArrayList<String> headers = parseHeaders(object.optJSONArray("Headers"));
                if (headers != null)
                {
                    table.headers = headers;
                }
                ArrayList<AbstractMap<String, String>> items = parseRatingItem(object.optJSONArray("Items"));
                if (items != null)
                {
                    table.items = items;
                }
                rating.tables = new ArrayList<>();
                rating.tables.add(table);
                return rating;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Copies each array entry as a string via optString. Returns null instead of an empty list
     * when the array is null or has no elements, and callers use that to keep their defaults.
     */
    protected ArrayList<String> parseHeaders(JSONArray array)
    {
        try
        {
            if(array != null)
            {
                ArrayList<String> headers = new ArrayList<>();
                int number = array.length();
                for(int i=0; i<number; i++)
                {
                    String header = array.optString(i);
                    headers.add(header);
                }
                if(headers.size() > 0)
                {
                    return headers;
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Converts an array of row objects into key-to-text maps. getJSONObject throws on any element
     * that is not an object, which drops the whole list to null. As with parseHeaders, an empty
     * result becomes null.
     */
    protected ArrayList<AbstractMap<String, String>> parseRatingItem(JSONArray array)
    {
        try
        {
            if (array != null)
            {
                ArrayList<AbstractMap<String, String>> ratings = new ArrayList<>();
                int number = array.length();
                for (int i = 0; i < number; i++)
                {
                    AbstractMap<String, String> rating = parseRatingItem(array.getJSONObject(i));
                    if(rating != null)
                    {
                        ratings.add(rating);
                    }
                }
                if (ratings.size() > 0)
                {
                    return ratings;
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Overload for a single row. A TreeMap sorts the columns by natural String order,
     * case-sensitively, so keys "Viewers", "Share", "Time" iterate as Share, Time, Viewers
     * regardless of their JSON order. An empty object gives an empty map, not null, so the row is
     * still kept. Every value is stored as its optString text.
     */
    protected AbstractMap<String, String> parseRatingItem(JSONObject object)
    {
        try
        {
            if (object != null)
            {
                AbstractMap<String, String> ratings = new TreeMap<>();
                Iterator<String> keys = object.keys();
                while(keys.hasNext())
                {
                    String key = keys.next();
                    String value = object.optString(key);
                    ratings.put(key, value);
                }
                return ratings;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a single-table rating from an overnights object holding Year, Month, Day and a
     * Channels array. Each channel becomes a parent row whose items are its programmes. Any
     * exception, including a failed date parse, makes the whole result null.
     */
    public AppConfig_Rating parseOvernights(Context context, JSONObject object)
    {
        try
        {
            if (object != null)
            {
                AppConfig_Rating rating = new AppConfig_Rating();
                rating.title = "Overnights";
                setRatingColours(context, rating, "Overnights");
                AppConfig_Table table = new AppConfig_Table();
                table.name = "Overnights";
                // optInt yields 0 for absent fields, and that 0 flows into the date string below.
                table.year = object.optInt("Year");
                table.month = object.optInt("Month");
                table.day = object.optInt("Day");
                table.ratingTableType = sortTableType("Overnights");
                table.ratingitemType = sortRatingItemType("Overnights");

                SimpleDateFormat dfParse = new SimpleDateFormat("dd/MM/yyyy");
                SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMMM yyyy");
                // The date is assembled as day/month/year from ints, so single-digit parts arrive
                // unpadded. SimpleDateFormat's numeric fields still parse them between the
                // slashes. The output uses the full month name, while modifyDate uses the
                // abbreviated one.
                rating.description = displayFormat.format(dfParse.parse(table.day + "/" + table.month + "/" + table.year));
                JSONArray array = object.optJSONArray("Channels");
                if(array != null)
                {
                    // The column names are fixed here rather than read from the feed.
                    ArrayList<String> headers = new ArrayList<>();
                    headers.add("ProgramName");
                    headers.add("Time");
                    headers.add("Viewers");
                    headers.add("Share");
                    table.headers = headers;
                    ArrayList<AppConfig_RatingParent> parentList = new ArrayList<>();
                    int numberChannels = array.length();
                    for(int i=0; i<numberChannels; i++)
                    {
                        JSONObject channelObject = array.optJSONObject(i);
                        if(channelObject != null)
                        {
                            AppConfig_RatingParent channel = new AppConfig_RatingParent();
                            channel.name = channelObject.optString("Name");
                            // Phones get a background from a fixed colour string. Other devices
                            // read a colour resource.
                            if (DeviceUtils.isPhone(context))
                            {
                                channel.bkgColour = ColourUtils.convertRgbToColour("#8b181d");
                            }
                            else
                            {
                                channel.bkgColour = ContextCompat.getColor(context, R.color.ratings_parent_overnights_bgColour);
                            }
                            channel.textColour = ContextCompat.getColor(context, R.color.ratings_parent_textColour);
                            ArrayList<AbstractMap<String, String>> programmes = parseRatingItem(channelObject.optJSONArray("Programmes"));
                            if(programmes != null)
                            {
                                channel.items = programmes;
                            }
                            parentList.add(channel);
                        }
                    }
                    // parentItems is assigned only when at least one channel object was parsed.
                    // Otherwise the table's default is kept.
                    if(parentList.size() > 0)
                    {
                        table.parentItems = parentList;
                    }
                }
                rating.tables = new ArrayList<>();
                rating.tables.add(table);
                return rating;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Sets each rating's description to "start - end". Titles containing "Consolidated"
     * (case-sensitive) use the consolidated range, and all others use the plain range. The list is
     * stored on the parent only when it is non-null and non-empty.
     */
    protected void checkRatingFromTo(AppConfig_Ratings ratingsParent, ArrayList<AppConfig_Rating> list)
    {
        try
        {
            if(list != null && list.size() > 0)
            {
                for(AppConfig_Rating rating : list)
                {
                    // Titles are the raw JSON keys, so a lowercase "consolidated" key does not
                    // match this test and gets the plain From/To range.
                    if(rating.title.contains("Consolidated"))
                    {
                        rating.description = modifyDate(ratingsParent.consolidatedFrom) + " - " + modifyDate(ratingsParent.consolidatedTo);
                    }
                    else
                    {
                        rating.description = modifyDate(ratingsParent.from) + " - " + modifyDate(ratingsParent.to);
                    }
                }
                ratingsParent.ratingsList = list;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Reformats a dd/MM/yyyy string with an abbreviated month name in the default locale. When
     * parsing fails, as with null, "" or another format, it returns the input unchanged. Empty
     * fields therefore produce a description of " - ".
     */
    protected String modifyDate(String date)
    {
        try
        {
            SimpleDateFormat dfParse = new SimpleDateFormat("dd/MM/yyyy");
            SimpleDateFormat displayFormat = new SimpleDateFormat("dd MMM yyyy");
            return displayFormat.format(dfParse.parse(date));
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return date;
    }

    /**
     * Exact case-insensitive name lookup. "weekly" and "channel overview" share Weekly. Any other
     * name, including "top 100", falls back to Default, and a null name throws, is caught, and
     * also gives Default.
     */
    protected RatingTableTypes sortTableType(String tableName)
    {
        try
        {
            if(tableName.equalsIgnoreCase("demographic focus"))
            {
                return RatingTableTypes.DemoFocus;
            }
            else if(tableName.equalsIgnoreCase("digital homes"))
            {
                return RatingTableTypes.DigitalHomes;
            }
            else if(tableName.equalsIgnoreCase("weekly") || tableName.equalsIgnoreCase("channel overview"))
            {
                return RatingTableTypes.Weekly;
            }
            else if(tableName.equalsIgnoreCase("overnights"))
            {
                return RatingTableTypes.Overnights;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return RatingTableTypes.Default;
    }

    /**
     * Same lookup style as sortTableType, but the fallback is Top100. So "top 100" itself, any
     * unlisted name such as "digital focus", and a null name all yield Top100.
     */
    protected RatingItemTypes sortRatingItemType(String itemName)
    {
        try
        {
            if(itemName.equalsIgnoreCase("genres"))
            {
                return RatingItemTypes.Genres;
            }
            else if(itemName.equalsIgnoreCase("demographic focus"))
            {
                return RatingItemTypes.DemoFocus;
            }
            else if(itemName.equalsIgnoreCase("non-psb top 50"))
            {
                return RatingItemTypes.NonPSB;
            }
            else if(itemName.equalsIgnoreCase("consolidated"))
            {
                return RatingItemTypes.Consolidated;
            }
            else if(itemName.equalsIgnoreCase("multichannel"))
            {
                return RatingItemTypes.MultiChannel;
            }
            else if(itemName.equalsIgnoreCase("digital homes"))
            {
                return RatingItemTypes.DigitalHomes;
            }
            else if(itemName.equalsIgnoreCase("weeks"))
            {
                return RatingItemTypes.Weeks;
            }
            else if(itemName.equalsIgnoreCase("top 30"))
            {
                return RatingItemTypes.Top30;
            }
            else if(itemName.equalsIgnoreCase("overnights"))
            {
                return RatingItemTypes.Overnights;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return RatingItemTypes.Top100;
    }

    /**
     * Sets background, text and two shade colours from resources chosen by the rating name,
     * matched case-insensitively. Names not listed, such as "multichannel" or an arbitrary array
     * key, leave all four fields at their prior values. A null name throws and is caught, with the
     * same effect.
     */
    public void setRatingColours(Context context, AppConfig_Rating rating, String ratingName)
    {
        try
        {
            if(rating != null)
            {
                if(ratingName.equalsIgnoreCase("top 100"))
                {
                    rating.bkgColour = ContextCompat.getColor(context, R.color.ratings_top100_bgColor);
                    rating.textColour = ContextCompat.getColor(context, R.color.ratings_top100_textColor);
                    rating.primaryshade = ContextCompat.getColor(context, R.color.ratings_top100_primaryColor);
                    rating.secondaryshade = ContextCompat.getColor(context, R.color.ratings_top100_secondaryColor);
                }
                else if(ratingName.equalsIgnoreCase("genres"))
                {
                    rating.bkgColour = ContextCompat.getColor(context, R.color.ratings_genres_bgColor);
                    rating.textColour = ContextCompat.getColor(context, R.color.ratings_genres_textColor);
                    rating.primaryshade = ContextCompat.getColor(context, R.color.ratings_genres_primaryColor);
                    rating.secondaryshade = ContextCompat.getColor(context, R.color.ratings_genres_secondaryColor);
                }
                else if(ratingName.equalsIgnoreCase("demographic focus"))
                {
                    rating.bkgColour = ContextCompat.getColor(context, R.color.ratings_demoFocus_bgColor);
                    rating.textColour = ContextCompat.getColor(context, R.color.ratings_demoFocus_textColor);
                    rating.primaryshade = ContextCompat.getColor(context, R.color.ratings_demoFocus_primaryColor);
                    rating.secondaryshade = ContextCompat.getColor(context, R.color.ratings_demoFocus_secondaryColor);
                }
                else if(ratingName.equalsIgnoreCase("non-psb top 50"))
                {
                    rating.bkgColour = ContextCompat.getColor(context, R.color.ratings_nonPsb_bgColor);
                    rating.textColour = ContextCompat.getColor(context, R.color.ratings_nonPsb_textColor);
                    rating.primaryshade = ContextCompat.getColor(context, R.color.ratings_nonPsb_primaryColor);
                    rating.secondaryshade = ContextCompat.getColor(context, R.color.ratings_nonPsb_secondaryColor);
                }
                else if(ratingName.equalsIgnoreCase("consolidated"))
                {
                    rating.bkgColour = ContextCompat.getColor(context, R.color.ratings_consolidated_bgColor);
                    rating.textColour = ContextCompat.getColor(context, R.color.ratings_consolidated_textColor);
                    rating.primaryshade = ContextCompat.getColor(context, R.color.ratings_consolidated_primaryColor);
                    rating.secondaryshade = ContextCompat.getColor(context, R.color.ratings_consolidated_secondaryColor);
                }
                else if(ratingName.equalsIgnoreCase("digital focus"))
                {
                    rating.bkgColour = ContextCompat.getColor(context, R.color.ratings_digitalFocus_bgColor);
                    rating.textColour = ContextCompat.getColor(context, R.color.ratings_digitalFocus_textColor);
                    rating.primaryshade = ContextCompat.getColor(context, R.color.ratings_digitalFocus_primaryColor);
                    rating.secondaryshade = ContextCompat.getColor(context, R.color.ratings_digitalFocus_secondaryColor);
                }
                else if(ratingName.equalsIgnoreCase("channel overview"))
                {
                    rating.bkgColour = ContextCompat.getColor(context, R.color.ratings_channelOverview_bgColor);
                    rating.textColour = ContextCompat.getColor(context, R.color.ratings_channelOverview_textColor);
                    rating.primaryshade = ContextCompat.getColor(context, R.color.ratings_channelOverview_primaryColor);
                    rating.secondaryshade = ContextCompat.getColor(context, R.color.ratings_channelOverview_secondaryColor);
                }
                else if(ratingName.equalsIgnoreCase("overnights"))
                {
                    rating.bkgColour = ContextCompat.getColor(context, R.color.ratings_overnights_bgColor);
                    rating.textColour = ContextCompat.getColor(context, R.color.ratings_overnights_textColor);
                    rating.primaryshade = ContextCompat.getColor(context, R.color.ratings_overnights_primaryColor);
                    rating.secondaryshade = ContextCompat.getColor(context, R.color.ratings_overnights_secondaryColor);
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
