/*
 * Extends the single-publication highlight screen with a horizontally scrolling edition row, a
 * more button that opens an archive screen for the primary edition's publication, and a
 * tap-to-read button for the primary edition. assignViews finds these views, initializeFragment
 * attaches their click handlers, and applyTheme colours them from the application's style handler
 * using the header background and tint colours. An edition picked in the archive comes back
 * through onActivityResult and is opened with openEdition. The multi-publication adapter, layout,
 * spacing and page tracking are also supplied here.
 */
package com.sollario.infinitypro.fragment.content.edition.phone.multipublication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.sollario.readersdk.components.ReaderConsts;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.activity.Activity_FragmentHolderPro;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_MultiPublication;
import com.sollario.infinitypro.component.ItemOffsetDecoration;
import com.sollario.infinitypro.fragment.content.edition.phone.singlepublicationhighlight.Fragment_Edition_SinglePublicationHighlight;
import com.sollario.infinitypro.fragment.reader.subsections.Fragment_EditionArchivePro;
import com.sollario.readersdk.components.objects.EditionStub;

public class Fragment_Edition_MultiPublication extends Fragment_Edition_SinglePublicationHighlight{
    /**
     * Looked up inside mArchiveContent together with the two keylines, so all three stay null when
     * that container is absent. It is declared as View and is styled only if it turns out to be a
     * TextView.
     */
    protected View mMoreButton;
    protected View mPrimaryArchiveKeylineTop;
    protected View mPrimaryArchiveKeylineBottom;
    protected Button mPrimaryEditionTapToRead;
    protected TextView mTodaysEdition;

    @Override
    protected void assignViews()
    {
        super.assignViews();

        try
        {
            if(mArchiveContent != null)
            {
                mMoreButton= mArchiveContent.findViewById(R.id.editionContent_moreButton);
                mPrimaryArchiveKeylineTop = mArchiveContent.findViewById(R.id.editionContent_keylineTop);
                mPrimaryArchiveKeylineBottom = mArchiveContent.findViewById(R.id.editionContent_keylineBottom);
            }

            mTodaysEdition =(TextView) rootView.findViewById(R.id.editionContent_primaryEdition_title);
            mPrimaryEditionTapToRead = rootView.findViewById(R.id.editionContent_primaryEdition_tapToRead);

            // Makes the inherited primary edition title visible and turns off swipe-to-refresh for
            // this screen.
            if(mPrimaryEditionTitle != null)
                mPrimaryEditionTitle.setVisibility(View.VISIBLE);

            if(mSwipeRefresh != null)
                mSwipeRefresh.setEnabled(false);
        }
        catch (Exception ex) { ex.printStackTrace();}
    }

    @Override
    protected void initializeFragment()
    {
        super.initializeFragment();

        try
        {
            // Listeners are attached only to views that assignViews actually found; if those
            // fields were never assigned, no listener is set.
            if(mMoreButton != null)
            {
                mMoreButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            openPrimaryArchive();
                        }
                        catch (Exception ex) { ex.printStackTrace(); }
                    }
                });
            }

            if(mPrimaryEditionTapToRead!= null)
            {
                mPrimaryEditionTapToRead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try
                        {
                           // Reads mPrimaryEditionStub at click time, not when the listener is
                           // created, so it opens whichever primary edition is current at that
                           // moment.
                           openEdition(mPrimaryEditionStub, -1);
                        }
                        catch (Exception ex) { ex.printStackTrace(); }
                    }
                });
            }

            if(mHorizontalDivider != null)
                mHorizontalDivider.hideBars(false);
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    protected void openPrimaryArchive()
    {
        try
        {
            // Does nothing until a primary edition stub is set, because the archive is opened by
            // that edition's publication GUID.
            if(mPrimaryEditionStub != null)
                openArchive(mPrimaryEditionStub.mPubGuid);
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    protected void openArchive(String guid)
    {
        try
        {
            // Targets the holder activity and tells it, by class name, which fragment to load,
            // along with a localized title and the publication GUID.
            Intent intent = new Intent(getActivity(), Activity_FragmentHolderPro.class);
            intent.putExtra("loadThisFragment", Fragment_EditionArchivePro.class.getName());
            intent.putExtra("fragmentTitle", getResources().getString(R.string.reader_archive));
            intent.putExtra("PUBLICATIONGUID", guid);
            // Started from the hosting activity, so the result carrying the chosen edition arrives
            // at that activity's onActivityResult. The override below receives it only when the
            // activity forwards it.
            getActivity().startActivityForResult(intent, ReaderConsts.ReaderRelated.ARCHIVE_RESULT);
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result carrying an EditionStub under the edition key opens anything.
        // Cancelled results, missing extras and other types are ignored, and the instanceof test
        // also rejects null. The request code is not checked.
        if(resultCode == Activity.RESULT_OK && data != null)
        {
            try
            {
                Bundle extras = data.getExtras();

                if(extras != null)
                {
                    Parcelable pEdition = extras.getParcelable("edition");

                    if(pEdition instanceof EditionStub)
                    {
                        EditionStub eStub = (EditionStub) pEdition;

                        openEdition(eStub, -1);
                    }
                }
            }
            catch (Exception ex) { ex.printStackTrace(); }

        }
    }

    /**
     * Hook passed to selectorBackgroundColor for both buttons in applyTheme. It returns true here,
     * and a subclass can override it to change the border argument.
     */
    protected boolean getShouldApplyButtonBorder()
    {
        return true;
    }

    @Override
    public void applyTheme()
    {
        super.applyTheme();

        try
        {
            // Skips all styling when the application or its style handler is missing. The header
            // background and tint colours read here drive every element styled below.
            if(application != null && application.mStyleHandler != null)
            {
                int iBackground = application.mStyleHandler.getHeaderBackgroundColour();
                int iTint = application.mStyleHandler.getTintColour();

                // The instanceof check covers both a null view and a more button that is not a
                // TextView; in either case the button is left unstyled.
                if(mMoreButton instanceof TextView)
                {
                    ((TextView)mMoreButton).setTypeface(mTypeface);
                    ((TextView)mMoreButton).setTextColor(application.mStyleHandler.selectorText(iTint, iBackground));
                }

                if(mPrimaryArchiveKeylineTop != null)
                    mPrimaryArchiveKeylineTop.setBackgroundColor(iTint);

                if(mPrimaryArchiveKeylineBottom != null)
                    mPrimaryArchiveKeylineBottom.setBackgroundColor(iTint);

                if(mPrimaryEditionTapToRead != null)
                {
                    // Each button asks the style handler for its own drawable. setBackground is
                    // available from API 16 (Jelly Bean), and older devices use
                    // setBackgroundDrawable.
                    StateListDrawable pDrawable = application.mStyleHandler.selectorBackgroundColor(iBackground, iTint, getShouldApplyButtonBorder());

                    if(pDrawable != null)
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            mPrimaryEditionTapToRead.setBackground(pDrawable);
                        else
                            mPrimaryEditionTapToRead.setBackgroundDrawable(pDrawable);
                    }

                    mPrimaryEditionTapToRead.setTextColor(application.mStyleHandler.selectorText(iTint, iBackground));
                    mPrimaryEditionTapToRead.setTypeface(mTypeface);
                }

                if(mPrimaryEditionDownloadButton != null)
                {
                    StateListDrawable pDrawable = application.mStyleHandler.selectorBackgroundColor(iBackground, iTint, getShouldApplyButtonBorder());

                    if(pDrawable != null)
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            mPrimaryEditionDownloadButton.setBackground(pDrawable);
                        else
                            mPrimaryEditionDownloadButton.setBackgroundDrawable(pDrawable);
                    }

                    mPrimaryEditionDownloadButton.setTextColor(application.mStyleHandler.selectorText(iTint, iBackground));
                    mPrimaryEditionDownloadButton.setTypeface(mTypeface);
                }

                if(mTodaysEdition != null)
                {
                    // The today's-edition title is drawn in the tint colour instead of a font
                    // colour.
                    mTodaysEdition.setTextColor(iTint);
                    mTodaysEdition.setTypeface(mTypeface);
                }


            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
    }

    @Override
    protected Adapter_EditionContent_Basic getEditionAdapter()
    {
        return new Adapter_EditionContent_MultiPublication(application, getActivity());
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_edition_multipublication;
    }

    @Override
    public void setupLayoutManager()
    {
        // Unlike the archive fragment, this does not call the superclass. It builds its own
        // horizontal LinearLayoutManager and attaches it to mRecyclerView directly.
        try
        {
            mLayoutManager = new LinearLayoutManager(getActivity());
            ((LinearLayoutManager)mLayoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);

            mRecyclerView.setLayoutManager(mLayoutManager);
        }
        catch(Exception ex) { ex.printStackTrace(); }
    }

    @Override
    protected void setGridViewSpacing()
    {
        try
        {
            // 4dp converted to pixels: density 3.0 gives 12, passed as the first offset with 0 as
            // the second.
            float fSpace = getActivity().getResources().getDisplayMetrics().density *4f;
            mRecyclerView.addItemDecoration(new ItemOffsetDecoration((int)fSpace,0, false));
        }
        catch (Exception ex) { ex.printStackTrace();}
    }

    @Override
    protected void trackPage()
    {
        try
        {
            // Uses the same conditions as the archive fragment: it needs a tracking handler, a
            // non-empty publication name and a load that is not a core refresh.
            if(application.mTrackingHandler != null && !TextUtils.isEmpty(mPublicationName) && !mIsCoreRefresh)
                application.mTrackingHandler.trackViewHomePage(getActivity(),mPublicationName, "HomePage");
        }
        catch (Exception ex) { ex.printStackTrace();}
    }
}
