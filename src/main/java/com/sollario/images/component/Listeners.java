package com.sollario.images.component;

import android.widget.ImageView;

/**
 * Interfaces of the image loader.
 */
public class Listeners {

    /**
     * What the app asks of its image loader.
     */
    public interface IImageHelper {
        void loadImage(ImageView imageView, String url);

        void loadImage(ImageView imageView, String url, int colourTint);

        void loadBitmap(String url, ImageView imageView, int colourTint);

        String getImageURL(String... args);

        String getAssetLocation();
    }

    /**
     * Told once per load of the url: complete when the image is ready, failed otherwise.
     */
    public interface Listener_ImageLoader {
        void complete(String url);

        void failed(String url);
    }
}
