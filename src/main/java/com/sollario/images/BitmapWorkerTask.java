/*
 * Runs on an AsyncTask. doInBackground reads the bytes for the string passed to execute, decrypts
 * them when needed, decodes them at the requested size and stores the drawable in the
 * ImageHandler's memory cache. onPostExecute shows it only if the view's AsyncDrawable still
 * points back at this task, so a view reused for another image keeps that image. The static
 * mResources and assetManager are shared by every task and must be set before one runs.
 */
package com.sollario.images;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.readersdkv3.utils.EncryptionUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decodes one image off the main thread and shows it in its view, if the view still holds this
 * task. data is a local path ("/..."), a "data:image/...;base64," url, an http(s) url read from
 * the disk cache, or else an asset path. Encrypted bytes are decrypted with mDecryptionKey. With
 * both mImageWidth and mImageHeight set the image is subsampled to about that size. The drawable
 * goes into the memory cache and the url's listeners are told.
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, BitmapDrawable> {
    public static Resources mResources;
    public static AssetManager assetManager;

    public String data;
    public ImageHandler mImageHandler;
    public boolean useTransition;
    public int mImageHeight;
    public int mImageWidth;
    /**
     * Raw AES key bytes; when this is null, no decryption is tried.
     */
    public byte[] mDecryptionKey;

    protected final WeakReference<ImageView> mImageViewReference;

    public BitmapWorkerTask(ImageView imageView) {
        mImageViewReference = new WeakReference<>(imageView);
    }

    @Override
    protected BitmapDrawable doInBackground(String... params) {
        try {
            byte[] bytes = readBytes(params[0]);
            // Cancellation is checked once, after reading and before the costlier decode.
            if (bytes == null || isCancelled())
                return null;
            // Decryption runs only when there is a key and EncryptionUtils.isValidImage rejects
            // the bytes. If decryptAES returns null, the original bytes are decoded as they are.
            if (mDecryptionKey != null && !EncryptionUtils.isValidImage(bytes)) {
                byte[] plain = EncryptionUtils.decryptAES(new SecretKeySpec(mDecryptionKey, "AES"),
                        new IvParameterSpec(EncryptionUtils.hexStringToByteArray(EncryptionUtils.IV_KEY)), bytes);
                if (plain != null)
                    bytes = plain;
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            if (mImageWidth > 0 && mImageHeight > 0) {
                // The first pass reads only the dimensions, and calculateInSampleSize turns them
                // and the requested size into the sample factor for the real decode.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                options.inSampleSize = ImageHandler.calculateInSampleSize(options, mImageWidth, mImageHeight);
                options.inJustDecodeBounds = false;
            }
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            // Bytes that BitmapFactory cannot decode give null, which onPostExecute reports to
            // listeners as a failure.
            if (bitmap == null)
                return null;
            BitmapDrawable drawable = new BitmapDrawable(mResources, bitmap);
            // The cache key is the string passed to execute.
            if (mImageHandler != null)
                mImageHandler.addBitmapToMemoryCache(params[0], drawable);
            return drawable;
        } catch (Exception | OutOfMemoryError e) {
            // Catching OutOfMemoryError as well makes an oversized image return null like any
            // other failure.
            e.printStackTrace();
        }
        return null;
    }

    protected byte[] readBytes(String url) throws Exception {
        // Everything after the first comma is base64; without a comma there is nothing to decode.
        if (url.startsWith("data:image")) {
            int comma = url.indexOf(',');
            return comma < 0 ? null : Base64.decode(url.substring(comma + 1), Base64.DEFAULT);
        }
        // The prefixes are tried in this order, so an absolute path never reaches the http or
        // asset branches.
        if (url.startsWith("/"))
            return readStream(new FileInputStream(new File(url)));
        if (url.startsWith("http")) {
            // http(s) urls are read only from Volley's disk cache; a missing entry gives null, and
            // no network request is made here.
            Cache.Entry entry = RequestQueueSingleton.getInstance().getEntryFromDisk(url);
            return entry == null ? null : entry.data;
        }
        return readStream(assetManager.open(url));
    }

    protected static byte[] readStream(InputStream in) throws Exception {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[16384];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (isCancelled())
            return;
        ImageView imageView = mImageViewReference.get();
        int tint = 0;
        if (imageView != null && imageView.getDrawable() instanceof AsyncDrawable) {
            AsyncDrawable asyncDrawable = (AsyncDrawable) imageView.getDrawable();
            // A reused view holds another task's AsyncDrawable, so this result is not shown there,
            // though it is still cached and reported.
            if (asyncDrawable.getBitmapWorkerTask() == this) {
                tint = asyncDrawable.mColourTint;
                // A failed decode leaves the placeholder in place.
                if (drawable != null) {
                    Drawable shown = drawable;
                    if (useTransition) {
                        // Fades in from transparent over 200 ms.
                        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{new ColorDrawable(Color.TRANSPARENT), drawable});
                        transition.startTransition(200);
                        shown = transition;
                    }
                    imageView.setImageDrawable(shown);
                    // The placeholder's tint carries over to the new image; a tint of 0 clears any
                    // filter left on it.
                    if (tint != 0)
                        shown.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
                    else
                        shown.clearColorFilter();
                }
            }
        }
        // Listeners hear the outcome even when the view was collected or reused.
        if (mImageHandler != null)
            mImageHandler.notifyListeners(data, drawable != null);
    }

    /**
     * The drawable a view shows while its task runs: the placeholder bitmap, holding a weak
     * reference back to the task.
     */
    public static class AsyncDrawable extends BitmapDrawable {
        /**
         * The reference is weak, so a placeholder kept by the view does not keep the task
         * reachable.
         */
        protected final WeakReference<BitmapWorkerTask> mTaskReference;
        protected final int mColourTint;

        public AsyncDrawable(Resources res, Bitmap placeholder, BitmapWorkerTask task, int colourTint) {
            super(res, placeholder);
            mTaskReference = new WeakReference<>(task);
            mColourTint = colourTint;
        }

        public BitmapWorkerTask getBitmapWorkerTask() {
            return mTaskReference.get();
        }
    }
}
