// Stand-in for name.cpr.VideoEnabledWebChromeClient (a small WebView library no package registry serves):
// moves a page's full-screen video view into the activity's video layout, hides the normal layout while it
// plays, and reports each switch to the ToggledFullscreenCallback.
package name.cpr;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

public class VideoEnabledWebChromeClient extends WebChromeClient
{
    public interface ToggledFullscreenCallback
    {
        void toggledFullscreen(boolean fullscreen);
    }

    private final View activityNonVideoView;
    private final ViewGroup activityVideoView;
    private final View loadingView;

    private boolean isVideoFullscreen;
    private View videoViewContainer;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    /**
     * The webView argument is ignored in this stub, unlike the library, which keeps the view so it
     * can run a script in the page that leaves full screen when the video ends.
     */
    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView, VideoEnabledWebView webView)
    {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
    }

    public boolean isVideoFullscreen()
    {
        return isVideoFullscreen;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback)
    {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback)
    {
        if (activityVideoView == null)
        {
            callback.onCustomViewHidden();
            return;
        }
        isVideoFullscreen = true;
        videoViewContainer = view;
        videoViewCallback = callback;

        if (activityNonVideoView != null)
            activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);

        if (toggledFullscreenCallback != null)
            toggledFullscreenCallback.toggledFullscreen(true);
    }

    @Override
    public void onHideCustomView()
    {
        if (!isVideoFullscreen)
            return;
        isVideoFullscreen = false;

        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoViewContainer);
        if (activityNonVideoView != null)
            activityNonVideoView.setVisibility(View.VISIBLE);

        if (videoViewCallback != null)
            videoViewCallback.onCustomViewHidden();
        videoViewContainer = null;
        videoViewCallback = null;

        if (toggledFullscreenCallback != null)
            toggledFullscreenCallback.toggledFullscreen(false);
    }

    @Override
    public View getVideoLoadingProgressView()
    {
        if (loadingView != null)
        {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        return super.getVideoLoadingProgressView();
    }
}
