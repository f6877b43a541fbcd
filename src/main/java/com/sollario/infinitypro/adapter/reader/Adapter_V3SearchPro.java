/*
 * Restyles each search result row built by V3_SearchAdapter. After the base getView, applyStyle
 * walks the row's view tree and gives every TextView the colour normalCol and the typeface
 * mTypeface. These, like application, are public fields the owner sets. A normalCol of 0 or a null
 * typeface leaves that part of the base styling.
 */
package com.sollario.infinitypro.adapter.reader;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.readersdkv3.activities.sections.reader.search.V3_SearchAdapter;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResult;

import java.util.ArrayList;

/**
 * Reader search results in the app's font colour (normalCol) and typeface.
 */
public class Adapter_V3SearchPro extends V3_SearchAdapter {

    public InfinityProApplication application;
    public int normalCol;
    public Typeface mTypeface;

    public Adapter_V3SearchPro(ArrayList<PS_SearchResult> results, Activity activity) {
        super(results, activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class creates or reuses the row, so styling runs again on recycled convertViews
        // too.
        View view = super.getView(position, convertView, parent);
        applyStyle(view);
        return view;
    }

    protected void applyStyle(View view) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // 0 counts as not set, so a fully transparent black colour cannot be applied.
            if (normalCol != 0) {
                textView.setTextColor(normalCol);
            }
            if (mTypeface != null) {
                textView.setTypeface(mTypeface);
            }
        } else if (view instanceof ViewGroup) {
            // Recursion reaches TextViews at any depth; views that are neither TextView nor
            // ViewGroup are skipped.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                applyStyle(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
