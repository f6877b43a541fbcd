/*
 * Checks how the rating-tables adapter flattens weekly tables for phones. A small helper builds
 * each rating table with one "Share" row. The test gives the adapter three parents, runs
 * organiseAdapterList, and then reads back the flat mList it produces, which alternates between
 * parents and their column entries.
 */
package com.sollario.mustachetest.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.sollario.mustachetest.component.MixedEnums;
import com.sollario.mustachetest.object.ratings.AppConfig_RatingParent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Adapter_RatingTablesTest {

    /**
     * Builds a parent with the two headers "Channel" and "BBC1" and a single row that maps
     * "Channel" to "Share" and "BBC1" to the given figure. This makes the figure readable later
     * through the key "Share".
     */
    private static AppConfig_RatingParent week(String name, String bbc1) {
        AppConfig_RatingParent parent = new AppConfig_RatingParent();
        parent.name = name;
        parent.headers = new ArrayList<>(Arrays.asList("Channel", "BBC1"));
        HashMap<String, String> row = new HashMap<>();
        row.put("Channel", "Share");
        row.put("BBC1", bbc1);
        parent.items = new ArrayList<AbstractMap<String, String>>();
        parent.items.add(row);
        return parent;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void phoneWeeklyBlocksEachShowTheirOwnWeeksFigures() {
        Adapter_RatingTables adapter = new Adapter_RatingTables();
        adapter.mIsPhone = true;
        adapter.mRatingTableType = MixedEnums.RatingTableTypes.Weekly;
        AppConfig_RatingParent week1 = week("Week 1", "10");
        AppConfig_RatingParent week2 = week("Week 2", "20");
        // The first parent, named "Columns" with figure "0", leads the list. Only its column
        // entry, at index 0, comes before the two weeks.
        adapter.mParentItems = new ArrayList<>(Arrays.asList(week("Columns", "0"), week1, week2));

        adapter.organiseAdapterList();

        // [columns of parent 0], week 1, its column, week 2, its column
        assertSame(week1, adapter.mList.get(1));
        // assertSame checks identity, so the adapter must put the original parent objects into
        // mList, not copies.
        assertSame(week2, adapter.mList.get(3));
        Map.Entry<String, Map<String, String>> first = (Map.Entry<String, Map<String, String>>) adapter.mList.get(2);
        Map.Entry<String, Map<String, String>> second = (Map.Entry<String, Map<String, String>>) adapter.mList.get(4);
        // The value of each column entry is keyed by the "Channel" cell. So "Share" returns that
        // week's BBC1 figure: 0, then 10 at index 2, then 20 at index 4.
        assertEquals("0", ((Map.Entry<String, Map<String, String>>) adapter.mList.get(0)).getValue().get("Share"));
        assertEquals("10", first.getValue().get("Share"));
        assertEquals("20", second.getValue().get("Share"));
    }
}
