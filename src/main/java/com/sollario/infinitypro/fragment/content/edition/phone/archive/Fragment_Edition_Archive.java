/*
 * Shows a vertical list of archived editions for a publication, capped in length, and can start a
 * download of the first listed edition. After the base class fills mEditionList, loadEditions
 * first checks the first entry for an automatic download and then trims the list to mArchiveLimit
 * entries. The other overrides supply the archive layout, the recycled-archive adapter, vertical
 * orientation and 15dp item spacing, and style an optional suggestion text.
 */
package com.sollario.infinitypro.fragment.content.edition.phone.archive;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_ArchiveRecycled;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.component.ItemOffsetDecoration;
import com.sollario.infinitypro.fragment.content.edition.phone.Fragment_Edition_Basic;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.utilities.NetworkUtils;

import java.util.ArrayList;

public class Fragment_Edition_Archive extends Fragment_Edition_Basic {
    /**-------------------------------------------------------------------------------
     * Global Variables
    -------------------------------------------------------------------------------*/
    //Views
    protected RelativeLayout mSuggestionContainer;
    /**
     * Looked up in applyTheme rather than assignViews, and only when the suggestion container was
     * found, so it stays null on layouts without that container.
     */
    protected TextView mSuggestionText;

    //Booleans
    protected boolean shouldLimitEditionCount = true;
    /**
     * Gates the automatic download in loadEditions, which also needs the first entry of
     * mEditionList to be non-null.
     */
    protected boolean downloadFirstEdition = true;

    //ints
    protected int mArchiveLimit = 7;

    @Override
    protected void assignViews()
    {
        super.assignViews();

        try
        {
            // If this lookup throws, the exception is printed and swallowed and the container
            // stays null, so applyTheme then skips the suggestion styling.
            mSuggestionContainer = rootView.findViewById(R.id.sectionArchive_suggestionContainer);
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    @Override
    public void applyTheme()
    {
        super.applyTheme();

        try
        {
            if(mSuggestionContainer != null)
            {
                mSuggestionText = rootView.findViewById(R.id.sectionArchive_suggestion);

                if(mSuggestionText != null)
                {
                    mSuggestionText.setTextColor(application.mStyleHandler.getAppFontColour());
                    mSuggestionText.setTypeface(application.mStyleHandler.mAppTypeface);
                }
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    @Override
    protected Adapter_EditionContent_Basic getEditionAdapter()
    {
        return new Adapter_EditionContent_ArchiveRecycled(application, getActivity());
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_edition_archive;
    }

    @Override
    public void setupLayoutManager()
    {
        super.setupLayoutManager();

        // The cast assumes the base class created a LinearLayoutManager; if it did not, the
        // exception is printed and the orientation is left as the base set it.
        try
        {
            ((LinearLayoutManager)mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        }
        catch(Exception ex) { ex.printStackTrace(); }
    }

    @Override
    protected void setGridViewSpacing()
    {
        try
        {
            // 15dp converted to pixels: density 2.0 gives 30, truncated by the int casts below,
            // and the same value is passed for both offsets.
            float fSpace = getActivity().getResources().getDisplayMetrics().density *15f;
            mRecyclerView.addItemDecoration(new ItemOffsetDecoration((int)fSpace, (int)fSpace, false));
        }
        catch (Exception ex) { ex.printStackTrace();}
    }

    @Override
     protected void loadEditions()
    {
        super.loadEditions();

        try
        {
            // Nothing happens on a null or empty list. The download check runs before trimming,
            // but both look at the same first entry, because trimming keeps the head of the list.
            if(mEditionList != null && mEditionList.size() > 0)
            {
                //Check if we should download the first edition
                if(mEditionList.get(0) != null && downloadFirstEdition)
                    downloadFirstEdition();

                //Check if we should limit the edition count
                if(shouldLimitEditionCount)
                {
                    //If we have more than limit, add just the limited count
                    if(mEditionList.size() > mArchiveLimit)
                    {
                        // Keeps the first mArchiveLimit entries in order. With 10 editions and the
                        // default limit of 7, entries 0 to 6 are copied and the loop breaks after
                        // the seventh. Lists no longer than the limit are left unchanged.
                        ArrayList<EditionStub> limitedEditionList = new ArrayList<EditionStub>();

                        int iCount = 0;

                        for(EditionStub eStub : mEditionList)
                        {
                            limitedEditionList.add(eStub);

                            iCount++;

                            if(iCount == mArchiveLimit)
                                break;
                        }

                        //Set The new modified list
                        this.mEditionList = limitedEditionList;
                    }
                }
            }
        }
        catch (Exception ex) { ex.printStackTrace();}
    }

    protected void downloadFirstEdition()
    {
        try
        {
            // Skips the download when ReaderManager reports the first edition as downloaded or
            // downloading, when the device is offline, or when preferences already hold a key made
            // of the edition GUID followed by firstEdition.
            if(mEditionList != null && mEditionList.size() > 0)
            {
                //Get First Edition Stub
                EditionStub eStub = mEditionList.get(0);

                //Check if the first edition has been downloaded or is downloading
                if(!ReaderManager.isDownloadedEdition(eStub.mEditionGuid) && !ReaderManager.isDownloadingEdition(eStub.mEditionGuid, eStub.mPubGuid))
                {
                    if(NetworkUtils.isConnected(application))
                    {
                        SharedPreferences settings = getActivity().getSharedPreferences("prefsFile", Context.MODE_PRIVATE);
                        if(!settings.contains(eStub.mEditionGuid + "firstEdition"))
                        {
                            if(NetworkUtils.isConnected(application))
                            {
                                // After the download is requested, the GUID is stored under
                                // prefsFileDownloadingEdition. commit writes synchronously, and
                                // its boolean result is not checked.
                                application.downloadEdition(getActivity(), eStub, null, false, true);
                                //Edit shared preferences settings
                                settings.edit().putString("prefsFileDownloadingEdition", eStub.mEditionGuid).commit();
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex) { ex.printStackTrace();}
    }

    @Override
    protected void trackPage()
    {
        try
        {
            // Tracking is skipped when no tracking handler exists, the publication name is empty,
            // or the load is a core refresh.
            if(application.mTrackingHandler != null && !TextUtils.isEmpty(mPublicationName) && !mIsCoreRefresh)
                application.mTrackingHandler.trackViewHomePage(getActivity(),mPublicationName, "HomePage");
        }
        catch (Exception ex) { ex.printStackTrace();}
    }
}
