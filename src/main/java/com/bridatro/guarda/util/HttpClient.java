/*
 * Sends every HTTP request on a shared background pool and delivers the result on the main thread.
 * request is the single path: it swaps the URL's host for the configured server, applies the
 * headers, writes the body if there is one, and reads the reply text. Any exception becomes status
 * -1 plus a synthetic envelope {"code":-1,"data":message}, so ApiRequest's envelope parser reports
 * it like a server error. getHeaders supplies the token and a JSON content type that callers may
 * override, and postMultipart builds its whole body in memory before calling request.
 */
package com.bridatro.guarda.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.bridatro.guarda.model.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The HTTP layer: every request runs on a background thread against the server address
 * (ApiRequest.serverUrl) and its answer comes back on the main thread.
 */
public class HttpClient {
    /**
     * Cached pool: a request gets an idle thread or a new one, so concurrent requests never queue
     * behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Results are posted to the main looper so that callbacks can touch views directly.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract static class HttpCallback {
        public abstract void onResponse(int status, String msg, String content);
    }

    public static class FormPart {
        public final String mimeType;
        public final String name;
        public final String fileName;
        public final byte[] data;

        public FormPart(String mimeType, String name, String fileName, byte[] data) {
            this.mimeType = mimeType;
            this.name = name;
            this.fileName = fileName;
            this.data = data;
        }
    }

    public static Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        // The token goes with every request built from these headers. A fresh map per call lets
        // callers change Content-Type without affecting other requests.
        headers.put("token", UserManager.getInstance().getToken());
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }

    public static void post(Context context, String url, Map<String, String> headers, byte[] body, HttpCallback callback) {
        request("POST", url, headers, body, callback);
    }

    static void postMultipart(String url, Map<String, String> params, List<FormPart> parts, HttpCallback callback) {
        // A random UUID serves as the boundary, which makes a clash with bytes inside the part
        // data very unlikely.
        String boundary = UUID.randomUUID().toString();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Plain parameters become text/plain parts with an empty file name, which writePart leaves
        // out of the disposition header.
        for (Map.Entry<String, String> e : params.entrySet()) {
            writePart(out, boundary, new FormPart("text/plain", e.getKey(), "", e.getValue().getBytes(StandardCharsets.UTF_8)));
        }
        for (FormPart part : parts) {
            writePart(out, boundary, part);
        }
        // Closing delimiter after the last part; the trailing -- ends the multipart body.
        byte[] end = ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        out.write(end, 0, end.length);
        Map<String, String> headers = getHeaders(null);
        headers.put("Content-Type", "multipart/form-data; boundary=" + boundary);
        request("POST", url, headers, out.toByteArray(), callback);
    }

    private static void writePart(ByteArrayOutputStream out, String boundary, FormPart part) {
        // Each part is --boundary, CRLF, the disposition and Content-Type lines, an empty line,
        // then the raw bytes. Name "avatar" with file "a.png" gives name="avatar";
        // filename="a.png".
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.name + "\""
                + (part.fileName.isEmpty() ? "" : "; filename=\"" + part.fileName + "\"")
                + "\r\nContent-Type: " + part.mimeType + "\r\n\r\n";
        byte[] h = head.getBytes(StandardCharsets.UTF_8);
        out.write(h, 0, h.length);
        out.write(part.data, 0, part.data.length);
        // The CRLF after the data separates it from the next boundary line.
        out.write('\r');
        out.write('\n');
    }

    static void request(final String method, final String url, final Map<String, String> headers, final byte[] body, final HttpCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int status;
                String msg;
                String content;
                try {
                    // Only the path of url is used; the scheme and host come from
                    // ApiRequest.serverUrl.
                    HttpURLConnection conn = (HttpURLConnection) new URL(ApiRequest.serverUrl(url)).openConnection();
                    conn.setRequestMethod(method);
                    // The connection gets 10 s to connect and 15 s between reads; either timeout
                    // throws and takes the -1 path below.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(15000);
                    for (Map.Entry<String, String> e : headers.entrySet()) {
                        conn.setRequestProperty(e.getKey(), e.getValue());
                    }
                    // Only requests with a body turn on output, so a GET with a null body sends
                    // none.
                    if (body != null) {
                        conn.setDoOutput(true);
                        try (OutputStream os = conn.getOutputStream()) {
                            os.write(body);
                        }
                    }
                    status = conn.getResponseCode();
                    // For status 400 and above the body is on the error stream, which may be null;
                    // the read loop checks for that.
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] b = new byte[8192];
                    for (int n; in != null && (n = in.read(b)) > 0; ) buf.write(b, 0, n);
                    content = new String(buf.toByteArray(), StandardCharsets.UTF_8);
                    msg = conn.getResponseMessage();
                } catch (Exception e) {
                    // Status -1 marks a failure before any HTTP reply, including bad URLs and
                    // timeouts.
                    status = -1;
                    msg = "网络异常: " + e.getMessage();
                    JSONObject error = new JSONObject();
                    error.put("code", -1);
                    error.put("data", msg);
                    content = error.toJSONString();
                }
                // Copies the results into final locals so the main-thread Runnable can capture
                // them.
                final int s = status;
                final String m = msg;
                final String c = content;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(s, m, c);
                    }
                });
            }
        });
    }
}
