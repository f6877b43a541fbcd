/*
 * Extends the phone multi-publication screen with a supplements row. assignViews finds the row's
 * views, and loadContent runs the parent's load and then loadSupplements. A subclass fills
 * mSupplements and calls updateSupplements, which builds the adapter and horizontal layout manager
 * on its first run and later only swaps in the list. Here both loadSupplements and showSupplements
 * do nothing. The row stays hidden while mSupplements is null or empty.
 */
package com.sollario.infinitypro.fragment.content.edition.tablet.multipublication;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_MultiPublication;
import com.sollario.infinitypro.fragment.content.edition.phone.multipublication.Fragment_Edition_MultiPublication;
import com.sollario.infinitypro.widget.HorizontalDivider;
import com.sollario.readersdk.components.objects.EditionStub;

import java.util.ArrayList;

/**
 * The multi-publication template on tablets: the main publication's editions, and under them a
 * row with the newest edition of each supplement (mSupplements, filled by loadSupplements).
 */
public class Fragment_Edition_MultiPublicationTablet extends Fragment_Edition_MultiPublication {

    protected View mSupplementKeylineTop;
    protected View mSupplementArchiveButton;
    /**
     * The container of the whole row: the other row views are looked up inside it, and
     * showSupplementsRow toggles its visibility.
     */
    protected View mSupplementArchive;
    protected HorizontalDivider mSupplementsDivider;
    /**
     * Created on the first updateSupplements that finds the RecyclerView, and null until then.
     */
    protected Adapter_EditionContent_Basic mSupplementsAdapter;
    protected RecyclerView mSupplementsRecyclerView;
    protected RecyclerView.LayoutManager mSupplementsLayoutManager;
    /**
     * Null or empty hides the row.
     */
    protected ArrayList<EditionStub> mSupplements;

    @Override
    protected int getLayout() {
        return R.layout.fragment_edition_multipublication_tablet;
    }

    @Override
    protected void assignViews() {
        // The parent's views are assigned before the supplement views are looked up.
        super.assignViews();
        try {
            mSupplementArchive = rootView.findViewById(R.id.editionContent_supplementArchive);
            // A layout without this container leaves every row field null. updateSupplements then
            // returns early and the row never shows.
            if (mSupplementArchive != null) {
                mSupplementKeylineTop = mSupplementArchive.findViewById(R.id.editionContent_supplementKeylineTop);
                mSupplementArchiveButton = mSupplementArchive.findViewById(R.id.editionContent_supplementArchiveButton);
                if (mSupplementArchiveButton != null) {
                    mSupplementArchiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showSupplements();
                        }
                    });
                }
                mSupplementsDivider = (HorizontalDivider) mSupplementArchive.findViewById(R.id.editionContent_supplementsDivider);
                mSupplementsRecyclerView = (RecyclerView) mSupplementArchive.findViewById(R.id.editionContent_supplementsRecyclerView);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void loadContent() {
        super.loadContent();
        // Supplements are requested only after the parent's loadContent returns.
        loadSupplements();
    }

    /** Finds the supplements' editions; the app's subclass fills mSupplements and calls updateSupplements. */
    protected void loadSupplements() {
    }

    /**
     * Called once, on the first updateSupplements, so overriding it changes which adapter the row
     * uses.
     */
    protected Adapter_EditionContent_Basic getSupplementsAdapter() {
        return new Adapter_EditionContent_MultiPublication(application, getActivity());
    }

    /** Shows mSupplements in the supplements row. */
    protected void updateSupplements() {
        try {
            // Returning here also skips showSupplementsRow, so the row's visibility stays as it
            // was.
            if (mSupplementsRecyclerView == null) {
                return;
            }
            if (mSupplementsAdapter == null) {
                mSupplementsAdapter = getSupplementsAdapter();
                // This fragment receives the button clicks from supplement items.
                mSupplementsAdapter.mButtonClickListener = this;
                // A layout manager that is already set is kept. Otherwise the row uses a
                // horizontal, non-reversed list.
                if (mSupplementsLayoutManager == null) {
                    mSupplementsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
                }
                mSupplementsRecyclerView.setLayoutManager(mSupplementsLayoutManager);
                mSupplementsRecyclerView.setAdapter(mSupplementsAdapter);
            }
            // The adapter gets the list itself rather than a copy. Later changes to mSupplements
            // need another updateSupplements call to redraw the row.
            mSupplementsAdapter.mEditionList = mSupplements;
            mSupplementsAdapter.notifyDataSetChanged();
            showSupplementsRow();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void showSupplementsRow() {
        if (mSupplementArchive != null) {
            // For example, three supplements make the row VISIBLE, while an empty or null list
            // makes it GONE so it takes no space.
            mSupplementArchive.setVisibility(mSupplements != null && mSupplements.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** Opens the supplements (the row's button); the app's subclass opens its supplements screen. */
    protected void showSupplements() {
    }
}
