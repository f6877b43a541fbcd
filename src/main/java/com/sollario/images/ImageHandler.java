/*
 * Loads images into ImageViews through one shared instance, trying an in-memory cache first, then
 * the disk cache held by RequestQueueSingleton, and finally a Volley request built as a
 * CustomImageRequest. Three execution contexts cooperate: work that reads the disk cache is posted
 * to mHandler (the request queue's handler thread, which checkThread enforces), view updates are
 * posted to mUiHandler on the main looper, and decoding runs in BitmapWorkerTask on a one-thread
 * executor. Each network request is tracked by an ImageRequestStub stored under its own response
 * and error listener objects, so the callbacks can find it, and per-URL loaders in
 * mRequestListeners are told of success or failure and then dropped. An ImageView's tag carries
 * the URL it currently wants, and results are applied only while the tag still equals that URL.
 * init must run before any loading, because it creates the maps, handlers and executor.
 */
package com.sollario.images;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.downloads.requests.CustomImageRequest;
import com.sollario.images.component.ImageRequestStub;
import com.sollario.images.component.Listeners;
import com.sollario.utilities.Consts;
import com.sollario.readersdkv3.utils.EncryptionUtils;
import com.sollario.utilities.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Implements the loading calls of Listeners.IImageHelper; every public load path funnels into the
 * eight-argument loadImage, makeImageRequest or the six-argument loadBitmap.
 */
public class ImageHandler implements Listeners.IImageHelper {
    public static final String TAG = "ImageHandler";
    @SuppressLint("StaticFieldLeak")
    private static ImageHandler mSelf;
    protected Context mContext;
    protected ExecutorService executorService;
    public ImageCache mImageCache;
    /**
     * Keyed by the listener object itself: each request gets fresh anonymous listeners, so a
     * callback looks up its own stub with imageUrls.get(this).
     */
    protected HashMap<Response.Listener<Bitmap>, ImageRequestStub> imageUrls;
    /**
     * Mirror of imageUrls keyed by the error listener; both entries for a stub are added together
     * in performImageRequest and removed together by whichever callback fires.
     */
    protected HashMap<Response.ErrorListener, ImageRequestStub>    imageErrors;
    /**
     * Loaders waiting on a URL; several can queue under one key, and notifyListeners clears the
     * whole key after one round of callbacks.
     */
    protected HashMap<String, ArrayList<Listeners.Listener_ImageLoader>> mRequestListeners;

    /**
     * Main-looper handler, used for every change to an ImageView and for creating decode tasks.
     */
    public Handler mUiHandler;
    /**
     * Handler taken from RequestQueueSingleton; disk-cache reads are posted here, and checkThread
     * throws unless the caller runs on this handler's looper.
     */
    public Handler mHandler;

    /**
     * Cached by getPlaceHolder the first time the default placeholder resource is loaded.
     */
    protected Drawable mPlaceHolderDrawable;
    /**
     * Bitmap shown inside each AsyncDrawable while a decode is running; it is read here but not
     * assigned in this class.
     */
    protected Bitmap   mPlaceHolderBitmap;
    /**
     * When non-empty, getPlaceHolder returns the cached drawable as is instead of loading the
     * default resource.
     */
    public    String   mPlaceHolderPath;

    public boolean shouldLimitLoading = false;

    private ImageHandler() {
    }

    /**
     * Only creates the object; the maps, handlers and executor stay null until init is called on
     * it.
     */
    public static ImageHandler getInstance() {
        if (mSelf == null)
            mSelf = new ImageHandler();
        return mSelf;
    }

    /**
     * Must run once before any load call; the disk cache used by RequestQueueSingleton lives under
     * the context's cache directory.
     */
    public void init(Context context) {
        try {
            // Keeps the static reference on this initialised instance, which BitmapWorkerTask
            // later receives through task.mImageHandler.
            mSelf = this;

            RequestQueueSingleton.getInstance().initaliseMeOnce(context, context.getCacheDir().getAbsolutePath());
            imageUrls = new HashMap<>();
            imageErrors = new HashMap<>();
            mRequestListeners = new HashMap<>();

            mContext = context;

            mImageCache = new ImageCache();
            // Taken after the queue is initialised, since the handler comes from the queue
            // singleton.
            mHandler = RequestQueueSingleton.getInstance().getHandler();
            mUiHandler = new Handler(Looper.getMainLooper());
            // A single named thread, so decode tasks run one at a time in the order they are
            // submitted.
            executorService = Executors.newFixedThreadPool(1,
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "ImageHandlerThread");
                        }
                    });
        } catch (Exception e) {
            // A failure here is only printed; fields set after the failing step remain null and
            // later calls end in caught exceptions.
            e.printStackTrace();
        }

    }

    /**
     * Builds the success callback for one request; the key is captured so the reload after
     * download can decrypt the cached bytes.
     */
    protected Response.Listener<Bitmap> getResponseListener(final byte[] decryptionKey) {
        return new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(final Bitmap bitmap) {
                try {
                    // Identity lookup: only the stub registered under this exact listener instance
                    // is found.
                    final ImageRequestStub packet = imageUrls.get(this);
                    if (packet != null) {
                        // Removes the error-side entry too, so the stub is not kept alive by a
                        // callback that will not fire.
                        imageErrors.remove(packet.errorListener);
                        imageUrls.remove(this);
                        // the view may already have a newer url
                        if (packet.mBasicView != null) {
                            final Object tag = packet.mBasicView.getTag();
                            // A recycled view whose tag has moved on to another URL is left alone,
                            // but loaders for the downloaded URL are still notified below.
                            if (tag != null && tag.equals(packet.mUrl)) {

                                // The reload reads the disk cache, which checkThread only allows
                                // on mHandler's thread, so it is posted there instead of run
                                // inline.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            checkThread();
                                            Cache.Entry testCache = RequestQueueSingleton.getInstance().getEntryFromDisk((String) tag);
                                            if (testCache != null) {
                                                if (packet.mBasicView != null) { // view might've just been nulled here
                                                    // Reloads through the normal path with doNotRecycle
                                                    // false and no stub, so the freshly cached entry is
                                                    // decoded rather than downloaded again.
                                                    ImageHandler.this.loadImage(packet.mBasicView, (String) tag, false, packet.mUsePlaceholder, packet.mPlaceholderId, packet.mColourTint, null, decryptionKey);
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        } else {
                            if (Consts.isDebug)
                                Log.w(TAG, "ImageView is null");
                        }
                        // Runs whether or not the view was updated, so loaders registered for this
                        // URL hear of success even when the view is gone.
                        notifyListeners(packet.mUrl, true);
                    } else {
                        if (Consts.isDebug)
                            Log.w(TAG, "Packet is null");
                    }
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                } finally {
                    // Repeats the removal so the entry is dropped even when an exception skipped
                    // the earlier one.
                    imageUrls.remove(this);
                }
            }
        };
    }

    /**
     * Builds the failure callback for one request; redirects are retried with the same stub, other
     * errors fall back to disk or placeholder.
     */
    protected Response.ErrorListener getErrorListener(final byte[] decryptionKey) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                try {
                    if (Consts.isDebug)
                        Log.e(TAG, "Error: " + error.getMessage());

                    final ImageRequestStub packet;
                    // The stub must be read before the removals that follow, because both maps are
                    // cleared before any retry.
                    packet = imageErrors.get(this);
                    if(packet != null) {
                        imageUrls.remove(packet.responseListener);
                    }
                    imageErrors.remove(this);

                    // if it's a 301 or a 302, it's a redirect, try again
                    if (error != null && error.networkResponse != null && (error.networkResponse.statusCode == 301 || error.networkResponse.statusCode == 302)) {
                        if (error.networkResponse.headers != null && error.networkResponse.headers.size() > 0 && error.networkResponse.headers.containsKey("Location")) {
                            final String url = error.networkResponse.headers.get("Location");
                            if(packet != null){
                                packet.mUrl = url;
                                if(packet.mBasicView != null){
                                    // The tag is moved to the new URL so the tag checks in the
                                    // success path match the redirected response.
                                    packet.mBasicView.setTag(packet.mUrl);
                                }
                                // Reuses the same stub, so performImageRequest registers its
                                // existing listeners again under the new request.
                                mUiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (packet.mBasicView != null) {
                                                makeImageRequest(packet.mBasicView, url, packet.mUsePlaceholder, packet.mPlaceholderId, packet.mColourTint, packet, decryptionKey);
                                            } else {
                                                makeImageRequest(null, url, packet.mUsePlaceholder, packet.mPlaceholderId, packet.mColourTint, packet, decryptionKey);
                                                return;
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            // Returns whenever a Location header is present, including when no
                            // stub was found, so no fallback or failure notice runs in that case.
                            return;
                        }
                    }

                    // Runs on mHandler because the disk-cache test below requires that thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (packet != null && packet.mBasicView != null) {
                                    // Uses the view's current tag rather than the stub URL, so if
                                    // the view now wants a different URL that is already on disk,
                                    // that image is shown.
                                    final String url = (String) packet.mBasicView.getTag();
                                    checkThread();
                                    if (RequestQueueSingleton.getInstance().isPermCached(url) && packet.mBasicView != null) {
                                        loadBitmap(url, packet.mBasicView, packet.mColourTint, decryptionKey);
                                        // This branch returns before notifyListeners, so no
                                        // failure is reported for the stub URL here.
                                        return;
                                    } else {
                                        // On the main thread the view is cleared at once;
                                        // otherwise the same steps are posted to mUiHandler.
                                        if (Looper.getMainLooper().equals(Looper.myLooper())) {

                                            packet.mBasicView.setImageResource(0); // might've been a previous version of this that was smaller
                                            packet.mBasicView.setImageBitmap(null); // Clear out the old image

                                            if (packet.mUsePlaceholder)
                                                packet.mBasicView.setImageResource(packet.mPlaceholderId);
                                        } else {
                                            mUiHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        packet.mBasicView.setImageResource(0); // might've been a previous version of this that was smaller
                                                        packet.mBasicView.setImageBitmap(null); // Clear out the old image

                                                        if (packet.mUsePlaceholder)
                                                            packet.mBasicView.setImageResource(packet.mPlaceholderId);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }
                                    }
                                    // Failure is reported under the stub URL, which after a
                                    // redirect is the redirected address.
                                    notifyListeners(packet.mUrl, false);
                                } else {
                                    if (Consts.isDebug)
                                        Log.e(TAG, "Packet is null");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Replays a stored stub with doNotRecycle true, passing the stub along so any network request
     * reuses its listeners.
     */
    public void loadImage(ImageRequestStub packet, byte[] decryptionKey) {
        loadImage(packet.mBasicView, packet.mUrl, true, packet.mUsePlaceholder, packet.mPlaceholderId, packet.mColourTint, packet, decryptionKey);
    }

    @Override
    public void loadImage(ImageView imageView, String mUrl) {
        // The short overloads below fill in defaults: doNotRecycle true, placeholder shown,
        // R.drawable.placeholder, tint 0 meaning no tint, and no key.
        loadImage(imageView, mUrl, null);
    }

    public void loadImage(ImageView imageView, String mUrl, byte[] decryptionKey) {
        loadImage(imageView, mUrl, 0, decryptionKey);
    }

    @Override
    public void loadImage(ImageView imageView, String mUrl, int colourTint) {
        loadImage(imageView, mUrl, colourTint, null);
    }

    public void loadImage(ImageView imageView, String mUrl, int colourTint, byte[] decryptionKey) {
        loadImage(imageView, mUrl, true, true, R.drawable.placeholder, colourTint, null, decryptionKey);
    }

    public void loadImage(ImageView imageView, String mUrl, boolean doNotRecycle) {
        // With two null arguments this resolves to the overload taking a
        // Listeners.Listener_ImageLoader, so it passes through listener registration with no
        // loader and no key.
        loadImage(imageView, mUrl, doNotRecycle, null, null);
    }

    public void loadImage(ImageView imageView, String mUrl, boolean doNotRecycle, byte[] decryptionKey) {
        loadImage(imageView, mUrl, doNotRecycle, true, R.drawable.placeholder, 0, null, decryptionKey);
    }

    public void loadImage(ImageView imageView, String mUrl, boolean doNotRecycle, int placeholderResource, byte[] decryptionKey) {
        loadImage(imageView, mUrl, doNotRecycle, true, placeholderResource, 0, null, decryptionKey);
    }

    /**
     * Central lookup: memory cache, then disk cache, then network, all decided on mHandler's
     * thread. The caller must set the view's tag to url first, because nothing is loaded into a
     * view whose tag differs.
     */
    public void loadImage(final ImageView imageView, final String url, final boolean doNotRecycle, final boolean usePlaceholder, final int placeholderResource, final int colourTint, final ImageRequestStub packet, final byte[] decryptionKey) {
        try {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (doNotRecycle) {
                            // Marks the URL in the cache's mIgnoredRecycler before any lookup, so
                            // the mark is set even when the view is skipped below.
                            mImageCache.mIgnoredRecycler.add(url);
                        }

                        final BitmapDrawable bd = getBitmapFromMemCache(url);
                        if (bd != null) {
                            // A memory hit notifies loaders even when the view is null or wants
                            // another URL.
                            notifyListeners(url, true);
                        }

                        if (imageView != null && imageView.getTag() != null && imageView.getTag().equals(url)) {
                            if (bd != null) {
                                mUiHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The memory-hit path sets the cached drawable without
                                        // applying colourTint.
                                        imageView.setImageDrawable(bd);
                                    }
                                });
                            } else {
                                if (Consts.isDebug)
                                    Log.w("ImageDebug", "Not in memCache: " + url);

                                // Throws if this runnable is not on mHandler's looper; the
                                // exception is caught below and the load is dropped.
                                checkThread();
                                if (RequestQueueSingleton.getInstance().isPermCached(url)) {
                                    loadBitmap(url, imageView, colourTint, decryptionKey);
                                } else {
                                    if (Consts.isDebug)
                                        Log.w("ImageDebug", "Not in cache: " + url);
                                    // Not on disk either, so fall through to resource, file or
                                    // network loading with the caller's placeholder settings and
                                    // stub.
                                    makeImageRequest(imageView, url, usePlaceholder, placeholderResource, colourTint, packet, decryptionKey);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadImage(ImageView imageView, String oldUrl, String newUrl, byte[] decryptionKey) {
        loadImage(imageView, oldUrl, newUrl, R.drawable.placeholder, decryptionKey);
    }

    /**
     * Swaps a view from oldUrl to newUrl: if the tag still shows oldUrl, the tag becomes newUrl
     * and newUrl is decoded; otherwise oldUrl is requested with errorImageResourceID as the
     * placeholder. A null tag throws and is only printed.
     */
    public void loadImage(ImageView imageView, String oldUrl, String newUrl, int errorImageResourceID, byte[] decryptionKey) {
        try {
            if (imageView.getTag().equals(oldUrl)) {
                imageView.setTag(newUrl);
                loadBitmap(newUrl, imageView, decryptionKey);
            } else {
                makeImageRequest(imageView, oldUrl, true, errorImageResourceID, 0, null, decryptionKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadImage(ImageView imageView, String mUrl, boolean doNotRecycle, Listeners.Listener_ImageLoader loader) {
        loadImage(imageView, mUrl, doNotRecycle, loader, null);
    }

    public void loadImage(ImageView imageView, String mUrl, boolean doNotRecycle, Listeners.Listener_ImageLoader loader, byte[] decryptionKey) {
        loadImage(imageView, mUrl, doNotRecycle, loader, true, R.drawable.placeholder, 0, decryptionKey);
    }

    public void loadImage(ImageView imageView, String mUrl, boolean doNotRecycle, Listeners.Listener_ImageLoader loader, boolean usePlaceholder, byte[] decryptionKey) {
        loadImage(imageView, mUrl, doNotRecycle, loader, usePlaceholder, R.drawable.placeholder, 0, decryptionKey);
    }

    public void loadImage(ImageView imageView, String mUrl, boolean doNotRecycle, Listeners.Listener_ImageLoader loader, int placeholderResource, byte[] decryptionKey) {
        loadImage(imageView, mUrl, doNotRecycle, loader, true, placeholderResource, 0, decryptionKey);
    }

    /**
     * Registers the loader under mUrl before loading, so a memory hit found on mHandler can
     * already notify it; repeated calls for one URL append to the same list.
     */
    public void loadImage(ImageView imageView, String mUrl, boolean doNotRecycle, Listeners.Listener_ImageLoader loader, boolean usePlaceholder, int placeholderResource, int colourTint, byte[] decryptionKey) {
        try {
            ArrayList<Listeners.Listener_ImageLoader> loaders = mRequestListeners.get(mUrl);
            if (loaders == null) {
                loaders = new ArrayList<>();
            }

            loaders.add(loader);
            mRequestListeners.put(mUrl, loaders);

            loadImage(imageView, mUrl, doNotRecycle, usePlaceholder, placeholderResource, colourTint, null, decryptionKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void makeImageRequest(final String mUrl) {
        makeImageRequest(mUrl, null);
    }

    /**
     * Prefetch with no view: on mHandler, skips URLs already on disk, otherwise requests the image
     * with no placeholder so only the caches are filled.
     */
    public void makeImageRequest(final String mUrl, final byte[] decryptionKey) {
        try {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!RequestQueueSingleton.getInstance().isPermCached(mUrl)) {
                            makeImageRequest(null, mUrl, false, 0, 0, null, decryptionKey);
                        } else {
                            if (Consts.isDebug)
                                Log.w("ImageDebug", "Image already cached: " + mUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void makeImageRequest(final ImageView basicView, final String mUrl, final boolean mUsePlaceholder, final int mPlaceholderId, final int mColourTint, final ImageRequestStub stub) {
        makeImageRequest(basicView, mUrl, mUsePlaceholder, mPlaceholderId, mColourTint, stub, null);
    }

    /**
     * Dispatches by URL form: a drawable resource name, a local file or data URI, or otherwise a
     * network request posted to mHandler.
     */
    protected void makeImageRequest(final ImageView basicView, final String mUrl, final boolean mUsePlaceholder, final int mPlaceholderId, final int mColourTint, final ImageRequestStub packet, final byte[] decryptionKey) {
        try {
            // A url matching a bundled drawable's name is loaded from resources
            final int identifier = mContext.getResources().getIdentifier(mUrl.toLowerCase(), "drawable", mContext.getPackageName());
            if (identifier != 0) {
                if (basicView != null) {
                    // mutate gives this drawable its own state, so the colour filter does not
                    // carry over to other uses of the same resource.
                    final Drawable drawable = mContext.getResources().getDrawable(identifier).mutate();
                    if (mColourTint != 0)
                        drawable.setColorFilter(mColourTint, PorterDuff.Mode.SRC_ATOP);

                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                basicView.setImageDrawable(drawable);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // Returns even without a view, since a resource needs no caching.
                return;
            } else if (mUrl.startsWith("file://") || mUrl.startsWith("data:image")) {
                if (basicView != null) {
                    loadBitmap(mUrl.replace("file://", ""), basicView, mColourTint);
                }
                return;
            }

            Runnable r =
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ImageHandler.this.performImageRequest(basicView, mUrl, mUsePlaceholder, mPlaceholderId, mColourTint, packet, decryptionKey);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
            // Posted because performImageRequest reads the disk cache and must run on mHandler's
            // thread.
            mHandler.post(r);

        } catch (OutOfMemoryError e) {
            if (Consts.isDebug)
                Log.e(TAG, "Error - out of memory");
        } catch (Exception e) {
            if (Consts.isDebug)
                Log.e(TAG, "Errored: " + mUrl);
            e.printStackTrace();
        }
    }


    /**
     * Registers the stub and queues a Volley request; URLs not starting with "http" are ignored
     * without any callback.
     */
    protected void performImageRequest(final ImageView mBasicView, final String mUrl, final boolean mUsePlaceholder, final int mPlaceholderId, final int mColourTint, ImageRequestStub packet, final byte[] decryptionKey) {
        try {
            if (!TextUtils.isEmpty(mUrl) && mUrl.startsWith("http")) {

                // A new stub records the URL twice: mOriginalUrl stays fixed while mUrl can later
                // change on redirect.
                if (packet == null) {
                    packet = new ImageRequestStub();
                    packet.mBasicView = mBasicView;
                    packet.mUrl = mUrl;
                    packet.mOriginalUrl = mUrl;
                    packet.responseListener = getResponseListener(decryptionKey);
                    packet.errorListener = getErrorListener(decryptionKey);
                    packet.mUsePlaceholder = mUsePlaceholder;
                    packet.mPlaceholderId = mPlaceholderId;
                    packet.mColourTint = mColourTint;
                }

                // Must precede queueing so the callbacks can find the stub; a reused stub's
                // listeners are put back here after the error path removed them.
                imageUrls.put(packet.responseListener, packet);
                imageErrors.put(packet.errorListener, packet);

                // Width and height 0 and a null config are passed on to CustomImageRequest with
                // both listeners and the key.
                final CustomImageRequest myRequest = new CustomImageRequest(mUrl, packet.responseListener, 0, 0, null, packet.errorListener, decryptionKey);
                myRequest.mOriginalUrl = packet.mOriginalUrl;
                myRequest.mFinalUrl = packet.mUrl;
                checkThread();
                // An existing disk entry is attached to the request before it is queued.
                Cache.Entry entry = RequestQueueSingleton.getInstance().getEntryFromDisk(mUrl);
                if (entry != null) {
                    myRequest.setCacheEntry(entry);
                }

                // When the request produces a cache entry, it is handed to fileWasGood on
                // mHandler's thread, but only when the URL is non-empty, the entry exists and the
                // device reports a connection.
                myRequest.cacheListener = new com.sollario.downloads.interfaces.Listeners.CacheListener() {
                    @Override
                    public void cacheEntry(final Cache.Entry cached, final String url) {
                        try {
                            if (Consts.isDebug)
                                Log.w("ImageDebug", "Adding [" + url + "] to cache");

                            if (!TextUtils.isEmpty(url) && cached != null && NetworkUtils.isConnected(mContext)) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            checkThread();
                                            RequestQueueSingleton.getInstance().fileWasGood(url, cached);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }

                        } catch (OutOfMemoryError | Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                myRequest.setShouldCache(true);

                // Queued last, after the maps and cache listener are in place.
                RequestQueueSingleton.getInstance().addToRequestQueue(myRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These overloads default to tint 0, a transition, no loader and no key.
     */
    public void loadBitmap(String url, ImageView imageView) {
        loadBitmap(url, imageView, 0);
    }

    @Override
    public void loadBitmap(String url, ImageView imageView, int colourTint) {
        loadBitmap(url, imageView, colourTint, true, null);
    }

    public void loadBitmap(String url, ImageView imageView, byte[] decryptionKey) {
        loadBitmap(url, imageView, 0, decryptionKey);
    }

    public void loadBitmap(String url, ImageView imageView, int colourTint, byte[] decryptionKey) {
        loadBitmap(url, imageView, colourTint, true, null, decryptionKey);
    }

    public void loadBitmap(String url, ImageView imageView, boolean useTransition) {
        loadBitmap(url, imageView, 0, useTransition, null);
    }

    public void loadBitmap(final String url, final ImageView imageView, final int colourTint, final boolean useTransition, final Listeners.Listener_ImageLoader imageLoader) {
        loadBitmap(url, imageView, colourTint, useTransition, imageLoader, null);
    }

    /**
     * Decodes into the view through a BitmapWorkerTask unless the view is already running a task
     * for the same URL. A memory hit is applied directly with tint; otherwise a task is created on
     * the main thread.
     */
    public void loadBitmap(final String url, final ImageView imageView, final int colourTint, final boolean useTransition, final Listeners.Listener_ImageLoader imageLoader, final byte[] decryptionKey) {
        try {
            // False means the view's current task already targets this URL, so nothing is started;
            // any task for another URL has been cancelled.
            if (cancelPotentialWork(url, imageView)) {
                final BitmapDrawable bitmap = getBitmapFromMemCache(url);

                if (bitmap != null) {
                    if (Consts.isDebug)
                        Log.w(TAG, "MemCache hit: [" + url + "]");

                    // The view's tag must be non-null here; a null tag throws, which is caught and
                    // also skips notifyListeners.
                    if (imageView.getTag().equals(url)) {
                        mUiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    imageView.setImageDrawable(bitmap);
                                    // The tint is cleared when 0, so a drawable shared from the
                                    // memory cache does not keep a tint from an earlier view.
                                    if (colourTint != 0)
                                        imageView.getDrawable().setColorFilter(colourTint, PorterDuff.Mode.SRC_ATOP);
                                    else
                                        imageView.getDrawable().clearColorFilter();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    notifyListeners(url, true);

                } else {
                    if (Consts.isDebug)
                        Log.w(TAG, "Not found in MemCache: [" + url + "]");

                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (imageView != null) {
                                    if (Consts.isDebug)
                                        Log.d(TAG, "Creating BitmapWorkerTask...");

                                    // Created on the main thread, where it is set up before it is
                                    // executed.
                                    final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
                                    task.data = url;
                                    task.mImageHandler = ImageHandler.mSelf;
                                    task.useTransition = useTransition;

                                    // Set HxW dimensions for resizing in the new Async Task
                                    final int imageHeight = imageView.getLayoutParams().height;
                                    final int imageWidth = imageView.getLayoutParams().width;
                                    // Only explicit pixel sizes are passed; for example height 200
                                    // with width MATCH_PARENT leaves both task fields as they
                                    // were.
                                    if (imageHeight != ViewGroup.LayoutParams.MATCH_PARENT
                                            && imageHeight != ViewGroup.LayoutParams.WRAP_CONTENT
                                            && imageWidth != ViewGroup.LayoutParams.MATCH_PARENT
                                            && imageWidth != ViewGroup.LayoutParams.WRAP_CONTENT) {

                                        task.mImageHeight = imageHeight;
                                        task.mImageWidth = imageWidth;
                                    }

                                    // These are static fields, so every task shares the resources
                                    // and assets of this context.
                                    BitmapWorkerTask.mResources = mContext.getResources();
                                    BitmapWorkerTask.assetManager = mContext.getAssets();
                                    task.mDecryptionKey = decryptionKey;

                                    // The AsyncDrawable holds the task, which is how
                                    // getBitmapWorkerTask later finds work in progress for this
                                    // view.
                                    final BitmapWorkerTask.AsyncDrawable asyncDrawable = new BitmapWorkerTask.AsyncDrawable(mContext.getResources(), mPlaceHolderBitmap, task, colourTint);
                                    imageView.setImageDrawable(asyncDrawable);
                                    // Runs on the single-thread executor from init, so decodes are
                                    // serialised.
                                    task.executeOnExecutor(executorService, url);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the first drawable stored for a key; a later put for the same key is skipped.
     */
    public void addBitmapToMemoryCache(String key, BitmapDrawable bitmap) {
        if (getBitmapFromMemCache(key) == null) {
            mImageCache.mMemoryCache.put(key, bitmap);
        }
    }

    public BitmapDrawable getBitmapFromMemCache(String key) {
        return mImageCache.mMemoryCache.get(key);
    }

    public BitmapDrawable getBitmapFromCache(String key) {
        return getBitmapFromCache(key, false);
    }

    /**
     * Memory cache first, then the disk entry decoded and added to the memory cache. Returns null
     * on a miss or any caught exception, including a failed thread check when skipThreadCheck is
     * false.
     */
    public BitmapDrawable getBitmapFromCache(String key, boolean skipThreadCheck) {
        try {
            BitmapDrawable b = getBitmapFromMemCache(key);
            if (b != null)
                return b;

            if (!skipThreadCheck)
                checkThread();

            Cache.Entry entry = RequestQueueSingleton.getInstance().getEntryFromDisk(key);
            if (entry != null) {
                // Decoding the disk entry also stores it in the memory cache, so the next call for
                // the key is a memory hit.
                return loadBitmap(key, entry);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Wraps the decoded bitmap with this context's resources and stores it in the memory cache
     * under key.
     */
    protected BitmapDrawable loadBitmap(String key, Cache.Entry entry) {
        try {
            Bitmap bitmap = loadAsBitmap(key, entry);
            if (bitmap != null) {
                BitmapDrawable background = new BitmapDrawable(mContext.getResources(), bitmap);
                addBitmapToMemoryCache(key, background);
                return background;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Decodes the cached bytes of a disk entry; an OutOfMemoryError during the full decode is
     * caught and null is returned.
     */
    public Bitmap loadAsBitmap(String key, Cache.Entry entry) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Computed before the bounds pass, while outHeight and outWidth are still 0, so this
            // yields 1 and the image decodes at full size.
            options.inSampleSize = ImageHandler.calculateInSampleSize(options, 0, 0);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(entry.data, 0, entry.data.length, options);
            options.inJustDecodeBounds = false;

            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(entry.data, 0, entry.data.length, options);
                if (bitmap != null)
                    return bitmap;
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the largest power of two that still keeps both halved dimensions above the request.
     * For example a 1000 wide by 800 high image requested at 200 by 200 gives halves 500 and 400:
     * at 1 both exceed 200, so it doubles to 2; at 2, 400/2 = 200 is not above 200, so it returns
     * 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Notify {@link Listeners.Listener_ImageLoader} observers associated with the specified url key.
     *
     * @param url
     */
    public void notifyListeners(String url, boolean isComplete) {
        // Calls complete or failed on each loader for url, then drops the whole list.
        try {
            ArrayList<Listeners.Listener_ImageLoader> loaders = mRequestListeners.get(url);
            if (loaders != null) {
                // Iterates a copy, so a loader that registers another loader for the same URL
                // during its callback does not disturb the loop; that new loader is removed with
                // the rest.
                final ArrayList<Listeners.Listener_ImageLoader> imageLoaders = new ArrayList<>(loaders);
                for (Listeners.Listener_ImageLoader loader : imageLoaders) {
                    // An exception from one loader ends the loop before the removal, leaving the
                    // list registered for a later notification.
                    if (isComplete)
                        loader.complete(url);
                    else
                        loader.failed(url);
                }

                mRequestListeners.remove(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clearing the tag after cancelling means pending callbacks that compare the tag with their
     * URL will not update this view.
     */
    public void cancelLoading(ImageView imageView) {
        if (imageView != null) {
            try {
                // Goes through the shared instance, which for an initialised handler is this
                // object.
                ImageHandler.getInstance().cancelWork(imageView);
                imageView.setTag(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cancels any pending work attached to the provided ImageView.
     *
     * @param imageView
     */
    public void cancelWork(ImageView imageView) {
        try {
            // Finds a task only while the view still shows its AsyncDrawable.
            final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
            if (bitmapWorkerTask != null) {
                bitmapWorkerTask.cancel(true);
                if (BuildConfig.DEBUG) {
                    final String bitmapData = bitmapWorkerTask.data;
                    Log.d(TAG, "cancelWork - cancelled work for " + bitmapData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true if the current download has been canceled or if there was no download in
     * progress on this image view.
     * Returns false if the download in progress deals with the same url. The download is not
     * stopped in that case.
     *
     * @param url
     * @param imageView
     * @return
     */
    public static boolean cancelPotentialWork(String url, ImageView imageView) {
        final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);

        if (bitmapWorkerTask != null) {
            final String bitmapData = bitmapWorkerTask.data;
            if (bitmapData != null && bitmapData.equalsIgnoreCase(url)) {
                // The same work is already in progress.
                return false;
            } else {
                // Cancel previous task
                bitmapWorkerTask.cancel(true);
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * @param imageView
     * @return Retrieve the currently active work task (if any) associated with this imageView. null if there is no such task
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
        // Any drawable other than an AsyncDrawable, or a null view, yields null.
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof BitmapWorkerTask.AsyncDrawable) {
                final BitmapWorkerTask.AsyncDrawable asyncDrawable = (BitmapWorkerTask.AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    /**
     * Returns the cached drawable when a placeholder path is set or a drawable is cached, which
     * can be null if only the path was set; otherwise loads R.drawable.placeholder once and keeps
     * it.
     */
    public Drawable getPlaceHolder() {
        try {
            if (!TextUtils.isEmpty(mPlaceHolderPath) || mPlaceHolderDrawable != null)
                return mPlaceHolderDrawable;
            mPlaceHolderDrawable = mContext.getResources().getDrawable(R.drawable.placeholder);
            return mPlaceHolderDrawable;
        } catch (Exception e) {
            e.printStackTrace();

            return null;
        }
    }

    @Override
    public String getImageURL(String... args) {
        Map<String, String> extraParams = new HashMap<>();

        boolean parseUrlEncoded = false;

        if (!TextUtils.isEmpty(args[0]))
            extraParams.put("pbid", args[0]);

        if (!TextUtils.isEmpty(args[1]))
            extraParams.put("h", args[1]);

        if (!TextUtils.isEmpty(args[2]))
            extraParams.put("today", args[2]);

        // Optional fourth argument selects the flag passed on to EncryptionUtils
        if (args.length > 3 && !TextUtils.isEmpty(args[3]))
            parseUrlEncoded = Boolean.parseBoolean(args[3]);

        return EncryptionUtils.getImageURL(parseUrlEncoded, extraParams);
    }

    @Override
    public String getAssetLocation() {
        // A directory path under the app cache directory, ending in a slash so file names can be
        // appended.
        return mContext.getCacheDir() + "/config/assets/";
    }

    /**
     * Disk-cache access is only allowed on mHandler's looper; callers catch the checked exception
     * and abandon the step.
     */
    protected void checkThread() throws Exception {
        if (Looper.myLooper() != mHandler.getLooper())
            throw new Exception("Error - not called from mHandler's thread!");
    }
}
