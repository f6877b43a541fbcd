package com.sollario.readersdk.components.downloads.parsers;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.ReaderPage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Reads an edition's page list {"pageCount":n,"pages":[{"pageNum","pdfUrl","preview","pageIdentifier",
 * "thumbnailPageIdentifier","viewId","suggestDpsMode","section"}]} off the calling thread, and groups
 * the pages for the pager: one page per group, or when double paged the cover alone and then
 * facing pairs (a last odd page alone). Each page is a list of one ReaderPage.
 */
public class EditionPageGroupParser extends AsyncTask<String, Void, ArrayList<ArrayList<ArrayList<ReaderPage>>>> {

	public boolean isDoublePaged;
	public Listeners.EditionParserListener listener;
	protected int mPageCount;

	public EditionPageGroupParser() {
	}

	@Override
	protected ArrayList<ArrayList<ArrayList<ReaderPage>>> doInBackground(String... params) {
		try {
			JSONObject feed = new JSONObject(params[0]);
			JSONArray items = feed.getJSONArray("pages");

			ArrayList<ArrayList<ReaderPage>> pages = new ArrayList<>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				if (TextUtils.isEmpty(item.optString("pdfUrl")))
					continue;
				ReaderPage page = new ReaderPage();
				page.pdfUrl = item.getString("pdfUrl");
				page.pageNum = item.has("pageNum") ? item.optString("pageNum") : Integer.toString(pages.size() + 1);
				page.preview = item.optString("preview", null);
				page.pageIdentifier = item.optString("pageIdentifier", null);
				page.thumbnailPageIdentifier = item.optString("thumbnailPageIdentifier", null);
				page.viewId = item.optString("viewId", null);
				page.suggestDpsMode = item.optString("suggestDpsMode", null);
				page.sectionString = item.optString("section", null);

				ArrayList<ReaderPage> list = new ArrayList<>();
				list.add(page);
				pages.add(list);
			}

			mPageCount = feed.optInt("pageCount", pages.size());
			for (ArrayList<ReaderPage> list : pages)
				list.get(0).pageCount = Integer.toString(mPageCount);

			ArrayList<ArrayList<ArrayList<ReaderPage>>> groups = new ArrayList<>();
			ArrayList<ArrayList<ReaderPage>> group = new ArrayList<>();
			for (int i = 0; i < pages.size(); i++) {
				group.add(pages.get(i));
				// Double paged: a group closes after the cover and after each later even index.
				if (!isDoublePaged || i % 2 == 0 || i == pages.size() - 1) {
					groups.add(group);
					group = new ArrayList<>();
				}
			}
			return groups;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<ArrayList<ArrayList<ReaderPage>>> groups) {
		if (listener == null)
			return;
		if (groups == null)
			listener.editionParseFailed();
		else
			listener.editionParsed(groups, mPageCount);
	}
}
