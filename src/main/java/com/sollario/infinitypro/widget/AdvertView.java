package com.sollario.infinitypro.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.sollario.infinitypro.InfinityProApplication;
import com.sollario.infinitypro.object.config.AppConfig_Advert;

/**
 * A slot for one advert of the config (AppConfig_Advert) at mAdSize. The ad SDK on the class path
 * (a stand-in, see the README) has no ad view and serves no advert, so the slot stays empty:
 * makeAdvert hides it when collapse is set, as for a slot without an ad unit.
 */
public class AdvertView extends FrameLayout {

    public AdSize mAdSize = AdSize.BANNER;
    public AppConfig_Advert mAdvertConfig;
    public boolean collapse = false;

    protected Activity mActivity;
    protected InfinityProApplication mApplication;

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
        if (collapse) {
            setVisibility(View.GONE);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        removeAllViews();
    }
}
