/*
 * Prepares the supplements screen for an edition and shows a "none available" message when there
 * is nothing to list. onCreateView binds the header and empty-state text views. onActivityCreated
 * then reads the arguments, fills mSupplements in setupSupplements, applies theme colours and
 * fonts, and records a tracking view. The list comes from one of three sources: the first zone's
 * publications when showZones is set, the selected zone's supplements when zones exist, or
 * otherwise every reader publication except the first.
 */
package com.sollario.mustachetest.fragment.supplements;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.mustachetest.object.config.AppConfig_Zone;
import com.sollario.readersdk.components.objects.EditionStub;

import java.util.ArrayList;

public class Fragment_SupplementsContainer extends Fragment_MustacheBasic {
    //Statics
    public static final String ARGS_SHOW_ZONES = "showZones";

    //Data
    protected boolean showZones = false;
    /**
     * Null until setupSupplements runs, and it stays null when zones exist but none is selected.
     * In both zone cases it refers to the configuration's own list, not a copy.
     */
    protected ArrayList<AppConfig_Publication> mSupplements;

    //Colours
    protected int mTextColour;
    /**
     * Filled from the style handler in applyTheme. mInvertedTint is the header background colour
     * painted behind the selection text.
     */
    protected int mTintColour;
    protected int mInvertedTint;

    //Views
    protected TextView mSelectPublicationText;
    protected TextView mNoneAvailableText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both views are looked up in the view returned by the base onCreateView. Any exception
        // here is logged and the view is still returned.
        View myView = super.onCreateView(inflater, container, savedInstanceState);
        try {
            //Assign Views
            mSelectPublicationText = myView.findViewById(R.id.supplements_selectionText);
            mNoneAvailableText = myView.findViewById(R.id.supplements_noneAvailable);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return myView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Both stay null when missing from the arguments and are passed to tracking unchanged.
            EditionStub editionStub = null;
            String pageNumber = null;

            Bundle args = getArguments();
            if(args != null) {
                //Whether to show the zone publications instead of supplements
                if(args.containsKey(ARGS_SHOW_ZONES))
                    showZones = args.getBoolean(ARGS_SHOW_ZONES);

                // The "EDITIONGUID" key holds a parcelled EditionStub, not a GUID string.
                if(args.containsKey("EDITIONGUID"))
                    editionStub = args.getParcelable("EDITIONGUID");

                //Page Number the edition was opened on, used for tracking
                if(args.containsKey("PAGENUMBER"))
                    pageNumber = args.getString("PAGENUMBER", null);
            }

            //Setup
            setupSupplements();
            // setupSupplements runs first, so the empty state may already be visible when colours
            // and typeface are applied. Theming only styles the views and does not change their
            // visibility.
            applyTheme();

            //Track View
            if(mMustacheApplication.mTrackingHelper != null)
                mMustacheApplication.mTrackingHelper.trackViewEditionSupplements(getActivity(), editionStub, pageNumber);
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Apply theme colours and typeface to the header and empty-state text
     */
    protected void applyTheme(){
        try {
            // Text takes the app font colour, while the selection header takes the header
            // background colour so it matches the header bar.
            mTextColour = mMustacheApplication.mStyleHandler.getAppFontColour();
            mTintColour = mMustacheApplication.mStyleHandler.getHeaderForegroundColour();
            mInvertedTint = mMustacheApplication.mStyleHandler.getHeaderBackgroundColour();

            mSelectPublicationText.setTextColor(mTextColour);
            mSelectPublicationText.setBackgroundColor(mInvertedTint);
            mNoneAvailableText.setTextColor(mTextColour);

            // The typeface is applied only when a mixed style handler exists; otherwise the
            // layout's default font stays.
            if(mMustacheApplication.getMixedStyleHandler() != null) {
                Typeface myFont = mMustacheApplication.getMixedStyleHandler().mAppTypeface;
                mSelectPublicationText.setTypeface(myFont);
                mNoneAvailableText.setTypeface(myFont);
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Load the list of Supplements and show the empty state if there are none.
     */
    protected void setupSupplements(){
        try{
            //Populate list of Supplements
            if(showZones){
                //Publications of the first zone
                mSupplements = mMustacheApplication.mAppConfigRoot.mReader.mZones.get(0).mPublications;
            } else if(mMustacheApplication.mZoneHelper.hasZones()){
                //Get Supplements for specific SELECTED zone
                AppConfig_Zone selectedZone = mMustacheApplication.mZoneHelper.getSelectedZone();
                if(selectedZone != null)
                    mSupplements = selectedZone.mSupplements;
            } else{
                //Standard Supplements with no zones
                mSupplements = new ArrayList<>();
                // Copying into a new list keeps the removal below from altering the
                // configuration's list. The first entry is then dropped, so publications [Main,
                // Sport, Travel] become [Sport, Travel].
                mSupplements.addAll(mMustacheApplication.mAppConfigRoot.mReader.mPublications);

                //Remove the main Editions Publication
                mSupplements.remove(0);
            }

            // A null list (no selected zone, or a zone whose supplements are null) is treated like
            // an empty one, and tracking records a "Supplements" no-content event.
            if(mSupplements == null || mSupplements.size() == 0){
                showNoneAvailable();
                if(mMustacheApplication.mTrackingHelper != null)
                    mMustacheApplication.mTrackingHelper.trackNoContent(getActivity(), "Supplements");
            }
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Only visibility changes here, and nothing in this class reverses it, so the empty state
     * stays for the life of the view.
     */
    protected void showNoneAvailable(){
        try{
            //Hide "Choose from below"
            mSelectPublicationText.setVisibility(View.GONE);

            //Show "No supplements available"
            mNoneAvailableText.setVisibility(View.VISIBLE);
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout() {
        // Layout id handed to the base class. It must contain the supplements_selectionText and
        // supplements_noneAvailable views used above.
        return R.layout.fragment_supplements_container;
    }
}
