/*
 * Shows the rating held in the application's mSelectedRating as a title block, a table selector, a
 * header bar and a list of table rows. onViewCreated only finds the views and attaches listeners
 * and layout managers; onActivityCreated then picks the first table and fills the screen with
 * setupTitle, setupSelector, setupHeader, setupAdapter and updateAdapter, in that order. The
 * shared state is the selected table (mSelectedTable) and the selected header option
 * (mSelectedOption). Choosing a table from the dialog or the radio group reruns the title, header
 * and list refresh, while choosing a header option refreshes only the header text and the list.
 * Phone and tablet layouts take different branches through DeviceUtils.isPhone, and apart from
 * getLayout every method wraps its work in a try/catch that prints the stack trace, so a failure
 * stops only that method's remaining steps.
 */
package com.sollario.mustachetest.fragment.ratings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_RatingHeader;
import com.sollario.mustachetest.adapter.Adapter_RatingTables;
import com.sollario.mustachetest.component.helper.MixedRatingsDataOrganizer;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.mustachetest.object.ratings.AppConfig_Rating;
import com.sollario.mustachetest.object.ratings.AppConfig_Table;
import com.sollario.mustachetest.widget.TranslatedRadioButton;
import com.sollario.utilities.ColourUtils;
import com.sollario.utilities.DeviceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Fragment_Rating extends Fragment_MustacheBasic {

    /**
     * Created in onActivityCreated from the application; it builds the phone header option list
     * and the phone and tablet header views for the selected table.
     */
    protected MixedRatingsDataOrganizer ratingsDataOrganizer;

    /**
     * Found in onViewCreated; findViewById returns null when the inflated layout lacks an id,
     * which is why most uses check for null first.
     */
    protected TextView mSubtitleTV, mDescriptionTV, mTitleTV, mSelectionTitleTV;
    protected ImageView mAdvertV1, mAdvertV2, mSelectionIconIV;
    protected RadioGroup mSelectionRG;
    /**
     * The picker and its dialog are built on the first selector click and then reused, so the
     * table names shown are fixed at that first build.
     */
    protected NumberPicker mTablePicker;
    protected AlertDialog mTablePickerDialog;
    protected View mSelectionContainer;

    /**
     * Cleared and refilled with a freshly built header view each time setupHeader runs.
     */
    protected FrameLayout mHeaderTab;

    /**
     * Phone-only list of header options, shown and hidden by the header's misc button through
     * onHeaderRecyclerVisibilitySet.
     */
    protected RecyclerView mHeaderRecyclerView;
    protected Adapter_RatingHeader mHeaderAdapter;
    protected RecyclerView.LayoutManager mHeaderLayoutManager;

    /**
     * Main list of rating rows, fed by mAdapter, whose data and colours are reset by
     * updateAdapter.
     */
    protected RecyclerView mRecyclerView;
    protected Adapter_RatingTables mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;

    /**
     * Set once in onActivityCreated and copied into the adapter on every updateAdapter call.
     */
    protected int positionColour;
    /**
     * Starts empty; on phones setupHeader sets it to the first header option of the table, and a
     * tap in the header list replaces it with the tapped view's tag, after which updateAdapter
     * passes it to the adapter.
     */
    protected String mSelectedOption = "";

    /**
     * Taken from the application in onActivityCreated; every setup method reads it, so none of
     * them can run before that assignment.
     */
    protected AppConfig_Rating mRating;
    /**
     * Index 0 of mRating.tables on start, later replaced by the picker dialog or the radio group.
     */
    protected AppConfig_Table mSelectedTable;

    @Override
    protected int getLayout() {
        return R.layout.fragment_rating;
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        try {
            //Create click listener for both adverts
            View.OnClickListener advertClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAdvertClicked(v);
                }
            };

            //Apply it to the advert views
            mAdvertV1 = (ImageView) v.findViewById(R.id.rating_advert1);
            if (mAdvertV1 != null)
                mAdvertV1.setOnClickListener(advertClickListener);
            mAdvertV2 = (ImageView) v.findViewById(R.id.rating_advert2);
            if (mAdvertV2 != null)
                mAdvertV2.setOnClickListener(advertClickListener);

            //Title views and the rating selector
            mDescriptionTV = (TextView) v.findViewById(R.id.rating_description);
            mTitleTV = (TextView) v.findViewById(R.id.rating_title);
            mSubtitleTV = (TextView) v.findViewById(R.id.rating_subtitle);
            mSelectionContainer = v.findViewById(R.id.rating_selection_container);
            if (mSelectionContainer != null) {
                mSelectionTitleTV = (TextView) mSelectionContainer.findViewById(R.id.rating_selection_title);
                if (mSelectionTitleTV != null)
                    mSelectionTitleTV.setTextColor(Color.BLACK);

                // The arrow starts pointing up and tinted black; onSelectionClicked swaps in the
                // down arrow and the dialog's dismiss listener restores this one.
                mSelectionIconIV = (ImageView) mSelectionContainer.findViewById(R.id.rating_selection_btn);
                if (mSelectionIconIV != null) {
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_triforce_up);
                    drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                    mSelectionIconIV.setImageDrawable(drawable);
                }
            }

            mSelectionRG = (RadioGroup) v.findViewById(R.id.rating_selection_radiogroup);

            //Header bar and its option list
            mHeaderTab = (FrameLayout) v.findViewById(R.id.rating_headerbar);
            mHeaderRecyclerView = (RecyclerView) v.findViewById(R.id.rating_header_recyclerview);
            if (mHeaderRecyclerView != null) {
                // A RecyclerView lays out no items until it has a layout manager, so each list
                // gets a vertical LinearLayoutManager here, before any adapter is set.
                mHeaderLayoutManager = new LinearLayoutManager(v.getContext());
                mHeaderRecyclerView.setLayoutManager(mHeaderLayoutManager);
            }

            mRecyclerView = (RecyclerView) v.findViewById(R.id.rating_recyclerview);
            if (mRecyclerView != null) {
                mLayoutManager = new LinearLayoutManager(v.getContext());
                mRecyclerView.setLayoutManager(mLayoutManager);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            ratingsDataOrganizer = new MixedRatingsDataOrganizer(mMustacheApplication);
            // The rating must already be chosen in the application before this fragment starts,
            // since every later step reads mRating.
            mRating = mMustacheApplication.mSelectedRating;
            // With no tables nothing is set up and the views stay as inflated; an empty but
            // non-null list makes get(0) throw, which the catch below prints.
            if (mRating.tables != null) {
                mSelectedTable = mRating.tables.get(0);
                positionColour = ColourUtils.convertRgbToColour("#ed1a2f");

                // Order matters: setupHeader sets mSelectedOption before updateAdapter passes it
                // on, and setupAdapter must create mAdapter because updateAdapter does nothing
                // while it is null.
                setupTitle();
                setupSelector();
                setupHeader();
                setupAdapter();
                updateAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the tapped advert's view id to a string resource holding its URL and hands that URL to
     * the application's openUrl; any other id is ignored. The isAdded and activity checks come
     * first because resources are read through the attached activity.
     */
    protected void onAdvertClicked(View v) {
        try {
            if (isAdded() && getActivity() != null) {
                if (v != null) {
                    if (v.getId() == R.id.rating_advert1) {
                        String url = getActivity().getResources().getString(R.string.urls_advert_barb);
                        mMustacheApplication.openUrl(getActivity(), url);
                    } else if (v.getId() == R.id.rating_advert2) {
                        String url = getActivity().getResources().getString(R.string.urls_advert_overnights);
                        mMustacheApplication.openUrl(getActivity(), url);
                    }
                }
            }
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    protected void setupTitle() {
        try {
            if (isAdded() && getActivity() != null) {
                boolean isPhone = DeviceUtils.isPhone(getActivity());
                if (isPhone) {
                    String description = mRating.description;
                    if (mDescriptionTV != null)
                        mDescriptionTV.setText(description);

                    String title = mRating.title;
                    if (mTitleTV != null) {
                        // Only a title equal to overnights, in any case, gets the colon, and the
                        // subtitle check below still matches because the text with the colon still
                        // contains overnights.
                        if (title.equalsIgnoreCase("overnights"))
                            title += ":";
                        mTitleTV.setText(title);
                        // On phones the title takes the rating's background colour, which
                        // setupHeader also uses for the header bar.
                        mTitleTV.setTextColor(mRating.bkgColour);
                    }

                    if (mSubtitleTV != null) {
                        // On phones the subtitle carries only the overnights date; for any other
                        // title it is cleared and hidden.
                        if (title.toLowerCase().contains("overnights")) {
                            String date = mSelectedTable.day + "/"
                                    + mSelectedTable.month + "/" + mSelectedTable.year;
                            SimpleDateFormat formatOld = new SimpleDateFormat("dd/MM/yyyy");
                            SimpleDateFormat formatNew = new SimpleDateFormat("EEE dd MMM");

                            Date convertedDate = formatOld.parse(date);
                            mSubtitleTV.setText(formatNew.format(convertedDate));
                            mSubtitleTV.setTextColor(Color.BLACK);

                            displayView(mSubtitleTV, true);
                        } else {
                            mSubtitleTV.setText("");
                            displayView(mSubtitleTV, false);
                        }
                    }
                } else {
                    String title = mRating.title;
                    String description = mRating.description;
                    String subtitle = "";
                    // Tablet default colour, which only the Top30 case replaces with black.
                    int titleColour = ContextCompat.getColor(getActivity(), R.color.ratings_red_title);

                    // Each case overrides the title and subtitle; for example Consolidated gives
                    // the subtitle as the rating title plus " Ratings" and the title "Top 30: ",
                    // while Overnights appends ": " to the rating title and uses the formatted
                    // date as subtitle.
                    switch (mSelectedTable.ratingitemType) {
                        case Consolidated: {
                            subtitle = mRating.title + " Ratings";
                            title = "Top 30: ";
                            break;
                        }
                        case Overnights: {
                            title += ": ";

                            String date = mSelectedTable.day + "/"
                                    + mSelectedTable.month + "/" + mSelectedTable.year;
                            SimpleDateFormat formatOld = new SimpleDateFormat("dd/MM/yyyy");
                            SimpleDateFormat formatNew = new SimpleDateFormat("EEE dd MMM");

                            Date convertedDate = formatOld.parse(date);
                            subtitle = formatNew.format(convertedDate);
                            // Clearing the description here makes the description block below hide
                            // the description view.
                            description = "";
                            break;
                        }
                        case Top100: {
                            title += ": ";
                            subtitle = "Broadcast";
                            break;
                        }
                        case Top30:
                            title = "BBC2, Channel 4 And Channel 5";
                            titleColour = Color.BLACK;
                            break;
                        case MultiChannel:
                            // MultiChannel and Genres label the subtitle with the selected table's
                            // own name, so switching tables changes it.
                            subtitle = mSelectedTable.name;
                            title = "Top 30: ";
                            break;
                        case NonPSB:
                            title = "Top 50: ";
                            subtitle = "Non-PSB";
                            break;
                        case Genres:
                            title = "Top 10: ";
                            subtitle = mSelectedTable.name;
                            break;
                        default:
                            description = mRating.description;
                            break;
                    }

                    if (mTitleTV != null) {
                        mTitleTV.setText(title);
                        mTitleTV.setTextColor(titleColour);
                    }

                    //Only show the subtitle if there is text
                    if (mSubtitleTV != null) {
                        // An empty or null subtitle hides the view; the old text is left in place
                        // but not shown.
                        if (!TextUtils.isEmpty(subtitle)) {
                            mSubtitleTV.setText(subtitle);
                            displayView(mSubtitleTV, true);
                        } else
                            displayView(mSubtitleTV, false);
                    }

                    if (mDescriptionTV != null) {
                        if (!TextUtils.isEmpty(description)) {
                            mDescriptionTV.setText(description);
                            displayView(mDescriptionTV, true);
                        } else if (mDescriptionTV.getVisibility() == View.VISIBLE) {
                            // INVISIBLE rather than GONE keeps the description's space in the
                            // layout, so the views around it do not move when it empties.
                            mDescriptionTV.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers two selectors, a tappable container that opens a picker dialog and a radio group with
     * one button per table; each is shown only when the rating has more than one table, and either
     * may be missing from the layout.
     */
    protected void setupSelector() {
        try {
            if (isAdded() && getActivity() != null) {
                if (mSelectionContainer != null) {
                    if (mRating.tables.size() > 1) {
                        View.OnClickListener selectionListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onSelectionClicked(v);
                            }
                        };

                        // The container label starts as the first table's name and is updated by
                        // onTableSelectorOptionClicked after each confirmed choice.
                        if (mSelectionTitleTV != null)
                            mSelectionTitleTV.setText(mSelectedTable.name);

                        mSelectionContainer.setOnClickListener(selectionListener);
                        displayView(mSelectionContainer, true);
                    } else
                        displayView(mSelectionContainer, false);
                }

                if (mSelectionRG != null) {
                    int tableCount = mRating.tables.size();
                    if (tableCount > 1) {
                        // The weight sum equals the table count, for example 3 for three tables.
                        mSelectionRG.setWeightSum(tableCount);

                        String headlineFont = getResources().getString(R.string.fontHeadline);
                        Typeface headlineTypeface = mMustacheApplication.mFontsHelper.getTypeFace(headlineFont);
                        for (int i = 0; i < tableCount; i++) {
                            AppConfig_Table table = mRating.tables.get(i);
                            // Buttons are inflated with the group as parent but not attached, so
                            // the group's layout parameters apply and addView below adds each one
                            // exactly once.
                            LayoutInflater inflater = LayoutInflater.from(mSelectionRG.getContext());
                            TranslatedRadioButton radioButton = (TranslatedRadioButton)
                                    inflater.inflate(R.layout.widget_translatedradiobutton,
                                            mSelectionRG, false);
                            radioButton.setTypeface(headlineTypeface);
                            radioButton.setText(table.name);
                            // The id is the table index plus 10100, which onRadioButtonSelected
                            // subtracts again; the third table, index 2, gets id 10102.
                            radioButton.setId(i + 10100);

                            // The first button is checked to match mSelectedTable being index 0,
                            // and because the change listener is attached only after the loop this
                            // initial check does not call onRadioButtonSelected.
                            if (i == 0) radioButton.setChecked(true);
                            else radioButton.setChecked(false);

                            mMustacheApplication.getMixedStyleHandler()
                                    .applyTabColoursForHeader(radioButton, "reader");
                            mSelectionRG.addView(radioButton);
                        }

                        mSelectionRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(RadioGroup group, int checkedId) {
                                onRadioButtonSelected(group, checkedId);
                            }
                        });
                        displayView(mSelectionRG, true);
                    } else
                        displayView(mSelectionRG, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the container arrow to point down, builds the picker dialog on the first call only,
     * and shows it.
     */
    protected void onSelectionClicked(View v) {
        try {
            if (isAdded() && getActivity() != null) {
                if (v != null) {
                    //Set the arrow to down
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_triforce_down);
                    drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                    mSelectionIconIV.setImageDrawable(drawable);

                    if (mTablePickerDialog == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                        if (mTablePicker == null) {
                            LayoutInflater inflater = (LayoutInflater) v.getContext()
                                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            mTablePicker = (NumberPicker) inflater.inflate(R.layout.dialog_tablepicker,
                                    null);
                        }

                        // Set the minimum and maximum values of the picker.
                        mTablePicker.setMinValue(0);
                        int tableCount = mRating.tables.size();
                        // The picker runs from 0 to count minus 1, so four tables give values 0 to
                        // 3, and each value is an index into mRating.tables.
                        mTablePicker.setMaxValue(tableCount - 1);

                        //Set up the displayable values
                        List<String> optionValues = new ArrayList<>();
                        for (AppConfig_Table table : mRating.tables) {
                            optionValues.add(table.name);
                        }
                        // Displayed names replace the numbers; the array has exactly one entry per
                        // value because both come from the same table list.
                        mTablePicker.setDisplayedValues(optionValues.toArray(new String[0]));

                        //Don't wrap the selector wheel
                        mTablePicker.setWrapSelectorWheel(false);
                        // Blocking descendant focus keeps the picker's inner text field from
                        // taking focus, so a table is chosen by scrolling rather than by typing.
                        mTablePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

                        //Show the picker in the dialog and add the button listener
                        builder.setView(mTablePicker);
                        // Both buttons share one listener; onTableSelectorOptionClicked acts only
                        // on the positive button.
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                onTableSelectorOptionClicked(dialog, which);
                            }
                        };

                        builder.setNegativeButton(getActivity().getString(R.string.Cancel), clickListener);
                        builder.setPositiveButton(getActivity().getString(R.string.Ok), clickListener);

                        //Add dismiss listener to restore arrow image
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                try {
                                    if (isAdded() && getActivity() != null) {
                                        Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_triforce_up);
                                        drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                                        mSelectionIconIV.setImageDrawable(drawable);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        // The built dialog is cached, so later clicks only show it again and the
                        // picker keeps its last value between openings.
                        mTablePickerDialog = builder.create();
                    }
                    mTablePickerDialog.show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On OK the picker value indexes into mRating.tables to become the selected table and the
     * container label. The header is rebuilt before updateAdapter because on phones setupHeader
     * resets mSelectedOption to the new table's first option, which the adapter then receives; the
     * title follows.
     */
    protected void onTableSelectorOptionClicked(DialogInterface dialog, int which) {
        try {
            if (isAdded() && getActivity() != null) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    int position = mTablePicker.getValue();
                    mSelectedTable = mRating.tables.get(position);
                    if (mSelectionTitleTV != null)
                        mSelectionTitleTV.setText(mSelectedTable.name);

                    setupHeader();
                    updateAdapter();
                    setupTitle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onRadioButtonSelected(RadioGroup group, int checkedId) {
        try {
            if (isAdded() && getActivity() != null) {
                // Reverses the offset added in setupSelector; id 10101 gives index 1, the second
                // table.
                checkedId = checkedId - 10100;
                mSelectedTable = mRating.tables.get(checkedId);

                if (mSubtitleTV != null)
                    mSubtitleTV.setText(mSelectedTable.name);

                // The title is rebuilt after the subtitle text is set, so on a tablet the switch
                // in setupTitle decides the final subtitle.
                setupTitle();
                setupHeader();
                updateAdapter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On phones, asks the organizer for the table's header options, makes the first one selected,
     * rebuilds the header bar and gives the option list a new adapter; on tablets the organizer
     * fills the header bar directly and no option list is used.
     */
    protected void setupHeader() {
        try {
            if (isAdded() && getActivity() != null) {
                View.OnClickListener selectionListener;
                boolean isPhone = DeviceUtils.isPhone(getActivity());
                if (isPhone) {
                    ArrayList<String> headerOptions = ratingsDataOrganizer
                            .createRatingHeaderList(mSelectedTable);
                    // With no options mSelectedOption keeps its previous value.
                    if (headerOptions.size() > 0)
                        mSelectedOption = headerOptions.get(0);

                    //Remove all items from the header tab table
                    if (mHeaderTab != null) {
                        // The header bar is emptied first so the header of a previously selected
                        // table is not left alongside the new one.
                        mHeaderTab.removeAllViews();

                        View v = ratingsDataOrganizer.createRatingHeaderView(getActivity(),
                                mSelectedTable, mHeaderTab);
                        v.setBackgroundColor(mRating.bkgColour);
                        View misc = v.findViewById(R.id.header_misc_btn);
                        // The misc button toggles the option list open and closed.
                        if (misc != null) {
                            //Create listener & set it to the misc image button
                            selectionListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onHeaderRecyclerVisibilitySet(v);
                                }
                            };
                            misc.setOnClickListener(selectionListener);
                        }

                        TextView option = (TextView) v.findViewById(R.id.header_misc_text);
                        if (option != null) {
                            option.setText(mSelectedOption);
                            option.setTextColor(Color.WHITE);
                        }
                    }

                    if (headerOptions.size() > 0) {
                        //Create listener & set it to the views
                        selectionListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onHeaderOptionSelected(v);
                            }
                        };

                        // A new adapter is made on every call, carrying the rating's background
                        // colour and the option listener along with the new list.
                        mHeaderAdapter = new Adapter_RatingHeader(mRating.bkgColour, selectionListener);
                        mHeaderAdapter.mList = headerOptions;
                        if (mHeaderRecyclerView != null) {
                            mHeaderRecyclerView.setAdapter(mHeaderAdapter);
                            // The list is shown here only if it was GONE when options exist, and
                            // hidden only if it was VISIBLE when there are none.
                            if (mHeaderRecyclerView.getVisibility() == View.GONE)
                                displayView(mHeaderRecyclerView, true);
                        }
                    } else {
                        if (mHeaderRecyclerView != null) {
                            if (mHeaderRecyclerView.getVisibility() == View.VISIBLE)
                                displayView(mHeaderRecyclerView, false);
                        }
                    }
                } else { //Tablet
                    if (mHeaderTab != null) {
                        mHeaderTab.removeAllViews();
                        ratingsDataOrganizer.createRatingHeaderViewTablet(getActivity(), mSelectedTable,
                                mHeaderTab);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only the option text in the existing header bar, without rebuilding it, so the
     * header stays as it is after a header option tap.
     */
    protected void updateHeader() {
        try {
            if (isAdded() && getActivity() != null) {
                //Update the currently shown header bar with the new Text
                if (mHeaderTab != null) {
                    TextView optionText = (TextView) mHeaderTab.findViewById(R.id.header_misc_text);
                    if (optionText != null) {
                        optionText.setText(mSelectedOption);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the option list: when it is GONE it is shown and the header arrow points down, in
     * every other state it is hidden and the arrow points up; the arrow is tinted white to stand
     * out on the coloured header.
     */
    protected void onHeaderRecyclerVisibilitySet(View v) {
        try {
            if (isAdded() && getActivity() != null) {
                if (mHeaderRecyclerView != null) {
                    boolean isVisible = false;
                    int imageId = R.drawable.ic_arrow_triforce_up;
                    if (mHeaderRecyclerView.getVisibility() == View.GONE) {
                        isVisible = true;
                        imageId = R.drawable.ic_arrow_triforce_down;
                    }
                    displayView(mHeaderRecyclerView, isVisible);
                    ImageView imageView = (ImageView) mHeaderTab.findViewById(R.id.header_misc_image);
                    if (imageView != null) {
                        Drawable drawable = getResources().getDrawable(imageId);
                        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                        imageView.setImageDrawable(drawable);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The chosen option is the string stored under the R.id.metaItem tag of the tapped view; the
     * header text and the row list are then refreshed with it.
     */
    protected void onHeaderOptionSelected(View v) {
        try {
            if (isAdded() && getActivity() != null) {
                if (v != null) {
                    mSelectedOption = (String) v.getTag(R.id.metaItem);
                    updateHeader();
                    updateAdapter();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the row adapter once; mIsPhone is written only on tablets, so on phones the adapter
     * keeps its own default.
     */
    protected void setupAdapter() {
        try {
            if (isAdded() && getActivity() != null) {
                mAdapter = new Adapter_RatingTables();

                if (!DeviceUtils.isPhone(getActivity()))
                    mAdapter.mIsPhone = false;

                if (mRecyclerView != null) {
                    mRecyclerView.setAdapter(mAdapter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears both data sources and then sets just one, preferring the table's items over its
     * parentItems, so the adapter never holds data from the previous table; if the table has
     * neither, both stay null. It then copies the colours, table and item types and selected
     * option across, and only after that rebuilds and redraws the list.
     */
    protected void updateAdapter() {
        try {
            if (isAdded() && getActivity() != null) {
                if (mAdapter != null) {
                    mAdapter.mTableItems = null;
                    mAdapter.mParentItems = null;

                    if (mSelectedTable.items != null)
                        mAdapter.mTableItems = mSelectedTable.items;
                    else if (mSelectedTable.parentItems != null)
                        mAdapter.mParentItems = mSelectedTable.parentItems;

                    boolean isPhone = DeviceUtils.isPhone(getActivity());
                    // Tablets use a grey and white row shading, while phones take both shades from
                    // the rating.
                    int primaryShade = getResources().getColor(R.color.ratings_grey_item);
                    int secondaryShade = Color.WHITE;
                    if (isPhone) {
                        primaryShade = mRating.primaryshade;
                        secondaryShade = mRating.secondaryshade;
                    }

                    mAdapter.primaryShade = primaryShade;
                    mAdapter.secondaryShade = secondaryShade;
                    mAdapter.positionColour = positionColour;
                    mAdapter.mRatingTableType = mSelectedTable.ratingTableType;
                    mAdapter.mRatingItemType = mSelectedTable.ratingitemType;
                    mAdapter.mSelectedOption = mSelectedOption;

                    // The adapter's list is organised from the values just set before
                    // notifyDataSetChanged redraws the rows.
                    mAdapter.organiseAdapterList();
                    mAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
