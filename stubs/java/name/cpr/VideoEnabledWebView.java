// Stand-in for name.cpr.VideoEnabledWebView (a small WebView library no package registry serves):
// a WebView that keeps its VideoEnabledWebChromeClient and tells whether a video plays full screen.
package name.cpr;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class VideoEnabledWebView extends WebView
{
    private VideoEnabledWebChromeClient videoEnabledWebChromeClient;

    public VideoEnabledWebView(Context context)
    {
        super(context);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * True while the chrome client shows a video in full screen.
     */
    public boolean isVideoFullscreen()
    {
        return videoEnabledWebChromeClient != null && videoEnabledWebChromeClient.isVideoFullscreen();
    }

    @Override
    public void setWebChromeClient(WebChromeClient client)
    {
        if (client instanceof VideoEnabledWebChromeClient)
            this.videoEnabledWebChromeClient = (VideoEnabledWebChromeClient) client;
        super.setWebChromeClient(client);
    }
}
