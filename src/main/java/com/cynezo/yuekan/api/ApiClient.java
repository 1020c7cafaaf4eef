/*
 * Sends the app's API calls to the server_url host over one shared OkHttp client, with two ways to
 * run them. Api builds the form with buildParams and hands it to enqueue, which answers a
 * ResponseCallback on the main thread. post wraps the same request in an Observable that yields
 * the raw reply body. Both paths build the same form POST through buildRequest and send the same
 * signed fields.
 */
package com.cynezo.yuekan.api;

import android.os.Handler;
import android.os.Looper;

import com.cynezo.yuekan.R;
import com.cynezo.yuekan.common.AppManager;
import com.cynezo.yuekan.common.callback.ResponseCallback;
import com.cynezo.yuekan.common.util.JsonUtil;
import com.cynezo.yuekan.common.util.SpUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The HTTP client of the API server, whose address is the string resource server_url. A request
 * is a form POST: the parameters as encoded JSON ("data"), the user's uid and token, the time and
 * a signature over path, data and time.
 */
public final class ApiClient {

    /**
     * Created on first use inside the class-locked getInstance, then reused.
     */
    private static ApiClient instance;

    /**
     * Shared by post and enqueue; each of the connect, read and write phases gives up after 20
     * seconds.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();
    /**
     * OkHttp runs enqueue's callbacks on its own threads, so results are handed to this
     * main-looper handler before any ResponseCallback method runs.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ApiClient() {
    }

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Read from the application's resources each time a request is built.
     */
    static String serverUrl() {
        return AppManager.getInstance().getApplication().getString(R.string.server_url);
    }

    public static String encode(JSONObject params) {
        return Api.encode(params.toString());
    }

    /** The form for path: data (from encode), uid and token of the last login, time, sign. */
    public static Map<String, String> buildParams(String path, String encoded) {
        // The uid of the last login picks the prefs file "user" + uid that holds the token.
        int uid = SpUtil.getInt("app", "lastId");
        // One time value in epoch seconds goes into both the form and the signature, so the two
        // always match.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, String> params = new HashMap<>();
        params.put("data", encoded);
        params.put("uid", String.valueOf(uid));
        params.put("token", SpUtil.getString(SpUtil.getPreferences("user" + uid), "token"));
        params.put("time", time);
        // The signed text joins path, data and time with "|". For example, path "/user/info", data
        // "abc" and time "100" give "/user/info|abc|100".
        params.put("sign", sign(path + "|" + encoded + "|" + time));
        return params;
    }

    static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // BigInteger(1, …) reads the 16-byte digest as a positive number, and %032x pads it to
            // 32 hex digits. A digest starting with byte 0x0f therefore prints as "0f…" and not
            // "f…".
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this wraps a checked exception that should
            // not occur.
            throw new IllegalStateException(e);
        }
    }

    /** The reply body of a POST to path, emitted once when subscribed (on the caller's scheduler). */
    public Observable<String> post(final String path, final Map<String, String> params) {
        // Cold: nothing is sent until subscription, and each subscriber runs its own blocking call
        // on its own thread.
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                Response response = client.newCall(buildRequest(path, params)).execute();
                try {
                    // A non-2xx reply becomes an IOException carrying the status code, which
                    // Observable.create passes on to onError.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    emitter.onNext(response.body().string());
                    emitter.onComplete();
                } finally {
                    // Runs on success and on the thrown error alike, so the connection is always
                    // released.
                    response.close();
                }
            }
        });
    }

    /** POSTs in the background and answers callback (if any) on the main thread. */
    void enqueue(String path, Map<String, String> params, final ResponseCallback callback) {
        client.newCall(buildRequest(path, params)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read only for a 2xx reply; any other status leaves body null.
                String body = response.isSuccessful() ? response.body().string() : null;
                // Closed right after reading, before parsing or callbacks, so no path keeps the
                // connection open.
                response.close();
                final JSONObject json = JsonUtil.parse(body);
                // A null parse result fails with the status code. A 200 reply whose body parse
                // rejects therefore reports "HTTP 200".
                if (json == null) {
                    fail("HTTP " + response.code());
                } else if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(json);
                        }
                    });
                }
            }

            // Shared by the network failure and unusable-reply paths; does nothing when callback
            // is null.
            private void fail(final String msg) {
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(msg);
                        }
                    });
                }
            }
        });
    }

    private static Request buildRequest(String path, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null value is sent as an empty field, so every key in params appears in the form.
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        // server_url and path are joined as they stand, with nothing added between them.
        return new Request.Builder().url(serverUrl() + path).post(form.build()).build();
    }
}
