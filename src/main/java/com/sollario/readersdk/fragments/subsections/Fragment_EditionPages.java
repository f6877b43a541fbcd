/*
 * Page-picker screen: shows a grid of an edition's thumbnails, read from the arguments, and ends
 * its activity with the chosen page as the result. The thumbnails come from the edition folder
 * under files/pdfs/<pub>/<edition>/, the same layout AssetDownloader writes to.
 */
package com.sollario.readersdk.fragments.subsections;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.InfinityPagesThumbnailsAdapter;
import com.sollario.readersdk.fragments.Fragment_Basic;

/**
 * The pages browser: a grid of an edition's page thumbnails (arguments eGuid, pubGuid, pageCount).
 * Tapping one returns the edition guid and the page number ("eGuid", "position").
 */
public class Fragment_EditionPages extends Fragment_Basic {

	protected GridView mGridView;

	@Override
	protected int getLayout() {
		return R.layout.fragment_reader_pages;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			// Final so the click listener below can capture it. Missing arguments throw and are
			// caught, so no grid is set up.
			final String eGuid = getArguments().getString("eGuid");
			String pubGuid = getArguments().getString("pubGuid");
			int pageCount = getArguments().getInt("pageCount");

			InfinityPagesThumbnailsAdapter adapter = new InfinityPagesThumbnailsAdapter(getActivity(), eGuid, pageCount);
			adapter.pubGuid = pubGuid;
			adapter.rootDir = getActivity().getFilesDir() + "/pdfs/" + pubGuid + "/" + eGuid + "/";

			mGridView = getView().findViewById(R.id.pages_gridView);
			mGridView.setAdapter(adapter);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Intent result = new Intent();
					result.putExtra("eGuid", eGuid);
					// Grid positions start at 0 and page numbers at 1, so the first cell returns
					// 1.
					result.putExtra("position", position + 1);
					getActivity().setResult(Activity.RESULT_OK, result);
					// The result reaches the caller only if it started this activity for a result.
					getActivity().finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
