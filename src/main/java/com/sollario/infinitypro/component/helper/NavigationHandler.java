package com.sollario.infinitypro.component.helper;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.R;
import com.sollario.infinitypro.activity.Activity_Basic;
import com.sollario.infinitypro.activity.Activity_Bookmarked;
import com.sollario.infinitypro.activity.Activity_FragmentHolderPro;
import com.sollario.infinitypro.activity.Activity_Puzzles;
import com.sollario.infinitypro.activity.Activity_Reader;
import com.sollario.infinitypro.activity.Activity_Search;
import com.sollario.infinitypro.activity.Activity_Settings_ReorderSections;
import com.sollario.infinitypro.activity.Activity_Weather;
import com.sollario.infinitypro.adapter.Adapter_NavigationDrawer;
import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.fragment.Fragment_WebBrowser;
import com.sollario.infinitypro.fragment.reader.subsections.Fragment_EditionSupplements;
import com.sollario.infinitypro.object.DrawerItem;
import com.sollario.infinitypro.object.DrawerItem.TYPE;
import com.sollario.infinitypro.object.Section;
import com.sollario.infinitypro.object.SectionItem;
import com.sollario.infinitypro.object.config.AppConfig_Menu;
import com.sollario.infinitypro.object.config.AppConfig_MenuItem;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.readersdk.components.objects.EditionStub;
import com.sollario.readersdk.components.statics.ReaderManager;
import com.sollario.subscriptionsdk.models.PS_PurchaseReceipt;
import com.sollario.utilities.DeviceUtils;

import java.util.ArrayList;

public class NavigationHandler
{
    /**
     * Host activity. It is used to look up views by id, as the context for adapters and intents,
     * and to start every destination screen.
     */
    protected Activity_Basic mActivity;
    /**
     * Taken from the activity's proApplication in the constructor. It supplies the menu
     * configuration, the style handler, the isPhone flag and the shared publication counter used
     * by editionsUpdatedSemiphore.
     */
    protected InfinityProApplication application;
    public DrawerLayout mDrawerLayout;
    /**
     * Both adapters are created lazily on the build thread and reused by later rebuilds. The right
     * adapter stays null on phones.
     */
    protected Adapter_NavigationDrawer mDrawerAdapterLeft;
    protected Adapter_NavigationDrawer mDrawerAdapterRight;

    /**
     * The most recent drawer-build thread. A new build interrupts it, and stopThreads interrupts
     * it and clears the reference.
     */
    protected Thread mNaviSetupThread;
    /**
     * Holds the sections handler's own list by reference, not a copy. It is re-read at the start
     * of each build so that insertSections lists the sections current at that moment.
     */
    protected ArrayList<Section> mSections;
    protected View mDrawerContentLeft;
    /**
     * Looked up only when the app is not on a phone, so a non-null value also marks that a second
     * drawer exists. Many checks below rely on this.
     */
    protected View mDrawerContentRight;
    protected RecyclerView mDrawerRecyclerViewLeft;
    protected RecyclerView mDrawerRecyclerViewRight;
    /**
     * Row view from the last tap, kept until a drawer-closed callback dispatches it. It is cleared
     * after dispatch so that the tap runs only once.
     */
    protected View clickedView;
    /**
     * Used only when the app is not on a phone. It alternates between -1 and 0 on each drawer
     * close, so that only one close of a pair dispatches the pending tap.
     */
    protected int clickedState = -1;
    protected FrameLayout mDrawerDivider;

    /**
     * The drawer that onDrawerOpened opened by code to mirror the user's drawer. onDrawerSlide
     * ignores its slide events, and onDrawerClosed resets it.
     */
    protected View triggeredView;
    /**
     * Tint colour saved by applyTheme. It seeds a newly created adapter's default colour.
     */
    protected int mDefaultTabColour;

    /**
     * Set by the host. The OPEN_EDITION action of a custom item asks it to show the publication
     * selector, and nothing happens while it is null.
     */
    public Listeners.Listener_SelectPublication mSelectPublicationListener;
    /**
     * Set by the host. Section rows react to taps only while it is non-null, and dispatch passes
     * the tapped Section to it.
     */
    public Listeners.Listener_SectionSelected mSectionListener;

    /**
     * Only captures references. The drawer views do not exist in this object until setupViews
     * runs. If the activity has no application yet, the exception is printed and application and
     * mSections stay null.
     */
    public NavigationHandler(Activity_Basic activity)
    {
        try
        {
            mActivity = activity;
            application = mActivity.proApplication;
            mSections = application.mSectionsHandler.mAvailableSections;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the drawer layout, its content panes, the RecyclerViews and the divider. It must
     * run before setupComponents and setupNavigationDrawer, which use these fields without looking
     * them up again.
     */
    public void setupViews()
    {
        try
        {
            mDrawerLayout = (DrawerLayout) mActivity.findViewById(R.id.mainActivity_drawerLayout);
            mDrawerContentLeft = mDrawerLayout.findViewById(R.id.mainActivity_drawerContentLeft);

            // The right pane is searched for only off phones. The widths are set after the lookup
            // because setDrawerWidth resizes both panes.
            if (!application.isPhone)
            {
                mDrawerContentRight = mDrawerLayout.findViewById(R.id.mainActivity_drawerContentRight);
                setDrawerWidth();
            }

            if(mDrawerContentLeft != null)
            {
                // The RecyclerViews are found through the whole activity rather than inside each
                // pane, so their ids must be unique in the activity layout.
                mDrawerRecyclerViewLeft = (RecyclerView) mActivity.findViewById(R.id.drawerContent_recyclerView);
            }

            if(mDrawerContentRight != null)
            {
                mDrawerRecyclerViewRight = (RecyclerView) mActivity.findViewById(R.id.drawerContent_recyclerViewRight);
                mDrawerDivider = mActivity.findViewById(R.id.drawerContent_divider);

                // The divider is shown only when a configuration is loaded and its platform id is
                // not 493. applyTheme colours the divider only while it is visible, so this check
                // also decides whether it gets themed.
                if(mDrawerDivider != null && application.mAppConfig != null && application.mAppConfig.mAppPlatId != 493)
                    {
                        mDrawerDivider.setVisibility(View.VISIBLE);
                    }
            }

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Gives each drawer pane half the current screen width in pixels. For example, a 1600 px wide
     * screen makes both panes 800 px. It reads the width each time it runs, which is why
     * onConfigurationChanged calls it again after rotation.
     */
    protected void setDrawerWidth()
    {
        try
        {
            if (!application.isPhone)
            {
                int screenWidth = application.getResources().getDisplayMetrics().widthPixels;
                int width = (screenWidth / 2);
                // The casts assume both panes are direct children of the DrawerLayout. If the
                // right pane is missing, the exception is caught after the left pane has already
                // been resized.
                DrawerLayout.LayoutParams leftLp = (DrawerLayout.LayoutParams) mDrawerContentLeft.getLayoutParams();
                leftLp.width = width;
                mDrawerContentLeft.setLayoutParams(leftLp);
                DrawerLayout.LayoutParams rightLp = (DrawerLayout.LayoutParams) mDrawerContentRight.getLayoutParams();
                rightLp.width = width;
                mDrawerContentRight.setLayoutParams(rightLp);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creates the ActionBarDrawerToggle and registers it on the layout. The toggle also
     * coordinates the paired drawers and dispatches taps once a drawer has fully closed. It needs
     * mDrawerLayout from setupViews.
     */
    public void setupComponents()
    {
        try
        {
            mDrawerToggle = new ActionBarDrawerToggle(mActivity, mDrawerLayout, R.string.drawer_open,
                    R.string.drawer_close)
            {
                public void onDrawerClosed(View drawerView)
                {
                    super.onDrawerClosed(drawerView);

                    try
                    {
                    	// Once any drawer has closed, no mirrored drawer is in motion, so slide
                    	// events from either pane should reach the toggle again.
                    	triggeredView = null;
                    	
                    	// Closing is paired only when a right drawer exists and has items. The
                    	// right adapter is created in setupNavigationDrawer; before that, the
                    	// item-count call throws, and the catch skips the rest of this callback,
                    	// including the click dispatch.
                    	if(mDrawerContentRight != null && mDrawerAdapterRight.getItemCount() > 0)
                    	{
                    		if(drawerView == mDrawerContentLeft)
                    		{
	                    		//Right is Open
	                            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
	                            mDrawerLayout.closeDrawer(mDrawerContentRight);
	                            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
                    		}
                    		else if(drawerView == mDrawerContentRight)
                    		{
	                            //Left is Open
	                            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
	                            mDrawerLayout.closeDrawer(mDrawerContentLeft);
	                            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
                    		}
                        }

                        // Asks the activity to rebuild its options menu so that it matches the new
                        // drawer state.
                        mActivity.invalidateOptionsMenu();

                        // On a phone a single drawer closes, so each close dispatches any pending
                        // tap.
                        if (application.isPhone)
                        {
                            if (clickedView != null)
                            {
                                sortNavigationClickEvents(clickedView);
                                clickedView = null;
                            }
                        }
                        else
                        {
                            // Off phones, a tap closes both drawers and fires this callback twice.
                            // For example, the first close finds state -1, dispatches, and sets it
                            // to 0; the second close finds 0 and resets it to -1 without
                            // dispatching.
                            if(clickedState == -1)
                            {
                                if (clickedView != null)
                                {
                                    sortNavigationClickEvents(clickedView);
                                    clickedView = null;
                                }

                                clickedState = 0;
                            }
                            else if(clickedState == 0)
                            {
                                clickedState = -1;
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                /** Called when a drawer has settled in a completely open state. */
                public void onDrawerOpened(View drawerView)
                {
                    // Off phones, opening either drawer opens the other as well, so the user
                    // always sees both panes together.
                    super.onDrawerOpened(drawerView);

                    try
                    {
                    	if(mDrawerContentRight != null)
                    	{
                            // The isDrawerOpen check stops the two drawers from reopening each
                            // other in a loop, because the mirrored open fires this callback again
                            // for the other pane.
                            if(drawerView == mDrawerContentLeft && !mDrawerLayout.isDrawerOpen(mDrawerContentRight))
	                        {
                                // triggeredView is set before openDrawer so that the mirrored
                                // drawer's first slide events are already filtered.
                                triggeredView = mDrawerContentRight;
	                        	mDrawerLayout.openDrawer(mDrawerContentRight);
	                        }
                            else if(drawerView == mDrawerContentRight && !mDrawerLayout.isDrawerOpen(mDrawerContentLeft))
	                        {
                                triggeredView = mDrawerContentLeft;
                                mDrawerLayout.openDrawer(mDrawerContentLeft);
	                        }
                        }

                        mActivity.invalidateOptionsMenu();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                public void onDrawerSlide(View drawerView, float slideOffset)
                {
                    try
                    {
                        // Only slides of the drawer the user moved reach the toggle. For example,
                        // after the user opens the left pane, the right pane's slides are dropped,
                        // so the hamburger-to-arrow animation is driven once, not twice.
                        if(drawerView == null || drawerView != triggeredView)
                        {
                            super.onDrawerSlide(drawerView, slideOffset);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            // Shows the hamburger or arrow indicator. Registering the toggle as a drawer listener
            // is what makes the callbacks above run.
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerLayout.addDrawerListener(mDrawerToggle);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Applies the style handler's colours to the toggle icon, the lists and the divider. It should
     * run after setupViews and setupComponents, because it skips any of these that is still null.
     */
    public void applyTheme()
    {
        try
        {
            // The chained assignment keeps the tint in mDefaultTabColour for adapters that
            // setupNavigationDrawer creates later.
            int colour = mDefaultTabColour = application.mStyleHandler.getTintColour();
            if(mDrawerToggle != null)
            {
                // SRC_ATOP recolours the arrow's opaque pixels and keeps its shape and
                // transparency.
                mDrawerToggle.getDrawerArrowDrawable().setColorFilter(mDefaultTabColour, PorterDuff.Mode.SRC_ATOP);
            }

            // Only in content-edition mode do the lists take the scroller foreground colour as
            // their background. Otherwise their backgrounds are left as they are.
            if(application.mIsContentEdition)
            {
                if(mDrawerRecyclerViewLeft != null)
                {
                    mDrawerRecyclerViewLeft.setBackgroundColor( application.mStyleHandler.getScrollerForegroundColour());
                }
                if(mDrawerRecyclerViewRight != null)
                {
                    mDrawerRecyclerViewRight.setBackgroundColor(application.mStyleHandler.getScrollerForegroundColour());
                }
            }

            // A hidden divider is left alone. A visible one takes the menu foreground colour,
            // using the second tablet variant off phones, or falls back to the tint when there is
            // no menu configuration.
            if(mDrawerDivider != null && mDrawerDivider.getVisibility() == View.VISIBLE)
            {
                int menuForeColor = colour;
                if(application.mAppConfig != null && application.mAppConfig.mMenu != null)
                {
                    menuForeColor = application.mAppConfig.mMenu.mForeColor;
                    if (!application.isPhone)
                    {
                        menuForeColor = application.mAppConfig.mMenu.mForeColourTablet1;
                    }
                }

                mDrawerDivider.setBackgroundColor(menuForeColor);

            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds both drawers' item lists from the configured menu, or from a fixed default set when
     * no menu items are configured. It also assigns the menu colours and decides whether the right
     * drawer can be swiped open. It needs the views from setupViews and, to keep its adapter
     * colours, the tint from applyTheme.
     */
    public void setupNavigationDrawer()
    {
        try
        {
        	// An earlier build that is still running is interrupted before the new thread replaces
        	// the field.
        	if(mNaviSetupThread != null)
        		mNaviSetupThread.interrupt();
        	
        	// Drawer contents are built off the main thread, and any earlier build is interrupted
        	// first. Layout managers, adapters and item lists are handed over in runnables posted
        	// to the drawer views, so they are set, and notifyDataSetChanged runs, on the UI thread.
        	mNaviSetupThread = new Thread(new Runnable()
            {
            	@Override
            	public void run()
            	{
                    try
                    {
                    	// Sections are re-read here rather than only in the constructor, so a
                    	// rebuild picks up sections added or reordered since the last one.
                    	mSections = application.mSectionsHandler.mAvailableSections;
                        // The adapter is made only once. Rebuilds reuse it and only replace its
                        // item list, which keeps the RecyclerView attached to the same adapter.
                        if (mDrawerAdapterLeft == null)
                        {
                            mDrawerAdapterLeft = new Adapter_NavigationDrawer(mActivity.proApplication, mActivity);
                            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
                            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                            mDrawerRecyclerViewLeft.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        mDrawerRecyclerViewLeft.setLayoutManager(linearLayoutManager);
                                        mDrawerRecyclerViewLeft.setAdapter(mDrawerAdapterLeft);
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            mDrawerAdapterLeft.mDefaultColour = mDefaultTabColour;
                        }
                        // The current tint is assigned on every build, so the colour given at
                        // creation just above is always replaced.
                        mDrawerAdapterLeft.mDefaultColour = application.mStyleHandler.getTintColour();

                        // Only off phones is a right adapter prepared. On phones it stays null,
                        // and the checks below rely on that.
                        if (!application.isPhone)
                        {
                            if (mDrawerAdapterRight == null)
                            {
                                mDrawerAdapterRight = new Adapter_NavigationDrawer(mActivity.proApplication, mActivity);
                                final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
                                linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

                                mDrawerRecyclerViewRight.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            mDrawerRecyclerViewRight.setLayoutManager(linearLayoutManager);
                                            mDrawerRecyclerViewRight.setAdapter(mDrawerAdapterRight);
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                mDrawerAdapterRight.mDefaultColour = mDefaultTabColour;
                            }
                            mDrawerAdapterRight.mDefaultColour = application.mStyleHandler.getTintColour();
                        }

                        // The section-colour flag is copied to both adapters so that the two
                        // drawers show section rows the same way.
                        if(application.mAppConfig != null && application.mAppConfig.mMenu != null)
                        {
                            mDrawerAdapterLeft.mShowSectionColor = application.mAppConfig.mMenu.mShowSectionColor;
                            if(mDrawerAdapterRight != null)
                            {
                                mDrawerAdapterRight.mShowSectionColor = application.mAppConfig.mMenu.mShowSectionColor;
                            }
                        }

                        // Menu colours apply only with a menu configuration; otherwise pane
                        // backgrounds and text colours keep their defaults. Off phones, the second
                        // tablet colour pair replaces the phone pair for both panes.
                        if(application.mAppConfig != null && application.mAppConfig.mMenu != null)
                        {
                            AppConfig_Menu menu = application.mAppConfig.mMenu;
                            int foregroundColour = menu.mForeColor;
                            int backgroundColour = menu.mBgColor;
                            if (!application.isPhone)
                            {
                                foregroundColour = menu.mForeColourTablet1;
                                backgroundColour = menu.mBgColourTablet1;
                                if(mDrawerContentRight != null)
                                {
                                    mDrawerContentRight.setBackgroundColor(backgroundColour);
                                    mDrawerAdapterRight.mDefaultTextColour = foregroundColour;
                                }
                            }
                            mDrawerContentLeft.setBackgroundColor(backgroundColour);
                            mDrawerAdapterLeft.mDefaultTextColour = foregroundColour;
                        }

                        final ArrayList<DrawerItem> drawerItemsLeft = new ArrayList<DrawerItem>();
                        final ArrayList<DrawerItem> drawerItemsRight = new ArrayList<DrawerItem>();
                        // Configured items are processed in their listed order. Each type maps to
                        // one builder, and the row lands in the left or right list according to
                        // the item's position.
                        if(application.mAppConfig != null && application.mAppConfig.mMenu != null && application.mAppConfig.mMenu.mItems != null && application.mAppConfig.mMenu.mItems.size() > 0)
                        {
                            DrawerItem drawerItem;
                            for(AppConfig_MenuItem menuItem : application.mAppConfig.mMenu.mItems)
                            {
                                // Reset on each pass, so an unlisted type, or a builder that
                                // returns null, adds nothing for that entry.
                                drawerItem = null;
                                switch (menuItem.type)
                                {
                                    case "EPAPER":
                                        drawerItem = getEditionItem(menuItem);
                                        break;
                                    case "SUPPS":
                                        drawerItem = getSupplementsDrawerItem(menuItem);
                                        break;
                                    case "SETTINGS":
                                        drawerItem = getSettingsDrawerItem(menuItem);
                                        break;
                                    case "SAVED":
                                        drawerItem = getBookmarkedDrawerItem(menuItem);
                                        break;
                                    case "PUZZLES":
                                        drawerItem = getPuzzleDrawerItem(menuItem);
                                        break;
                                    case "SCOOP":
                                        drawerItem = getScoopDrawerItem(menuItem);
                                        break;
                                    case "WEATHER":
                                        drawerItem = getWeatherDrawerItem(menuItem);
                                        break;
                                    case "SEARCH":
                                        drawerItem = getSearchDrawerItem(menuItem);
                                        break;
                                    case "DOWNLOADS":
                                        drawerItem = getDownloadsDrawerItem(menuItem);
                                        break;
                                    case "SECTIONORDER":
                                        // SECTIONORDER expands into one row per section, added
                                        // directly at this point in the order, so drawerItem stays
                                        // null and nothing extra is added below.
                                        insertSections(drawerItemsLeft, drawerItemsRight, menuItem);
                                        break;
                                    case "CUSTOM":
                                        drawerItem = getIconlessDrawerItem(menuItem);
                                        break;
                                }
                                if(drawerItem != null)
                                {
                                    addToArrayList(drawerItemsLeft, drawerItemsRight, drawerItem);
                                }
                            }
                        }
                        else
                        {
                            // Without configured items, four default rows are used. Their menuItem
                            // is null, so addToArrayList puts all of them in the left drawer.
                            addToArrayList(drawerItemsLeft, drawerItemsRight, getBookmarkedDrawerItem(null));
                            addToArrayList(drawerItemsLeft, drawerItemsRight, getPuzzleDrawerItem(null));
                            addToArrayList(drawerItemsLeft, drawerItemsRight, getWeatherDrawerItem(null));
                            addToArrayList(drawerItemsLeft, drawerItemsRight, getSettingsDrawerItem(null));
                        }

                        drawerItemsLeft.trimToSize();
                        drawerItemsRight.trimToSize();

                        if(application.isPhone)
                        {
                            // Phones have one drawer, so items configured for the right are
                            // appended after the left ones. For example, left [A, B] and right [C]
                            // become [A, B, C].
                            if(drawerItemsRight.size() > 0)
                            {
                                for(DrawerItem item : drawerItemsRight)
                                {
                                    drawerItemsLeft.add(item);
                                }
                            }

                            mDrawerContentLeft.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        // The runnable runs later on the UI thread, so the view
                                        // and adapter are checked again before the new list
                                        // replaces the old one and the list is redrawn.
                                        if(mDrawerContentLeft != null && mDrawerAdapterLeft != null)
                                        {
                                            mDrawerAdapterLeft.mDrawerItems = drawerItemsLeft;
                                            mDrawerAdapterLeft.notifyDataSetChanged();
                                            // On phones the right drawer is always locked closed,
                                            // so it cannot be swiped open.
                                            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                        else
                        {
                            mDrawerContentLeft.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        if(mDrawerContentLeft != null && mDrawerAdapterLeft != null)
                                        {
                                            mDrawerAdapterLeft.mDrawerItems = drawerItemsLeft;
                                            mDrawerAdapterLeft.notifyDataSetChanged();
                                            // Off phones, the right drawer can be swiped only when
                                            // it has items. Both runnables apply the same rule, so
                                            // the result is correct whichever of them runs last.
                                            mDrawerLayout.setDrawerLockMode(drawerItemsRight.isEmpty() ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            mDrawerContentRight.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        if(mDrawerContentRight != null && mDrawerAdapterRight != null)
                                        {
                                            // The final lists are separate objects built on this
                                            // thread and handed to the adapters only inside the
                                            // posted runnables.
                                            mDrawerAdapterRight.mDrawerItems = drawerItemsRight;
                                            mDrawerAdapterRight.notifyDataSetChanged();
                                            mDrawerLayout.setDrawerLockMode(drawerItemsRight.isEmpty() ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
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
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
            	}
            });
        	mNaviSetupThread.start();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Adds one row per section plus an edit-sections row, all tied to the SECTIONORDER menu item
     * so that they land in the same drawer as that entry. Nothing is added when there are no
     * sections.
     */
    protected void insertSections(ArrayList<DrawerItem> drawerItemsLeft, ArrayList<DrawerItem> drawerItemsRight, AppConfig_MenuItem menuItem)
    {
        try
        {
            if (mSections != null && mSections.size() > 0)
            {
                if (!application.isPhone)
                {
                    // On a tablet whose platform id is 493, the edit row comes before the
                    // sections. For example, sections A and B give [Edit, A, B] there and [A, B,
                    // Edit] on phones.
                    if (application.mAppConfig != null && application.mAppConfig.mAppPlatId == 493)
                    {
                        addToArrayList(drawerItemsLeft, drawerItemsRight, getEditSectionsDrawerItem(menuItem));
                    }

                }

                // One listener serves every section row. It tags the tapped view as SECTION and
                // defers the work to dispatch, which reads the Section from the view's plain tag,
                // so the adapter must store it there.
                View.OnClickListener sectionListener = new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            if(mSectionListener != null)
                            {
                                v.setTag(R.id.navigation_type, "SECTION");
                                clickedView = v;
                                mDrawerLayout.closeDrawers();
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                };

                DrawerItem drawerItem;
                for (Section section : mSections)
                {
                    // Sections named Advert, in any letter case, are left out of the drawer.
                    if (!section.name.equalsIgnoreCase("Advert"))
                    {
                        drawerItem = new SectionItem();
                        drawerItem.title = section.name;
                        drawerItem.itemType = TYPE.SECTION;
                        drawerItem.clickListener = sectionListener;
                        // The menu item drives left/right placement in addToArrayList, and the
                        // section object lets the row and dispatch know which section it shows.
                        drawerItem.menuItem = menuItem;
                        ((SectionItem)drawerItem).section = section;
                        addToArrayList(drawerItemsLeft, drawerItemsRight, drawerItem);
                    }
                }

                // The edit row goes after the sections on phones, and on tablets whose
                // configuration's platform id is not 493. A tablet without a configuration gets no
                // edit row.
                if (application.isPhone)
                {
                    addToArrayList(drawerItemsLeft, drawerItemsRight, getEditSectionsDrawerItem(menuItem));
                }
                else
                {
                    if(application.mAppConfig != null && application.mAppConfig.mAppPlatId != 493)
                    {
                        addToArrayList(drawerItemsLeft, drawerItemsRight, getEditSectionsDrawerItem(menuItem));
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends an item to the right list only when its menu item's position is RIGHT_ITEM. A null
     * menu item, a null position or any other value goes to the left list. A null item throws
     * inside the try and is only printed, so nothing is added.
     */
    protected void addToArrayList(ArrayList<DrawerItem> left, ArrayList<DrawerItem> right, DrawerItem item)
    {
        try
        {
            if (item.menuItem == null || item.menuItem.position == null)
            {
                left.add(item);
            }
            else
            {
                switch (item.menuItem.position)
                {
                    case "RIGHT_ITEM":
                        right.add(item);
                        break;
                    case "LEFT_ITEM":
                        left.add(item);
                        break;
                    default:
                        left.add(item);
                        break;
                }
            }
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the row for a publication. A non-empty meta value, together with a loaded
     * configuration, selects the publication whose GUID matches it ignoring case; otherwise the
     * app's default publication is used. Returns null when nothing matches, so the row is skipped.
     */
    protected DrawerItem getEditionItem(AppConfig_MenuItem menuItem)
    {
        try
        {
            AppConfig_Publication pub = null;
            if (!TextUtils.isEmpty(menuItem.meta) && application.mAppConfig != null)
            {
                for (AppConfig_Publication publication : application.mAppConfig.mContent.mPublications)
                {
                    if (publication.mPublicationGuid.equalsIgnoreCase(menuItem.meta))
                    {
                        pub = publication;
                        break;
                    }
                }
            }
            else
            {
                pub = application.getDefaultInfinityPublication();
            }

            // If meta names a GUID that no configured publication has, pub stays null and no row
            // is built.
            if (pub != null)
            {
                DrawerItem drawerItem = new DrawerItem();
                drawerItem.menuItem = menuItem;

                if (menuItem.type.equalsIgnoreCase("EPAPER"))
                {
                    // When the item has a URL, the header shows no text. Otherwise the title comes
                    // from the item text, then the publication name, and on tablets possibly the
                    // tap-to-read string.
                    if (menuItem.url != null && !menuItem.url.isEmpty())
                    {
                        drawerItem.itemType = TYPE.HEADER_NO_TEXT;
                    }
                    else
                    {
                        drawerItem.itemType = TYPE.HEADER;
                        if (menuItem.text != null && !menuItem.text.isEmpty())
                        {
                            drawerItem.title = menuItem.text;
                        }
                        else
                        {
                            if (application.isPhone)
                            {
                                drawerItem.title = pub.mPublicationName;
                            }
                            else
                            {
                                // On tablets whose platform id is 493, or when the publication has
                                // no name, the header reads the translated tap-to-read text
                                // instead.
                                if (application.mAppConfig != null && application.mAppConfig.mAppPlatId != 493 && !TextUtils.isEmpty(pub.mPublicationName))
                                {
                                    drawerItem.title = pub.mPublicationName;
                                }
                                else
                                {
                                    drawerItem.title = application.getTranslatedString(R.string.drawer_tapToRead);
                                }
                            }
                        }
                    }

                    // Tapping the header opens the reader through loadReader(null), which chooses
                    // the edition itself.
                    drawerItem.clickListener = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            try
                            {
                                v.setTag(R.id.navigation_type, "EPAPER");
                                clickedView = v;
                                mDrawerLayout.closeDrawers();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    };

                }
                else
                {
                    // An item of any other type becomes a supplement row. Its dispatch passes the
                    // view's plain tag, as a String, to ReaderManager.getDefaultEdition, so the
                    // adapter must set that tag.
                    drawerItem.itemType = TYPE.SUPPLEMENT;
                    drawerItem.clickListener = new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            try
                            {
                                v.setTag(R.id.navigation_type, "EPAPERSUPPLEMENT");
                                clickedView = v;
                                mDrawerLayout.closeDrawers();
                            } catch (Exception e)
                            {
                                e.getMessage();
                            }
                        }
                    };

                }

                return drawerItem;
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Each builder below follows the same pattern: set a row type, a translated title, an icon and
     * the menu item, and attach a listener that stores a navigation-type string matching a case in
     * sortNavigationClickEvents. This one opens the supplements screen, after any needed edition
     * downloads.
     */
    protected DrawerItem getSupplementsDrawerItem(AppConfig_MenuItem menuItem)
    {
        try
        {
            DrawerItem drawerItem = new DrawerItem();
            drawerItem.itemType = TYPE.SUPPLEMENTS;
            drawerItem.title = application.getTranslatedString(R.string.reader_supplements);
            drawerItem.clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        v.setTag(R.id.navigation_type, "SUPPS");
                        clickedView = v;
                        mDrawerLayout.closeDrawers();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            drawerItem.image = R.drawable.ic_open_reader;
            drawerItem.menuItem = menuItem;
            return drawerItem;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the settings row. Its SETTINGS tag makes dispatch call application.showSettings.
     */
    protected DrawerItem getSettingsDrawerItem(AppConfig_MenuItem menuItem)
    {
        try
        {
            DrawerItem drawerItem = new DrawerItem();
            drawerItem.itemType = TYPE.SETTINGS;
            drawerItem.title = application.getTranslatedString(R.string.drawer_settings);
            drawerItem.clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        v.setTag(R.id.navigation_type, "SETTINGS");
                        clickedView = v;
                        mDrawerLayout.closeDrawers();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            drawerItem.image = R.drawable.ic_open_settings;
            drawerItem.menuItem = menuItem;
            return drawerItem;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the saved-articles row. It is tagged SAVED, which dispatch maps to the bookmarked
     * screen.
     */
    protected DrawerItem getBookmarkedDrawerItem(AppConfig_MenuItem menuItem)
    {
        try
        {
            DrawerItem drawerItem = new DrawerItem();
            drawerItem.itemType = TYPE.BOOKMARKED;
            drawerItem.title = application.getTranslatedString(R.string.drawer_bookmarked);
            drawerItem.clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        v.setTag(R.id.navigation_type, "SAVED");
                        clickedView = v;
                        mDrawerLayout.closeDrawers();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            drawerItem.image = R.drawable.ic_open_bookmarks;
            drawerItem.menuItem = menuItem;
            return drawerItem;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the puzzles row. Its PUZZLES tag makes dispatch start the puzzles activity.
     */
    protected DrawerItem getPuzzleDrawerItem(AppConfig_MenuItem menuItem)
    {
        try
        {
            DrawerItem drawerItem = new DrawerItem();
            drawerItem.title = application.getTranslatedString(R.string.drawer_puzzles);
            drawerItem.itemType = TYPE.PUZZLE;
            drawerItem.clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        v.setTag(R.id.navigation_type, "PUZZLES");
                        clickedView = v;
                        mDrawerLayout.closeDrawers();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            drawerItem.image = R.drawable.ic_open_puzzles;
            drawerItem.menuItem = menuItem;
            return drawerItem;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a SCOOP row with the scoop icon. The tag is read by sortNavigationClickEvents.
     */
    protected DrawerItem getScoopDrawerItem(AppConfig_MenuItem menuItem)
    {
        try
        {
            DrawerItem drawerItem = new DrawerItem();
            drawerItem.title = application.getTranslatedString(R.string.drawer_puzzles);
            drawerItem.itemType = TYPE.SCOOP;
            drawerItem.clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        v.setTag(R.id.navigation_type, "SCOOP");
                        clickedView = v;
                        mDrawerLayout.closeDrawers();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            drawerItem.image = R.drawable.ic_open_scoop;
            drawerItem.menuItem = menuItem;
            return drawerItem;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the weather row. Its WEATHER tag makes dispatch start the weather activity.
     */
    protected DrawerItem getWeatherDrawerItem(AppConfig_MenuItem menuItem)
    {
        try
        {
            DrawerItem drawerItem = new DrawerItem();
            drawerItem.itemType = TYPE.WEATHER;
            drawerItem.title = application.getTranslatedString(R.string.drawer_weather);
            drawerItem.clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        v.setTag(R.id.navigation_type, "WEATHER");
                        clickedView = v;
                        mDrawerLayout.closeDrawers();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            drawerItem.image = R.drawable.ic_open_weather;
            drawerItem.menuItem = menuItem;
            return drawerItem;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the search row. Its SEARCH tag makes dispatch start the search activity.
     */
    protected DrawerItem getSearchDrawerItem(AppConfig_MenuItem menuItem)
    {
        try
        {
            DrawerItem drawerItem = new DrawerItem();
            drawerItem.title = application.getTranslatedString(R.string.drawer_search);
            drawerItem.itemType = TYPE.SEARCH;
            drawerItem.clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        v.setTag(R.id.navigation_type, "SEARCH");
                        clickedView = v;
                        mDrawerLayout.closeDrawers();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            drawerItem.image = R.drawable.ic_open_search;
            drawerItem.menuItem = menuItem;
            return drawerItem;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the row that opens section reordering. It uses the same tablet and platform-id test
     * as insertSections to choose a plain sections title over the reorder title.
     */
    protected DrawerItem getEditSectionsDrawerItem(AppConfig_MenuItem menuItem)
    {
        try
        {
            DrawerItem drawerItem = new DrawerItem();
            if (!application.isPhone && application.mAppConfig != null && application.mAppConfig.mAppPlatId == 493)
            {
                drawerItem.title = application.getTranslatedString(R.string.drawer_sections);
            }
            else
            {
                drawerItem.title = application.getTranslatedString(R.string.drawer_settings_reorderSections);
            }

            drawerItem.itemType = TYPE.SECTIONS_REORDER;
            drawerItem.image = R.drawable.ic_open_sections;
            drawerItem.clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        v.setTag(R.id.navigation_type, "SECTIONORDER");
                        clickedView = v;
                        mDrawerLayout.closeDrawers();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            drawerItem.menuItem = menuItem;
            return drawerItem;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds the downloads row, which reuses the bookmarks icon. Its DOWNLOADS tag makes dispatch
     * call application.showDownloads.
     */
    protected DrawerItem getDownloadsDrawerItem(AppConfig_MenuItem menuItem)
    {
        try
        {
            DrawerItem drawerItem = new DrawerItem();
            drawerItem.itemType = TYPE.DOWNLOADS;
            drawerItem.title = application.getTranslatedString(R.string.drawer_downloads);
            drawerItem.clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        v.setTag(R.id.navigation_type, "DOWNLOADS");
                        clickedView = v;
                        mDrawerLayout.closeDrawers();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            drawerItem.image = R.drawable.ic_open_bookmarks;
            drawerItem.menuItem = menuItem;
            return drawerItem;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    protected DrawerItem getDividerDrawerItem()
    {
        try
        {
            DrawerItem drawerItem = new DrawerItem();
            drawerItem.itemType = TYPE.DIVIDER;
            return drawerItem;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a text-only row whose title is the configured text, with no icon. Its tap is handled
     * by sortOpenIconLess.
     */
    protected DrawerItem getIconlessDrawerItem(AppConfig_MenuItem menuItem)
    {
        try
        {
            DrawerItem drawerItem = new DrawerItem();
            drawerItem.title = menuItem.text;
            drawerItem.itemType = TYPE.ICONLESS;
            drawerItem.clickListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // The tap is ignored unless the row view carries a plain tag, because
                        // sortOpenIconLess reads the menu item from that tag.
                        if(v != null && v.getTag() != null)
                        {
                            v.setTag(R.id.navigation_type, "CUSTOM");
                            clickedView = v;
                            mDrawerLayout.closeDrawers();
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            drawerItem.menuItem = menuItem;
            return drawerItem;
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Carries out a custom item's action, read from the menu item in the view's plain tag.
     * OPEN_EDITION asks the publication listener, OPEN_URL and OPEN_CUSTOM open the web-browser
     * fragment, and any other action does nothing.
     */
    protected void sortOpenIconLess(View view)
    {
        try
        {
            AppConfig_MenuItem menuItem = (AppConfig_MenuItem) view.getTag();

            if (menuItem.action.equals("OPEN_EDITION")) {
                if(mSelectPublicationListener != null) {
                    mSelectPublicationListener.openPublicationSelector();
                }
            }else {

                // Set only by the two browser actions, so an unknown action builds the intent but
                // never starts it.
                boolean launched = false;
                Intent intent = new Intent(mActivity, Activity_FragmentHolderPro.class);
                intent.putExtra("loadThisFragment", Fragment_WebBrowser.class.getName());

                // On tablets, the browser opens as a dialog, 550 wide on extra-large tablets and
                // 450 on other tablets.
                if (!application.isPhone) {
                    //TABLET
                    intent.putExtra("isDialog", true);

                    if (DeviceUtils.isXLargeTablet(application)) {
                        intent.putExtra("dialogWidth", 550);
                    } else {
                        intent.putExtra("dialogWidth", 450);
                    }
                }

                if (menuItem.action.equals("OPEN_URL")) {
                    launched = true;

                    // Tracking is optional; without a tracking handler the URL still opens.
                    if (application.mTrackingHandler != null) {
                        application.mTrackingHandler.trackOpenUrl(mActivity, menuItem.url);
                    }

                    intent.putExtra("webUrl", menuItem.url);
                    intent.putExtra("webOpenNativeBrowser", true);
                    intent.putExtra("fragmentTitle", menuItem.text != null ? menuItem.text : "");

                } else if (menuItem.action.equals("OPEN_CUSTOM")) {
                    // The url field of a custom item holds inline content, not an address.
                    // Tracking receives the item text instead.
                    launched = true;

                    if (application.mTrackingHandler != null) {
                        application.mTrackingHandler.trackOpenUrl(mActivity, menuItem.text);
                    }

                    String html = menuItem.url;

                    // Content that does not start with '<' is treated as plain text and placed in
                    // a template. For example, "Hi\nthere" replaces {CONTENTS}, and then every
                    // newline in the result becomes <br/>.
                    if (!menuItem.url.startsWith("<")) {
                        html = application.getString(R.string.customtext_nohtml).replace("{CONTENTS}", menuItem.url).replace("\n", "<br/>");
                    }

                    // With no configuration, the font name stays empty, and the style below names
                    // an empty font family.
                    String fontName = "";
                    if (application.mAppConfig != null) {
                        fontName = application.mAppConfig.mStyles.mAppFont.mFontName;
                    }

                    // For example, "Body.ttf" becomes the family name "Body", while the asset path
                    // is built from the full file name.
                    String font = fontName.replace(".ttf", "");

                    String fontReplacement = "<head><style>@font-face { font-family: '" + font + "'; src: url('file:///android_asset/" + application.mStyleHandler.convertTypefaceNameToAssetPath(fontName) + "');}</style></head>";

                    String style = "type=\"text/css\";font-family:" + font + ";";

                    // Both replacements work only if the HTML contains an exact "<head></head>"
                    // and the {BODY} placeholder; otherwise the markup is passed on unchanged.
                    html = html.replace("<head></head>", fontReplacement);

                    html = html.replace("{BODY}", style);

                    intent.putExtra("webData", html);
                    intent.putExtra("webOpenNativeBrowser", true);
                    intent.putExtra("fragmentTitle", menuItem.text != null ? menuItem.text : "");

                }

                // Only OPEN_URL and OPEN_CUSTOM reach this point with launched set.
                if (launched) {
                    mActivity.startActivity(intent);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the reader after a payment check. With no edition given, it uses the first local
     * edition of the current publication, if any. The success callback passes that fact on, so the
     * reader then opens without a specific edition.
     */
    public void loadReader(EditionStub edition)
    {
        boolean foundLocalEdition = false;
        try
        {
            //If the Edition is NULL Find a Local Edition IF Present
            if (edition == null && ReaderManager.mEditionStubs != null && ReaderManager.mEditionStubs.size() > 0)
            {
                // Stubs are grouped by publication GUID, and only the current publication's list
                // is searched.
                String publicationGuid = application.getPublicationGuid();
                ArrayList<EditionStub> localEditions = ReaderManager.mEditionStubs.get(publicationGuid);
                if (localEditions != null && localEditions.size() > 0)
                {
                    edition = localEditions.get(0);
                    foundLocalEdition = true;
                }
            }

            //Check Payment Method
            final boolean isFirst = foundLocalEdition;
            // The check is asynchronous. onEditionSelected runs only from the success callback,
            // with the edition object the checker returns, and on failure nothing is opened.
            application.checkPaymentsMethod(mActivity, edition, -2, new com.sollario.subscriptionservice.subscription.component.Listeners.Listener_PaymentResponse()
            {
                @Override
                public void onSuccess(Object edition, int requestCode, PS_PurchaseReceipt receipt)
                {
                    try
                    {
                        onEditionSelected((EditionStub) edition, isFirst);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure()
                {

                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts the reader, attaching the edition as a Parcelable extra only when one remains. For
     * example, loadReader(null) that found a local edition passes true here, so the reader starts
     * with no edition extra.
     */
    protected void onEditionSelected(EditionStub edition, boolean useDefaultEdition)
    {
        if (useDefaultEdition)
            edition = null;

        try
        {
            Intent intent = new Intent(mActivity, Activity_Reader.class);
            if (edition != null)
            {
                intent.putExtra("edition", (Parcelable) edition);
            }
            mActivity.startActivity(intent);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Opens the supplements fragment in the generic fragment-holder activity. fromMenu marks that
     * it was reached from the drawer.
     */
    protected void loadSupplements()
    {
        try
        {
            Intent intent = new Intent(mActivity, Activity_FragmentHolderPro.class);
            intent.putExtra("loadThisFragment", Fragment_EditionSupplements.class.getName());
            intent.putExtra("fragmentTitle", application.getTranslatedString(R.string.reader_supplements));
            intent.putExtra("fromMenu", true);

            mActivity.startActivity(intent);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Runs a deferred drawer tap once the drawer has closed, choosing the action from the
     * navigation-type tag that the row's listener stored. Views without that tag are ignored.
     */
    protected void sortNavigationClickEvents(View v)
    {
        try
        {
            if (v != null && v.getTag(R.id.navigation_type) != null)
            {
                switch ((String) v.getTag(R.id.navigation_type))
                {
                    case "EPAPER":
                        // The reader is always opened here with no edition given, so loadReader
                        // chooses one.
                        loadReader(null);
                        break;

                    case "WEATHER":
                        Intent weatherintent = new Intent(v.getContext(), Activity_Weather.class);
                        mActivity.startActivity(weatherintent);
                        break;

                    case "SCOOP":
                        break;
                    case "SUPPS":
                        // Supplements need editions of every publication other than the selected
                        // one. When any of them has no local stubs, downloads are started first,
                        // and supplements open once all of them have reported back.
                        if (application.mAppConfig != null)
                        {
                            String selectedEditionPublication = application.getPublicationGuid();

                            ArrayList<AppConfig_Publication> publications = application.mAppConfig.mContent.mPublications;

                            boolean updating = false;

                            // The scan stops at the first other publication without local stubs,
                            // since one is enough to require the download round.
                            for (AppConfig_Publication publication : publications)
                            {
                                if (!publication.mPublicationGuid.equalsIgnoreCase(selectedEditionPublication))
                                {
                                    //Send other Editions for a Download Update (If Needed)
                                    ArrayList<EditionStub> localEditions = ReaderManager.mEditionStubs.get(publication.mPublicationGuid);
                                    if (localEditions == null || localEditions.size() == 0)
                                    {

                                        updating = true;
                                        break;
                                    }
                                }
                            }

                            if (updating)
                            {
                                //Number of other publications still to report back
                                application.mPublicationsCount = publications.size() - 1;
                                // This replaces the reader manager's global download listener.
                                // Success and failure both count down, so one failed publication
                                // does not stop supplements from opening.
                                ReaderManager.mEditionsDownloadlistener = new com.sollario.readersdk.components.Listeners.EditionsDownloadListener()
                                {

                                    @Override
                                    public void editionsDownloaded(ArrayList<EditionStub> editionStubs)
                                    {
                                        try
                                        {
                                            editionsUpdatedSemiphore();
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void editionsFailed()
                                    {
                                        try
                                        {
                                            editionsUpdatedSemiphore();
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                };

                                // A download is requested for every other publication, including
                                // those that already have stubs, so each one reports back once
                                // against the counter set above.
                                for (AppConfig_Publication publication : publications)
                                {
                                    if (!publication.mPublicationGuid.equalsIgnoreCase(selectedEditionPublication))
                                    {
                                        ReaderManager.downloadEditions(publication.mPublicationGuid);
                                    }
                                }
                            }
                            else
                            {
                                // When every other publication already has local stubs,
                                // supplements open at once.
                                loadSupplements();
                            }
                        }

                        break;
                    case "SETTINGS":
                        application.showSettings(mActivity);
                        break;
                    case "DOWNLOADS":
                        application.showDownloads(mActivity);
                        break;
                    case "SAVED":
                        Intent savedintent = new Intent(v.getContext(), Activity_Bookmarked.class);
                        mActivity.startActivity(savedintent);
                        break;
                    case "EPAPERSUPPLEMENT":
                        // The plain tag, set outside this class, is separate from the
                        // navigation-type tag. This case proceeds only when it holds a String.
                        Object tag = v.getTag();
                        if (tag instanceof String)
                        {
                            EditionStub edition = ReaderManager.getDefaultEdition((String) tag);
                            loadReader(edition);
                        }
                        break;
                    case "SEARCH":
                        Intent searchIntent = new Intent(v.getContext(), Activity_Search.class);
                        mActivity.startActivity(searchIntent);
                        break;
                    case "PUZZLES":
                        Intent puzzleIntent = new Intent(v.getContext(), Activity_Puzzles.class);
                        mActivity.startActivity(puzzleIntent);
                        break;
                    case "SECTION":
                        // The section is read from the row's plain tag, which the adapter must set
                        // to a Section.
                        Section section = (Section) v.getTag();
                        if (mSectionListener != null)
                        {
                            mSectionListener.selectedSection(section);
                        }
                        break;
                    case "CUSTOM":
                        sortOpenIconLess(v);
                        break;
                    case "SECTIONORDER":
                        Intent reorderSectionsIntent = new Intent(v.getContext(), Activity_Settings_ReorderSections.class);
                        mActivity.startActivity(reorderSectionsIntent);
                        break;
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Called once per finished or failed edition download. When the counter reaches exactly zero,
     * it restores the app's core download listener, except in content-edition mode, and opens
     * supplements. For example, three publications set the counter to 2, and the second callback
     * opens supplements.
     */
    protected void editionsUpdatedSemiphore()
    {
        try
        {
            application.mPublicationsCount--;
            if(application.mPublicationsCount == 0)
            {
                if(!application.mIsContentEdition) ReaderManager.mEditionsDownloadlistener = application.getCoreEditonsDownloadListener();
                loadSupplements();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Created in setupComponents. applyTheme, onConfigurationChanged and onPostCreate use it and
     * print a caught exception when it is still null.
     */
    public ActionBarDrawerToggle mDrawerToggle;
    public void onPrepareOptionsMenu(Menu menu)
    {
        try
        {
            mDrawerLayout.isDrawerOpen(mDrawerContentLeft);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Off phones, the options button toggles the drawers: when the start drawer is open it closes
     * the end drawer, and onDrawerClosed then closes the left as well. Otherwise it opens the end
     * drawer, and onDrawerOpened opens the left too. It returns true for every item, and on phones
     * it changes nothing.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {

            if (!application.isPhone)
            {
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START))
                {
                    mDrawerLayout.closeDrawer(GravityCompat.END);
                }
                else
                {
                    mDrawerLayout.openDrawer(GravityCompat.END);
                }

            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The toggle updates its own state for the new configuration first. The pane widths are then
     * recalculated, because the screen width may have changed, for example after rotation.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        try
        {
            mDrawerToggle.onConfigurationChanged(newConfig);
            setDrawerWidth();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Interrupts the build thread and drops the reference, so the next setupNavigationDrawer has
     * no earlier thread to interrupt.
     */
    public void stopThreads()
    {
        try
        {
        	if(mNaviSetupThread != null)
        	{
        		mNaviSetupThread.interrupt();
    			mNaviSetupThread = null;
        	}
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Syncs the toggle indicator with the drawer state the layout restored. setupComponents must
     * have run already, or the call is skipped after the exception is printed.
     */
    public void onPostCreate(Bundle savedInstanceState)
    {
        try
        {
            mDrawerToggle.syncState();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
