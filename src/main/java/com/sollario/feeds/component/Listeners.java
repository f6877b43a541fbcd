package com.sollario.feeds.component;

/**
 * Callbacks of feed downloaders. Each downloader's own listener extends Listener_FeedDownloads
 * with its downloadComplete.
 */
public class Listeners {

    public interface Listener_FeedDownloads {
        void downloadFailed();
    }
}
