/*
 * Hosts the edition reader as a fragment behind the Listener_Reader interface and connects it to
 * the screen around it: the bottom page navigation, a home-made overflow menu shown as a dialog,
 * and configurable top navigation items. setupViews finds the views and wires the navigation
 * buttons. setupComponents creates the reader container, reads the launch intent's extras, picks
 * an edition or saved page, and adds the fragment. The container then reports page changes back
 * through pageChange and edition loads back through editionLoaded. Rotation rebuilds the top
 * navigation items and flips the container between single and double paging, and onDestroy removes
 * the fragment again.
 */
package com.sollario.infinitypro.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sollario.infinitypro.R;
import com.sollario.infinitypro.component.helper.ES_ReaderHelper;
import com.sollario.infinitypro.fragment.reader.Fragment_ReaderProContainer;
import com.sollario.infinitypro.object.ES_FauxMenuItem;
import com.sollario.infinitypro.object.config.AppConfig_Menu;
import com.sollario.infinitypro.object.config.AppConfig_Readeritems;
import com.sollario.infinitypro.widget.ProPageNavigation;
import com.sollario.readersdk.components.Listeners;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.objects.FauxMenuItem;
import com.sollario.readersdk.components.objects.ReaderAdvert;
import com.sollario.readersdk.components.objects.SavedReaderPage;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.utilities.DeviceUtils;

import java.util.ArrayList;

/**
 * Handles EditionLoadedListener itself and hands itself to the reader container as that listener.
 * The container field must be set before any navigation button or menu row is tapped; the click
 * handlers print and swallow the resulting exception when it is not.
 */
public class Activity_Reader extends Activity_BasicTitleToolbar implements Listeners.EditionLoadedListener {

    //region  Variables\Properties

    protected View.OnClickListener endClickListener;

    /**
     * The four navigation click listeners are rebuilt on every setupReaderNavigation call. Each
     * forwards to readerContainer at click time, so they follow whatever container is current.
     */
    protected View.OnClickListener leftClickListener;

    protected View.OnClickListener rightClickListener;

    protected View.OnClickListener startClickListener;

    /**
     * Resolved lazily from R.id.reader_pageNavigation. It stays null when the layout lacks that
     * view or it is not a ProPageNavigation, and every use checks for that.
     */
    protected ProPageNavigation mPageNavigation;

    /**
     * Page restored from the "editionPage" extra when it holds a SavedReaderPage. setupComponents
     * clears it right after jumping, so a later setup falls back to the edition stub.
     */
    protected SavedReaderPage mSavedReaderPage;

    /**
     * Created in setupComponents and registered on the container, which calls it on each page turn
     * to refresh the page counter.
     */
    protected Listeners.PageChangeListener mPageChangeListener;

    /**
     * The reader fragment, typed by its interface. It is created by getReaderContainer and set to
     * null once removed in onDestroy.
     */
    protected Listeners.Listener_Reader readerContainer;

    /**
     * Holds this activity by default, so a subclass can replace it before it is handed to the
     * container.
     */
    protected Listeners.EditionLoadedListener mEditionLoadedListener;

    /**
     * Image view that opens the dialog menu built in showFakeMenu. It gets its click listener in
     * setupComponents only if setupViews already found it.
     */
    protected ImageView mFakeOverflow;

    /**
     * Orientation recorded when the reader container is set up. It stays -1 until then, so the
     * first configuration change after that compares against a real orientation.
     */
    protected int mPrevOrientation = -1;

    /**
     * Filled from the "isfromsearch" extra when that extra is a Boolean; otherwise it keeps false.
     */
    protected boolean mIsFromSearch;

    //endregion

    //region  Lifecycle

    @Override
    protected void onDestroy() {

        // Removes the reader fragment before the activity goes away. commitAllowingStateLoss is
        // used because a plain commit after the state has been saved throws IllegalStateException.
        try {
            if(readerContainer != null) {
                FragmentTransaction fragmentTransactionpdf = getSupportFragmentManager().beginTransaction();
                // The cast assumes the container is a Fragment, as the default
                // Fragment_ReaderProContainer is. A non-fragment container throws here, and the
                // catch just prints it.
                fragmentTransactionpdf.remove((Fragment) readerContainer);
                fragmentTransactionpdf.commitAllowingStateLoss();
                readerContainer = null;
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    //endregion

    //region  Helper Overrides

    @Override
    protected void setupViews() {
        super.setupViews();

        try{
            // Looked up here so that setupComponents can attach the menu listener and applyTheme
            // can tint it.
            mFakeOverflow = (ImageView) findViewById(R.id.fakeOverflow);

            //Setup Navigation for other methods/core code
            setupReaderNavigation();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void setupReaderNavigation(){
        try {
            // Only looks the view up once; later calls keep the first one found.
            if(mPageNavigation == null) {
                View view = findViewById(R.id.reader_pageNavigation);
                // The instanceof test rejects a view of another type under the same id.
                if(view != null && (view instanceof ProPageNavigation)){
                    mPageNavigation = (ProPageNavigation) view;
                }
            }

            // Left and right move the reader by -1 and +1. Start and end jump to the first and
            // last page.
            leftClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        readerContainer.moveDirection(-1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            rightClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        readerContainer.moveDirection(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            startClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        readerContainer.moveStart();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            endClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        readerContainer.moveEnd();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // Each button is optional in the navigation layout, so each one is wired only if
            // present.
            if(mPageNavigation != null) {
                if(mPageNavigation.startButton != null) {
                    mPageNavigation.startButton.setOnClickListener(startClickListener);
                }
                if(mPageNavigation.endButton != null) {
                    mPageNavigation.endButton.setOnClickListener(endClickListener);
                }

                if(mPageNavigation.leftButton != null) {
                    mPageNavigation.leftButton.setOnClickListener(leftClickListener);
                }
                if(mPageNavigation.rightButton != null) {
                    mPageNavigation.rightButton.setOnClickListener(rightClickListener);
                }
                //Page Navigator goes to a jump
                if(mPageNavigation.pageNumber != null) {
                    mPageNavigation.pageNumber.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try{
                                // Tapping the page counter opens the reader helper's page-number
                                // picker to jump to a page.
                                readerContainer.getReaderHelper().openPageNumberSpinner();
                            }
                            catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    });
                }

                //Hide object if required for MAGS
                if(proApplication.mIsArchiveEdition && mPageNavigation.getVisibility() == View.VISIBLE && !proApplication.isPhone){
                    //Hide Start\End Buttons
                    if(mPageNavigation.startButton != null){
                        // Archive editions on tablets whose navigation bar is visible keep only
                        // the page counter. The start, end, left and right buttons are all hidden.
                        mPageNavigation.startButton.setVisibility(View.GONE);
                    }
                    if(mPageNavigation.endButton != null){
                        mPageNavigation.endButton.setVisibility(View.GONE);
                    }

                    //Hide Access Btns
                    if(mPageNavigation.leftButton != null){
                        mPageNavigation.leftButton.setVisibility(View.GONE);
                    }
                    if(mPageNavigation.rightButton != null){
                        mPageNavigation.rightButton.setVisibility(View.GONE);
                    }

                    //expand the text area to fill the screen
                    if(mPageNavigation.pageNumber != null){
                        // Assumes the counter sits in a RelativeLayout. Widening that parent to
                        // MATCH_PARENT lets the counter take the room freed by the hidden buttons.
                        RelativeLayout layout = (RelativeLayout) mPageNavigation.pageNumber.getParent();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    }
                }
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void setupComponents() {
        super.setupComponents();
        try{
            //Setup fake overflow
            if(mFakeOverflow != null){
                // Any failure while showing the menu is printed rather than crashing the click.
                mFakeOverflow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            showFakeMenu(view);
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }

            // Forwards to the overridable pageChange, so subclasses can add to page-change
            // handling.
            mPageChangeListener = new Listeners.PageChangeListener() {
                @Override
                public void pageChangedTo(int page, ReaderAdvert advert) {
                    try {
                        pageChange(page, advert);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            // The container is built through an overridable factory, so subclasses can supply a
            // different reader implementation.
            readerContainer = getReaderContainer();
            // Baseline for readerContainerConfigCheck. Only an orientation different from this one
            // toggles double paging.
            mPrevOrientation = getResources().getConfiguration().orientation;
            if(readerContainer != null) {

                //Set callbacks
                readerContainer.setPageChangeListener(mPageChangeListener);

                //Protected for sub classes to add on to
                mEditionLoadedListener = this;
                // Registered before the fragment is added at the end of this method, so the
                // callback is in place when loading starts.
                readerContainer.setEditionLoadedListener(mEditionLoadedListener);

                //Handle Loading Spinner
                readerContainer.setUseInternalProgressSpinners(true);

                //Get page to load params if exist
                EditionStub editionStub = null;
                // -1 means no page number was passed, and no jump is made.
                int pageNumberToLoad = -1;
                Intent intent = getIntent();
                // All intent extras are also given to the fragment as its arguments, so the
                // fragment sees the same keys read here.
                if(intent != null){
                    Bundle bundle = null;
                    if(intent.getExtras() != null){
                        bundle = intent.getExtras();
                    }
                    if(bundle != null) {

                        //Apply arguments to Reader Fragment
                        if(readerContainer instanceof Fragment) {
                            ((Fragment) readerContainer).setArguments(bundle);
                        }

                        //Get ES Page
                        if(bundle.containsKey("edition")){
                            // An edition passed in the intent takes priority over the fallback
                            // lookup in ReaderManager further down.
                            editionStub = bundle.getParcelable("edition");
                        }
                        if(bundle.containsKey("editionPage")) {
                            Object editionPageObject = bundle.get("editionPage");
                            if (editionPageObject instanceof SavedReaderPage) {
                                // "editionPage" may hold either a SavedReaderPage or an Integer.
                                // This check and the next one each handle one type, so at most one
                                // of them applies.
                                mSavedReaderPage = (SavedReaderPage) bundle.getSerializable("editionPage");
                            }
                        }

                        //Page number passed as an integer
                        if(bundle.containsKey("editionPage")) {
                            Object editionPageObject = bundle.get("editionPage");
                            if (editionPageObject instanceof Integer) {
                                // A plain page number is only used together with an edition stub,
                                // in the branch further down.
                                pageNumberToLoad = (Integer) editionPageObject;
                            }
                        }

                        //Handle search request to switch menu items
                        if(bundle.containsKey("isfromsearch")) {
                            // Accepted only when the extra is a real Boolean; another type leaves
                            // the field false.
                            Object object = bundle.get("isfromsearch");
                            if (object instanceof Boolean) {
                                mIsFromSearch = (Boolean) object;
                            }
                        }
                    }
                }

                // With no saved page, the reader opens an edition stub: the one passed in, or else
                // the first stub cached in ReaderManager for this app's publication guid.
                if(mSavedReaderPage == null){

                    //Try get edition stub from parent editions if not previously being passed.
                    if(editionStub == null && ReaderManager.mEditionStubs != null && ReaderManager.mEditionStubs.size() > 0){
                        String parentGuid = proApplication.getPublicationGuid();
                        ArrayList<EditionStub> mEditions =  ReaderManager.mEditionStubs.get(parentGuid);

                        // An empty or missing list for the guid leaves editionStub null, and then
                        // nothing is loaded or titled.
                        if(mEditions != null && mEditions.size() > 0){
                            //Select Edition to be loaded in reader
                            editionStub = mEditions.get(0);  //This may need review if we pass something else in
                        }
                    }

                    //Setup.
                    if(editionStub != null){

                        // Loads the edition with -1 as the page argument. A jump follows only if a
                        // page number was passed, for example "editionPage" = 5 with an edition
                        // stub calls jumpToPage(guid, 5, 0).
                        readerContainer.setEdition(editionStub, -1);

                        //Set title text
                        if(mTitle != null){
                            mTitle.setText(editionStub.mName);
                        }

                        if(pageNumberToLoad != -1){
                            //jumps to required page
                            readerContainer.jumpToPage(editionStub.mEditionGuid, pageNumberToLoad, 0);
                        }
                    }
                }
                else if(mSavedReaderPage != null){
                    //Page passed through intent, jump straight to this
                    readerContainer.jumpToPage(mSavedReaderPage.editionGuid, mSavedReaderPage.pageNumber, 0);

                    //Set title text
                    if(mTitle != null && (editionStub != null)){
                        // The title comes from the saved page's edition name, but only when an
                        // edition stub was passed alongside it.
                        mTitle.setText(mSavedReaderPage.editionName);
                    }

                    //Clear page for restarts
                    mSavedReaderPage = null;
                }

                //Load fragment into container
                if(readerContainer instanceof Fragment){
                    // Adds the reader fragment into R.id.reader_pdfComponent. It happens after all
                    // the container calls above, so setup is done before the fragment is attached.
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.add(R.id.reader_pdfComponent, (Fragment)readerContainer);
                    fragmentTransaction.commit();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected void pageChange(int page, ReaderAdvert advert) {
        try{
            // Reads the page number and count back from the container rather than from the
            // callback's arguments, giving text such as "3 / 24".
            String pageNum = readerContainer.getPageNumber() + " / " + readerContainer.getPageCount();
            if(mPageNavigation != null && mPageNavigation.pageNumber != null){
                mPageNavigation.pageNumber.setText(pageNum);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected Listeners.Listener_Reader getReaderContainer() {
        // Default reader container. Subclasses override this to host a different Listener_Reader.
        return new Fragment_ReaderProContainer();
    }

    @Override
    protected void setupToolbar() {
        super.setupToolbar();

        try{
            //Setup Toolbar
            if((proApplication.mAppConfig != null && proApplication.mAppConfig.mReaderConfigs != null && proApplication.mAppConfig.mReaderConfigs.topNavLeftItems != null) && (proApplication.mIsContentEdition && getSupportActionBar() != null && !proApplication.isPhone)){
                // On tablets with content editions and configured top navigation items, the
                // toolbar's home and up affordances are turned off. The configured items in the
                // navigation bar replace them.
                getSupportActionBar().setHomeButtonEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(false);
            }

            //Setup nav bar
            Configuration config = getResources().getConfiguration();
            // Built here for the current configuration, and rebuilt from onConfigurationChanged
            // when the device rotates.
            setupAlteredPageNavigationBar(config);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try{
            // Forwards results to the reader fragment so that flows it starts get their results.
            if(readerContainer instanceof Fragment) {
                Fragment fragment = (Fragment) readerContainer;
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();

        try{
            //Get colours
            int mMenuBackground = getMenuBackgroundColour();

            //Apply menu colours
            if(mToolbar != null){
                //This is overriding the default padding, it's a bit hacky but we should use a custom toolbar layout in the future to handle
                mToolbar.setContentInsetStartWithNavigation(0);
            }

            if(mFakeOverflow != null){
                //Tint drawable
                Drawable drawable = mFakeOverflow.getDrawable();
                if(drawable != null) {
                    // The drawable is wrapped and mutated before tinting. Mutating gives this view
                    // its own copy of the drawable state, so the tint does not reach other users
                    // of the same resource.
                    drawable = DrawableCompat.wrap(drawable);
                    // Tint the drawable
                    DrawableCompat.setTint(drawable.mutate(), mNavTint);

                    //Apply tinted drawable to resourceID
                    mFakeOverflow.setImageDrawable(drawable);
                }
            }

            //Theme the bottom navigation container
            if(mPageNavigation != null){
                //clear background
                View view = mPageNavigation.findViewById(R.id.pageNavigation_container);
                // The background resource is cleared first so that the flat menu background colour
                // replaces it.
                view.setBackgroundResource(0);
                view.setBackgroundColor(mMenuBackground);

                //Set text and background colours
                mPageNavigation.setTintColour(mNavTint, mMenuBackground);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    protected int getLayout(){
        // Layout that must provide R.id.reader_pdfComponent for the fragment and may provide the
        // fake overflow and page navigation views.
        return R.layout.activity_reader;
    }

    @Override
    protected void setupColours() {
        // The tint used for the overflow icon and the page navigation comes from the menu text
        // colour, not from the parent's default.
        super.setupColours();

        //Apply nav colours
        mNavTint = getMenuTextColour();
    }

    @Override
    protected void setRotationLock() {
        //Do Nothing - we want to rotate in reader.
    }

    //endregion

    //region  Local Methods

    protected void showFakeMenu(View view){
        try{

            // The scroll view becomes the dialog's content, so long menus can scroll inside the
            // dialog.
            ScrollView sv = new ScrollView(this);
            LinearLayout.LayoutParams sParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            sv.setLayoutParams(sParams);
            sv.setBackgroundColor(getMenuBackgroundColour());

            LinearLayout layout = new LinearLayout(this);
            layout.setLayoutParams(sParams);
            layout.setOrientation(LinearLayout.VERTICAL);

            // The PopupMenu is never shown. It is only used to inflate and adjust the menu, whose
            // items are then drawn as buttons in a dialog.
            PopupMenu popupMenu = sortFakeMenuItems(view);
            int menuSize = popupMenu.getMenu().size();
            // An empty menu shows no dialog at all.
            if(menuSize > 0) {
                //Dialog
                final Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Places the dialog at the top right, where a normal overflow menu would appear.
                dialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
                dialog.setContentView(sv);

                //Click listener.
                View.OnClickListener ocl;
                // One listener serves every row. It finds which item was tapped from the row's
                // tag, then closes the dialog.
                ocl = new View.OnClickListener() {
                    @Override
                    public void onClick(View view  ) {
                        try{
                            processMenuClick(view);
                            dialog.dismiss();
                        }
                        catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                };

                //Build list
                generateFakeMenuList(getMenuTextColour(), ocl, layout, menuSize, popupMenu.getMenu());

                //Add to the scrollview
                sv.addView(layout);

                //Show the dialog
                dialog.show();
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /** Returns Populated Popup Menu for FauxMenus
     * Injects Menu and Configures Custom Behaviour (e.g isMagTemplate etc modifications)
     * @param view anchor view for the popup menu
     */
    protected PopupMenu sortFakeMenuItems(View view) {
        // The popup's anchor view does not matter here, since the popup itself is never displayed.
        PopupMenu popupMenu = new PopupMenu(this, view);

        try{
            // Archive editions use their own menu resource and then adjust it. Other editions get
            // R.menu.reader_main unchanged.
            if(proApplication.mIsArchiveEdition){
                popupMenu.getMenuInflater().inflate(R.menu.reader_main_archivetemplate, popupMenu.getMenu());

                //hide Sections & rename page to stories
                Menu popMenu = popupMenu.getMenu();

                //rename page
                MenuItem menuItemPage = popMenu.findItem(R.id.action_pages);
                // The "pages" entry is relabelled with the translated "stories" string only when
                // top navigation items are configured.
                if(menuItemPage != null && (proApplication.mAppConfig != null && proApplication.mAppConfig.mReaderConfigs != null && proApplication.mAppConfig.mReaderConfigs.topNavLeftItems != null)){
                    menuItemPage.setTitle(proApplication.getTranslatedString(R.string.reader_stories));
                }

                //Sections visible?
                MenuItem menuItemSections = popMenu.findItem(R.id.action_readersections);
                // On phones the archive menu is left as inflated. Only tablets go through the
                // visibility rules below.
                if(!proApplication.isPhone) {
                    boolean isTablet = DeviceUtils.isXLargeTablet(this);
                    boolean isLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

                    boolean visible = true;
                    boolean enabled = true;

                    // On a tablet the pages entry is hidden and disabled if the device is
                    // extra-large or in landscape. For example, a non-extra-large tablet in
                    // portrait keeps it shown and enabled.
                    if (proApplication.mIsArchiveEdition && (isTablet || isLandscape)){
                        //Hide page, disable section
                        visible = false;
                        enabled = false;
                    }

                    if(menuItemPage != null){
                        menuItemPage.setEnabled(enabled);
                        menuItemPage.setVisible(visible);
                    }

                    if(menuItemSections != null){
                        // The sections entry is always hidden and disabled on tablets.
                        menuItemSections.setEnabled(false);
                        menuItemSections.setVisible(false); //never see sections
                    }
                }
            }
            else {
                // Errors while inflating are printed, and the popup is still returned, possibly
                // with fewer items or none.
                popupMenu.getMenuInflater().inflate(R.menu.reader_main, popupMenu.getMenu());
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }

        return popupMenu;
    }

    protected int getMenuTextColour(){
        try{
            // Phones use the menu's foreground colour and tablets use the tablet foreground
            // colour. Black is the fallback when no menu config is present or reading it fails.
            if(proApplication.mAppConfig != null && proApplication.mAppConfig.mMenu != null) {

                AppConfig_Menu menu = proApplication.mAppConfig.mMenu;

                //Colours
                int mTextColor = menu.mForeColor;

                if(!proApplication.isPhone){
                    mTextColor = menu.mForeColourTablet1;
                }

                return(mTextColor);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return Color.BLACK;
    }

    protected int getMenuBackgroundColour(){

        try{
            if(proApplication.mAppConfig != null && proApplication.mAppConfig.mMenu != null) {

                AppConfig_Menu menu = proApplication.mAppConfig.mMenu;

                // White is the fallback when no menu config is present or reading it fails.
                return(menu.mBgColor);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
        return(Color.WHITE);
    }

    protected void generateFakeMenuList(int screenColour, View.OnClickListener ocl, ViewGroup container, int total, Menu rMenu){

        try {
            // Row height is 50 dp in pixels. For example, a density scale of 2.0 gives 100 px
            // rows.
            int dp48 = Math.round(DeviceUtils.getScreenDensityScale(this) * 50);

            // Padding is 8 dp at the sides and 4 dp above and below. At a density scale of 1.5
            // that rounds to 12 px and 6 px.
            float horizontalPadding = 8 * DeviceUtils.getScreenDensityScale(this);
            int mLeftPadding = Math.round(horizontalPadding);
            int mRightPadding = Math.round(horizontalPadding);

            float verticalPadding = 4 * DeviceUtils.getScreenDensityScale(this);
            int mVerticalPadding = Math.round(verticalPadding);

            //Typeface
            Typeface tf = proApplication.mStyleHandler.mAppTypeface;

            //Bookmark States
            String bookmarkString = proApplication.getTranslatedString(R.string.reader_bookmark_add);
            String removeBookmarkString = proApplication.getTranslatedString(R.string.reader_bookmark_remove);

            // Assumes the container's helper is an ES_ReaderHelper. The bookmark state of the
            // current edition decides whether the bookmark row says add or remove.
            ES_ReaderHelper pdfReaderHelper = (ES_ReaderHelper)readerContainer.getReaderHelper();

            boolean isBookmarked = pdfReaderHelper.isBookmarked(readerContainer.getEdition()) != null;
            if(isBookmarked){
                bookmarkString = removeBookmarkString;
            }

            //Defaults
            LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp48);
            // Builds one row per menu item, in menu order, up to the given total.
            for(int i = 0; i < total; i++) {

                MenuItem item = rMenu.getItem(i);

                // The help item is left out of the list.
                if(item.getItemId() != R.id.action_showHelp) {
                    Button textView = new Button(this, null, android.R.attr.borderlessButtonStyle);
                    // Removing the transformation method stops the button style from upper-casing
                    // the titles.
                    textView.setTransformationMethod(null); //Default to no caps

                    textView.setLayoutParams(lparams);
                    textView.setGravity(Gravity.CENTER_VERTICAL);
                    textView.setPadding(mLeftPadding, mVerticalPadding, mRightPadding, mVerticalPadding);

                    //Toggle text for bookmark
                    if(item.getItemId() == R.id.action_bookmark){
                        // The bookmark row shows the remove text when the edition is already
                        // bookmarked, instead of its menu title.
                        textView.setText(bookmarkString);
                    }
                    else {
                        textView.setText(item.getTitle().toString());
                    }

                    textView.setOnClickListener(ocl);
                    // The MenuItem is kept as the tag so that processMenuClick can tell which
                    // entry was tapped.
                    textView.setTag(item);

                    textView.setTypeface(tf);

                    textView.setTextColor(screenColour);

                    container.addView(textView);
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void editionLoaded(final EditionStub edition, int lastPage) {
        try{
            //Set title text
            if(mTitle != null) {
                // The container calls this once an edition finishes loading. The title is replaced
                // by the loaded edition's name, which may differ from the one set during setup.
                mTitle.setText(edition.mName);
            }

            //Tracking
            if(proApplication.mTrackingHandler != null) {
                //Track edition load
                proApplication.mTrackingHandler.trackEditionLoaded(this, edition, lastPage);
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void processMenuClick(View menuItem){

        try{
            // A row's tag can be a raw MenuItem, which is wrapped in an ES_FauxMenuItem, or a
            // FauxMenuItem, which is cast to ES_FauxMenuItem.
            ES_FauxMenuItem fauxMenuItem = null;
            Object obj = menuItem.getTag();
            if(obj instanceof MenuItem) {
                fauxMenuItem = new ES_FauxMenuItem((MenuItem)obj);
            }
            else if(obj instanceof FauxMenuItem){
                fauxMenuItem = (ES_FauxMenuItem)obj;
            }
            ES_ReaderHelper es_readerHelper = (ES_ReaderHelper)readerContainer.getReaderHelper();
            // The action is skipped when the tag is of neither type or the helper is missing.
            // Otherwise the helper runs it against the currently loaded edition.
            if (fauxMenuItem != null && es_readerHelper != null) {
                es_readerHelper.processMenuClick(fauxMenuItem, readerContainer.getEdition());
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    protected void setupAlteredPageNavigationBar(Configuration config){

        try{
            // Runs only on tablets with content editions and configured top navigation items. It
            // reaches into mPageNavigation directly, so a missing navigation view throws and is
            // printed.
            if(!proApplication.isPhone && proApplication.mIsContentEdition && proApplication.mAppConfig != null && proApplication.mAppConfig.mReaderConfigs != null && proApplication.mAppConfig.mReaderConfigs.topNavLeftItems != null){

                //Set text size
                mPageNavigation.pageNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                //Clear existing text
                mPageNavigation.leftContainer.removeAllViews();
                // Both sides are cleared first so that rebuilding after a rotation does not add
                // the items twice.
                mPageNavigation.rightContainer.removeAllViews();


                ArrayList<AppConfig_Readeritems> mLeftArray = proApplication.mAppConfig.mReaderConfigs.topNavLeftItems;
                ArrayList<AppConfig_Readeritems> mRightArray = null;

                // An empty item list leaves both sides empty.
                int size = proApplication.mAppConfig.mReaderConfigs.topNavLeftItems.size();
                if(size > 0) {

                    //Seven inch code handling
                    if(DeviceUtils.isSevenInch(this)) {
                        // On seven-inch devices only the first three configured items are used.
                        // Item 0 goes left, item 1 goes right, and item 2 goes left only in
                        // landscape; later items are dropped.
                        mLeftArray = new ArrayList<AppConfig_Readeritems>();
                        mRightArray = new ArrayList<AppConfig_Readeritems>();
                        //Loop menu array, if switch > portait (swicth doesnt show)
                        // - simply add back and Editions item to leftArray
                        //Else> all views on same side

                        for (int i = 0; i < size; i++) {

                            // For example, four items in portrait give left = [item 0] and right =
                            // [item 1], while in landscape left = [item 0, item 2].
                            switch (i){
                                case 0:
                                    //Add Editions
                                    mLeftArray.add(proApplication.mAppConfig.mReaderConfigs.topNavLeftItems.get(i));
                                    break;
                                case 1:
                                    //Add sections to right array
                                    mRightArray.add(proApplication.mAppConfig.mReaderConfigs.topNavLeftItems.get(i));
                                    break;
                                case 2:
                                    //Stories // Switch
                                    if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                        //Only add 'Switch' item if landscape, in portait this button is hidden.
                                        mLeftArray.add(proApplication.mAppConfig.mReaderConfigs.topNavLeftItems.get(i));
                                    }
                                    break;
                            }
                        }
                        // The left loop below must use the reduced list's size, not the configured
                        // count.
                        size = mLeftArray.size();
                    }

                    // On other tablets mLeftArray is still the full configured list, so every item
                    // goes on the left and the right stays empty.
                    for (int i = 0; i < size; i++) {

                        TextView textView = createMenuTextView(mLeftArray.get(i));
                        mPageNavigation.leftContainer.addView(textView);
                    }

                    if(mRightArray != null && mRightArray.size() > 0){
                        size = mRightArray.size();
                        for (int i = 0; i < size; i++) {
                            TextView textView = createMenuTextView(mRightArray.get(i));
                            mPageNavigation.rightContainer.addView(textView);
                        }
                    }

                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected TextView createMenuTextView(AppConfig_Readeritems readeritem){

        TextView textView = null;

        try{

            //Create TextView
            textView = new TextView(this);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

            // Padding is 4 dp, truncated to whole pixels. A density of 2.75 gives 11 px, which is
            // also used as the right margin between items.
            int padding = (int) (getResources().getDisplayMetrics().density * 4);
            textView.setPadding(padding, padding, padding, padding);

            // Items with no text show their action string instead.
            if(TextUtils.isEmpty(readeritem.text)){
                textView.setText(readeritem.action);
            }
            else{
                textView.setText(readeritem.text);
            }
            textView.setTextColor(proApplication.mStyleHandler.getHeaderForegroundColour());

            //Apply Typeface
            Typeface typeface = proApplication.mStyleHandler.mAppTypeface;
            if(typeface != null) {
                textView.setTypeface(typeface);
            }

            //Create Layout Params and apply
            LinearLayout.LayoutParams mPlaceholder_layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mPlaceholder_layoutParams.gravity = Gravity.CENTER_VERTICAL;
            mPlaceholder_layoutParams.rightMargin = padding;

            // The config item is stored as the tag, and onReaderItemClicked reads it back to
            // decide what to do.
            textView.setTag(readeritem);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if(v.getTag() != null){
                            onReaderItemClicked(v);
                        }
                    }
                    catch(Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
            textView.setLayoutParams(mPlaceholder_layoutParams);
        }
        catch (Exception ex){
            ex.printStackTrace();
            // Returns null on failure, so callers get null instead of a half-built view.
            return null;
        }

        return(textView);
    }

    protected void onReaderItemClicked(View v){
        try{
            AppConfig_Readeritems mAppConfig_readerItems = (AppConfig_Readeritems)v.getTag();

            if(mAppConfig_readerItems != null){

                // The type is compared ignoring case. "EDITIONS" closes the reader, which returns
                // to the previous screen. "SECTIONS" and "STORIES" are matched but do nothing, and
                // any other type is ignored.
                if(mAppConfig_readerItems.type.equalsIgnoreCase("EDITIONS")) {

                    //Just close.
                    finish();
                }
                else if(mAppConfig_readerItems.type.equalsIgnoreCase("SECTIONS")) {

                    //Do Nothing

                }
                else if(mAppConfig_readerItems.type.equalsIgnoreCase("STORIES")) {

                    //Do Nothing
                }
            }
        }
        catch(Exception er){
            er.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try{
            // The navigation items are rebuilt first because the seven-inch layout depends on
            // orientation. After that, the container's paging mode is updated.
            setupAlteredPageNavigationBar(newConfig);
            readerContainerConfigCheck(newConfig);
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    protected void readerContainerConfigCheck(Configuration newConfig){
        try{
            //Handle change in orientation
            if(readerContainer != null) {
                // mPrevOrientation holds the orientation recorded at setup, so only a change
                // of orientation toggles double paging.
                if (newConfig.orientation != mPrevOrientation) {
                    mPrevOrientation = newConfig.orientation;
                    // Flips the current double-paging state instead of setting it from the new
                    // orientation, and passes the new orientation along with it.
                    readerContainer.setDoublePaged(!readerContainer.isDoublePaged(), newConfig.orientation);
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    //endregion

}
