/*
 * Streams one URL into a fixed file, ZdVersionUpdate.apk, in the application's cache directory on
 * OkHttp's thread. Progress, success and failure are each posted to the main looper. A failed or
 * non-2xx download deletes the partial file and reports through onFailure with the original
 * request. Because it reads the Application from AppManager, AppManager.init must already have
 * run.
 */
package com.cynezo.yuekan.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cynezo.yuekan.common.AppManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the update package to ZdVersionUpdate.apk in the external cache directory (the
 * internal one when there is none), reporting on the main thread.
 */
public final class DownloadUtil {

    public interface DownloadCallback {
        void onFailure(Request request, Exception e);

        /** bean is the downloaded File. */
        void onSuccess(Object bean);

        void onProgress(int total, int progress);
    }

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadUtil() {
    }

    public static void download(String url, final DownloadCallback callback) {
        // The request is built synchronously, so a malformed URL throws IllegalArgumentException
        // to the caller and never reaches the callback.
        final Request request = new Request.Builder().url(url).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Context context = AppManager.getInstance().getApplication();
                File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
                // The name never changes, so each download overwrites the previous file.
                final File file = new File(dir, "ZdVersionUpdate.apk");
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                    // Checked after both streams are open. A non-2xx status goes to the catch
                    // below, which deletes the just-created file.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // contentLength is -1 when the server sends no length, and then total is -1 as
                    // well.
                    final int total = (int) response.body().contentLength();
                    byte[] buf = new byte[8192];
                    int done = 0;
                    // The loop ends when read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        // A final copy for the runnable, because done keeps changing. Each chunk
                        // posts its own progress update, for example 8192, then 16384.
                        final int progress = done;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(total, progress);
                            }
                        });
                    }
                } catch (IOException e) {
                    // Removes the partial file so a later reader never sees a truncated package.
                    file.delete();
                    fail(e);
                    return;
                } finally {
                    response.close();
                }
                // Posted only after try-with-resources has closed the output, so the file is
                // complete when onSuccess receives it.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(file);
                    }
                });
            }

            // Shared by the network-error and stream-error paths; the callback gets the original
            // request.
            private void fail(final Exception e) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(request, e);
                    }
                });
            }
        });
    }
}
