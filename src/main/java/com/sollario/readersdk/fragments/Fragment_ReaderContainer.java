/*
 * Hosts a reader child fragment and serves as the reader listener for callers outside it. On
 * activity creation it builds a ReaderHelper, also published on ReaderManager, and takes the
 * edition, saved page or page jump from the fragment arguments, falling back to the default
 * edition when none is given. Each load runs on a new thread that configures a fresh
 * Fragment_Infinity_Reader with the helper, listeners and edition, then swaps it into the
 * container view with a fragment transaction. Activity results either jump within the shown
 * edition or switch to another one, and a fade overlay acts as the loading spinner.
 */
package com.sollario.readersdk.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentTransaction;

import com.sollario.readersdk.components.ReaderConsts;
import com.sollario.downloads.components.DownloadErrorHolder;
import com.sollario.httputils.DownloaderException;
import com.sollario.readersdk.R;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.helpers.ReaderHelper;
import com.sollario.readersdk.components.io.SavedReaderContentIO;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.FauxMenuItem;
import com.sollario.readersdk.components.objects.ReaderAdvert;
import com.sollario.readersdk.components.objects.ReaderPage;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ClickListeners;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.readersdk.fragments.infinity.Fragment_Infinity_Reader;
import com.sollario.readersdk.widgets.ReaderActionView;
import com.sollario.utilities.Consts;
import com.sollario.utilities.NetworkUtils;

import java.io.Serializable;

/**
 * Subclasses can change behaviour by overriding getReaderFragment, getEditionDownloadListener,
 * loadExtraContent, pageChanged or getLayout. Most Listener_Reader methods forward to
 * readerFragment and return a neutral value (empty string, 0, false or null) while it is still
 * null.
 */
public class Fragment_ReaderContainer extends Fragment_Basic implements Listeners.Listener_Reader {

    //Menu Display Controls
    protected ViewGroup rootView;
    /**
     * Must be set before onCreateView runs, because that is the only place the options menu is
     * requested; loadReader also copies it onto each new reader fragment.
     */
    public boolean useInternalMenu = false;

    //Menu Items

    protected ReaderActionView mReaderArchiveMI;

    //Reader Content
    public boolean useInternalProgressSpinners = false;
    /**
     * -1 means no pending jump. It is set from an Integer "editionPage" argument, from a saved
     * page's pageNumber in onActivityResult, or by loadEdition with a page. loadReader hands it to
     * the reader fragment once and resets it to -1, so a later reload starts without that jump.
     */
    public int postLoadPageJump = -1;
    /**
     * Replaced by a new instance on every loadReader call and null until the first one. Some
     * paths, such as loadTodaysPaper and onActivityResult, reuse the existing instance instead of
     * creating a new one.
     */
    public Fragment_Infinity_Reader readerFragment;
    /**
     * Created once in onActivityCreated and assigned to every reader fragment that loadReader
     * builds.
     */
    protected ReaderHelper mReaderHelper;
    /**
     * Supplying either this or mSelectedEdition through the arguments skips the default-edition
     * fallback in onActivityCreated.
     */
    protected SavedReaderPage mSavedPage;
    protected EditionStub mSelectedEdition;
    /**
     * Holds only the most recently started load thread, because loadContent starts a new thread on
     * each call.
     */
    protected Thread mLoadThread;
    public boolean mIsFromSearch = false;

    //Progress Spinner
    protected ProgressBar mProgressBar;
    /**
     * Found by the readerView_loadOverlay id in onCreateView and kept only if that view is a
     * FrameLayout. It is faded in and out and finally set to GONE.
     */
    protected FrameLayout mFadeOverlay;
    /**
     * Told to show or hide whenever the spinner changes, even when useInternalProgressSpinners is
     * false and the internal overlay stays hidden.
     */
    public Listeners.OverlayListener mOverlayListener;

    //Advert Interface
    protected Listeners.ReaderAdvertInterface mAdvertInterface;

    //Listeners
    public Listeners.PageChangeListener mPageChangeListener;
    /**
     * Set through setPageChangeListener. The internal mPageChangeListener reaches it through
     * pageChanged, and only while the fragment is attached.
     */
    protected Listeners.PageChangeListener mExternalPageChangeListener;
    public Listeners.EditionLoadedListener mEditionLoadedListener;
    public Listeners.Listener_EditionUpdate mEditionUpdateListener;
    /**
     * Copied into the ReaderHelper when getReaderHelper runs, so the helper keeps whatever value
     * this field holds at that moment.
     */
    public Listeners.Listener_ReaderMenuUpdateMonitor mReaderMenuUpdateMonitor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setHasOptionsMenu is what makes onCreateOptionsMenu run, so the internal menu appears
        // only if the flag is already true here.
        if (useInternalMenu) {
            setHasOptionsMenu(true);
        }

        View tempView = super.onCreateView(inflater,container,savedInstanceState);

        //Retrieve rootview
        if(tempView!=null){
            try {
                if (tempView instanceof ViewGroup) {
                    // rootView stays null when the inflated view is not a ViewGroup, and it is
                    // later handed to the ReaderHelper constructor.
                    rootView = (ViewGroup) tempView;
                }

                //Setup progress spinner
                if (getResources().getResourceName(R.id.readerView_loadOverlay) != null) {
                    // getResourceName throws for an id it cannot resolve, and that exception is
                    // absorbed by the catch below, leaving mFadeOverlay null.
                    View tempSpinner = tempView.findViewById(R.id.readerView_loadOverlay);
                    if (tempSpinner instanceof FrameLayout) {
                        mFadeOverlay = (FrameLayout) tempSpinner;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tempView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Relies on onCreateView having already set rootView and mFadeOverlay, because the helper
        // and the progress bar setup read them.
        super.onActivityCreated(savedInstanceState);

        //Prep reader helper
        try {
            mReaderHelper =getReaderHelper();
            // Published statically so other components can reach the active helper; a container
            // created later overwrites it.
            ReaderManager.mReaderHelper = mReaderHelper;

            // The wrapper checks that the fragment is attached before forwarding, because the
            // reader may report a page change after this fragment has been detached.
            mPageChangeListener = new Listeners.PageChangeListener() {
                @Override
                public void pageChangedTo(int pageIndex, ReaderAdvert readerAdvert) {
                    try {
                        if (isAdded() && getActivity() != null) {
                            pageChanged(pageIndex, readerAdvert);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            //Setup progress spinner
            if (mFadeOverlay != null) {
                // The progress bar is looked up inside the overlay and its bottom margin set to 0;
                // this assumes the bar's layout params are FrameLayout params.
                mProgressBar = (ProgressBar) mFadeOverlay.findViewById(R.id.readerView_progressBar);
                ((FrameLayout.LayoutParams) mProgressBar.getLayoutParams()).bottomMargin = 0;
            }

            //Retrieve args to get edition / page if any
            Bundle mArgs = getArguments();
            // Values of any other type under these keys are ignored. "editionPage" can be either a
            // SavedReaderPage, which is loaded as a saved page, or an Integer, which becomes a
            // pending page jump.
            if(mArgs!=null){
                if(mArgs.containsKey("edition")){
                    Parcelable v = getArguments().getParcelable("edition");
                    if(v instanceof EditionStub){
                        mSelectedEdition = (EditionStub) v;
                    }
                }

                if(mArgs.containsKey("editionPage")){
                    Serializable s = getArguments().getSerializable("editionPage");
                    if(s instanceof SavedReaderPage){
                        mSavedPage = (SavedReaderPage) s;
                    }else if(s instanceof Integer){
                        postLoadPageJump = (Integer) s;
                    }
                }
                if(mArgs.containsKey("isfromsearch")){
                    Object s = mArgs.get("isfromsearch");
                    if(s instanceof Boolean){
                        mIsFromSearch = (Boolean) s;
                    }
                }
            }

            //Check item clicked or default
            if(mSelectedEdition==null && mSavedPage==null){
                //None supplied, so use default edition
                if(Consts.isDebug) Log.w("Taylor","Loading default edition");
                //Check the loaded editions
                if(ReaderManager.mEditionStubs!=null && ReaderManager.mEditionStubs.size()>0){
                    mSelectedEdition = ReaderManager.getDefaultEdition();
                    if(mSelectedEdition!=null){
                        //We have a default edition so load it
                        loadExtraContent();
                        loadContent();
                    }
                }else{
                    //No editions loaded, so show a loading spinner
                    Looper mainLooper = Looper.getMainLooper();
                    // The spinner is shown directly on the main thread and through runOnUiThread
                    // from any other thread.
                    if(mainLooper.equals(Looper.myLooper())){
                        showLoadingSpinner();
                    }else{
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    showLoadingSpinner();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }else{
                //Show the requested edition
                loadExtraContent();
                loadContent();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An overridable hook that the internal page listener reaches only while the fragment is
     * attached; by default it just notifies the external listener.
     */
    protected void pageChanged(int page, ReaderAdvert advert){
        try{
            //Notify any external listeners
            if(mExternalPageChangeListener!=null){
                mExternalPageChangeListener.pageChangedTo(page,advert);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public ReaderHelper getReaderHelper(){
        // Each call builds a new helper bound to the current activity, this listener and rootView,
        // so calling it before onCreateView would pass a null rootView.
        ReaderHelper vRet = new ReaderHelper(getActivity(),this,rootView);
        try{
            vRet.mReaderMenuUpdateMonitor = mReaderMenuUpdateMonitor;
        }catch (Exception e){
            e.printStackTrace();
        }
        return vRet;
    }

    /**
     * loadReader runs on a newly started background thread. The attached check happens when that
     * thread runs, so a fragment detached in the meantime skips the load.
     */
    protected void loadContent(){
        try{
            //Load content into pager
            mLoadThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try{
                        if(isAdded() && getActivity()!=null) {
                            loadReader();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            mLoadThread.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs on the loader thread from loadContent. It builds a new reader fragment, copies the
     * helper, listeners, flags and edition state onto it, and replaces the child in the container
     * with a transaction, so each call discards the previous reader instance.
     */
    protected void loadReader(){
        try{
            //Check reader fragment is created
            readerFragment = getReaderFragment();
            if(readerFragment!=null) {

                readerFragment.mReaderHelper = mReaderHelper;
                // The jump is moved onto the new fragment and cleared here, so only the first load
                // after it was set uses it.
                if (postLoadPageJump != -1) {
                    readerFragment.postLoadPageJump = postLoadPageJump;
                    //Clear
                    postLoadPageJump = -1;
                }
                if (mAdvertInterface != null) {
                    readerFragment.mAdvertInterface = mAdvertInterface;
                }

                //Set listeners
                readerFragment.mEditionLoadedListener = mEditionLoadedListener;
                readerFragment.useInternalMenu = useInternalMenu;

                // One listener instance is shared by the helper and the reader fragment, so
                // download events from either one reach the same callbacks.
                mReaderHelper.mEditionDownloadListener = getEditionDownloadListener();
                readerFragment.mEditionDownloadListener = mReaderHelper.mEditionDownloadListener;

                // Lets the helper toggle this container's spinner while photos or videos load; a
                // download error hides the spinner, just as a normal finish does.
                readerFragment.mReaderHelper.contentLoadedSpinner = new Listeners.PhotoVideoSpinnerDisplayListener() {
                    @Override
                    public void showSpinner() {
                        try {
                            showLoadingSpinner();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void hideSpinner() {
                        try {
                            hideLoadingSpinner(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void downloadError(DownloadErrorHolder.DownloadError e) {
                        try {
                            hideLoadingSpinner(true);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                };
                readerFragment.mPageChangeListener = mPageChangeListener;

                readerFragment.mProgressiveListener = mReaderHelper.mProgressDownloadListener;
                readerFragment.useProgressiveDownload = mReaderHelper.useProgressiveDownload;

                Bundle mBundle = new Bundle();
                //Setup edition args
                if(mSelectedEdition!=null){
                    mBundle.putString("eGuid",mSelectedEdition.mEditionGuid);
                    mBundle.putString("EDITIONNAME",mSelectedEdition.mName);
                    mBundle.putString("PUBLICATIONNAME",mSelectedEdition.mPubName);
                    mBundle.putString("PUBLICATIONGUID",mSelectedEdition.mPubGuid);
                    mBundle.putString("editionDate",mSelectedEdition.mDate);
                    mBundle.putString("PAGENUMBER",mSelectedEdition.mPageCount);
                }
                mBundle.putSerializable("savedPage",mSavedPage);

                // The edition, saved page and search flag are handed to the reader fragment by
                // setting its fields directly.
                readerFragment.mEdition = mSelectedEdition;
                readerFragment.mSavedPage = mSavedPage;
                readerFragment.mIsFromSearch = mIsFromSearch;

                // The new reader takes the place of whatever fragment sits in
                // view_readerView_readerFragment; commit schedules the change rather than applying
                // it at once.
                FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();
                t.replace(R.id.view_readerView_readerFragment,readerFragment);
                t.commit();

            }
            // When offline the spinner is hidden at once. The hide is routed to the main thread
            // because this method normally runs on the loader thread.
            if(!NetworkUtils.isConnected(getActivity())){
                Looper mainLooper = Looper.getMainLooper();
                if(mainLooper.equals(Looper.myLooper())){
                    hideLoadingSpinner(true);
                }else{
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                hideLoadingSpinner(true);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Queue and progress events only log or do nothing. A finished download posts a completion
     * toast to the view, and a failure shows an error toast.
     */
    protected Listeners.EditionDownloadListener getEditionDownloadListener() {
        return new Listeners.EditionDownloadListener() {
            @Override
            public void editionInQueue() {
                if(Consts.isDebug) Log.w("Taylor","ReaderContainer: edition queued");
            }
            @Override
            public void editionDownloadFinished() {
                try{
                    if(isAdded() && getActivity()!=null){
                        // Posting to the view runs the toast on the UI thread, and the attached
                        // check is repeated because the runnable may run after the fragment has
                        // been detached.
                        getView().post(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    if(isAdded() && getActivity()!=null){
                                        ReaderManager.displayToast(getActivity(),getTranslatedString(R.string.reader_complete), false);
                                        getResources().getBoolean(R.bool.enableInfinityReader);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
            @Override
            public void editionDownloadFailed(DownloaderException err) {
                try{
                    if(Consts.isDebug) Log.e("Taylor","Had failure notification from downloader: "+err);
                    ReaderManager.displayToast(getActivity(),getTranslatedString(R.string.error_downloadFailed), false);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void updateEditionProgress(Integer progress) {

            }
        };
    }

    /**
     * A factory hook called by loadReader on every load, so subclasses can supply a different
     * reader fragment.
     */
    protected Fragment_Infinity_Reader getReaderFragment(){
        return new Fragment_Infinity_Reader();
    }

    /**
     * The click and scale listener lists live in static fields, so clearing them drops every
     * listener registered there, not only those added by this container. Each list is checked for
     * null first.
     */
    public void cleanupPaperData(){
        try {
            //Clear the static click listener lists
            if (ClickListeners.clickListeners != null) ClickListeners.clickListeners.clear();
            if (ClickListeners.downClickListeners != null) ClickListeners.downClickListeners.clear();
            if (ClickListeners.rightClickListeners != null) ClickListeners.rightClickListeners.clear();
            if (ClickListeners.upClickListeners != null) ClickListeners.upClickListeners.clear();
            if (ClickListeners.leftClickListeners != null) ClickListeners.leftClickListeners.clear();
            if (ClickListeners.scaleChangeListeners != null) ClickListeners.scaleChangeListeners.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading overlay by posting to the fragment's view. The state is checked again
     * inside the runnable because it may run after the fragment has been detached, and nothing is
     * shown while offline.
     */
    protected void showLoadingSpinner(){
        try{
            if(isAdded() && getView()!=null){
                View v  = getView();
                if(v!=null) {
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (isAdded() && getView()!=null && NetworkUtils.isConnected(getActivity())) {
                                    // The overlay fades from alpha 0 to 1 over 1000 ms, but only
                                    // when internal spinners are enabled. The overlay listener is
                                    // notified in either case.
                                    if(mFadeOverlay!=null && useInternalProgressSpinners){
                                        mFadeOverlay.setVisibility(View.VISIBLE);
                                        ObjectAnimator.ofFloat(mFadeOverlay, "Alpha", 0f, 1f)
                                                .setDuration(1000)
                                                .start();
                                    }

                                    //Notify overlay listener
                                    if(mOverlayListener!=null){
                                        mOverlayListener.showOverlay();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The fade-out runs only if the overlay is currently visible, yet the overlay listener is told
     * to hide whenever the fragment is attached and has a view.
     */
    protected void hideLoadingSpinner(boolean animate){
        try {
            if (isAdded() && getActivity() != null && getView()!=null) {
                if (mFadeOverlay != null && mFadeOverlay.getVisibility() == View.VISIBLE) {
                    if(animate){
                        // The fade runs from the current alpha down to 0. Because alpha is at most
                        // 1, alpha times 1000 never exceeds 1000, so the duration is always 1000
                        // ms; for example, alpha 0.4 gives max(1000, 400) = 1000.
                        final ObjectAnimator vRet = ObjectAnimator.ofFloat(mFadeOverlay, "Alpha", mFadeOverlay.getAlpha(), 0f);
                        vRet.setDuration((long) Math.max(1000, mFadeOverlay.getAlpha() * 1000));
                        vRet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                try{
                                    removeLoadingSpinner(mFadeOverlay);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });

                        // The animator is started from a post on the overlay, so the start happens
                        // on the UI thread even when this method is called from another thread.
                        mFadeOverlay.post(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    vRet.start();
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }else{
                        removeLoadingSpinner(mFadeOverlay);
                    }
                }
                if(mOverlayListener!=null){
                    mOverlayListener.hideOverlay();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the group by posting setVisibility(GONE) to it. If posting throws, the catch block
     * hides the group directly instead.
     */
    protected void removeLoadingSpinner(final ViewGroup group){
        try{
            if(isAdded() && group!=null){
                group.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            group.setVisibility(View.GONE);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
            if(isAdded() && group!=null){
                group.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try{
            // Only builds the internal menu when useInternalMenu is true; the superclass menu
            // handling runs either way.
            if(useInternalMenu){
                CreateInternalOptionsMenu(menu,inflater);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Replaces the whole menu with reader_main. Only the archive item is customised, and only on
     * non-phone devices where its action view is a ReaderActionView.
     */
    protected void CreateInternalOptionsMenu(Menu menu, MenuInflater inflater){
        try{
            //Clear the current menu items
            menu.clear();

            //Copy the reader main menu
            inflater.inflate(R.menu.reader_main, menu);

            //Create archive option

            if(getResources().getResourceName(R.id.action_readerarchive)!=null){
                final MenuItem archiveItem = menu.findItem(R.id.action_readerarchive);
                if(archiveItem!=null && !ReaderManager.mIsPhone){
                    //Setup menu item
                    mReaderArchiveMI = (ReaderActionView) archiveItem.getActionView();
                    if(mReaderArchiveMI!=null){
                        //Setup values / intent
                        mReaderArchiveMI.mMenuItemText.setText(getTranslatedString(R.string.reader_archive));
                        mReaderArchiveMI.mMenuItemIcon.setImageResource(R.drawable.ic_reader_archive);
                        // The action view handles the click itself, so the item is wrapped in a
                        // FauxMenuItem and passed to processMenuClick as though it were a normal
                        // menu selection.
                        mReaderArchiveMI.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try{
                                    if(isAdded() && getActivity()!=null){
                                        //Process click
                                        processMenuClick(new FauxMenuItem(archiveItem));
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }

        }catch (NoSuchFieldError n){
            n.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Strings are resolved through mApplication instead of the activity.
     */
    protected String getTranslatedString(int stringResource){
        return mApplication.getString(stringResource);
    }


    /**
     * Compares the shown edition (the reader fragment's if it has one, otherwise mSelectedEdition)
     * with the default edition by guid. Only when they differ does it swap the edition into the
     * existing reader fragment and reload it in place, without a new transaction.
     */
    @Override
    public void loadTodaysPaper(){
        try{
            EditionStub mTodaysEdition = ReaderManager.getDefaultEdition();
            EditionStub mLastEdition =mSelectedEdition;
            if(readerFragment!=null && readerFragment.mEdition!=null){
                mLastEdition = readerFragment.mEdition;
            }
            if(!mLastEdition.mEditionGuid.equals(mTodaysEdition.mEditionGuid)){
                readerFragment.mEdition = mTodaysEdition;
                mSelectedEdition = mTodaysEdition;
                loadExtraContent();
                readerFragment.setHorizontalPage(false);
                readerFragment.loadContent();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Starts a progressive download through the helper only when online, the edition is neither
     * downloaded nor downloading, and a reader fragment already exists; otherwise it does nothing.
     */
    public void downloadEditionProgressively(){
        try{
            if(NetworkUtils.isConnected(getActivity())){
                if(!ReaderManager.isDownloadedEdition(mSelectedEdition.mEditionGuid)){
                    if(!ReaderManager.isDownloadingEdition(mSelectedEdition.mEditionGuid, mSelectedEdition.mPubGuid)){
                        //Check reader fragment exists
                        if(readerFragment!=null){
                            mReaderHelper.downloadProgressively();
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try{
            Bundle mArgs = null;
            if(data!=null){
                mArgs = data.getExtras();
            }
            // Results without extras are ignored entirely, whatever the request code.
            if(mArgs!=null){

                // Archive and saved-page results come in three forms: a saved page, which reloads
                // its edition and jumps to its page; an edition stub, which switches editions in
                // place; or neither, which is handled by loadNonStub.
                if(requestCode == ReaderConsts.ReaderRelated.ARCHIVE_RESULT || requestCode == ReaderConsts.ReaderRelated.SAVED_RESULT){

                    //New edition requested
                    EditionStub stub = (EditionStub) mArgs.getParcelable("edition");
                    Serializable s = mArgs.getSerializable("editionPage");

                    if(s instanceof SavedReaderPage){
                        //Load saved page request
                        mSavedPage = (SavedReaderPage) s;
                        // The edition is read back from saved content storage by the page's guid.
                        // If it cannot be found, nothing changes and the saved page simply stays
                        // in mSavedPage.
                        EditionStub tmpSelectedEdition = SavedReaderContentIO.loadEdition(getActivity(), mSavedPage.editionGuid);
                        if(tmpSelectedEdition!=null){
                            mSelectedEdition = tmpSelectedEdition;
                            postLoadPageJump = ((SavedReaderPage) s).pageNumber;
                            loadExtraContent();
                            loadContent();
                        }
                    }else if(stub!=null){
                        // Returns early when the current selection has an empty guid or matches
                        // the stub on both edition and publication guid. For example, a current
                        // A/P with a stub A/P stops here, while a stub B/P goes on to switch; a
                        // null selection always goes on.
                        if(mSelectedEdition!=null && (mSelectedEdition==null || (TextUtils.isEmpty(mSelectedEdition.mEditionGuid) || (mSelectedEdition.mEditionGuid.equals(stub.mEditionGuid) && mSelectedEdition.mPubGuid.equals(stub.mPubGuid))))){
                            return;
                        }
                        mSavedPage = null;
                        mSelectedEdition = stub;
                        loadExtraContent();
                        // The horizontal page is reset to 0 only when the helper's current edition
                        // differs from the new one, so returning to the same edition keeps its
                        // position.
                        if(!mReaderHelper.mEditionStub.mEditionGuid.equalsIgnoreCase(mSelectedEdition.mEditionGuid)){
                            readerFragment.mHorizontalPageNumber = 0;
                        }
                        readerFragment.mEdition = mSelectedEdition;

                        // The existing reader fragment is reused and reloaded rather than replaced
                        // through loadContent.
                        readerFragment.setHorizontalPage(false);
                        readerFragment.loadContent();

                    }else{
                        //Clear saved
                        mSavedPage = null;
                        //Load Edition
                        loadNonStub(requestCode, resultCode, data);
                    }
                }else if(requestCode == ReaderConsts.Requests.REQUEST_INTERNAL_URI){
                    //Resuming from external activity
                    String pageNumber = data.getStringExtra("parentPage");
                    if(pageNumber!=null){
                        if(Consts.isDebug)Log.w("Taylor","Requested internal uri: " + pageNumber);
                        //Jump to parent page
                        readerFragment.jumpToPage(0,readerFragment.findPageIndexByNumber(Integer.parseInt(pageNumber)));
                    }
                }else{
                    // Any other request code clears the saved page, but only search, bookmark,
                    // pages and sections results go on to load anything.
                    mSavedPage = null;

                    if(requestCode == ReaderConsts.ReaderRelated.SEARCH_RESULT || requestCode == ReaderConsts.ReaderRelated.BOOKMARK_RESULT || requestCode == ReaderConsts.ReaderRelated.PAGES_RESULT || requestCode == ReaderConsts.ReaderRelated.SECTIONS) {
                        //Load Edition
                        loadNonStub(requestCode,resultCode,data);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reads "eGuid" and "position", where position defaults to -1 when absent. If that guid is the
     * edition already shown, it jumps within the current reader; otherwise it looks the guid up in
     * ReaderManager and fully reloads at that page. An unknown guid leaves everything unchanged.
     */
    protected void loadNonStub(int requestCode, int resultCode, Intent data){
        try{

            String editionGuid  = data.getExtras().getString("eGuid","");
            int position = data.getExtras().getInt("position",-1);
            //Test to see if requested edition is current one
            EditionStub currentStub = mSelectedEdition;
            if(readerFragment!=null && readerFragment.mEdition!=null){
                currentStub = readerFragment.mEdition;
            }

            if(editionGuid.equals(currentStub.mEditionGuid)){
                readerFragment.jumpToPage(0, readerFragment.findPageIndexByNumber(position));
            }else{
                EditionStub tmpStub = ReaderManager.findEdition(editionGuid);
                if(tmpStub!=null){
                    mSelectedEdition = tmpStub;
                    readerFragment.mEdition = mSelectedEdition;
                    // The target page is passed as a fresh SavedReaderPage whose pageNumber is the
                    // requested position, rather than through postLoadPageJump.
                    mSavedPage = new SavedReaderPage();
                    mSavedPage.pageNumber = position;
                    readerFragment.mSavedPage = mSavedPage;
                    loadExtraContent();
                    loadContent();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Reloads the existing reader fragment's content in place, and only while the fragment is
     * attached.
     */
    @Override
    public void onHalfHour() {
        try{
            if(isAdded()) {
                if(readerFragment!=null){
                    readerFragment.loadContent();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        try{
            // Clears the static click listener lists before the superclass tears the view down.
            cleanupPaperData();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * The stub is stored even when the fragment is detached, but loading starts only while it is
     * attached, so a detached call takes effect only if something loads later.
     */
    @Override
    public void loadEdition(EditionStub stub) {
        try{
            mSelectedEdition = stub;
            if(isAdded()){
                loadExtraContent();
                loadContent();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getPageNumber(int pageIndex) {
        try{
            if(readerFragment!=null)
                return readerFragment.getPageNumber(pageIndex);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * A null argument is ignored, so an interface that has been set cannot be cleared this way.
     * Only reader fragments created afterwards in loadReader receive it.
     */
    public void setAdvertInterface(Listeners.ReaderAdvertInterface advertInterface) {
        if(advertInterface!=null){
            try{
                mAdvertInterface = advertInterface;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_reader_container;
    }

    @Override
    public void setDoublePaged(boolean val, int orientation) {
        try{
            if(readerFragment!=null) readerFragment.setDoublePaged(val,orientation);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean isDoublePaged() {
        try{
            if(readerFragment!=null){
                return readerFragment.isDoublePaged;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns 0 until a reader fragment exists.
     */
    @Override
    public int getPageCount() {
        try{
            if(readerFragment!=null)
                return readerFragment.mTotalPages;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void moveDirection(int direction) {
        try{
            if(readerFragment!=null)
                readerFragment.moveDirection(direction);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void moveStart() {
        try{
            if(readerFragment!=null)
                readerFragment.moveStart();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void moveEnd() {
        try{
            if(readerFragment!=null)
                readerFragment.moveEnd();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void openPagesBrowser() {

    }

    /**
     * Stores the listener that pageChanged notifies; the reader fragment itself always reports to
     * the internal wrapper.
     */
    @Override
    public void setPageChangeListener(Listeners.PageChangeListener listener) {
        mExternalPageChangeListener = listener;
    }

    @Override
    public void printPage() {

    }

    /**
     * Gives the label of the page at the reader's current horizontal index, or an empty string
     * when there is no reader.
     */
    @Override
    public String getPageNumber() {
        try{
            if(readerFragment!=null)
                return readerFragment.getPageNumber(readerFragment.mHorizontalPageNumber);
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The argument is not used; the edition shown by the reader fragment is preferred, with
     * mSelectedEdition as the fallback. A download starts only when online and the edition is
     * neither downloaded nor already downloading; otherwise a toast is shown.
     */
    @Override
    public void downloadEdition(EditionStub mEditionStub) {
        try{
            if(NetworkUtils.isConnected(getActivity())){
                //Prefer the edition shown by the reader fragment
                EditionStub vActiveStub = mSelectedEdition;

                if(readerFragment!=null && readerFragment.mEdition!=null)
                    vActiveStub=readerFragment.mEdition;

                if(!ReaderManager.isDownloadedEdition(vActiveStub.mEditionGuid)){
                    if(!ReaderManager.isDownloadingEdition(vActiveStub.mEditionGuid, vActiveStub.mPubGuid)){
                        // When reached with readerFragment still null this call throws, and the
                        // surrounding catch absorbs it.
                        readerFragment.downloadEdition();
                    }else{
                        ReaderManager.displayToast(getActivity(),getTranslatedString(R.string.error_alreadyDownloadingEdition), false);
                    }
                }else{
                    ReaderManager.displayToast(getActivity(),getTranslatedString(R.string.error_alreadyDownloadingEdition), false);
                }
            }else{
                ReaderManager.displayToast(getActivity(),getTranslatedString(R.string.No_Internet_Connection), false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns null when there is no reader fragment to ask.
     */
    @Override
    public ReaderPage getReaderPage(int position, int verticalIndex, boolean secondPage) {
        try{
            if(readerFragment!=null)
                return readerFragment.getReaderPage(position,verticalIndex,secondPage);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setUseInternalProgressSpinners(boolean useSpinners) {
        useInternalProgressSpinners = useSpinners;
    }

    /**
     * editionGuid is not used. The page number is turned into a page index with
     * findPageIndexByNumber, and position goes through as the first jumpToPage argument.
     */
    @Override
    public void jumpToPage(String editionGuid, int pageNumber, int position) {
        try{
            if(readerFragment!=null)
                readerFragment.jumpToPage(position,readerFragment.findPageIndexByNumber(pageNumber));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * An empty hook called just before every content load and edition switch.
     */
    protected void loadExtraContent(){

    }

    @Override
    public int getVerticalPageIndex() {
        return 0;
    }

    @Override
    public void setEditionLoadedListener(Listeners.EditionLoadedListener listener) {
        mEditionLoadedListener = listener;
    }

    @Override
    public int getPageIndex() {
        try{
            if(readerFragment!=null)
                return readerFragment.mHorizontalPageNumber;
        }catch (Exception e){
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the container's own selection, which is not necessarily the reader fragment's
     * mEdition.
     */
    @Override
    public EditionStub getEdition() {
        return mSelectedEdition;
    }

    @Override
    public void setEdition(EditionStub edition, int pageNumberPosition) {
        loadEdition(edition, pageNumberPosition);
    }


    /**
     * Sets the pending jump before loading, and loadReader consumes it. If the fragment is
     * detached, the jump stays pending until a later load.
     */
    @Override
    public void loadEdition(EditionStub edition, int pageNumberToJumpTo) {
        postLoadPageJump = pageNumberToJumpTo;
        loadEdition(edition);
    }
}
