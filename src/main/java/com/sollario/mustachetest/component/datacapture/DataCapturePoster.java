package com.sollario.mustachetest.component.datacapture;

import com.sollario.httputils.simple.SimpleHttp;

import org.json.JSONObject;

import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * POSTs a data capture form's values (mJsonObj) to mUrl: as a JSON body when sendAsJson, else as
 * form fields. The listener hears the status on the main thread.
 */
public class DataCapturePoster extends SimpleHttp {

    public boolean sendAsJson;
    public JSONObject mJsonObj;

    @Override
    protected Request.Builder addMethod(Request.Builder builder) throws Exception {
        JSONObject data = mJsonObj != null ? mJsonObj : new JSONObject();
        RequestBody body;
        if (sendAsJson) {
            body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data.toString());
        } else {
            FormBody.Builder form = new FormBody.Builder();
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                form.add(key, data.optString(key));
            }
            body = form.build();
        }
        return builder.post(body);
    }
}
