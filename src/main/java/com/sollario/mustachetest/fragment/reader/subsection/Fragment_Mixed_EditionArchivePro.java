/*
 * Shows a publication's archive of editions in a RecyclerView, styled with colours read from the
 * application's style handlers and passed into an Adapter_Mixed_EditionArchivePro. Edition lists
 * arrive either from a download callback or from ReaderManager's cache, keyed by publication GUID
 * plus a filter date. Each time the list is replaced, the adapter's maps are rebuilt with
 * freshHashMaps before notifyDataSetChanged. Each row's buttons carry the edition and its position
 * as view tags: the saved button starts or cancels a download, and the other buttons load the
 * edition through the application. The date picker's earliest date is limited by the configured
 * archive limit in months.
 */
package com.sollario.mustachetest.fragment.reader.subsection;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.fragment.reader.subsections.Fragment_EditionArchivePro;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.reader.Adapter_Mixed_EditionArchivePro;
import com.sollario.readersdk.adapters.ArchiveAdapter;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class Fragment_Mixed_EditionArchivePro extends Fragment_EditionArchivePro implements View.OnClickListener {

    protected MustacheApplication mMustacheApplication = MustacheApplication.getInstance();

    /**
     * Taken from the fromMenu argument's boolean value; stays false when the arguments or the key
     * are absent.
     */
    protected boolean isFromMain;
    /**
     * Label colour for text, read before super.onActivityCreated; the tint and inverted tint are
     * the app font and body colours. All three are copied into the adapter when it is built.
     */
    protected int mTextColour;
    protected int mTintColour;
    protected int mInvertedTintColour;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Tracks whether super.onActivityCreated has been reached, so the catch block calls it
        // only when the failure happened earlier and never a second time.
        boolean superCalled = false;
        try {
            Bundle args = this.getArguments();
            if (args != null) {
                if (args.containsKey("fromMenu"))
                    isFromMain = args.getBoolean("fromMenu", false);
            }
            // Colours are set before super.onActivityCreated so they are ready if the adapter is
            // built during it. Any exception here, including a failed cast, still leads to the
            // super call.
            proApplication = (InfinityProApplication) getActivity().getApplicationContext();

            mTextColour = mMustacheApplication.getMixedStyleHandler().getLabelColour();
            mTintColour = proApplication.mStyleHandler.getAppFontColour();
            mInvertedTintColour = proApplication.mStyleHandler.getAppBodyColour();
            superCalled = true;
            super.onActivityCreated(savedInstanceState);

            // Each view is styled only if it is actually a TextView, so a missing or different
            // view is skipped without throwing.
            if (mNoResultsText instanceof TextView) {
                ((TextView) mNoResultsText).setTextColor(mTextColour);
            }

            if (mSelectorText instanceof TextView) {
                // The selector's text colour is derived from both tints, and its background is
                // applied with the inverted tint passed first and the tint second.
                if (mMustacheApplication.getMixedStyleHandler() != null) {
                    (mSelectorText).setTextColor(mMustacheApplication.getMixedStyleHandler().selectorText(mTintColour, mInvertedTintColour));
                    mMustacheApplication.getMixedStyleHandler().applyBackground(mSelectorText, mInvertedTintColour, mTintColour, false, 10f);
                    (mSelectorText).setTypeface(mMustacheApplication.getMixedStyleHandler().mAppTypeface);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (!superCalled)
                super.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    protected void onEditionsDownloaded(ArrayList<EditionStub> editions) {
        try {
            // The progress dialog is dismissed whether or not the download returned editions.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }

            // A non-empty list replaces the adapter's editions. A null or empty list shows the
            // no-results state and, when tracking is available, records an Archive no-content
            // event for the current edition.
            if (editions != null && editions.size() > 0) {
                displayResults(false);

                this.mAdapter.editionStubs = editions;

                ((Adapter_Mixed_EditionArchivePro) this.mAdapter).freshHashMaps();
                this.mAdapter.notifyDataSetChanged();
            } else {
                displayResults(true);

                if (mMustacheApplication.mTrackingHelper != null)
                    mMustacheApplication.mTrackingHelper.trackNoContent(getActivity(), "Archive", editionStub, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // On every resume the visible state is rebuilt from what the adapter already holds,
            // with no new download. If items are present, the maps and rows are refreshed; if
            // there are none, the no-results state is shown and a warning is logged.
            if (mAdapter != null && mAdapter.getItemCount() > 0) {
                displayResults(false);

                ((Adapter_Mixed_EditionArchivePro) mAdapter).freshHashMaps();

                mAdapter.notifyDataSetChanged();
            } else {
                displayResults(true);
                Log.w("EditionArchive", "None available");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected ArchiveAdapter getArchiveAdapter() {
        // The adapter is always returned, even if setting its colours or listeners throws part
        // way, in which case the remaining fields keep their defaults.
        Adapter_Mixed_EditionArchivePro adapter = new Adapter_Mixed_EditionArchivePro(mMustacheApplication);
        try {
            // The colour ints are copied by value now, so they must already be set by
            // onActivityCreated; later changes to the fragment's fields do not reach this adapter.
            adapter.mTextColour = mTextColour;
            adapter.mTintColour = mTintColour;
            adapter.mInvertedTint = mInvertedTintColour;

            if (mMustacheApplication.getMixedStyleHandler() != null)
                adapter.mTypeface = mMustacheApplication.getMixedStyleHandler().mAppTypeface;

            final Fragment_Mixed_EditionArchivePro thisFrag = this;

            adapter.mSavedClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // recyclerView is read when the click happens, not when the listener is
                        // built, so it refers to the fragment's list at that moment.
                        thisFrag.onSavedClicked(v, recyclerView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // The other row buttons go to this fragment's onClick.
            adapter.mButtonClickListener = this;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return adapter;
    }

    /**
     * Acts as a toggle on the row's edition tag: an edition that is downloading is cancelled, one
     * not yet downloaded starts downloading and is tracked, and one already downloaded is left
     * alone. In the first two cases the row at the recycler position tag is redrawn so its button
     * reflects the new state. Nothing happens when the fragment is detached or the tag is not an
     * EditionStub.
     */
    protected void onSavedClicked(View view, RecyclerView recyclerView) {
        try {
            if (isAdded() && getActivity() != null) {
                Object value = view.getTag(R.id.tag_editionStub);

                if (value instanceof EditionStub) {
                    EditionStub editionStub = (EditionStub) value;

                    if (ReaderManager.isDownloadingEdition(editionStub.mEditionGuid, editionStub.mPubGuid)) {
                        ReaderManager.cancelEditionDownload(editionStub.mEditionGuid, editionStub.mPubGuid);

                        // Unboxing the position tag throws if the tag is missing; the exception is
                        // caught after the cancel has already been issued, and the row is not
                        // refreshed.
                        int recyclerPosition = (int) view.getTag(R.id.tag_recyclerPosition);

                        recyclerView.getAdapter().notifyItemChanged(recyclerPosition);
                    } else if (!ReaderManager.isDownloadedEdition(editionStub.mEditionGuid)) {

                        int recyclerPosition = (int) view.getTag(R.id.tag_recyclerPosition);

                        mMustacheApplication.downloadEdition(getActivity(), editionStub, null, false, false);

                        recyclerView.getAdapter().notifyItemChanged(recyclerPosition);

                        if (mMustacheApplication.mTrackingHelper != null)
                            mMustacheApplication.mTrackingHelper.trackDownloadBtnClicked(getActivity(), editionStub);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (isAdded() && getActivity() != null && view != null) {
                // Both tags are read before the null check, so a view without a position tag
                // throws on unboxing and the click is dropped by the catch.
                EditionStub editionStub = (EditionStub) view.getTag(R.id.tag_editionStub);

                int recyclerPosition = (int) view.getTag(R.id.tag_recyclerPosition);

                if (editionStub != null) {
                    // Only the download-edition button is tracked; any tagged button then loads
                    // the edition.
                    if (view.getId() == R.id.editionContent_downloadEditionButton) {
                        if (mMustacheApplication.mTrackingHelper != null)
                            mMustacheApplication.mTrackingHelper.trackReaderNowBtnClicked(getActivity(), editionStub);
                    }

                    onEditionSelected(true, editionStub, recyclerPosition);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onEditionSelected(boolean isViewingEdition, EditionStub editionStub, int position) {
        try {
            mMustacheApplication.loadEdition(getActivity(), editionStub);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String getTranslatedString(int id) {
        try {
            return mMustacheApplication.getTranslatedString(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.getTranslatedString(id);
    }

    // Restricts the earliest selectable date to the configured archive limit (in months)
    @Override
    protected void showDatePicker(View v) {
        try {
            // Moves the calendar back by the archive limit in months: a limit of 6 gives now minus
            // 6 months, and 0 gives now. A negative limit such as -2 is added as it is, which also
            // gives 2 months back.
            Calendar cal = Calendar.getInstance();
            int archiveLimit = mMustacheApplication.mAppConfigRoot.mReader.mArchiveLimit;
            cal.add(Calendar.MONTH, archiveLimit > -1 ? -archiveLimit : archiveLimit);

            // The picker view is inflated once and reused; its minimum date is reset on every
            // call.
            if (mDatePicker == null) {
                LayoutInflater inflater = (LayoutInflater) v
                        .getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                mDatePicker = (DatePicker) inflater.inflate(R.layout.dialog_datepicker, null);
            }

            mDatePicker.setMinDate(cal.getTimeInMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The superclass dialog is shown even if setting the limit failed.
        super.showDatePicker(v);
    }

    @Override
    protected void updateSelectedMonth() {
        try {
            // The filter key is the selected date formatted as dd/MM/yy with a fixed English
            // locale, so choosing another day in the same month also counts as a change.
            SimpleDateFormat srcformat = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
            String monthSelected = srcformat.format(myCalendar.getTime());

            // Nothing is reloaded when the formatted date equals the current filter, ignoring
            // case.
            if (!monthSelected.equalsIgnoreCase(mFilterDate)) {
                mFilterDate = monthSelected;

                // With no archive URL, the filter date is still updated but no editions are
                // fetched or shown.
                if (!TextUtils.isEmpty(mArchiveUrl)) {
                    // Cached lists are keyed by the publication GUID followed directly by the
                    // filter date string.
                    ArrayList<EditionStub> stubForDate = ReaderManager.mEditionStubs.get(publicationGuid + mFilterDate);

                    // On a cache miss, the results view is shown, the progress dialog opened and
                    // the download listener registered before the request, so the listener
                    // receives the list. The URL's {DATE} placeholder is replaced with the filter
                    // date.
                    if (stubForDate == null) {
                        displayResults(false);

                        if (mProgressDialog != null)
                            mProgressDialog.show();

                        ReaderManager.mEditionsDownloadlistener = mEditionsDownloadListener;

                        // Including filter date
                        String urlFull = mArchiveUrl.replace("{DATE}", mFilterDate);
                        ReaderManager.downloadEditions(publicationGuid, urlFull);
                    } else {
                        // On a cache hit, an empty cached list shows the no-results state but
                        // still replaces the adapter's list.
                        displayResults(stubForDate.size() == 0);

                        this.mAdapter.editionStubs = stubForDate;

                        ((Adapter_Mixed_EditionArchivePro) this.mAdapter).freshHashMaps();

                        this.mAdapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
