/*
 * Search screen for reader editions that styles its tabs, hint and no-results text from the mixed
 * style handler and opens a chosen result. Whether the screen was opened from the menu decides
 * where a result goes. If it was not, results in the current edition are returned to the calling
 * activity as intent extras and the activity is finished. From the menu, or for another edition,
 * the edition is loaded through the application first. The search hint is hidden once a query's
 * results are shown.
 */
package com.sollario.mustachetest.fragment.reader.subsection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sollario.infinitypro.adapter.reader.Adapter_V3SearchPro;
import com.sollario.infinitypro.fragment.reader.subsections.Fragment_ReaderSearchPro;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.reader.Adapter_Mixed_ReaderSearch;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.activities.sections.reader.search.V3_SearchAdapter;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResult;
import com.sollario.readersdkv3.xml.searchresults.PS_SearchResults;

public class Fragment_Mixed_ReaderSearchPro extends Fragment_ReaderSearchPro {

    /**
     * Set true when the arguments contain fromMenu at all; the key's value is not read.
     */
    protected boolean mIsFromMain = false;
    protected TextView mSearchHint;

    /**
     * Assigned only in onActivityCreated; the other methods dereference it, so calls made before
     * that fail and are caught.
     */
    protected MustacheApplication mMustacheApplication;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            mMustacheApplication = MustacheApplication.getInstance();

            RadioButton edition = (RadioButton) getView().findViewById(R.id.edition_rb);
            mMustacheApplication.getMixedStyleHandler().applyTabColoursForHeader(edition, "reader");

            RadioButton archive = (RadioButton) getView().findViewById(R.id.archive_rb);
            mMustacheApplication.getMixedStyleHandler().applyTabColoursForHeader(archive, "reader");

            mSearchHint = ((TextView) this.getView().findViewById(R.id.search_hint));
            mSearchHint.setTextColor(mMustacheApplication.getMixedStyleHandler().getAppFontColour());
            mSearchHint.setTypeface(mMustacheApplication.mStyleHandler.mAppTypeface);
            // The hint starts visible and is hidden later by setViewflipperChild.
            mSearchHint.setVisibility(View.VISIBLE);

            if (mNoResults != null) {
                mNoResults.setTextColor(mMustacheApplication.getMixedStyleHandler().getAppFontColour());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            // If getArguments returns null, the call throws here and is caught, leaving
            // mIsFromMain false.
            if (getArguments().containsKey("fromMenu"))
                mIsFromMain = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String buildSearchUrl(String context, String searchTerm, boolean exactSearch) {
        // The URL is returned unchanged; the override only adds a search tracking event for the
        // given context.
        String url = super.buildSearchUrl(context, searchTerm, exactSearch);
        try {
            if (mMustacheApplication.mTrackingHelper != null)
                mMustacheApplication.mTrackingHelper.trackEditionSearch(getActivity(), context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return url;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        try {
            final PS_SearchResult result = ((V3_SearchAdapter) l.getAdapter()).getItem(position);

            // Goes straight to the result only when the screen was not opened from the menu and
            // either no edition is open or the result's edition GUID matches it, ignoring case.
            // Otherwise the result's edition is looked up and loaded at the result's page, and
            // goToSearchResults runs once loading completes.
            if (!mIsFromMain && (mEdition == null || mEdition.mEditionGuid.equalsIgnoreCase(result.eid))) {
                goToSearchResults(result);
            } else {
                EditionStub editionStub = ReaderManager.findEdition(result.eid);

                mMustacheApplication.loadEdition(getActivity(), editionStub, new Listeners.Listener_SearchLoginComplete() {

                    @Override
                    public void complete() {
                        try {
                            goToSearchResults(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, result.pnum);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void goToSearchResults(PS_SearchResult result) {
        try {
            if (!mIsFromMain) {
                // The caller receives the page number, edition GUID and edition name under
                // position, eGuid and EDITIONNAME.
                Intent intent = new Intent();
                intent.putExtra("position", result.pnum);
                intent.putExtra("eGuid", result.eid);
                intent.putExtra("EDITIONNAME", result.name);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            } else {
                // From the menu, the edition is loaded directly at the result's page instead of
                // returning a result.
                EditionStub mEdition = ReaderManager.findEdition(result.eid);
                mMustacheApplication.loadEdition(getActivity(), mEdition, null, result.pnum, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Adapter_V3SearchPro getSearchAdapter(PS_SearchResults results) {
        // Results are flattened by parseResults before the mixed adapter is built.
        return new Adapter_Mixed_ReaderSearch(parseResults(results.results), getActivity());
    }

    @Override
    protected void setViewflipperChild(int child) {
        try {
            // Hides the hint when a non-empty query moves the flipper to child 2. Views must be
            // changed on the main thread, so off it the change is posted to the hint view. The
            // superclass switch always follows.
            if (!TextUtils.isEmpty(query) && child == 2) {
                if (Looper.myLooper() == Looper.getMainLooper())
                    mSearchHint.setVisibility(View.GONE);
                else
                    mSearchHint.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                mSearchHint.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.setViewflipperChild(child);
    }

}
