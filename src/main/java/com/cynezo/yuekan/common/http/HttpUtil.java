/*
 * Sends asynchronous GETs through one shared OkHttp client with 20-second connect and read
 * timeouts and parses the reply body as JSON. request builds and enqueues the call. answer posts
 * the result to the main looper, where it calls onSuccess for a non-null JSON object and onFailure
 * with a message otherwise.
 */
package com.cynezo.yuekan.common.http;

import android.os.Handler;
import android.os.Looper;

import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.JsonUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Plain GETs of JSON documents (the pay gateway's), answered on the main thread.
 */
public final class HttpUtil {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private HttpUtil() {
    }

    public static void request(String url, final ResponseCallback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            answer(callback, null, "bad url: " + url);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(callback, null, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read only for 2xx responses. Otherwise json stays null and the
                // message is the status code, for example "HTTP 404".
                String body = response.isSuccessful() ? response.body().string() : null;
                int code = response.code();
                // Closing releases the connection back to the client; body and code are already
                // copied out.
                response.close();
                JSONObject json = JsonUtil.parse(body);
                answer(callback, json, json == null ? "HTTP " + code : null);
            }
        });
    }

    /**
     * Called from the OkHttp thread or from request itself. The post always moves the callback
     * onto the main thread, and a non-null json takes precedence over error.
     */
    private static void answer(final ResponseCallback callback, final JSONObject json, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (json != null) {
                    callback.onSuccess(json);
                } else {
                    callback.onFailure(error);
                }
            }
        });
    }
}
