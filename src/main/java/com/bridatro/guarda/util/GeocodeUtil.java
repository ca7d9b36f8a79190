package com.bridatro.guarda.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.RequestCallback;

/**
 * Turns "lng,lat" points into addresses through the server's geo/regeocode.
 */
public class GeocodeUtil {

    public abstract static class GeocodeCallback {
        /** code 0: data is a JSON array of ResRegeocode, one per point in order; else msg = data = the error. */
        public abstract void onResult(int code, String msg, String data);
    }

    public static void regeocode(Context context, List<String> points, final GeocodeCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("location", TextUtils.join("|", points));
        ApiRequest.getWithParams(context, "https://api.example/api/v2/geo/regeocode", params, new RequestCallback() {
            @Override
            public void onSuccess(int code, String response) {
                callback.onResult(0, "", response);
            }

            @Override
            public void onFailure(int code, String errmsg, String response) {
                callback.onResult(code, errmsg, response);
            }
        });
    }
}
