package com.sollario.mustachetest.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.sollario.infinitypro.object.config.AppConfig_Advert;
import com.sollario.infinitypro.widget.AdvertView;
import com.sollario.mustachetest.MustacheApplication;
import com.sollario.mustachetest.R;
import com.sollario.mustachetest.component.Listeners;

/**
 * A full-page advert shown over the reader between pages. It slides in from the side the reader
 * is moving towards; its close button tells mListener (hidden), whose owner then hides it. The
 * swipe direction is kept as a Boolean in the tag R.id.metaItem.
 */
public class InterstitialAdvert extends FrameLayout {

    public Listeners.Listener_Interstitial mListener;

    protected AdvertView mAdvertView;
    protected boolean mGoingNext = true;
    protected boolean mNeedsReload = true;

    public InterstitialAdvert(Context context) {
        this(context, null);
    }

    public InterstitialAdvert(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_interstitial_advert, this, true);
        mAdvertView = (AdvertView) findViewById(R.id.interstitial_advert);
        View close = findViewById(R.id.interstitial_close);
        if (close != null) {
            close.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.hidden(true);
                    } else {
                        hideInterstitial(true);
                    }
                }
            });
        }
        setVisibility(View.GONE);
    }

    public void setActivity(Activity activity) {
        mAdvertView.setActivity(activity);
    }

    public void setApplication(MustacheApplication application) {
        mAdvertView.setApplication(application);
    }

    public void setAdConfig(AppConfig_Advert config) {
        mAdvertView.setAdConfig(config);
    }

    public void setSwipeDirection(boolean goingNext) {
        mGoingNext = goingNext;
        setTag(R.id.metaItem, goingNext);
    }

    public void showInterstitial(boolean goingNext) {
        setSwipeDirection(goingNext);
        if (mNeedsReload) {
            mAdvertView.makeAdvert();
            mNeedsReload = false;
        }
        setVisibility(View.VISIBLE);
        // Slides in from the right when moving forward, from the left when moving back.
        int width = getWidth();
        setTranslationX(goingNext ? width : -width);
        animate().translationX(0).setDuration(250).start();
        if (mListener != null) {
            mListener.shown();
        }
    }

    public void hideInterstitial(boolean animated) {
        mNeedsReload = true;
        if (animated && getWidth() > 0) {
            animate().translationX(mGoingNext ? -getWidth() : getWidth()).setDuration(250).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(View.GONE);
                    setTranslationX(0);
                }
            }).start();
        } else {
            setVisibility(View.GONE);
            setTranslationX(0);
        }
    }

    /**
     * Loads a fresh advert now when asked, so it is ready for the next showing.
     */
    public void requestReload(boolean reload) {
        if (reload) {
            mAdvertView.makeAdvert();
            mNeedsReload = false;
        }
    }

    public void onPause() {
        mAdvertView.onPause();
    }

    public void onDestroy() {
        mAdvertView.onDestroy();
    }
}
