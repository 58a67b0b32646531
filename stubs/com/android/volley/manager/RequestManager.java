/*
 * Stand-in for the RequestManager of the app's Volley wrapper (com.android.volley.manager), which
 * no registry serves. Sends real HTTP(S) requests with HttpURLConnection on a worker thread and
 * calls the listener back on the main thread, handing back the caller's own request code.
 */
package com.android.volley.manager;

import android.content.Context;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestManager {
    private static final RequestManager INSTANCE = new RequestManager();

    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "RequestManager");
        thread.setDaemon(true);
        return thread;
    });
    private Handler mainHandler;

    public interface RequestListener {
        void onRequest();

        void onSuccess(String response, Map<String, String> headers, String url, int actionId);

        void onError(String errorMsg, String url, int actionId);
    }

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * @param method   0 GET (data is a RequestMap or null), 1 POST (data is the JSON body)
     * @param actionId the caller's request code, handed back to the listener
     */
    public void request(int method, String url, Object data, Map<String, String> headers,
                        RequestListener listener, boolean shouldCache, int timeout,
                        int retryTimes, int actionId) {
        listener.onRequest();
        executor.execute(() -> {
            String fullUrl = url;
            if (method == 0 && data instanceof RequestMap && !((RequestMap) data).isEmpty()) {
                fullUrl += (url.contains("?") ? "&" : "?") + ((RequestMap) data).toQuery();
            }
            IOException failure = null;
            for (int attempt = 0; attempt <= retryTimes; attempt++) {
                try {
                    send(method, fullUrl, data, headers, shouldCache, timeout, listener, actionId);
                    return;
                } catch (IOException e) {
                    failure = e;
                }
            }
            String message = String.valueOf(failure);
            mainHandler.post(() -> listener.onError(message, url, actionId));
        });
    }

    private void send(int method, String url, Object data, Map<String, String> headers,
                      boolean shouldCache, int timeout, RequestListener listener, int actionId)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setUseCaches(shouldCache);
            connection.setRequestMethod(method == 0 ? "GET" : "POST");
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (method == 1) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(String.valueOf(data).getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : read(in);
            if (status >= 200 && status < 300) {
                Map<String, String> respHeaders = new HashMap<>();
                for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                    if (header.getKey() != null) {
                        respHeaders.put(header.getKey(), String.join(",", header.getValue()));
                    }
                }
                mainHandler.post(() -> listener.onSuccess(body, respHeaders, url, actionId));
            } else {
                mainHandler.post(() -> listener.onError(status + " " + body, url, actionId));
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
