/*
 * Tablet multi-publication editions screen that adds a supplements grid next to the main editions
 * grid and themes both. loadSupplements picks the supplement publications, either the selected
 * zone's list or every configured publication except the first. Publications with no cached
 * edition list in ReaderManager.mEditionStubs are queued on a stack and downloaded one at a time
 * through a listener placed in ReaderManager's static slot. Each success or failure pops the next
 * one, and an empty stack leads to createSupplementCovers. That method takes each supplement's
 * first edition, requests its cover only on Wi-Fi, and calls updateSupplements, or hides the
 * section when nothing is found. onDestroy clears the static slot only if it still holds this
 * fragment's listener.
 */
package com.sollario.mustachetest.fragment.content.editions;

import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.adapter.edition.Adapter_EditionContent_Basic;
import com.sollario.infinitypro.fragment.content.edition.tablet.multipublication.Fragment_Edition_MultiPublicationTablet;
import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.infinitypro.widget.HorizontalDivider;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.adapter.Adapter_Mixed_MultiPublication;
import com.sollario.mustachetest.component.Listeners;
import com.sollario.mustachetest.object.config.AppConfig_Zone;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdkv3.utils.EncryptionUtils;
import com.sollario.utilities.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class Fragment_MixedEdition_MultiPublicationTablet extends Fragment_Edition_MultiPublicationTablet implements Listeners.Listener_HeaderChanged {

    /**
     * Singleton used for placeholders, edition loading, archive navigation and supplements
     * display. Theme colours come from the inherited application field.
     */
    protected MustacheApplication mMustacheApplication = MustacheApplication.getInstance();
    /**
     * Last reported header height. Zero means none has been reported yet, and it is replayed in
     * onActivityCreated.
     */
    protected int mHeaderHeight = 0;
    /**
     * Supplement publications, rebuilt by each loadSupplements call and read later by
     * createSupplementCovers once the downloads finish.
     */
    protected ArrayList<AppConfig_Publication> mPublicationSupplements;
    /**
     * Publications still lacking cached edition stubs. Because it is a stack, the publication
     * added last is downloaded first.
     */
    protected Stack<AppConfig_Publication> mMissingSupplements;
    /**
     * Kept so that onDestroy can tell whether ReaderManager's static listener slot still points to
     * this fragment's listener.
     */
    private com.sollario.readersdk.components.Listeners.EditionsDownloadListener mSupplementsDownloadListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Theming runs after the parent's activity setup, and a stored header height is then
            // applied again, as in the phone screen.
            applyTheme();
            if(mHeaderHeight>0){
                headerLoaded(mHeaderHeight);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Sets up theme styling for conditional items.
     */
    public void applyTheme(){
        super.applyTheme();

        try {
            // Supplement-section views get the same instanceof-guarded colouring as the main
            // section, so views missing on a given layout are skipped.
            if(mSupplementKeylineTop instanceof View){
                mSupplementKeylineTop.setBackgroundColor(application.mStyleHandler.getAppFontColour());
            }

            if (mSupplementsDivider instanceof HorizontalDivider) {
                if (mSupplementsDivider.mTitle instanceof TextView) {
                    mSupplementsDivider.mTitle.setTextColor(application.mStyleHandler.getAppFontColour());
                }
            }

            if(mPrimaryArchiveKeylineTop instanceof View){
                mPrimaryArchiveKeylineTop.setBackgroundColor(application.mStyleHandler.getAppFontColour());
            }

            if (mHorizontalDivider instanceof HorizontalDivider) {
                if (mHorizontalDivider.mTitle instanceof TextView) {
                    mHorizontalDivider.mTitle.setTextColor(application.mStyleHandler.getAppFontColour());
                }
            }

            if(mSupplementArchiveButton instanceof TextView){
                ColorStateList selector = application.mStyleHandler.selectorText(application.mStyleHandler.getAppFontColour(), application.mStyleHandler.getAppBodyColour());
                ((TextView)mSupplementArchiveButton).setTextColor(selector);
            }

            if(mMoreButton instanceof TextView){
                ColorStateList selector = application.mStyleHandler.selectorText(application.mStyleHandler.getAppFontColour(), application.mStyleHandler.getAppBodyColour());
                ((TextView)mMoreButton).setTextColor(selector);
            }

            if(mPrimaryEditionTitle instanceof TextView){
                mPrimaryEditionTitle.setTextColor(application.mStyleHandler.getAppFontColour());
            }

            // Both adapters get the title colour and a data-set change, so rows already shown in
            // both grids redraw.
            if (mSupplementsAdapter instanceof Adapter_Mixed_MultiPublication) {
                ((Adapter_Mixed_MultiPublication) mSupplementsAdapter).mTitleColour = application.mStyleHandler.getAppFontColour();
                mSupplementsAdapter.notifyDataSetChanged();
            }

            if (mEditionsAdapter instanceof Adapter_Mixed_MultiPublication) {
                ((Adapter_Mixed_MultiPublication) mEditionsAdapter).mTitleColour = application.mStyleHandler.getAppFontColour();
                mEditionsAdapter.notifyDataSetChanged();
            }

            mMustacheApplication.applyPlaceHolder(mBackgroundImage, "Main");
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Creates the adapter for handling tablet archive content.
     */
    @Override
    protected Adapter_EditionContent_Basic getEditionAdapter(){
        return new Adapter_Mixed_MultiPublication(application, getActivity());
    }

    /**
     * Load supplement content
     */
    @Override
    protected void loadSupplements(){
        try{
            // This local variable shadows the inherited application field for the rest of the
            // method, so zone and config lookups here go through the MustacheApplication
            // singleton.
            MustacheApplication application = MustacheApplication.getInstance();
            // Without the reader config there is nothing to list, so the supplements section is
            // hidden instead.
            if(application!=null && application.mAppConfigRoot!=null && application.mAppConfigRoot.mReader!=null){

                // This empty default remains when zones exist but none is selected. The empty
                // missing stack then leads to createSupplementCovers, which finds no editions and
                // calls setSupplementsGone.
                mPublicationSupplements = new ArrayList<>();

                if(application.mZoneHelper.hasZones()){
                    AppConfig_Zone zone = application.mZoneHelper.getSelectedZone();
                    if(zone!=null){
                        // The zone's own list object is assigned directly, not copied.
                        mPublicationSupplements = zone.mSupplements;
                    }
                } else {
                    mPublicationSupplements = new ArrayList<>();
                    mPublicationSupplements.addAll(application.mAppConfigRoot.mReader.mPublications);
                    // Index 0 is treated as the primary publication and dropped. For example,
                    // configured publications [A, B, C] give supplements [B, C].
                    mPublicationSupplements.remove(0);
                }

                // A fresh stack on each call, so stale entries from an earlier load are never
                // downloaded.
                mMissingSupplements = new Stack<>();
                for (AppConfig_Publication appConfigPub : mPublicationSupplements) {
                    //Check if we have not downloaded editions for the supplement
                    if (!ReaderManager.mEditionStubs.containsKey(appConfigPub.mPublicationGuid)) {
                        mMissingSupplements.add(appConfigPub);
                    }
                }
                if (!mMissingSupplements.empty()) {
                    // The listener is stored both in ReaderManager's static slot and in the field.
                    // It must be installed before the first download starts so that the completion
                    // callback reaches this chain.
                    ReaderManager.mEditionsDownloadlistener = mSupplementsDownloadListener = new com.sollario.readersdk.components.Listeners.EditionsDownloadListener() {
                        @Override
                        public void editionsDownloaded(ArrayList<EditionStub> downloadedEditions) {
                            try {
                                // Each completed download starts the next one, or builds the
                                // covers once the stack is empty.
                                downloadMissingSupplement();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void editionsFailed() {
                            try {
                                // A failure also advances the chain so that one failing
                                // publication does not stall the rest. That publication then has
                                // no stubs, and createSupplementCovers skips it.
                                downloadMissingSupplement();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };
                    // Starts the chain. For example, with B and C missing, C is popped and
                    // downloaded, the callback pops B, and the next callback finds the stack empty
                    // and builds the covers.
                    downloadMissingSupplement();
                } else {
                    createSupplementCovers();
                }
            } else {
                setSupplementsGone();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Downloads editions for missing supplements
     */
    protected void downloadMissingSupplement(){
        try{
            // Depends on mMissingSupplements having been filled by loadSupplements. Each call pops
            // at most one entry, so downloads run one after another, never in parallel.
            if(!mMissingSupplements.empty()){
                ReaderManager.downloadEditions(mMissingSupplements.pop().mPublicationGuid);
            } else {
                createSupplementCovers();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Creates the supplement adapter for handling archive content.
     */
    @Override
    protected Adapter_EditionContent_Basic getSupplementsAdapter() {
        return new Adapter_Mixed_MultiPublication(application, getActivity());
    }

    /**
     * Downloads latest edition cover images for supplement editions and calls the updateSupplements method to update ui elements
     */
    protected void createSupplementCovers(){
        try{

            HashMap<String, ArrayList<EditionStub>> allEditionStubs = ReaderManager.mEditionStubs;

            //Take the first edition for each supplement
            String currentPublication = application.getPublicationGuid();
            // Rebuilt on each call, holding at most one stub per supplement publication.
            mSupplements = new ArrayList<>();
            for(AppConfig_Publication appConfigPub : mPublicationSupplements){

                // The current publication is skipped, compared without regard to case, so it is
                // not listed as its own supplement.
                if(!appConfigPub.mPublicationGuid.equalsIgnoreCase(currentPublication)) {
                    ArrayList<EditionStub> pubEditionStubs = allEditionStubs.get(appConfigPub.mPublicationGuid);
                    // Publications with a null or empty stub list are left out, and the first
                    // entry of each list is used.
                    if (pubEditionStubs != null && pubEditionStubs.size() > 0) {
                        EditionStub editionStub = pubEditionStubs.get(0);
                        mSupplements.add(editionStub);
                    }
                }
            }
            mSupplements.trimToSize();

            if(mSupplements.size()>0) {
                // Covers are requested ahead of time only on Wi-Fi, while updateSupplements runs
                // either way.
                if (NetworkUtils.isConnectedWifi(getActivity())) {
                    for (EditionStub editionStub : mSupplements) {
                        //Download supplement cover
                        Map<String, String> imageParamsMap = new HashMap<String, String>();
                        // The map carries the edition and publication guids, a fixed 1 under pnum
                        // and ReaderManager.mEditionCoverSize under h. EncryptionUtils builds the
                        // URL from this map and the stub's encryption flag.
                        imageParamsMap.put("eid", editionStub.mEditionGuid);
                        imageParamsMap.put("pbid", editionStub.mPubGuid);
                        imageParamsMap.put("pnum", Integer.toString(1));
                        imageParamsMap.put("h", ReaderManager.mEditionCoverSize);
                        String secureImageUrl = EncryptionUtils.getImageURL(editionStub.mIsEncrypted, imageParamsMap);
                        // Each request is paired with a key derived from the same edition and
                        // publication guids.
                        InfinityProApplication.mImageHandler.makeImageRequest(secureImageUrl, EncryptionUtils.getDecryptionKey(editionStub.mEditionGuid, editionStub.mPubGuid));
                    }
                }

                updateSupplements();
            } else {
                setSupplementsGone();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Hides supplement view elements for no supplement content.
     */
    protected void setSupplementsGone(){
        try{
            if(mSupplementArchive != null){
                mSupplementArchive.setVisibility(View.GONE);
            }

            // The height is changed on the current params object only in portrait, where it is set
            // to MATCH_PARENT. In landscape it keeps its height.
            ViewGroup.LayoutParams param = mArchiveContent.getLayoutParams();
            if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
                param.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onEditionClicked(EditionStub edition, int position) {
        try {
            MustacheApplication.getInstance().loadEdition(getActivity(), edition);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void showSupplements() {
        try {
            MustacheApplication.getInstance().showSupplementsVulcan(getActivity(), true);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void setupLayoutManager(){
        try {
            if (mRecyclerView != null) {
                // Both grids use the same vertical span count for the current orientation, taken
                // from application.getMultiEditionSpanCount, and each grid is only set up if its
                // RecyclerView exists.
                mLayoutManager = new GridLayoutManager(getActivity(), application.getMultiEditionSpanCount(getResources().getConfiguration().orientation));
                ((GridLayoutManager)mLayoutManager).setOrientation(GridLayoutManager.VERTICAL);
                mRecyclerView.setLayoutManager(mLayoutManager);
            }

            if (mSupplementsRecyclerView != null) {
                mSupplementsLayoutManager = new GridLayoutManager(getActivity(), application.getMultiEditionSpanCount(getResources().getConfiguration().orientation));
                ((GridLayoutManager)mSupplementsLayoutManager).setOrientation(GridLayoutManager.VERTICAL);
                mSupplementsRecyclerView.setLayoutManager(mSupplementsLayoutManager);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void openArchive(String publicationGuid) {
        try {
            mMustacheApplication.showArchive(getActivity(), false, publicationGuid);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void headerLoaded(int headerHeight) {
        try {
            mHeaderHeight = headerHeight;
            if(mSwipeRefresh!=null) {
                RelativeLayout.LayoutParams swipeRefreshParam = (RelativeLayout.LayoutParams) mSwipeRefresh.getLayoutParams();
                swipeRefreshParam.topMargin = headerHeight;
                mSwipeRefresh.setLayoutParams(swipeRefreshParam);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The static slot is cleared only if it still holds this fragment's listener, so a
        // listener installed later by another screen is left in place.
        if (mSupplementsDownloadListener != null && ReaderManager.mEditionsDownloadlistener == mSupplementsDownloadListener) {
            ReaderManager.mEditionsDownloadlistener = null;
        }
        mSupplementsDownloadListener = null;
        super.onDestroy();
    }

    @Override
    protected AppConfig_Advert getAdUnitId(){
        // Only delegates to the parent.
        return super.getAdUnitId();
    }
}
