/*
 * A ListView adapter over search hits, with one row per PS_SearchResult inflated from
 * v3_search_item. updateData replaces the whole list and redraws. A null list, whether passed to
 * the constructor or to updateData, becomes an empty one, so getCount never works on null.
 */
package com.sollario.readersdkv3.activities.sections.reader.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sollario.readersdkv3.R;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResult;

import java.util.ArrayList;

/**
 * Lists search hits: the page and edition in the first line, the text around the hit in the second.
 */
public class V3_SearchAdapter extends BaseAdapter {

	protected ArrayList<PS_SearchResult> results;
	protected Context context;

	public V3_SearchAdapter(ArrayList<PS_SearchResult> results, Context context) {
		this.results = results != null ? results : new ArrayList<PS_SearchResult>();
		this.context = context;
	}

	public ArrayList<PS_SearchResult> getResults() {
		return results;
	}

	/** Shows these hits instead. */
	public void updateData(ArrayList<PS_SearchResult> newResults) {
		results = newResults != null ? newResults : new ArrayList<PS_SearchResult>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return results.size();
	}

	@Override
	public PS_SearchResult getItem(int position) {
		return results.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when the data is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// Recycled rows are reused; both text views are set again below, so no old text remains.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.v3_search_item, parent, false);
		}
		PS_SearchResult result = getItem(position);
		// For pnum 3 and name "Sports", the title is the v3_search_page text for 3 followed by " -
		// Sports". An empty or null name leaves only the page text.
		String page = context.getString(R.string.v3_search_page, result.pnum);
		((TextView) view.findViewById(R.id.v3_search_item_title)).setText(TextUtils.isEmpty(result.name) ? page : page + " - " + result.name);
		((TextView) view.findViewById(R.id.v3_search_item_text)).setText(result.text);
		return view;
	}
}
