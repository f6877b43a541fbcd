/*
 * Gathers the HTTP steps that PS_HttpRetrieverV25 uses. normalizeUrl gives a url one spelling, and
 * the retriever hashes that into its cache file name, so urls that differ only in the case of
 * scheme or host, a default port, a fragment or trailing '&' share one kept copy. The fetch then
 * runs open, readBody and charsetOf: a GET with 30-second timeouts, the whole body read into
 * memory, and the bytes decoded with the Content-Type charset.
 */
package com.sollario.httputils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP helpers shared by the retrievers.
 */
public class PS_HttpUtils {
    /**
     * Milliseconds, used as both the connect timeout and the read timeout, so 30 seconds each.
     */
    public static final int TIMEOUT = 30000;

    /**
     * The url in one spelling, for use as a cache key: trimmed, scheme and host in lower case,
     * without a default port, a fragment or a trailing '?' / '&'.
     */
    public static String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url))
            return url;
        try {
            String trimmed = url.trim();
            Uri uri = Uri.parse(trimmed);
            // Input with no scheme or host, such as "feed.xml", has nothing to normalise and is
            // only trimmed.
            if (uri.getScheme() == null || uri.getHost() == null)
                return trimmed;
            String scheme = uri.getScheme().toLowerCase();
            int port = uri.getPort();
            if ((port == 80 && scheme.equals("http")) || (port == 443 && scheme.equals("https")))
                port = -1;
            StringBuilder result = new StringBuilder(scheme).append("://").append(uri.getHost().toLowerCase());
            if (port != -1)
                result.append(':').append(port);
            if (uri.getEncodedPath() != null)
                result.append(uri.getEncodedPath());
            String query = uri.getEncodedQuery();
            if (!TextUtils.isEmpty(query)) {
                // Strips every trailing '&'; a query of only "&&" ends up empty, so no '?' is
                // written.
                while (query.endsWith("&"))
                    query = query.substring(0, query.length() - 1);
                if (!TextUtils.isEmpty(query))
                    result.append('?').append(query);
            }
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, and returns the input untrimmed.
        return url;
    }

    /**
     * Opens a GET connection to the url with the usual timeouts.
     */
    protected static HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestMethod("GET");
        return connection;
    }

    protected static String readBody(InputStream in, String charset) throws Exception {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
            // An unknown charset name makes toString throw, and the caller sees that as an
            // IOException.
            return bytes.toString(charset);
        } finally {
            in.close();
        }
    }

    /**
     * The charset a Content-Type header names, or UTF-8.
     */
    protected static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                // Matches case-insensitively and drops quotes: text/xml; Charset="ISO-8859-1"
                // gives ISO-8859-1.
                if (part.toLowerCase().startsWith("charset="))
                    return part.substring(8).replace("\"", "");
            }
        }
        return "UTF-8";
    }
}
