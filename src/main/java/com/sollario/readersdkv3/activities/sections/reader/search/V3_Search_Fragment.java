/*
 * Runs a text search against a web service and lets the user pick a hit to hand back to the
 * hosting activity. The query and edition id come from the fragment arguments. doSearch builds a
 * URL with buildSearchUrl, fetches it with PS_HttpRetrieverV2, parses the XML reply and shows the
 * hits through one shared adapter. It switches the ViewFlipper to child 0 while waiting, child 1
 * for no results or failure, and child 2 for the list. Changing the radio group reruns the search,
 * and in archive mode parseResults filters hits to the editions the application knows.
 */
package com.sollario.readersdkv3.activities.sections.reader.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.ListFragment;

import com.sollario.httputils.DownloaderException;
import com.sollario.httputils.PS_HttpRetrieverV2;
import com.sollario.readersdkv3.R;
import com.sollario.readersdkv3.core.V3_Application;
import com.sollario.readersdkv3.xml.PS_XmlParser;
import com.sollario.readersdkv3.xml.editions.PS_Edition;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResult;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResults;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class V3_Search_Fragment extends ListFragment {

	/**
	 * Both keep their empty defaults without arguments, but become null when the argument bundle
	 * lacks the key, since Bundle.getString returns null then.
	 */
	protected String query 			= "";
	protected String editionGuid	= "";
	/**
	 * Written by each doSearch and read by parseResults when a response arrives, so filtering
	 * follows the mode of the most recently started search.
	 */
	protected boolean pubSearch;
	protected V3_SearchAdapter adapter;
	/**
	 * Reset by each doSearch so the failed and cancelled callbacks together show at most one toast
	 * per search.
	 */
	protected boolean alreadyErrored = false;
	
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(getArguments() != null){
			query = getArguments().getString("query");
			editionGuid	= getArguments().getString("eGuid");
		}
		
		if(!TextUtils.isEmpty(query)){
			setSearchText();
		}
		
		
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.v3_search_frag, container, false);
	}
	
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		
		((RadioGroup)getView().findViewById(R.id.search_rg)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final RadioGroup group, final int checkedId) {
				doSearch(checkedId);
			}
		});
		
		// If this fragment was opened with a query and editionGuid, kick off search...
		if(!TextUtils.isEmpty(query) && !TextUtils.isEmpty(editionGuid)){
			// 0 matches no radio id, so this first search always runs in edition mode (t=e).
			doSearch(0);
		}
		
	}
	
	protected void doSearch(final int checkedId){
		alreadyErrored = false;
		setViewflipperChild(0);
		pubSearch = false;
		// Any id other than archive_rb, including 0, leaves edition mode.
		if((checkedId != 0) && (checkedId == R.id.archive_rb)){
			pubSearch = true;
		}
		
		final String url = buildSearchUrl(query, editionGuid, pubSearch);
		// buildSearchUrl returns null only when UTF-8 encoding fails; the flipper then shows child
		// 1 and no request is made.
		if(!TextUtils.isEmpty(url)){
			new PS_HttpRetrieverV2(getActivity(), url, new PS_HttpRetrieverV2.HttpRetrieverListenerV2() {
				@Override
				public void finished(final String data) {
					try{
						if(isAdded()){
							final PS_SearchResults searchResponse = new PS_XmlParser().parseSearchResultsResponse(data);
							// The adapter is built once from the first response, already filtered.
							// Each response with hits refreshes it through updateData, so one built
							// from an earlier empty response shows the new hits too.
							getAdapter(searchResponse);
							if(searchResponse.count == 0){
								setViewflipperChild(1);
							}else{
								setViewflipperChild(2);
								// The adapter is attached once; later responses reach the same
								// object through updateData.
								if(getListAdapter() == null){
									setListAdapter(adapter);
								}
								adapter.updateData(parseResults(searchResponse.results));
							}
						}
					}catch(final Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void failed(final DownloaderException exception) {
					try{
						if(isAdded() && !alreadyErrored){
							alreadyErrored = true;
							// For a NO_NETWORK_WITHCACHE error nothing is shown, yet
							// alreadyErrored is still set, so the flipper stays on child 0.
							if(!exception.error().equals(DownloaderException.ERROR.NO_NETWORK_WITHCACHE)){
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getActivity(), getString(R.string.reader_search_failed), Toast.LENGTH_SHORT).show();
										setViewflipperChild(1);
									}
								});
							}
						}
					}catch(final Exception e){
						e.printStackTrace();
					}
				}
				
				@Override
				public void cancelled() {
					try{
						if(isAdded() && !alreadyErrored){
							alreadyErrored = true;
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getActivity(), getString(R.string.reader_search_failed), Toast.LENGTH_SHORT).show();
									setViewflipperChild(1);
								}
							});
						}
					}catch(final Exception e){
						e.printStackTrace();
					}
				}
			}).execute();
		}else{
			setViewflipperChild(1);
		}
	}
	
	/**
	 * Builds the adapter only on the first call, from that response's filtered results; later
	 * calls return it unchanged and ignore their response.
	 */
	protected V3_SearchAdapter getAdapter(final PS_SearchResults response){
		if(adapter == null){
			adapter = new V3_SearchAdapter(parseResults(response.results), getActivity());
		}
		return adapter;
	}
	
	/**
	 * With pubSearch off the list is returned as given. Otherwise, with 3 hits of which 1 has an
	 * eid matching some edition's editionguid, that 1 is returned. If none match, or the edition
	 * list is null or empty, all 3 are returned unfiltered.
	 */
	protected ArrayList<PS_SearchResult> parseResults(ArrayList<PS_SearchResult> allResults){
		if(pubSearch){
			final ArrayList<PS_SearchResult> newResults = new ArrayList<PS_SearchResult>();
			final int resultsSize = allResults.size();
			
			final ArrayList<PS_Edition> allEds = getEditions();
			if(allEds != null){
				final int publicationSize = allEds.size();
				if(publicationSize > 0){
					for(int x=0; x<resultsSize; x++){
						for(int y=0; y<publicationSize; y++){
							if(allResults.get(x).eid.equals(allEds.get(y).editionguid)){
								newResults.add(allResults.get(x));
								break;
							}
						}
					}
				}
			}
			if(newResults.size() > 0){
				allResults = newResults;
			}
		}
		return allResults;
	}
	
	protected ArrayList<PS_Edition> getEditions(){
		return ((V3_Application)getActivity().getApplication()).getEditions();
	}
	
	protected void setViewflipperChild(final int position){
		final ViewFlipper vf = (ViewFlipper)getView().findViewById(R.id.search_vf);
		// On the main thread the child changes at once; from any other thread the change is posted
		// to the ViewFlipper's queue.
		if(Looper.myLooper() == Looper.getMainLooper()){
			vf.setDisplayedChild(position);
		}else{
			vf.post(new Runnable() {
				@Override
				public void run() {
					try{
						vf.setDisplayedChild(position);
					}catch(final Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	@Override
	public void onListItemClick(final ListView l, final View v, final int position, final long id) {
		super.onListItemClick(l, v, position, id);
		try{
			// The item is read from the clicked list's own adapter; the hit's page number goes
			// back as "position" and its edition id as "eGuid".
			final PS_SearchResult result = ((V3_SearchAdapter)l.getAdapter()).getItem(position);
			final Intent backIntent = new Intent();
			backIntent.putExtra("position", result.pnum);
			backIntent.putExtra("eGuid", result.eid);
			getActivity().setResult(Activity.RESULT_OK, backIntent);
			finishActivity();
			
		}catch(final Exception e){
			e.printStackTrace();
		}
	}
	
	protected String buildSearchUrl(final String query, final String eGuid, final boolean searchInPublication){
		try{
			final String urlStart = getString(R.string.v3_urls_search);
			// Runs of two or more whitespace characters collapse to one space before encoding, so
			// "a   b" becomes "a b" and then "a+b".
			final String queryParam = URLEncoder.encode(query.replaceAll("\\s{2,}", " "), "UTF-8"); // Don't send multiple whitespaces to the web service...
			
			String newUrl = urlStart + queryParam + "&eid=" + eGuid;
			// t=p marks an archive (publication) search and t=e an edition search, both scoped by
			// the eid parameter.
			if(searchInPublication){
				newUrl += "&t=p";
			}else{
				newUrl += "&t=e";
			}
			// The millisecond timestamp in _dc makes each request URL differ from the last.
			newUrl += "&p=0&rp=100&f=100&s=r" + "&version=" + "production" + "&_dc=" + Long.toString(System.currentTimeMillis());
			return newUrl;
		}catch(final UnsupportedEncodingException e){
			e.printStackTrace();
		}
		return null;
	}
	
	protected void finishActivity(){
		getActivity().finish();
	}
	
	protected void setSearchText(){
		try{
			// Sets the action bar title only when the fragment is added, has an activity with an
			// action bar, and the query is not null.
			if(isAdded() && (getActivity() != null) && (getActivity().getActionBar() != null) && (query != null)){
				getActivity().getActionBar().setTitle("Results for " + query);
			}
		}catch(final Exception e){
			e.printStackTrace();
		}
	}
}
