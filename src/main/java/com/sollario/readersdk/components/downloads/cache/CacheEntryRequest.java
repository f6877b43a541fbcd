/*
 * Fetches a URL through Volley and hands callers a Cache.Entry for it instead of the raw bytes.
 * Volley builds the request with getHeaders, then runs parseNetworkResponse, which reuses or
 * builds an entry, stamps fixed expiry times on it and keeps it in mCacheEntry. deliverResponse
 * later reads that field, so it relies on parsing having run first on the same instance. Failures
 * pass through parseNetworkError and deliverError, which hands the key, this request and the error
 * to the failure listener.
 */
package com.sollario.readersdk.components.downloads.cache;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.sollario.downloads.RequestQueueSingleton;
import com.sollario.utilities.Consts;

import java.util.HashMap;
import java.util.Map;

/**
 * The bytes it parses are never passed on; the useful result is the entry kept in mCacheEntry.
 */
public class CacheEntryRequest extends Request<byte[]> {
	
	public interface CacheEntrySuccessListener {
		public void onSuccess(String uniqueIDKey, final Cache.Entry cachedEntry);
	}
	
	/**
	 * Extends Volley's ErrorListener so the same object can go to the base constructor, yet
	 * deliverError below calls only onErrorSFResponse.
	 */
	public interface CacheEntryFailureListener extends Response.ErrorListener {
		public void onErrorSFResponse(String uniqueIDKey, CacheEntryRequest origentReq, VolleyError error);
	}
	
	private Priority mPriority = Priority.NORMAL;
	private CacheEntrySuccessListener mSuccess;
    private CacheEntryFailureListener mFailure;
    private String mCookies;
    private String mUrl;
    
	/**
	 * Written by parseNetworkResponse and read by deliverResponse; null until a response has been
	 * parsed.
	 */
	private Cache.Entry mCacheEntry;
	private boolean mAddHeaders = true;

    public CacheEntryRequest(String uniqueIDKey, boolean addHeaders, CacheEntrySuccessListener successListener, CacheEntryFailureListener failureListener) {
        this(Method.GET, uniqueIDKey, addHeaders, null, successListener, failureListener);
    }
    
    public CacheEntryRequest(String uniqueIDKey, boolean addHeaders, String cookies, CacheEntrySuccessListener successListener, CacheEntryFailureListener failureListener) {
        this(Method.GET, uniqueIDKey, addHeaders, cookies, successListener, failureListener);
    }

    /**
     * uniqueIDKey serves as the URL itself: it goes to Volley and is kept in mUrl as the key
     * reported to listeners. The shorter constructors fix the method to GET.
     */
    public CacheEntryRequest(int method, String uniqueIDKey, boolean addHeaders, String cookies, CacheEntrySuccessListener successListener, CacheEntryFailureListener failureListener) {
        super(method, uniqueIDKey, failureListener);
        mUrl = uniqueIDKey;
        mAddHeaders = addHeaders;
        mSuccess = successListener;
        mFailure = failureListener;
        mCookies = cookies;
    }
	
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
        try {
        	// With headers disabled, the base class's headers are sent instead of the ones below.
        	if(!mAddHeaders)
        		return super.getHeaders();
        	
        	Map<String, String> headers = new HashMap<String, String>();
        	headers.put("feed-version","3.0");
        	headers.put("Device-Type", RequestQueueSingleton.DEVICE_TYPE);
        	
        	//Force set-associated cookies, if necessary.
        	if(!TextUtils.isEmpty(mCookies))
        		headers.put("Cookie", mCookies);
        	
            return headers;
        }
        catch(Exception e) {
        	e.printStackTrace();
        	return null;
        }
    }
	
    @Override
    protected void deliverResponse(byte[] response) {
        try {
        	// The response bytes are ignored; listeners get mUrl and the entry prepared during
        	// parsing.
        	if(mSuccess != null) 
        		mSuccess.onSuccess(mUrl, mCacheEntry);
        } 
        catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    @Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		try {
			if(Consts.isDebug) {
				Log.e("Simon", "Network error");
				volleyError.printStackTrace();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Only adds debug logging; the error returned is whatever the base class builds.
		return super.parseNetworkError(volleyError);
	}

	@Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        try {        	
            final Response<byte[]> resp = Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            
            // When the response had usable cache headers this is the same object held by resp, so
            // the expiry changes below also apply to the entry Volley may store.
            mCacheEntry = resp.cacheEntry;
            
            // resp still holds a null entry here, so this fallback entry reaches only the success
            // listener.
            if (mCacheEntry == null) {
                mCacheEntry = new Cache.Entry();
                mCacheEntry.data = response.data;
                mCacheEntry.responseHeaders = response.headers;
                
                if(response.headers != null)
                	mCacheEntry.etag = response.headers.get("ETag");
            }
            
            // Both times are absolute and override the headers: softTtl is now plus 1,800,000 ms
            // and ttl is now plus 604,800,000 ms.
            mCacheEntry.softTtl = System.currentTimeMillis() + (1000 * 60 * 30); //remember for 30 minutes
            mCacheEntry.ttl = System.currentTimeMillis() + (24 * 7) * (1000 * 60 * 60); //Remember for 1 week

            return resp;
        }
        catch (Exception e) {
        	e.printStackTrace();
        }
        return null;
    }
    
    @Override
    public void deliverError(VolleyError error) {
        try {
        	if(Consts.isDebug) {
	            Log.e("Simon", "Error detected");
	            error.printStackTrace();
        	}
            
            // super is not called, so the plain onErrorResponse callback does not fire here;
            // getUrl gives the same uniqueIDKey as mUrl.
            if(mFailure != null)
            	mFailure.onErrorSFResponse(getUrl(), this, error);
        } 
        catch (Exception e) {
        	e.printStackTrace();
        }
    }
    
    @Override
    public Priority getPriority() {
        return mPriority;
    }
    
    public void setPriority(final Priority priority) {
    	this.mPriority = priority;
    }

	public String getCookies() {
		return mCookies;
	}

	public CacheEntrySuccessListener getSuccessListener() {
		return mSuccess;
	}

	public CacheEntryFailureListener getFailureListener() {
		return mFailure;
	}

	public boolean shouldAddHeaders() {
		return mAddHeaders;
	}
}
