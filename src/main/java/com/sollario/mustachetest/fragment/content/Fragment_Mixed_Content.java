package com.sollario.mustachetest.fragment.content;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.sollario.infinitypro.component.Listeners;
import com.sollario.infinitypro.object.config.AppConfig_Publication;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.fragment.Fragment_MustacheBasic;
import com.sollario.mustachetest.object.config.AppConfig_Header;
import com.sollario.utilities.DeviceUtils;

/**
 * Base of the main screen's content (sections pager or edition home). The application is set at
 * construction, because the main activity asks for editions before the fragment is attached;
 * init runs once the activity is created.
 */
public abstract class Fragment_Mixed_Content extends Fragment_MustacheBasic
{
    protected float mScreenDensityScale;
    public com.sollario.mustachetest.component.Listeners.Listener_UpdateUi mUpdateListener;
    protected Listeners.Listener_CustomSupplementsFeed csf;

    public Fragment_Mixed_Content()
    {
        mMustacheApplication = MustacheApplication.getInstance();
        mApplication = mMustacheApplication;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            mScreenDensityScale = DeviceUtils.getScreenDensityScale(mMustacheApplication);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        init(getActivity());
    }

    public void init(Activity activity)
    {
    }

    public void applyTheme()
    {
    }

    public abstract void loadContent(boolean isRefresh);

    /**
     * True when the tapped menu item was handled here.
     */
    public boolean handleMenuClick(View v)
    {
        return false;
    }

    public String getHeaderTitle()
    {
        return "";
    }

    public String getHeaderType()
    {
        return "Default";
    }

    public void nightModeNeedsUpdate()
    {
    }

    public void updateForHeader(AppConfig_Header header)
    {
    }

    public void updateForHeader(int newHeaderMargin)
    {
    }

    public void downloadEditions(AppConfig_Publication mainPub)
    {
    }
}
