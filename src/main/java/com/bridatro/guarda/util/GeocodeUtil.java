package com.bridatro.guarda.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns "lng,lat" points into addresses through the server's geo/regeocode.
 */
public class GeocodeUtil {

    /** code 0: data is a JSON array of ResRegeocode, one per point in order; else msg = data = the error. */
    public abstract static class GeocodeCallback extends ApiRequest.ResultCallback {
    }

    public static void regeocode(Context context, List<String> points, GeocodeCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("location", TextUtils.join("|", points));
        ApiRequest.getWithParams(context, "https://api.example/api/v2/geo/regeocode", params, ApiRequest.toRequest(callback));
    }
}
