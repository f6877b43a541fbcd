/*
 * Decodes images that may be encrypted through ImageRequest's own decoding. After a successful
 * decode it reports an entry of the raw response to cacheListener. The key is fixed at
 * construction, and cacheListener is read while the response is parsed on the network thread.
 */
package com.sollario.downloads.requests;

import android.graphics.Bitmap;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;
import com.sollario.downloads.interfaces.Listeners;
import com.sollario.readersdkv3.utils.EncryptionUtils;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An image request that decrypts the bytes with decryptionKey (when they are not already a
 * PNG or JPEG) before decoding, and hands the response as received, as a cache entry keyed by
 * the request url, to cacheListener once it decoded.
 */
public class CustomImageRequest extends ImageRequest {
    public String mOriginalUrl;
    public String mFinalUrl;
    public Listeners.CacheListener cacheListener;

    protected final byte[] mDecryptionKey;

    public CustomImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
                              Bitmap.Config decodeConfig, Response.ErrorListener errorListener, byte[] decryptionKey) {
        super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);
        mDecryptionKey = decryptionKey;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        NetworkResponse toDecode = response;
        // Decryption is tried only when there is a key and a body, and only when isValidImage
        // rejects the bytes.
        if (mDecryptionKey != null && response.data != null && !EncryptionUtils.isValidImage(response.data)) {
            byte[] plain = EncryptionUtils.decryptAES(new SecretKeySpec(mDecryptionKey, "AES"),
                    new IvParameterSpec(EncryptionUtils.hexStringToByteArray(EncryptionUtils.IV_KEY)), response.data);
            // If decryption gives null, the original bytes go to the decoder unchanged.
            if (plain != null)
                toDecode = new NetworkResponse(response.statusCode, plain, response.notModified, response.networkTimeMs, response.allHeaders);
        }
        Response<Bitmap> result = super.parseNetworkResponse(toDecode);
        if (result.isSuccess() && cacheListener != null) {
            // The entry is built from the response as received, so an encrypted body is stored in
            // its encrypted form.
            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
            if (entry == null) {
                entry = new Cache.Entry();
                entry.responseHeaders = response.headers;
            }
            // The data is set in both branches, so the fallback entry made when the headers allow
            // no caching still carries the body.
            entry.data = response.data;
            cacheListener.cacheEntry(entry, getUrl());
        }
        return result;
    }
}
