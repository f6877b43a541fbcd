/*
 * Searches, as the user types, the articles already held in the application's sections handler and
 * lists the matching headlines. Each text change clears both lists and rescans every article of
 * every section in mAvailableSections. Matches go into mFound and their headlines into mAdapter in
 * the same order, so a tapped row's position picks its article.
 */
package com.sollario.infinitypro.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.object.Article;
import com.sollario.infinitypro.object.Section;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Finds the typed words in the headlines and summaries of the loaded sections; a tap opens the
 * article.
 */
public class Activity_Search extends Activity_BasicTitleToolbar {

	protected EditText mInput;
	protected ListView mResults;
	protected TextView mNone;
	/**
	 * This list runs in step with mAdapter: row i shows the headline of mFound.get(i).
	 */
	protected final ArrayList<Article> mFound = new ArrayList<Article>();
	protected ArrayAdapter<String> mAdapter;

	@Override
	protected int getLayout() {
		return R.layout.activity_search_base;
	}

	@Override
	protected void setupComponents() {
		super.setupComponents();
		try {
			if (mTitle != null) {
				mTitle.setText(proApplication.getTranslatedString(R.string.Search));
			}
			mInput = (EditText) findViewById(R.id.search_input);
			mResults = (ListView) findViewById(R.id.search_results);
			mNone = (TextView) findViewById(R.id.search_none);
			mInput.setHint(proApplication.getTranslatedString(R.string.search_hint));
			mNone.setText(proApplication.getTranslatedString(R.string.search_noResults));
			mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
			mResults.setAdapter(mAdapter);
			mResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					proApplication.loadArticle(Activity_Search.this, mFound.get(position));
				}
			});
			mInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The search reruns after every edit, including deletions.
					search(s.toString());
				}
			});
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	protected void search(String query) {
		mFound.clear();
		mAdapter.clear();
		// The query is trimmed and lowercased with the device locale; for example, "  Rain "
		// becomes "rain".
		String q = query.trim().toLowerCase(Locale.getDefault());
		// An empty query only clears the results; the search runs only when the sections handler
		// exists.
		if (q.length() > 0 && proApplication.mSectionsHandler != null) {
			for (Section section : proApplication.mSectionsHandler.mAvailableSections) {
				// Sections whose articles have not loaded are skipped.
				if (section.Articles == null) {
					continue;
				}
				for (Article article : section.Articles) {
					// The headline and summary are joined with a space, and a null part counts as
					// empty; headline "City Rain" with a null summary gives "city rain ", which
					// contains "rain".
					String text = ((article.Headline != null ? article.Headline : "") + " " + (article.Summary != null ? article.Summary : "")).toLowerCase(Locale.getDefault());
					if (text.contains(q)) {
						mFound.add(article);
						mAdapter.add(article.Headline);
					}
				}
			}
		}
		// The "no results" text shows only for a non-empty query with no match.
		mNone.setVisibility(q.length() > 0 && mFound.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
