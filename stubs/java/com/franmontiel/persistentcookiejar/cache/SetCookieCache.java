/*
 * A stand-in for PersistentCookieJar's SetCookieCache, because no registry serves PersistentCookieJar. It keeps
 * one cookie per name, domain and path; a newer one replaces the older.
 */
package com.franmontiel.persistentcookiejar.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Cookie;

public class SetCookieCache {

    private final LinkedHashMap<String, Cookie> mCookies = new LinkedHashMap<>();

    public synchronized void addAll(Collection<Cookie> cookies) {
        for (Cookie cookie : cookies) {
            mCookies.put(cookie.name() + "|" + cookie.domain() + "|" + cookie.path(), cookie);
        }
    }

    /** The cookies still valid; expired ones are dropped and returned in removed. */
    public synchronized List<Cookie> validCookies(List<Cookie> removed) {
        List<Cookie> valid = new ArrayList<>();
        Iterator<Cookie> it = mCookies.values().iterator();
        while (it.hasNext()) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() < System.currentTimeMillis()) {
                removed.add(cookie);
                it.remove();
            } else {
                valid.add(cookie);
            }
        }
        return valid;
    }
}
