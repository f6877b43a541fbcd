package com.sollario.infinitypro.fragment.content.edition.phone;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdSize;
import com.sollario.readersdk.components.ReaderConsts;
import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.downloads.cache.BufferedDiskBasedCache;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.activity.Activity_Reader;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.component.ItemOffsetDecoration;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.fragment.content.Fragment_Content;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.widget.AdvertView;
import com.sollario.infinitypro.widget.BottomToolBar;
import com.sollario.infinitypro.widget.MultiSwipeRefreshLayout;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.utils.EncryptionUtils;
import com.sollario.utilities.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Phone archive screen: a horizontal list of edition stubs for one publication, with
 * pull-to-refresh, a banner advert and a save/download toggle on each item.
 */
public class Fragment_Edition_Basic extends Fragment_Content implements View.OnClickListener {

    //Locals
    public ImageView mBackgroundImage;
    protected Adapter_EditionContent_Basic mEditionsAdapter;
    protected Typeface mTypeface;
    protected ArrayList<EditionStub> mEditionList;
    public Listeners.Listener_CustomSupplementsFeed csf;

    //Archive View
    protected View mArchiveContent;
    protected RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected com.sollario.readersdk.components.Listeners.EditionsDownloadListener mEditionsDownloadListener;
    protected Listeners.Listener_EditionChanged mEditionChangeListener;
    protected SwipeRefreshLayout.OnRefreshListener mRefreshListener;
    protected MultiSwipeRefreshLayout mSwipeRefresh;
    public boolean mIsCoreRefresh = false;
    public String publicationGuid;
    public String mPublicationName;
    protected BottomToolBar mBottomToolbar;
    protected AdvertView mAdvertContainer;
    protected AppConfig_Advert mBannerAdConfig;
    protected boolean mIsMultiRefreshOption = false;
    protected boolean mIsRefreshing = false;
    protected boolean mIsFirstRun = true;

    protected void assignViews()
    {
        try
        {
            //Assign Swipe Refresh Layout
            mSwipeRefresh = (MultiSwipeRefreshLayout) rootView.findViewById(R.id.editionContent_swipeRefreshLayout);

            //Assign Archive Content View & Recycler View
            mArchiveContent = rootView.findViewById(R.id.editionContent_primaryArchiveContent);
            if (mArchiveContent != null) {
                mRecyclerView = (RecyclerView) mArchiveContent.findViewById(R.id.editionContent_recyclerView);
            }
            //Assigns background image
            mBackgroundImage = (ImageView) rootView.findViewById(R.id.editionContent_backgroundImg);
            //Assigns bottom tool bar
            mBottomToolbar = (BottomToolBar) rootView.findViewById(R.id.editionContent_bottomToolbar);
            //Assign Advert view
            mAdvertContainer = (AdvertView) rootView.findViewById(R.id.banner_ad);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views must be assigned before initializeFragment uses them, and the advert config must
        // be read before setupBannerAd checks it.
        super.onActivityCreated(savedInstanceState);
        try {
            //Assign the views to their respective ui components
            assignViews();
            //Initialize the fragment
            initializeFragment();
            //Get the banner advert config
            mBannerAdConfig = getAdUnitId();
            //Sets up the banner ad
            setupBannerAd();
            //Call an overidden method to apply tracking from the subclasses, if it exists
            trackPage();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void initializeFragment()
    {
        try
        {
            //Created the listener that will be used to propogate the event that the edition has been successufly downloaded
            application.mEditionDownloadListener.remove(mEditionChangeListener);
            mEditionChangeListener = new Listeners.Listener_EditionChanged() {
                @Override
                public void editionChanged(EditionStub edition) {
                    try {
                        //Check if the adapter and edition array list are not null
                        if (mEditionsAdapter != null && mEditionsAdapter.mEditionList != null && edition != null && !TextUtils.isEmpty(edition.mEditionGuid)) {
                            //if they are not, get the edition position in the adapter's list
                            int arrayPosition = -1;
                            int count = mEditionsAdapter.mEditionList.size();
                            //Loop into the count of the edition array list, and get the position of the edition within the array list
                            if (count > 0) {
                                for (int i = 0; i < count; i++) {
                                    EditionStub firstEdition = mEditionsAdapter.mEditionList.get(i);

                                    //If this edition's edition guid is equal to the edition passed through in argument
                                    if (edition.mEditionGuid.equalsIgnoreCase(firstEdition.mEditionGuid)) {
                                        //Get the edition array position
                                        arrayPosition = i;
                                        break;
                                    }
                                }

                                //If the position is not -1, then notify this to the adapter
                                if (arrayPosition != -1) {
                                    mEditionsAdapter.notifyItemChanged(arrayPosition);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        //If an exception occurs
                        ex.printStackTrace();
                    }
                }
            };
            //We add this edition change listener to the main list of listeners
            application.mEditionDownloadListener.add(mEditionChangeListener);

            if (mBottomToolbar != null) {
                mBottomToolbar.mActivity = getActivity();
            }

            // The download listener is created once per fragment. In multi-refresh mode it is
            // stored per publicationGuid and the single static slot is cleared. Otherwise the
            // single slot is overwritten, so only the most recently initialised fragment gets the
            // callbacks.
            if (mEditionsDownloadListener == null) {
                //Creates a listener that listens for returns from the download edition method
                mEditionsDownloadListener = new com.sollario.readersdk.components.Listeners.EditionsDownloadListener() {
                    @Override
                    public void editionsDownloaded(ArrayList<EditionStub> editions) {
                        try {
                            // The flag is cleared before reloading so a later onResume can start
                            // another download.
                            mIsRefreshing = false;
                            dismissRefreshSpinner();
                            //Call the view editions
                            onRefreshSuccessful();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    @Override
                    public void editionsFailed() {
                        try {
                            // On failure the spinner is dismissed but the list is not reloaded, so
                            // the previous editions stay on screen.
                            mIsRefreshing = false;
                            //Cancel the loading icon
                            editionsFailedToDownload();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
                if (mIsMultiRefreshOption) {
                    ReaderManager.mEditionsDownloadlistener = null;
                    ReaderManager.mEditionsDownloadlisteners.put(publicationGuid, mEditionsDownloadListener);
                } else {
                    ReaderManager.mEditionsDownloadlistener = mEditionsDownloadListener;
                }
            }


            if (mRefreshListener == null) {
                mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

                    public void onRefresh() {
                        try {
                            //Refresh the editions list
                            refreshList();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                };
            }

            if (mRecyclerView != null) {
                mRecyclerView.setHasFixedSize(true);
                //Set up the layout manager for the recycler view
                setupLayoutManager();
            }

            if (mSwipeRefresh != null) {
                //Assign the recycler view as the swipe-able child
                mSwipeRefresh.setSwipeableChildren(R.id.editionContent_recyclerView);
                //Assign listener
                mSwipeRefresh.setOnRefreshListener(mRefreshListener);
            }

            //Sets the selected or default publication
            checkPublication();
            //Assigns the adapter to the recycler view
            setupAdapter();
            //Sets the space between the edition items
            setGridViewSpacing();
            //LoadContent()
            loadContent();

            // Signalled only after the first content load has been attempted.
            if (mReadyListener != null) {
                mReadyListener.ready();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void setupBannerAd() {
        try
        {
            if(mAdvertContainer != null) {
                if (mBannerAdConfig != null) {
                    mAdvertContainer.setActivity(getActivity());
                    if (mAdvertContainer != null) {
                        //Set the application object
                        mAdvertContainer.setApplication(application);
                        //Sets the advert config
                        mAdvertContainer.setAdConfig(mBannerAdConfig);
                        //Get the ad size
                        if (application.isPhone) {
                            mAdvertContainer.mAdSize = AdSize.BANNER;
                        } else {
                            mAdvertContainer.mAdSize = AdSize.LEADERBOARD;
                        }
                        //Make advert
                        mAdvertContainer.makeAdvert();
                    }
                } else {
                    //If there is no advert, hide the advert container
                    if (mAdvertContainer != null) {
                        // With no banner config the container is removed from layout.
                        mAdvertContainer.setVisibility(View.GONE);
                    }
                }

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected AppConfig_Advert getAdUnitId()
    {
        // The advert is looked up as "Banner" on "Home". A null result hides the container in
        // setupBannerAd.
        return application.getAdvertObject("Banner", "Home");
    }

    protected void onRefreshSuccessful()
    {
        try
        {
            loadContent();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void setupAdapter()
    {
        try
        {
            //Instantiate an instance of the editions adapter
            mEditionsAdapter = getEditionAdapter();
            //Assign save click listener
            mEditionsAdapter.mSavedClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try
                    {
                        onSavedClicked(v, mRecyclerView);
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            };
            //Assign button click listener
            mEditionsAdapter.mButtonClickListener = Fragment_Edition_Basic.this;
            //Assigns the adapter
            mRecyclerView.setAdapter(mEditionsAdapter);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void onEditionClicked(EditionStub edition, int position)
    {
        try
        {
            Intent readerIntent = new Intent(getActivity(), Activity_Reader.class);
            // The reader receives the stub as a Parcelable extra under "edition".
            readerIntent.putExtra("edition", (Parcelable) edition);
            getActivity().startActivity(readerIntent);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void onSavedClicked(View v, RecyclerView grid)
    {
        try
        {
            // The click can arrive after the fragment is detached, and the toasts and download
            // need an activity.
            if (isAdded() && getActivity() != null)
            {
                //Get the edition stub saved clicked
                Object editionStub = v.getTag(R.id.tag_editionStub);
                if (editionStub instanceof EditionStub) {
                    EditionStub edition = (EditionStub) editionStub;
                    //if is downloading another edition can't download
                    if (ReaderManager.isDownloadingEdition()) {
                        //If this edition is the one currently downloading
                        if (ReaderManager.isDownloadingEdition(edition.mEditionGuid, edition.mPubGuid)) {
                            //Cancel the download
                            ReaderManager.cancelEditionDownload(edition.mEditionGuid, edition.mPubGuid);
                            //Get the position from the tag
                            int position = (int) v.getTag(R.id.tag_recyclerPosition);
                            //Notify to adapter that this position has changed
                            grid.getAdapter().notifyItemChanged(position);
                        }
                        else
                        {
                            //If the edition is not downloading, notify that another edition is currently downloading
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                Toast.makeText(getActivity(), application.getTranslatedString(R.string.reader_downloadingwarning), Toast.LENGTH_SHORT).show();
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try
                                        {
                                            if (isAdded() && getActivity() != null)
                                            {
                                                Toast.makeText(getActivity(), application.getTranslatedString(R.string.reader_downloadingwarning), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        catch (Exception ex)
                                        {
                                            ex.printStackTrace();
                                        }

                                    }
                                });
                            }
                        }
                    } else {
                        //Checks to see if the user has already downloaded the edition
                        boolean isAlreadyDownloaded = ReaderManager.isDownloadedEdition(edition.mEditionGuid);

                        // The item is redrawn after the download starts so it can show its new
                        // state.
                        if (!isAlreadyDownloaded) {
                            int position = (int) v.getTag(R.id.tag_recyclerPosition);
                            //Download the edition
                            application.downloadEdition(getActivity(), edition, null ,false, false);
                            //Notify to adapter that this position has changed
                            grid.getAdapter().notifyItemChanged(position);

                        } else {
                            //Notify to user that the edition is already downloaded
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                Toast.makeText(getActivity(), application.getTranslatedString(R.string.error_alreadyDownloadedEdition), Toast.LENGTH_SHORT).show();
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try
                                        {
                                            if (isAdded() && getActivity() != null)
                                            {
                                                Toast.makeText(getActivity(), application.getTranslatedString(R.string.error_alreadyDownloadedEdition), Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        catch (Exception ex)
                                        {
                                            ex.printStackTrace();
                                        }

                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected Adapter_EditionContent_Basic getEditionAdapter()
    {
        return new Adapter_EditionContent_Basic(application, getActivity());
    }

    protected void setGridViewSpacing()
    {
        try
        {
            // 15dp converted to pixels, e.g. density 2.0 gives 30px between items.
            int space = (int)(15.0f * getActivity().getResources().getDisplayMetrics().density);

            if (mRecyclerView != null) {
                ItemOffsetDecoration tab = new ItemOffsetDecoration(space, 0, false);
                mRecyclerView.addItemDecoration(tab);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void setupLayoutManager() {
        try {

            // The edition list scrolls horizontally.
            mLayoutManager = new LinearLayoutManager(getActivity());
            ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.HORIZONTAL);

            if (mRecyclerView != null) {
                mRecyclerView.setLayoutManager(mLayoutManager);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void checkPublication()
    {
        try
        {
            //Get preference file
            SharedPreferences prefs = getActivity().getSharedPreferences("prefsFile", Context.MODE_PRIVATE);
            //If the app is in archive editions mode and a publication was previously selected, restore it
            if(application.mIsArchiveEdition && prefs != null && prefs.contains("prefsFilePublication"))
            {
                mPublicationName = prefs.getString("prefsFilePublicationName", application.getDefaultInfinityPublication().mPublicationName);
                publicationGuid = prefs.getString("prefsFilePublication", application.getDefaultInfinityPublication().mPublicationGuid);
            }
            else
            {
                //Otherwise use the default publication
                if(application.getDefaultInfinityPublication() != null) {
                    publicationGuid = application.getDefaultInfinityPublication().mPublicationGuid;
                    mPublicationName = application.getDefaultInfinityPublication().mPublicationName;

                    //Save new publication preferences
                    SharedPreferences.Editor edit = prefs.edit();
                    //Assigns the preferences to the file
                    edit.putString("prefsFilePublication", publicationGuid);
                    edit.putString("prefsFilePublicationName", mPublicationName);
                    // commit writes synchronously, so the choice is stored before loading
                    // continues.
                    edit.commit();
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void loadEditions() {
        try
        {
            // Stubs are cached per publication guid. A null entry means none have been fetched
            // yet.
            ArrayList argsEditionStubs = ReaderManager.mEditionStubs.get(publicationGuid);
            if(argsEditionStubs != null)
            {
                //Get the number of editions
                int countStories = argsEditionStubs.size();
                //Limit to the configured archive size, -2 meaning no limit
                if(application.mAppConfig != null && application.mAppConfig.mContent.mArchive != -2 && application.mAppConfig.mContent.mArchive < countStories)
                {
                    countStories = application.mAppConfig.mContent.mArchive;
                }

                //Assign array list of editions
                mEditionList = new ArrayList<>();
                //Copy the editions to show into the list
                for(int i = 0; i < countStories; i++)
                {
                    EditionStub current = (EditionStub) argsEditionStubs.get(i);
                    mEditionList.add(current);
                }

                if(mEditionList != null && mEditionList.size() > 0)
                {
                    //Check for the pressence on the SD card of each
                    application.checkSavedEditionsPresent(getActivity(), mEditionList, publicationGuid);
                    application.checkSavedEditionPagesPresent(mEditionList, publicationGuid);

                    //If the user is connected to wifi
                    if(NetworkUtils.isConnected(application) && NetworkUtils.isConnectedWifi(application))
                    {
                        BufferedDiskBasedCache cache = RequestQueueSingleton.getInstance().getPermCache();
                        //Then start loading the small cover images
                        for(EditionStub current : mEditionList)
                        {
                            if (current != null)
                            {
                                //Build the cover image url for the edition
                                Map<String, String> m = new HashMap<>();
                                m.put("eid", current.mEditionGuid);
                                m.put("h", ReaderManager.mEditionCoverSize);
                                m.put("pnum", String.valueOf(1));
                                m.put("pbid", current.mPubGuid);
                                String url = EncryptionUtils.getImageURL(current.mIsEncrypted, m);
                                // Request the cover if it is not already in the permanent cache
                                if (!cache.hasEntry(url) || (cache.hasEntry(url) && cache.get(url) == null))
                                {
                                    InfinityProApplication.mImageHandler.makeImageRequest(url, EncryptionUtils.getDecryptionKey(current.mEditionGuid, current.mPubGuid));
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                //No editions loaded yet, download them
                if (mSwipeRefresh != null) {mSwipeRefresh.setRefreshing(true);}
                mIsRefreshing = true;
                ReaderManager.downloadEditions(publicationGuid);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * When an refresh event is passed through to page, the refresh list method will get called
     */
    public void refreshList() {
        try
        {
            //Download the editions
            downloadEditions();

            if(application.mTrackingHandler != null)
            {
                application.mTrackingHandler.trackContentRefreshPulled(getActivity());
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try
        {
            //If we are currently refreshing then don't refresh again
            if(!mIsRefreshing && !mIsFirstRun)
            {
                downloadEditions();
            }
            //Only refresh on resumes after the first run
            mIsFirstRun = false;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void downloadEditions()
    {
        try
        {
            //Mark as refreshing
            mIsRefreshing = true;
            //Download the editions for the publication
            ReaderManager.downloadEditions(publicationGuid);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void loadContent() {
        try
        {
            //load the editions
            loadEditions();
            //If the adapter is no null
            if (mEditionsAdapter != null && mEditionList != null)
            {
                boolean forceUpdate = false;

                // The adapter gets the new list only when it has none, an empty one, or when the
                // newest edition guid differs. A new list with the same first edition is not handed over.
                if (mEditionsAdapter.mEditionList == null) {
                    forceUpdate = true;
                    mEditionsAdapter.mEditionList = mEditionList;
                } else {
                    //If the adapter list is different, then reset the list
                    if(mEditionList.size() > 0) {
                        String adapterEdition = mEditionsAdapter.mEditionList.size() > 0 ? mEditionsAdapter.mEditionList.get(0).mEditionGuid : "";
                        String recentFeedEdition = mEditionList.get(0).mEditionGuid;
                        if (!adapterEdition.equalsIgnoreCase(recentFeedEdition)) {
                            forceUpdate = true;
                            mEditionsAdapter.mEditionList = mEditionList;
                        }
                    }
                }

                // Redrawn when the list changed or when the application flags downloaded editions
                // as modified. The flag is cleared only after the redraw runs.
                if (forceUpdate || application.mDownloadedEditionsModified) {
                    //Refresh the adapter on the UI thread
                    mRecyclerView.post(new Runnable() {
                        public void run() {
                            try
                            {
                                mEditionsAdapter.notifyDataSetChanged();
                                application.mDownloadedEditionsModified = false;
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    });
                }


            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void cancelLoading(boolean complete)
    {
        try
        {
            //Cancel thew loading spinner
            if (mSwipeRefresh != null) {
                // The spinner stays visible unless loading is complete, and a fresh download is
                // then started.
                mSwipeRefresh.setRefreshing(!complete);
                //Update content
                refreshList();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void applyTheme()
    {
        try
        {
            if(application != null && application.mStyleHandler != null)
            {
                rootView.setBackgroundColor(application.mStyleHandler.getAppBodyColour());
                mTypeface = application.mStyleHandler.mAppTypeface;

                if (mEditionsAdapter != null) {
                    mEditionsAdapter.notifyDataSetChanged();
                }
            }
            if (mBottomToolbar != null) {mBottomToolbar.applyTheme();}
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_edition_basic;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try
        {
            // Runs from the view's message queue after onConfigurationChanged has returned.
            rootView.post(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        configurationReloaded();
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Rebuilds the layout inside the existing rootView for the new configuration. Every view
     * reference is then reassigned and initialisation re-run, because the old views are gone.
     */
    protected void configurationReloaded()
    {
        try
        {
            // Get LayoutInflater
            LayoutInflater ltInflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflate new (recreate) layout
            View recreatedrootView = ltInflater.inflate(getLayout(), rootView, false);

            // Remove current layout and re-add new layout
            rootView.removeAllViews();

            // Add layout view
            rootView.addView(recreatedrootView);

            //Assign the views to their respective UI components
            assignViews();
            // Initialize fragment with new vies
            initializeFragment();
            //Sets up banner ad
            setupBannerAd();
            //Reapply user's style
            applyTheme();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Hook for subclasses to record a page view; the base class does nothing.
     */
    protected void trackPage()
    {
        //Do nothing, as method is sometimes overriden.
    }

    protected void editionsFailedToDownload()
    {
        try
        {
            dismissRefreshSpinner();
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void dismissRefreshSpinner()
    {
        try
        {
            if(mSwipeRefresh != null)
            {
                // Posted so the spinner is updated on the UI thread whatever thread the callback
                // arrives on.
                mSwipeRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        try
                        {
                            mSwipeRefresh.setRefreshing(false);
                        }
                        catch(Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                });
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
            // For this request code every item is redrawn so none still shows a download in
            // progress.
            case ReaderConsts.ReaderRelated.SAVED_RESULT:
                try
                {
                    //Redraw any downloading view, to reflect that its not downloading anymore
                    if (mEditionsAdapter != null && mEditionsAdapter.mEditionList != null) {
                        int count = mEditionsAdapter.mEditionList.size();
                        if (count > 0) {
                            for(int i = 0; i < count; i++) {
                                mEditionsAdapter.notifyItemChanged(i);
                            }
                        }
                    }
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        try {

            if (isAdded() && getActivity() != null && v != null) {
                //Gets the edtiionStub object assigned to the imagesview
                EditionStub edition = (EditionStub) v.getTag(R.id.tag_editionStub);
                // The position tag is unboxed, so a view without it throws and the click is
                // ignored.
                int position = (int) v.getTag(R.id.tag_recyclerPosition);
                if (edition != null) {
                    onEditionClicked(edition, position);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        try {
            if (mEditionsAdapter != null) {mEditionsAdapter.onAdapterDestroyed();}
            // Unregistered so the application list no longer calls into this fragment after it is
            // destroyed.
            application.mEditionDownloadListener.remove(mEditionChangeListener);
            if (mEditionsDownloadListener != null) {
                if (ReaderManager.mEditionsDownloadlistener == mEditionsDownloadListener) {
                    ReaderManager.mEditionsDownloadlistener = null;
                }
                ReaderManager.mEditionsDownloadlisteners.values().remove(mEditionsDownloadListener);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        super.onDestroy();
    }
}
