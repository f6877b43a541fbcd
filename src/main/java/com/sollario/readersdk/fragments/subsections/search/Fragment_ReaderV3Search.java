package com.sollario.readersdk.fragments.subsections.search;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdkv3.R;
import com.sollario.readersdkv3.activities.sections.reader.search.V3_Search_Fragment;

/**
 * The reader's search results (the v3 search list) for the edition it was given, searching again
 * whenever the search bar's query changes.
 */
public class Fragment_ReaderV3Search extends V3_Search_Fragment {

	public Listeners.SearchUpdateListener mSearchUpdateListener;
	public EditionStub mEdition;
	public ProgressBar mProgressSpinner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The edition may come as a Parcelable or as a Serializable.
		if (getArguments() != null && getArguments().get("edition") instanceof EditionStub)
			mEdition = (EditionStub) getArguments().get("edition");
	}

	public void updateQuery(String query) {
		this.query = query;
		if (mSearchUpdateListener != null)
			mSearchUpdateListener.searchQueryChanged(query);
		int checked = ((RadioGroup) getView().findViewById(R.id.search_rg)).getCheckedRadioButtonId();
		doSearch(checked == -1 ? 0 : checked);
	}
}
