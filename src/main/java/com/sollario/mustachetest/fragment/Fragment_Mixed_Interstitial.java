/*
 * The creator assigns mInterstitialAd. onCreateView finds the AdvertView, and onActivityCreated
 * hands it the activity, application and config before calling makeAdvert. Pause and destroy are
 * passed to the AdvertView before the fragment's own handling runs.
 */
package com.sollario.mustachetest.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.infinitypro.widget.AdvertView;
import com.sollario.mustachetest.R;
import com.sollario.infinitypro.object.config.AppConfig_Advert;

/**
 * A native advert page between sections or articles, built from the interstitial flat plan's
 * advert.
 */
public class Fragment_Mixed_Interstitial extends Fragment_MustacheBasic
{
    /**
     * Must be set before onActivityCreated; if it is null, no advert is built.
     */
    public AppConfig_Advert mInterstitialAd;

    protected AdvertView mAdvertView;

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_mixed_interstitial;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        mAdvertView = (AdvertView) view.findViewById(R.id.interstitial_advert);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        try
        {
            if(mAdvertView != null && mInterstitialAd != null)
            {
                mAdvertView.setActivity(getActivity());
                mAdvertView.setApplication(mMustacheApplication);
                mAdvertView.setAdConfig(mInterstitialAd);
                // Called last, once the activity, application and config are all set on the view.
                mAdvertView.makeAdvert();
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause()
    {
        // Forwarded whenever the view exists, even if no advert was built.
        if(mAdvertView != null)
            mAdvertView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        if(mAdvertView != null)
            mAdvertView.onDestroy();
        super.onDestroy();
    }
}
