/*
 * A stand-in for the AT Internet Tracker SDK's CustomObjects, because no registry serves the SDK. Each map
 * added is merged into one JSON object sent as "stc"; a null map (a screen without custom data) adds nothing.
 */
package com.atinternet.tracker;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

public class CustomObjects {

    private JSONObject mObjects;

    public CustomObjects add(Map<String, Object> customObject) {
        if (customObject == null) {
            return this;
        }
        JSONObject object = new JSONObject(customObject);
        try {
            if (mObjects == null) {
                mObjects = new JSONObject();
            }
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                mObjects.put(key, object.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    String toJson() {
        return mObjects == null ? null : mObjects.toString();
    }
}
