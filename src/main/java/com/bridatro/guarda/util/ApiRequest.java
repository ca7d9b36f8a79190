/*
 * Builds the app's server requests and unwraps the reply envelope on the way back. getWithParams
 * and postForm encode their parameters and hand the request to HttpClient.request. toHttp turns
 * the raw HTTP callback into a RequestCallback by parsing the envelope, and toRequest narrows that
 * further into a ResultCallback whose success code is 0. The endpoint helpers prefix the fixed API
 * base, but HttpClient later swaps its scheme and host through serverUrl, so the base effectively
 * supplies only the path.
 */
package com.bridatro.guarda.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bridatro.guarda.MainApplication;
import com.bridatro.guarda.R;
import com.bridatro.guarda.model.MessageEvent;
import com.bridatro.guarda.model.UserManager;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import unnamed.AnalyticsHelper;
import unnamed.PreferenceStore;
import unnamed.RequestCallback;

/**
 * The app's requests. Replies are the envelope {"code":…, "data":…}: code 1 is success with data
 * as the payload, any other code an error whose data is the message.
 */
public class ApiRequest {
    private static final String API = "https://api.example/api/v2/";

    /** The payload: 0 = success; otherwise the server's code (-1 network) and its message. */
    public abstract static class ResultCallback {
        public abstract void onResult(int code, String msg, String data);
    }

    /** Swaps the scheme and host of a URL for the server address setting. */
    public static String serverUrl(String url) {
        // A non-empty server_address preference wins; an empty or missing one falls back to the
        // bundled server_address string resource.
        String server = PreferenceStore.getInstance().getString("server_address", "");
        if (TextUtils.isEmpty(server)) {
            server = MainApplication.getAppContext().getString(R.string.server_address);
        }
        int scheme = url.indexOf("://");
        int path = scheme < 0 ? 0 : url.indexOf('/', scheme + 3);
        String rest = path < 0 ? "" : url.substring(path);
        return server.replaceAll("/+$", "") + rest;
    }

    public static void getWithParams(Context context, String url, Map<String, String> params, RequestCallback callback) {
        String query = encode(params);
        // Appends with & when the URL already has a query, so "list?x=1" plus {v:2} becomes
        // "list?x=1&v=2". An empty encoding leaves the URL unchanged.
        String full = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        HttpClient.request("GET", full, HttpClient.getHeaders(context), null, toHttp(callback));
    }

    public static void postForm(Context context, String url, Map<String, String> params, RequestCallback callback) {
        Map<String, String> headers = HttpClient.getHeaders(context);
        // Overwrites the JSON content type set by getHeaders; this is possible because getHeaders
        // returns a new mutable map on each call.
        headers.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        HttpClient.request("POST", url, headers, encode(params).getBytes(StandardCharsets.UTF_8), toHttp(callback));
    }

    public static void fetchUser(Context context, ResultCallback callback) {
        getWithParams(context, API + "center/user", null, toRequest(callback));
    }

    public static void fetchCarePeople(Context context, ResultCallback callback) {
        getWithParams(context, API + "center/care_people", null, toRequest(callback));
    }

    public static void checkVersion(Context context, RequestCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("version", AnalyticsHelper.getVersionName(context));
        getWithParams(context, API + "checkver", params, callback);
    }

    public static void fetchPosition(Context context, Map<String, String> params, RequestCallback callback) {
        getWithParams(context, API + "track/position", params, callback);
    }

    public static void uploadAvatar(Context context, Map<String, String> params, List<HttpClient.FormPart> parts, RequestCallback callback) {
        HttpClient.postMultipart(API + "center/avatar", params, parts, toHttp(callback));
    }

    public static void logout(Context context) {
        // Clears the stored user first, so listeners of the eb_load_user_info event reload into
        // the logged-out state.
        UserManager.getInstance().clear();
        EventBus.getDefault().post(new MessageEvent("eb_load_user_info"));
    }

    /**
     * Percent-encodes each entry in UTF-8 as key=value, joined by &, and sends null values as
     * empty; {q:"a b"} gives "q=a+b". Null params give "". Entry order follows the HashMap copy,
     * so it is not fixed.
     */
    private static String encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) return "";
        for (Map.Entry<String, String> e : new HashMap<>(params).entrySet()) {
            if (sb.length() > 0) sb.append('&');
            try {
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException ignored) {
            }
        }
        return sb.toString();
    }

    private static HttpClient.HttpCallback toHttp(final RequestCallback callback) {
        return new HttpClient.HttpCallback() {
            @Override
            public void onResponse(int status, String msg, String content) {
                JSONObject envelope;
                try {
                    envelope = JSON.parseObject(content);
                } catch (Exception e) {
                    envelope = null;
                }
                // A body that will not parse, such as an HTML error page, or JSON without a code
                // becomes a failure carrying the HTTP status. Network errors do not land here,
                // because HttpClient wraps them in an envelope with code -1.
                if (envelope == null || !envelope.containsKey("code")) {
                    String error = "服务器异常: " + status;
                    callback.onFailure(status, error, error);
                    return;
                }
                int code = envelope.getIntValue("code");
                Object data = envelope.get("data");
                // String data passes through unchanged, objects and arrays are re-serialized to
                // JSON text, and missing data becomes "", so callbacks always receive a non-null
                // string.
                String text = data == null ? "" : data instanceof String ? (String) data : JSON.toJSONString(data);
                // Only code 1 counts as success. Every other code, including -1 for network
                // errors, goes to onFailure with the data text as both the message and the
                // response.
                if (code == 1) {
                    callback.onSuccess(code, text);
                } else {
                    callback.onFailure(code, text, text);
                }
            }
        };
    }

    /**
     * Success is reported as code 0 with an empty message, which hides the server's code 1;
     * failure codes and messages pass through unchanged.
     */
    static RequestCallback toRequest(final ResultCallback callback) {
        return new RequestCallback() {
            @Override
            public void onSuccess(int code, String response) {
                callback.onResult(0, "", response);
            }

            @Override
            public void onFailure(int code, String errmsg, String response) {
                callback.onResult(code, errmsg, response);
            }
        };
    }
}
