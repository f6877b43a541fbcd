/*
 * A DrawerLayout whose drawer contents come from a MenuHelper_Base and its IMenu config. setup
 * must run first: it sets the close-click listener, optionally builds the hamburger toggle, then
 * calls setupLists, which adds a left list, a right list or both according to the config's
 * opensFrom gravity. When both are added (Gravity.FILL), a curtain listener keeps the two drawers
 * opening and closing together. When only one is added, open and close events reach the
 * IDrawerReaction through the toggle or, without a toggle, through a simple listener. The host
 * activity forwards onPostCreate and onOptionsItemSelected so the toggle stays in sync. Methods
 * that use mMenuHelper without a null check print the exception if setup has not run.
 */
package com.sollario.dynamicmenu.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.sollario.dynamicmenu.R;
import com.sollario.dynamicmenu.helpers.MenuHelper_Base;
import com.sollario.dynamicmenu.interfaces.config.IMenu;
import com.sollario.dynamicmenu.interfaces.objects.IDrawerReaction;

public class DynamicDrawerLayout extends DrawerLayout {

    /**
     * Assigned in setup; it supplies the drawer views leftDrawer/rightDrawer and their recyclers.
     */
    protected MenuHelper_Base mMenuHelper;
    protected ActionBarDrawerToggle mDrawerToggle;
    protected IDrawerReaction mDrawerReaction;
    protected IMenu mConfig;
    /**
     * A value of 0 leaves the toggle arrow untinted.
     */
    protected int mTintColour;

    public DynamicDrawerLayout(Context context) {
        super(context);
    }

    public DynamicDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Defaults to a black tint with the hamburger shown.
     */
    public void setup(MenuHelper_Base menuHelper, Toolbar toolBar){
        setup(menuHelper,toolBar,Color.BLACK,true);
    }

    public void setup(MenuHelper_Base menuHelper, Toolbar toolBar,int tintColour,boolean showHamburger){
        try{
            mTintColour = tintColour;

            // Must be set before setupLists, which reads mConfig to decide which lists to add.
            mConfig = menuHelper.getConfig();
            mMenuHelper = menuHelper;

            //Assign listener
            mMenuHelper.mCloseClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        if(mCustomCloseClickListener != null){
                            mCustomCloseClickListener.onClick(v);
                        }
                        closeAllDrawers();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };

            //Setup style
            if(showHamburger){
                setupDrawerToggle(toolBar);
            }

            //Setup menu content
            setupLists(showHamburger);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //Override in extended class to add options set back to drawer layout
    protected void setupDrawerToggle(Toolbar toolBar){
        try{
            // Setup drawer view
            mDrawerToggle = new ActionBarDrawerToggle(getActivity(), this, toolBar, R.string.open, R.string.close) {

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    if(mDrawerReaction != null){
                        mDrawerReaction.onDrawerMoved(true);
                    }
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    if(mDrawerReaction != null){
                        mDrawerReaction.onDrawerMoved(false);
                    }
                }
            };
            this.addDrawerListener(mDrawerToggle);

            mDrawerToggle.setDrawerIndicatorEnabled(true);

            if(mTintColour != 0){
                // mutate() gives this drawable its own state, so the color filter does not change
                // other drawables that share it.
                mDrawerToggle.getDrawerArrowDrawable().mutate().setColorFilter(mTintColour, PorterDuff.Mode.SRC_ATOP);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void setupLists(boolean hasDrawerToggle){
        try{
            if(mConfig != null){
                // Any gravity other than FILL, LEFT or RIGHT adds no lists.
                switch (mConfig.getOpensFrom()){
                    case Gravity.FILL:
                        //Add both
                        mMenuHelper.addListWithGravity(this, Gravity.LEFT);
                        mMenuHelper.addListWithGravity(this, Gravity.RIGHT);

                        //Setup
                        mMenuHelper.setupAdapter(mMenuHelper.leftRecycler, 0);
                        // The right list gets index 1 here but 0 when it is the only list;
                        // updateMenuContent uses the same indices.
                        mMenuHelper.setupAdapter(mMenuHelper.rightRecycler, 1);

                        //Setup tool to close
                        setCurtainMenuListener();
                        break;
                    case Gravity.LEFT:
                        //Add left
                        mMenuHelper.addListWithGravity(this, Gravity.LEFT);

                        //Setup
                        mMenuHelper.setupAdapter(mMenuHelper.leftRecycler, 0);

                        //Setup tabs
                        mMenuHelper.loadMenuTabButtons(mMenuHelper.leftDrawer);

                        //Report drawer movement when there is no drawer toggle
                        if(!hasDrawerToggle){
                            setSimpleMenuListener();
                        }
                        break;
                    case Gravity.RIGHT:
                        //Add right
                        mMenuHelper.addListWithGravity(this, Gravity.RIGHT);

                        //Setup
                        mMenuHelper.setupAdapter(mMenuHelper.rightRecycler, 0);

                        //Setup tabs
                        mMenuHelper.loadMenuTabButtons(mMenuHelper.rightDrawer);

                        //Report drawer movement when there is no drawer toggle
                        if(!hasDrawerToggle){
                            setSimpleMenuListener();
                        }
                        break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only refreshes adapters that already exist and adds no lists. A config whose opensFrom
     * differs from the one used at setup refreshes recyclers that may never have been added.
     */
    public void updateMenuContent(IMenu config){
        try{
            mConfig = config;
            mMenuHelper.updateConfig(mConfig);
            switch (mConfig.getOpensFrom()){
                case Gravity.FILL:
                    //Update menu items
                    mMenuHelper.updateAdapter(mMenuHelper.leftRecycler,0);
                    mMenuHelper.updateAdapter(mMenuHelper.rightRecycler,1);
                    break;
                case Gravity.LEFT:
                    //Update menu items
                    mMenuHelper.updateAdapter(mMenuHelper.leftRecycler,0);
                    break;
                case Gravity.RIGHT:
                    //Update menu items
                    mMenuHelper.updateAdapter(mMenuHelper.rightRecycler,0);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void setSimpleMenuListener(){
        try{
            addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

                @Override
                public void onDrawerOpened(View drawerView) {
                    if(mDrawerReaction != null){
                        mDrawerReaction.onDrawerMoved(true);
                    }
                }

                @Override
                public void onDrawerClosed(View drawerView){
                    if(mDrawerReaction != null){
                        mDrawerReaction.onDrawerMoved(false);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * ignoreSettling belongs to this single listener. Without a drag, each SETTLING moves the
     * partner the opposite way to the reference drawer. During a drag, settling is ignored, and
     * the following idle state brings the partner to the reference drawer's final state. For
     * example, if a drag ends with the left drawer open and the right one hidden, the idle state
     * calls openOtherDrawer(left), which opens the right drawer.
     */
    protected void setCurtainMenuListener(){
        try{
            // Setup custom listener to keep both drawers moving together
            this.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

                //Local options
                boolean ignoreSettling = false;

                @Override
                public void onDrawerStateChanged(int newState) {
                    try{
                        //Find other open drawer
                        View otherDrawer;
                        // The reference drawer is the left one when both or neither drawer is
                        // visible, and the right one only when the right drawer alone is visible.
                        if(isDrawerVisible(mMenuHelper.rightDrawer) && isDrawerVisible(mMenuHelper.leftDrawer)){
                            otherDrawer = mMenuHelper.leftDrawer;
                        }else if(isDrawerVisible(mMenuHelper.rightDrawer)){
                            otherDrawer = mMenuHelper.rightDrawer;
                        }else{
                            otherDrawer = mMenuHelper.leftDrawer;
                        }

                        //Do events based on where they are coming from
                        if (newState == DrawerLayout.STATE_SETTLING) {
                            if(!ignoreSettling){
                                if(isDrawerOpen(otherDrawer)){
                                    closeOtherDrawer(otherDrawer);
                                }else{
                                    openOtherDrawer(otherDrawer);
                                }
                            }
                        } else if (newState == DrawerLayout.STATE_DRAGGING) {
                            ignoreSettling = true;
                        } else {
                            if(ignoreSettling){
                                if(isDrawerOpen(otherDrawer)){
                                    openOtherDrawer(otherDrawer);
                                }else{
                                    closeOtherDrawer(otherDrawer);
                                }
                                ignoreSettling = false;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            // The scrim is made transparent only in the two-drawer curtain layout.
            setScrimColor(Color.TRANSPARENT);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The argument is the reference drawer, and the opposite drawer is the one closed. It is
     * locked closed during closeDrawer and unlocked right afterwards, so it can still be opened
     * later.
     */
    protected void closeOtherDrawer(View drawerBeingOpened){
        try{
            if(drawerBeingOpened == mMenuHelper.leftDrawer){
                setDrawerLockMode(LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
                closeDrawer(mMenuHelper.rightDrawer);
                setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.RIGHT);
            }else if(drawerBeingOpened == mMenuHelper.rightDrawer){
                setDrawerLockMode(LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
                closeDrawer(mMenuHelper.leftDrawer);
                setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.LEFT);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void openOtherDrawer(View drawerBeingOpened){
        try{
            // The isDrawerOpen check stops an already open partner from being opened again.
            if(drawerBeingOpened == mMenuHelper.leftDrawer && !isDrawerOpen(mMenuHelper.rightDrawer)){
                openDrawer(mMenuHelper.rightDrawer);
            }else if(drawerBeingOpened == mMenuHelper.rightDrawer && !isDrawerOpen(mMenuHelper.leftDrawer)){
                openDrawer(mMenuHelper.leftDrawer);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens only one drawer directly: the left one when it exists, otherwise the right one.
     */
    public void openAllDrawers(){
        try{
            if(mMenuHelper != null){
                if(mMenuHelper.leftDrawer != null){
                    openDrawer(mMenuHelper.leftDrawer);
                }else if(mMenuHelper.rightDrawer != null){
                    openDrawer(mMenuHelper.rightDrawer);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Like openAllDrawers, this acts on the left drawer when it exists and on the right one only
     * when there is no left drawer.
     */
    public void closeAllDrawers(){
        try{
            if(mMenuHelper != null){
                if(mMenuHelper.leftDrawer != null){
                    closeDrawer(mMenuHelper.leftDrawer);
                }else if(mMenuHelper.rightDrawer != null){
                    closeDrawer(mMenuHelper.rightDrawer);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * animate is ignored. LEFT/START falls back to the right drawer when there is no left one,
     * RIGHT/END opens only the right drawer, and any other gravity does nothing.
     */
    @Override
    public void openDrawer(int gravity, boolean animate){
        try{
            switch(gravity) {
                case Gravity.LEFT:
                case Gravity.START:
                    if (mMenuHelper.leftDrawer != null) {
                        openDrawer(mMenuHelper.leftDrawer);
                    } else if (mMenuHelper.rightDrawer != null) {
                        openDrawer(mMenuHelper.rightDrawer);
                    }
                    break;
                case Gravity.RIGHT:
                case Gravity.END:
                    if(mMenuHelper.rightDrawer != null){
                        openDrawer(mMenuHelper.rightDrawer);
                    }
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Call this from the activity's onPostCreate so the toggle icon matches the drawer state
     * restored after creation.
     */
    public void onPostCreate() {
        try{
            if(mDrawerToggle != null){
                mDrawerToggle.syncState();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean onOptionsItemSelected(MenuItem item){
        try{
            // Returns false when there is no toggle, so the caller goes on to handle the item
            // itself.
            return mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item);
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when the view's context is not an Activity instance, for example a wrapped
     * context.
     */
    protected Activity getActivity(){
        try{
            return (Activity)getContext();
        }catch (ClassCastException e){
            return null;
        }
    }

    public IMenu getConfig(){
        return mConfig;
    }

    public void setDrawerReaction(IDrawerReaction reaction){
        mDrawerReaction = reaction;
    }

    /**
     * Read on every close click, so it can be set or replaced at any time after setup.
     */
    public View.OnClickListener mCustomCloseClickListener;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Exceptions thrown during DrawerLayout measurement are printed instead of being passed
        // up.
        try{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
