/*
 * Base fragment for the reader screens: it inflates the layout a subclass names, caches the
 * application object once the activity exists, and tracks orientation changes. displayView and
 * displayToast act directly on the main thread or post through a main-looper Handler that is
 * created in onCreate and torn down in onDestroy. Menu clicks, native ones wrapped as
 * FauxMenuItem, go through processMenuClick, where the home item finishes the activity unless
 * canGoBack refuses. Subclasses override the empty or default hooks for layout, menu and timing.
 */
package com.sollario.readersdk.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sollario.dynamicmenu.interfaces.objects.IMenuItem;
import com.sollario.readersdk.components.objects.FauxMenuItem;
import com.sollario.readersdkv3.core.V3_Application;

import java.lang.reflect.Field;

public class Fragment_Basic extends Fragment
{
    public static final int REQUEST_CODE = 102;
    public static final int REQUEST_RESULT = 102;

    protected V3_Application mApplication;
    protected Handler mHandler;
    /**
     * Both start at -1, so the first configuration change always differs from mCurrentOrientation
     * and reaches onOrientationChanged.
     */
    public int mCurrentOrientation = -1, mPreviousOrientation = -1;


	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        try { mHandler = new Handler(Looper.getMainLooper());
        } catch (Exception e) {e.printStackTrace();}
	}

    /**
     * onCreateView inflates whatever this returns, without attaching it to the container.
     */
    protected int getLayout() { return 0; }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return (ViewGroup) inflater.inflate(getLayout(), container, false);
    }

    @Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
        try
        {
            mApplication = (V3_Application) getActivity().getApplicationContext();
        }
        catch(Exception e){e.printStackTrace();}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

        // Only orientation changes are forwarded; other configuration changes stop after the
        // superclass call.
        if(mCurrentOrientation!=newConfig.orientation)
            onOrientationChanged(newConfig.orientation);
	}

	public void onOrientationChanged(int currentOrientation)
    {
        // The old value moves back before the new one is stored, so mPreviousOrientation holds
        // what was replaced, for example -1 after the first change from the start state.
        mPreviousOrientation = mCurrentOrientation;
        mCurrentOrientation = currentOrientation;
    }

	protected void displayView(final View view, final boolean isShow)
	{
		try
		{
			if(isAdded() && getActivity()!=null && view!=null)
			{
				// On the main thread the view changes at once; from any other thread the change is
				// posted to the main looper, and nothing happens once onDestroy has nulled
				// mHandler.
				if(Looper.myLooper() == Looper.getMainLooper())
					view.setVisibility(isShow?View.VISIBLE:View.GONE);
				else
				{
					if(mHandler!=null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (view != null)
                                        view.setVisibility(isShow ? View.VISIBLE : View.GONE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
				}
			}
		}
		catch(Exception e){e.printStackTrace();}
	}

    public void displayToast(final String message, final boolean isLong)
    {
        try
        {
            if(isAdded() && getActivity()!=null)
            {
                if(Looper.myLooper() == Looper.getMainLooper())
                    Toast.makeText(getActivity(), message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                else
                {
                    if(mHandler!=null)
                    {
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    // Checked again because the fragment may have been detached
                                    // between posting and running.
                                    if(isAdded() && getActivity()!=null)
                                        Toast.makeText(getActivity(), message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                                }
                                catch(Exception e){e.printStackTrace();}
                            }
                        });
                    }
                }
            }
        }
        catch(Exception e){e.printStackTrace();}
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public boolean canGoBack() { return true; }

    public boolean processMenuClick(IMenuItem menuItem)
    {
        try
        {
            // The home item finishes the activity and still returns false; when canGoBack is false
            // it returns true, reporting the click as handled and leaving the activity open. Any
            // other item, or an exception, returns false.
            if(menuItem.getItemId() == android.R.id.home) {
                if (!canGoBack()) {
                    return true;
                }
                getActivity().finish();
            }
        }
        catch(Exception e){e.printStackTrace();}
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return processMenuClick(new FauxMenuItem(item));
    }

    public void setupMenu(Menu menu) {}
    public int getMenuLayout() { return -1; }
    
    @Override
    public void onDestroy()
    {
        try
        {
            if(mHandler!=null)
            {
                // A null token removes every pending callback and message, so posts from
                // displayView and displayToast do not run after destruction; nulling the handler
                // stops new posts.
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        }
        catch(Exception e){e.printStackTrace();}
        super.onDestroy();
    }

    public void onHalfHour()
    {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
