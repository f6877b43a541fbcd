/*
 * Phone archive list of editions, built on the shared archive fragment with app config, theming,
 * click tracking and a top offset for the header. onActivityCreated reads the auto-download flag
 * and archive limit from the reader config before calling super, then applies the theme and any
 * header height already received. headerLoaded stores the height and pushes the suggestion
 * container down by it, and the stored value lets a height that came early be applied once the
 * views exist. onSavedClicked acts as a download toggle per edition: it cancels a download in
 * progress, starts one if the edition is not yet downloaded, or shows a toast if it already is.
 */
package com.sollario.mustachetest.fragment.content.editions;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_ArchiveRecycled;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.component.ItemOffsetDecoration;
import com.sollario.infinitypro.fragment.content.edition.phone.archive.Fragment_Edition_Archive;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.adapter.Adapter_Mixed_Archive;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;

public class Fragment_MixedEdition_Archive extends Fragment_Edition_Archive
        implements Listeners.Listener_HeaderChanged
{
    /**
     * App singleton fetched in onActivityCreated; it is null before then, so methods that use it
     * earlier throw into their catch blocks.
     */
    protected MustacheApplication mMustacheApplication;
    protected int mHeaderHeight = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        try
        {
            mMustacheApplication = MustacheApplication.getInstance();

            // Reset to false first, so a missing reader config means no auto-download while
            // mArchiveLimit keeps its inherited value.
            downloadFirstEdition = false;
            if (mMustacheApplication.mAppConfigRoot != null
                    && mMustacheApplication.mAppConfigRoot.mReader != null)
            {
                downloadFirstEdition = mMustacheApplication.mAppConfigRoot.mReader.mAutoDownload;
                mArchiveLimit = mMustacheApplication.mAppConfigRoot.mReader.mArchiveLimit;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Called after the config values are set, so they are already in place when the base setup
        // runs.
        super.onActivityCreated(savedInstanceState);

        try
        {
            this.applyTheme();

            // Applies a height that headerLoaded stored before the views were ready.
            if(mHeaderHeight > 0)
            {
                this.headerLoaded(mHeaderHeight);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void applyTheme()
    {
        super.applyTheme();

        try
        {
            rootView.setBackgroundColor(application.mStyleHandler.getAppBodyColour());

            // The instanceof check also skips a null suggestion text.
            if (mSuggestionText instanceof TextView)
            {
                mSuggestionText.setTextColor(application.mStyleHandler.getAppFontColour());
            }

            mMustacheApplication.applyPlaceHolder(mBackgroundImage, "Main");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void setGridViewSpacing()
    {
        try
        {
            // The app's fullMargin is used for both offsets of the decoration.
            mRecyclerView.addItemDecoration(new ItemOffsetDecoration(mMustacheApplication.fullMargin,
                                                                    mMustacheApplication.fullMargin, false));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected Adapter_EditionContent_Basic getEditionAdapter()
    {
        // If the colour lookup fails, the adapter is still returned, without the body colour.
        Adapter_EditionContent_ArchiveRecycled mAdapter = new Adapter_Mixed_Archive(application, getActivity());

        try
        {
            mAdapter.backgroundColour = application.mStyleHandler.getAppBodyColour();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return mAdapter;
    }

    @Override
    protected void onEditionClicked(EditionStub editionStub, int position)
    {
        try
        {
            mMustacheApplication.loadEdition(getActivity(), editionStub);

            // The open-click event is tracked only when tracking is turned on; the edition is
            // loaded either way.
            if (mMustacheApplication.mUsesTracking)
            {
                mMustacheApplication.mTrackingHelper.trackEditionOpenClick(getActivity(), editionStub);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void headerLoaded(int height)
    {
        try
        {
            this.mHeaderHeight = height;
            if(mSuggestionContainer != null)
            {
                // Assumes a RelativeLayout parent; the top margin equals the header height, so a
                // 112 px header moves the suggestions 112 px down.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSuggestionContainer.getLayoutParams();
                params.topMargin = height;
                mSuggestionContainer.setLayoutParams(params);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onSavedClicked(final View view, RecyclerView recyclerView)
    {
        try
        {
            // The click is ignored once the fragment is detached, because later steps need the
            // activity.
            if(isAdded() && getActivity() != null)
            {
                // The edition stub and the row position both come from tags on the clicked view; a
                // view without a stub tag is ignored.
                Object tag = view.getTag(R.id.tag_editionStub);
                if (tag instanceof EditionStub)
                {
                    final EditionStub stub = (EditionStub) tag;

                    // A download in progress is cancelled, and its row is redrawn so it stops
                    // showing progress.
                    if (ReaderManager.isDownloadingEdition(stub.mEditionGuid, stub.mPubGuid))
                    {
                        ReaderManager.cancelEditionDownload(stub.mEditionGuid, stub.mPubGuid);
                        int recyclerPosition = (int) view.getTag(R.id.tag_recyclerPosition);
                        recyclerView.getAdapter().notifyItemChanged(recyclerPosition);
                    }
                    else if (!ReaderManager.isDownloadedEdition(stub.mEditionGuid))
                    {
                        // An edition that is neither downloading nor downloaded starts
                        // downloading, and its row is refreshed at the tagged position.
                        int recyclerPosition = (int) view.getTag(R.id.tag_recyclerPosition);
                        application.downloadEdition(getActivity(), stub, null, false, false);

                        if (recyclerView.getAdapter() instanceof Adapter_EditionContent_Basic) {
                            ((Adapter_EditionContent_Basic) recyclerView.getAdapter()).removeRecord(stub.mEditionGuid);
                        }

                        recyclerView.getAdapter().notifyItemChanged(recyclerPosition);

                        // The download click is tracked only when a tracking helper exists.
                        if (mMustacheApplication.mTrackingHelper != null)
                        {
                            mMustacheApplication.mTrackingHelper.trackDownloadBtnClicked(getActivity(), stub);
                        }
                    }
                    else
                    {
                        // A Toast has to be shown on the main thread; off it, the toast is posted
                        // to the UI thread, and the fragment is checked again because it may
                        // detach before the runnable runs.
                        if(Looper.myLooper() == Looper.getMainLooper())
                        {
                            Toast.makeText(getActivity(), application.getTranslatedString(R.string.error_alreadyDownloadedEdition), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            getActivity().runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        if(isAdded() && getActivity() != null)
                                        {
                                            Toast.makeText(getActivity(), application.getTranslatedString(R.string.error_alreadyDownloadedEdition), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
