/*
 * Styles the reader library's search container with the app's typeface and tint colour, and wires
 * an AppCompat SearchView into the host toolbar. onActivityCreated reads the style values into
 * fields before the superclass's own setup runs, and later steps read those fields:
 * getReaderSearchFragment passes on the typeface, and setupMenu, changeSearchViewTextColor and
 * applyProgressColour use the tint. Submitting a query collapses the SearchView and calls
 * doSearch, which runs the base search, tints the progress spinner and puts the query in the
 * toolbar title. The toolbar title is hidden when the search button opens the view and shown again
 * when it closes. Each step catches its own exceptions and only prints them, so a failure skips
 * the rest of that step and nothing more.
 */
package com.sollario.infinitypro.fragment.reader.subsections;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.readersdk.fragments.subsections.search.Fragment_ReaderSearchContainer;
import com.sollario.readersdk.fragments.subsections.search.Fragment_ReaderV3Search;

/**
 * Extension of the V3 Search container
 */
public class Fragment_SearchContainerPro extends Fragment_ReaderSearchContainer {

    /**
     * Toolbar callbacks for title text, title visibility, click handling and available width;
     * setupMenu calls getAvailableWidth without a null check, so if this is unset the exception is
     * caught and the rest of the menu setup is skipped.
     */
    public Listeners.Listener_ToolBarInterface mToolBarInterface;
    /**
     * Created at most once, in setupMenu, so later setupMenu calls do not register a second
     * listener on the toolbar.
     */
    protected View.OnClickListener mTitleClickListener;

    protected SearchView compatSearchView;

    /**
     * Tint used for search text, hint, icons and spinner; it stays 0 if the style lookup in
     * applyColours throws.
     */
    public int mNavTint = 0;

    public Typeface mTypeface;
    public int mTextColour;

    /**
     * Set to false only after a tracking call succeeds, so if the tracking handler is null the
     * view can still be tracked on a later resume.
     */
    protected boolean firstTime = true;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        try{
            // Runs before super.onActivityCreated so the colour and typeface fields are already
            // filled when later steps read them.
            applyColours(InfinityProApplication.getInstance());
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Copies typeface, font colour and tint from the application's style handler; if a read
     * throws, the fields already assigned keep their new values and the rest keep their old ones.
     */
    protected void applyColours(InfinityProApplication application)
    {
        try {
            mTypeface = application.mStyleHandler.mAppTypeface;
            mTextColour = application.mStyleHandler.getAppFontColour();
            mNavTint = application.mStyleHandler.getTintColour();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void doSearch(String query) {
        // The base search runs first, then the spinner is re-tinted and the title changed on every
        // search.
        super.doSearch(query);
        try {
            applyProgressColour();
            if (mToolBarInterface != null) {
                if (!TextUtils.isEmpty(query)) {
                    // The title shows the query wrapped in double quotes, e.g. a query of cat
                    // gives a title of "cat" with the quotes. A null or empty query shows the
                    // translated Search string instead.
                    mToolBarInterface.updateTitle("\"" + query + "\"");
                } else {
                    mToolBarInterface.updateTitle(InfinityProApplication.getInstance().getTranslatedString(R.string.Search));
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Tints both the indeterminate and the determinate drawables of the search fragment's spinner.
     * SRC_ATOP keeps each drawable's shape and alpha and replaces its colour with mNavTint.
     */
    protected void applyProgressColour()
    {
        try {
            Drawable progressDrawable = searchFragment.mProgressSpinner.getIndeterminateDrawable();
            if (progressDrawable != null) {
                progressDrawable.setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);
            }

            progressDrawable = searchFragment.mProgressSpinner.getProgressDrawable();
            if (progressDrawable != null) {
                progressDrawable.setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected Fragment_ReaderV3Search getReaderSearchFragment() {
        // Hands the typeface to the styled search fragment, so the typeface must already be set
        // when this is called or the fragment gets null.
        Fragment_ReaderSearchPro stylisedSearch = new Fragment_ReaderSearchPro();
        stylisedSearch.mTypeface = mTypeface;
        return stylisedSearch;
    }

    @Override
    public void setupMenu(Menu searchMenu) {
        try {
            MenuItem item = searchMenu.findItem(R.id.action_search);
            Log.w("Jordan", "Available width: " + mToolBarInterface.getAvailableWidth());
            compatSearchView = (SearchView) item.getActionView();
            compatSearchView.setMaxWidth(mToolBarInterface.getAvailableWidth());

            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            // Assumes current activity is the searchable activity
            if (searchManager != null) {
                // Only set when the search service exists, and it uses the current activity's
                // component as the searchable target.
                compatSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            }
            compatSearchView.setOnSearchClickListener(searchButtonClick);
            compatSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    try {
                        if (mToolBarInterface != null) {
                            mToolBarInterface.updateTitleVisibility(true);
                        }
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                    // The title is shown again first, and the base class's searchButtonClosed
                    // result decides whether the close is treated as handled.
                    return searchButtonClosed();
                }
            });
            compatSearchView.setQueryHint(getTranslatedString(R.string.search_hint));
            compatSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    try {
                        compatSearchView.clearFocus();
                        // The text is cleared with submit set to false so no second submit fires,
                        // and the view is collapsed; doSearch still gets the submitted query
                        // because it is held in the parameter.
                        compatSearchView.setQuery("", false);
                        compatSearchView.setIconified(true);
                        doSearch(query);
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                    }
                    // Returning true marks the submit as handled, so the SearchView does not
                    // launch its own search intent.
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false leaves text changes to the SearchView's default behaviour,
                    // so no search runs while typing.
                    return false;
                }
            });

            // Restyles the view tree only after listeners and the hint are set; the hint colour is
            // applied to whatever hint the EditText holds at this point.
            changeSearchViewTextColor(compatSearchView);

            // Whether the search view starts collapsed comes from a boolean build-flag resource.
            compatSearchView.setIconified(getResources().getBoolean(R.bool.buildFlag_reader_collapsedSearch));
            if (mTitleClickListener == null){
                mTitleClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if (compatSearchView != null) {
                                // A tap on the toolbar title expands the search view.
                                compatSearchView.setIconified(false);
                            }
                        }
                        catch(Exception e) {
                            e.printStackTrace();
                        }                    }
                };
                mToolBarInterface.setOnClickListener(mTitleClickListener);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the SearchView's view tree depth first, clearing padding on every view visited.
     * EditTexts get the tint as text and hint colour plus the typeface, and ImageViews get their
     * drawable tinted. Each recursive call has its own try block, so an exception in one child,
     * such as an ImageView with no drawable, does not stop its siblings from being styled.
     */
    protected void changeSearchViewTextColor(View view) {

        if (view == null)
            return;

        try {
            view.setPadding(0,0,0,0);
            if (view instanceof EditText) {
                final EditText editTextView = ((EditText) view);
                editTextView.setTextColor(mNavTint);
                editTextView.setHintTextColor(mNavTint);
                if (mTypeface != null) {
                    editTextView.setTypeface(mTypeface);
                }
                return;
            }
            else if (view instanceof ImageView) {
                final ImageView imageView = (ImageView) view;
                final Drawable drawable = imageView.getDrawable();
                drawable.setColorFilter(mNavTint, PorterDuff.Mode.SRC_ATOP);
                return;
            }
            else if (view instanceof ViewGroup) {

                // Only groups whose parent is a LinearLayout lose their left margin, because only
                // then are the layout params cast to LinearLayout.LayoutParams.
                if (view.getParent() instanceof LinearLayout) {
                    final ViewGroup layout = (ViewGroup)view;
                    final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)layout.getLayoutParams();
                    params.leftMargin = 0;
                }
                final ViewGroup viewGroup = (ViewGroup) view;
                final int childCount = viewGroup.getChildCount();
                for (int index = 0; index < childCount; index++) {
                    final View child = viewGroup.getChildAt(index);
                    changeSearchViewTextColor(child);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            InfinityProApplication application = InfinityProApplication.getInstance();
            // Reports the edition search view once per fragment instance, on the first resume
            // where the tracking handler exists.
            if (application.mTrackingHandler != null && firstTime){
                application.mTrackingHandler.trackViewEditionSearch(
                        getActivity(),
                        mEdition
                );
                firstTime = false;
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void searchButtonClicked() {
        // Hides the toolbar title while the search view is open; the close listener in setupMenu
        // shows it again.
        super.searchButtonClicked();
        try {
            if (mToolBarInterface != null) {
                mToolBarInterface.updateTitleVisibility(false);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }
}
