/*
 * onCreate takes the singleton application and creates the main-looper handler, and onCreateView
 * inflates getLayout into rootView. displayView and displayToast act at once when called on the
 * main thread and post to mHandler from any other thread. onDestroy drops anything still queued.
 */
package com.sollario.mustachetest.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sollario.mustachetest.MustacheApplication;

/**
 * Base of the app's screens: holds the application, a main-looper handler and the inflated root
 * view of getLayout, and moves view and toast changes onto the main thread.
 */
public class Fragment_MustacheBasic extends Fragment
{
    protected MustacheApplication mMustacheApplication;
    /**
     * The application as a Context (the same object as mMustacheApplication).
     */
    protected Context mApplication;
    protected View rootView;
    /**
     * Bound to the main looper, so posted runnables run on the UI thread; it is null before
     * onCreate.
     */
    protected Handler mHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mMustacheApplication = MustacheApplication.getInstance();
        mApplication = mMustacheApplication;
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 0 here; subclasses return their layout resource id.
     */
    protected int getLayout()
    {
        // Inflating resource 0 fails, so every subclass that is shown must override this.
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayout(), container, false);
        return rootView;
    }

    /**
     * True when the host may handle Back itself; subclasses that consume Back return false.
     */
    public boolean canGoBack()
    {
        return true;
    }

    protected void displayView(final View view, final boolean isShow)
    {
        try
        {
            // Nothing happens for a null view or while the fragment is not attached to an
            // activity.
            if(view == null || !isAdded())
                return;

            // On the main thread the change is made at once; from another thread it is posted, and
            // before onCreate, with no handler yet, it is dropped.
            if(Looper.myLooper() == Looper.getMainLooper())
                view.setVisibility(isShow ? View.VISIBLE : View.GONE);
            else if(mHandler != null)
            {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        view.setVisibility(isShow ? View.VISIBLE : View.GONE);
                    }
                });
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    protected void displayToast(final String message, final boolean isLong)
    {
        try
        {
            if(!isAdded() || getActivity() == null)
                return;

            if(Looper.myLooper() == Looper.getMainLooper())
                Toast.makeText(getActivity(), message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            else if(mHandler != null)
            {
                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Checked again when the post runs, since the fragment may have been
                        // detached in the meantime.
                        if(isAdded() && getActivity() != null)
                            Toast.makeText(getActivity(), message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy()
    {
        // A null token clears every pending post, so queued view or toast changes never run after
        // destroy.
        if(mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
