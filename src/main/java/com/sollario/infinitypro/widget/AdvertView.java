package com.sollario.infinitypro.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.object.config.AppConfig_Advert;

/**
 * A slot for one advert of the config (AppConfig_Advert): makeAdvert asks the ad network for an
 * advert of mAdSize for the slot's ad unit. When there is no ad unit, or no advert comes, the slot
 * is hidden if collapse is set.
 */
public class AdvertView extends FrameLayout {

    public AdSize mAdSize = AdSize.BANNER;
    public AppConfig_Advert mAdvertConfig;
    public boolean collapse = false;

    protected Activity mActivity;
    protected InfinityProApplication mApplication;
    protected AdView mAdView;

    public AdvertView(Context context) {
        super(context);
    }

    public AdvertView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setApplication(InfinityProApplication application) {
        mApplication = application;
    }

    public void setAdConfig(AppConfig_Advert config) {
        mAdvertConfig = config;
    }

    public void makeAdvert() {
        try {
            if (mAdvertConfig == null || TextUtils.isEmpty(mAdvertConfig.mAdUnit) || mActivity == null) {
                noAdvert();
                return;
            }
            onDestroy();
            mAdView = new AdView(mActivity);
            mAdView.setAdSize(mAdSize);
            mAdView.setAdUnitId(mAdvertConfig.mAdUnit);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    noAdvert();
                }

                @Override
                public void onAdLoaded() {
                    setVisibility(View.VISIBLE);
                }
            });
            addView(mAdView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
            mAdView.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
            noAdvert();
        }
    }

    protected void noAdvert() {
        if (collapse) {
            setVisibility(View.GONE);
        }
    }

    public void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    public void onDestroy() {
        if (mAdView != null) {
            removeView(mAdView);
            mAdView.destroy();
            mAdView = null;
        }
    }
}
