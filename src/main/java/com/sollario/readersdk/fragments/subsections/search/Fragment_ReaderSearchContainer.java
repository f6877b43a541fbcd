/*
 * Hosts the reader's search results fragment and wires the action-bar SearchView to it.
 * onActivityCreated reads the "edition" argument, hands a copy of all arguments and
 * mSearchUpdateListener to the child fragment, and places it in the readerSearch_fragment
 * container. setupMenu configures the SearchView, and both a submitted query and a search-icon tap
 * lead into doSearch. doSearch checks connectivity and then calls searchFragment.updateQuery.
 * Subclasses can swap the child fragment or the search and close behaviour by overriding the
 * protected hooks.
 */
package com.sollario.readersdk.fragments.subsections.search;

import android.app.SearchManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.fragments.Fragment_Basic;
import com.sollario.utilities.Consts;
import com.sollario.utilities.NetworkUtils;

public class Fragment_ReaderSearchContainer extends Fragment_Basic {

	/**
	 * Runs when the SearchView icon is tapped. Any exception is only printed, so a failing search
	 * cannot break the tap.
	 */
	protected View.OnClickListener searchButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				searchButtonClicked();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Forwards the close to searchButtonClosed. Returning false lets SearchView perform its own
	 * default close.
	 */
	protected SearchView.OnCloseListener searchButtonClosedClick = new SearchView.OnCloseListener() {
		@Override
		public boolean onClose() {
			return searchButtonClosed();
		}
	};
	
	protected TextView searchQueryText;
	protected SearchView searchView;
	/**
	 * Created in onActivityCreated and null before that, which is why doSearch checks it.
	 */
	protected Fragment_ReaderV3Search searchFragment;
	
	public EditionStub mEdition;
	/**
	 * Copied to the child fragment once, in onActivityCreated, so it must be assigned before then;
	 * a later assignment does not reach the child.
	 */
	public Listeners.SearchUpdateListener mSearchUpdateListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_reader_search, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			Bundle bundle = getArguments();
			if(bundle != null
					&& bundle.containsKey("edition")) {
				mEdition = bundle.getParcelable("edition");
			}

			// Create new args and pass loaded data to the search fragment
			Bundle args = new Bundle();
			// The child gets every argument, including "edition", in a separate Bundle instead of
			// sharing this fragment's Bundle.
			args.putAll(bundle);
			searchFragment = getReaderSearchFragment();
			searchFragment.mSearchUpdateListener = mSearchUpdateListener;
			searchFragment.setArguments(args);

			// Replaces whatever fragment currently sits in readerSearch_fragment, using the
			// activity's fragment manager.
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
			transaction.replace(R.id.readerSearch_fragment, searchFragment);
			transaction.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Factory hook that subclasses override to supply their own search fragment.
	 */
	protected Fragment_ReaderV3Search getReaderSearchFragment() {
		return new Fragment_ReaderV3Search();
	}

	@Override
	public int getMenuLayout() {
		return R.menu.reader_search;
	}
	
	@Override
	public void setupMenu(Menu menu) {
		try {	
			MenuItem item = menu.findItem(R.id.action_search);
			searchView = (SearchView) item.getActionView();
			// The searchable configuration is looked up by this activity's component name.
			SearchManager searchManager = (SearchManager) getActivity().getSystemService(getActivity().SEARCH_SERVICE);
			if(searchManager != null) {
				searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
			}
		
			searchView.setOnSearchClickListener(searchButtonClick);
			searchView.setOnCloseListener(searchButtonClosedClick);
			searchView.setQueryHint(getTranslatedString(R.string.search_hint));
			
			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {
					try {
						// The view is cleared and collapsed before the search runs. setQuery with
						// false does not submit again, so this callback is not re-entered.
						searchView.clearFocus();
						searchView.setQuery("", false);
						searchView.setIconified(true);
						doSearch(query);
					} catch(Exception ex) {
						ex.printStackTrace();
					}
					return true;
				}
				
				@Override
				public boolean onQueryTextChange(String newText) {
					// False leaves typing to the SearchView default, so nothing is searched until
					// submit.
					return false;
				}
			});
			
			// Looks up the SearchView's internal text field by its framework id name so that its
			// text and hint can be coloured white.
			int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
			searchQueryText = (TextView) searchView.findViewById(id);
			searchQueryText.setTextColor(Color.WHITE);
			searchQueryText.setHintTextColor(Color.WHITE);
			
			// Opens the view expanded, ready for typing.
			searchView.setIconified(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	protected void doSearch(String query) {
		try {
			// With no connection, only a toast is shown and the query is dropped, not kept.
			if(NetworkUtils.isConnected(getActivity())){
				if(searchFragment != null) {
					searchFragment.updateQuery(query);
				}
			} else {
				Toast.makeText(getActivity(), getTranslatedString(R.string.reader_search_noconnection), Toast.LENGTH_SHORT).show();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	protected String getTranslatedString(int id) {
		return mApplication.getString(id);
	}

	/**
	 * Searches whatever is in the text field, but only when it holds at least three characters:
	 * "ab" is skipped and "abc" is searched. Nothing happens if setupMenu has not yet found the
	 * field.
	 */
	protected void searchButtonClicked() {
		try {
			if(searchQueryText != null) {
				String searchText = searchQueryText.getText().toString();
				
				if(Consts.isDebug) {
					Log.w("Simon", "SearchText: " + searchText);
				}
				
				if(!TextUtils.isEmpty(searchText) && searchText.length() > 2) {
					doSearch(searchText);
				} else {
					if(Consts.isDebug) {
						Log.e("Simon", "Query too short");	
					}
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Hook for subclasses; false keeps SearchView's default close behaviour.
	 */
	protected boolean searchButtonClosed() {
		return false;
	}
}
