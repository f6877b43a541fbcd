/*
 * Shows the inherited edition archive with an optional month and year picker that filters editions
 * by date. When the showSelector argument is present, onActivityCreated prepares the archive URL,
 * a download listener and a tap handler on the selector text. Tapping opens showDatePicker, whose
 * OK button copies the picked fields into myCalendar and calls updateSelectedMonth. That method
 * either reuses cached stubs from ReaderManager.mEditionStubs or starts a download that reports
 * back through the listener. The clear-filter button restores the full list from getStubs and
 * resets mFilterDate and the mUpdated fields.
 */
package com.sollario.readersdk.fragments.subsections;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.sollario.readersdk.R;
import com.sollario.readersdk.adapters.ArchiveAdapter;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * <p>
 * This is an extension of the regular Fragment_EditionArchive. In this version you can change the
 * date via a Datepicker popup.
 * </p>
 */
public class Fragment_EditionArchiveWithSelector extends Fragment_EditionArchive {
    /**
     * Argument key that turns the selector on; only its presence is checked, and its value is
     * ignored.
     */
    public static final String ARGS_SHOW_SELECTOR = "showSelector";
    /**
     * mFilterDate holds the last applied date as dd/MM/yy, or is empty after a clear; it is
     * compared to skip repeat loads and appended to the cache key.
     */
    protected String mArchiveUrl, mFilterDate;
    protected Calendar myCalendar;
    protected Listeners.EditionsDownloadListener mEditionsDownloadListener;
    protected DatePicker mDatePicker;
    protected AlertDialog mDatePickerDialog;
    /**
     * A value of -1 means the field was not changed in the picker since the last clear; the values
     * are in Calendar units, so the month is zero-based.
     */
    protected int mUpdatedYear = -1, mUpdatedMonth = -1, mUpdatedDay = -1;
    protected TextView mSelectorText, mNoResultsText;
    protected ProgressDialog mProgressDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The selector views come from the layout that getLayout returns.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        try {
            mSelectorText = (TextView) root.findViewById(R.id.selector_textView);

            mNoResultsText = (TextView) root.findViewById(R.id.selector_noResultsTextView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return root;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            Bundle bundle = getArguments();
            // Without this argument nothing below runs, so mArchiveUrl and the listener stay null
            // and the selector text gets no click handler.
            if (bundle != null && bundle.containsKey(ARGS_SHOW_SELECTOR)) {
                mSelectorText.setVisibility(View.VISIBLE);
                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setMessage(getTranslatedString(R.string.str_loading) + getString(R.string.ellipsis));

                // The URL template is filled in two steps: {PUB_GUID} is replaced here once, and
                // {DATE} is replaced on each request in updateSelectedMonth.
                mArchiveUrl = getString(R.string.urls_getArchiveForDate);
                mArchiveUrl = mArchiveUrl.replace("{PUB_GUID}", publicationGuid);

                // Both callbacks post their view work to mHandler instead of touching views
                // directly; if mHandler is null, downloaded results are dropped.
                mEditionsDownloadListener = new Listeners.EditionsDownloadListener() {
                    @Override
                    public void editionsDownloaded(final ArrayList<EditionStub> pEditionStubs) {
                        try {
                            if(mHandler!=null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onEditionsDownloaded(pEditionStubs);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void editionsFailed() {
                        try {
                            if(mHandler!=null) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (mProgressDialog != null) {
                                                mProgressDialog.dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            // displayResults does its own hop to the UI thread, so it is called
                            // directly rather than inside the posted runnable.
                            displayResults(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };

                // The calendar starts at the current date, so the first picker opens on today.
                myCalendar = Calendar.getInstance();
                mSelectorText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            showDatePicker(v);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Event handler for when new editions are downloaded to display
     *
     * @param pEditionStubs the downloaded editions
     */
    protected void onEditionsDownloaded(ArrayList<EditionStub> pEditionStubs) {
        try {
            if (mProgressDialog != null) mProgressDialog.dismiss();
            // A null or empty result shows the no-results text instead of the list.
            if (pEditionStubs != null && pEditionStubs.size() > 0) {
                displayResults(false);
                ArchiveAdapter theEditionsAdapter = (ArchiveAdapter) recyclerView.getAdapter();
                // The adapter takes the downloaded list itself as its data, and then the view is
                // told to redraw.
                theEditionsAdapter.editionStubs = pEditionStubs;
                recyclerView.getAdapter().notifyDataSetChanged();
            } else {
                displayResults(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hook for subclasses to supply translated text; by default it reads the string resource.
     */
    protected String getTranslatedString(int resId) {
        return getString(resId);
    }

    /**
     * Passing true hides the list and shows the no-results text, and false does the reverse.
     * isAdded is checked again inside the runnable because it runs later, when the fragment may
     * have been detached.
     */
    protected void displayResults(final boolean pDisplayNoResults) {
        try {
            if (isAdded() && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (isAdded() && getActivity() != null) {
                                if (recyclerView != null) {
                                    int visibility = View.VISIBLE;
                                    if (pDisplayNoResults) visibility = View.GONE;
                                    recyclerView.setVisibility(visibility);
                                }
                                // The instanceof test also serves as a null check when the layout
                                // has no no-results view.
                                if (mNoResultsText instanceof TextView) {
                                    int visibility = View.GONE;
                                    if (pDisplayNoResults) visibility = View.VISIBLE;
                                    mNoResultsText.setVisibility(visibility);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the datepicker popup
     *
     * @param pAnchor the view whose context is used for the popup
     */
    protected void showDatePicker(View pAnchor) {
        try {
            // The dialog is built once and reused, so the picker is initialised from myCalendar
            // only on the first call; later calls reopen it showing whatever was last picked.
            if (mDatePickerDialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(pAnchor.getContext());
                if (mDatePicker == null) {
                    LayoutInflater inflater = (LayoutInflater) pAnchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    mDatePicker = (DatePicker) inflater.inflate(R.layout.dialog_datepicker, null);
                }

                // Changes in the picker are only recorded in the mUpdated fields; myCalendar is
                // not touched until OK.
                mDatePicker.init(myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                        try {
                            mUpdatedDay = dayOfMonth;
                            mUpdatedMonth = monthOfYear;
                            mUpdatedYear = year;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Dates after the current moment cannot be picked.
                mDatePicker.setMaxDate(System.currentTimeMillis());
                // This looks up the platform's internal "day" view inside the picker and hides it,
                // leaving month and year; if that view is not found, the day column stays visible.
                View day = mDatePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
                if (day instanceof View) {
                    day.setVisibility(View.GONE);//Only show month year
                }
                builder.setView(mDatePicker);

                // Cancel only closes the dialog, but values picked before it stay in the mUpdated
                // fields and are applied on the next OK.
                builder.setNegativeButton(getTranslatedString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setNeutralButton(getTranslatedString(R.string.reader_clearFilter), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDatePickerNeutralBtnSelected();
                    }
                });
                builder.setPositiveButton(getTranslatedString(R.string.str_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Only the changed fields are applied. For example, picking March 2019
                            // sets YEAR to 2019 and MONTH to 2, while the day keeps its earlier
                            // value.
                            if (mUpdatedYear != -1)
                                myCalendar.set(Calendar.YEAR, mUpdatedYear);
                            if (mUpdatedMonth != -1)
                                myCalendar.set(Calendar.MONTH, mUpdatedMonth);
                            if (mUpdatedDay != -1)
                                myCalendar.set(Calendar.DAY_OF_MONTH, mUpdatedDay);

                            updateSelectedMonth();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                mDatePickerDialog = builder.create();
            }
            mDatePickerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Event handler for when the neutral button is selected in the DatePicker
     */
    protected void onDatePickerNeutralBtnSelected() {
        try {
            // Clearing mFilterDate means the next OK reloads even for the same date, because the
            // date no longer matches the stored filter.
            mFilterDate = "";
            mUpdatedDay = mUpdatedMonth = mUpdatedYear = -1;
            if (mAdapter != null) {
                // getStubs supplies the unfiltered list.
                mAdapter.editionStubs = getStubs();//set back to all again
                // An empty list leaves the current visibility unchanged, so the no-results text
                // may stay shown.
                if (mAdapter.editionStubs.size() > 0) {
                    displayResults(false);
                }
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the adapters list of editions to either get the updated set from memory or from the server
     */
    protected void updateSelectedMonth() {
        try {
            // For example, 5 March 2019 becomes "05/03/19". The day is included even though the
            // picker hides it, so it affects both the cache key and the URL.
            String newFormat = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH).format(myCalendar.getTime());
            // Choosing the same date again does nothing.
            if (!newFormat.equalsIgnoreCase(mFilterDate)) {
                this.mFilterDate = newFormat;
                // mArchiveUrl is only set when the selector was enabled.
                if (!TextUtils.isEmpty(mArchiveUrl)) {
                    // The cache key is the publication guid followed by the date, for example
                    // "abc" plus "05/03/19" gives "abc05/03/19".
                    ArrayList<EditionStub> holder = ReaderManager.mEditionStubs.get(publicationGuid + mFilterDate);
                    if (holder == null) {
                        // The list area stays visible while the progress dialog runs.
                        displayResults(false);
                        if (mProgressDialog != null) mProgressDialog.show();
                        // The listener is stored in a single static field, so it must be set
                        // before the download, and only the most recently registered fragment gets
                        // the callback.
                        ReaderManager.mEditionsDownloadlistener = mEditionsDownloadListener;
                        String url = mArchiveUrl.replace("{DATE}", mFilterDate);
                        ReaderManager.downloadEditions(publicationGuid, url);
                    } else {
                        // A cached empty list shows the no-results text.
                        displayResults(holder.isEmpty());
                        ArchiveAdapter theEditionsAdapter = (ArchiveAdapter) recyclerView.getAdapter();
                        theEditionsAdapter.editionStubs = holder;
                        recyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        try {
            // The adapter is released and detached from the RecyclerView before the parent class
            // tears the view down.
            if(mAdapter!=null) mAdapter.onAdapterDestroyed();
            if(recyclerView!=null) recyclerView.setAdapter(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }


    @Override
    protected int getLayout() {
        // This layout must provide selector_textView and selector_noResultsTextView for the
        // selector to work.
        return R.layout.fragment_reader_archive_selector;
    }
}
