/*
 * Sends requests on the client from MyApplication and hands each answer back on the main thread.
 * post and get2 build a request and wrap their caller's result in a Delivery. enqueue reads the
 * response on OkHttp's thread and sorts it into a body or an error text. deliver posts that choice
 * to the main looper. A failed connection, a status outside 2xx and, for post, a body that is not
 * JSON all end in the caller's onFailure.
 */
package com.jalnerex.readtxt.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.jalnerex.readtxt.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous requests on MyApplication's client. The callbacks run on the main thread, so they may touch views.
 */
public class OkHttpUtil {

	private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

	/**
	 * POSTs an urlencoded form body ("a=1&b=2", sent as it is) and hands the answer on as a JSONObject.
	 */
	public static void post(String url, String formBody, final OkHttpResult result) {
		Request request = new Request.Builder().url(url).post(RequestBody.create(FORM, formBody)).build();
		enqueue(request, new Delivery() {
			@Override
			public void success(String body) {
				// A parse error turns into onFailure with the exception's text, so onSuccess only
				// ever gets a parsed object; an HTML page answered with 200 ends here.
				try {
					result.onSuccess(new JSONObject(body));
				} catch (JSONException e) {
					result.onFailure(e.toString());
				}
			}

			@Override
			public void failure(String error) {
				result.onFailure(error);
			}
		});
	}

	/**
	 * GETs the url and hands the answer on as a string.
	 */
	public static void get2(String url, final OkHttpResult2 result) {
		Request request = new Request.Builder().url(url).get().build();
		enqueue(request, new Delivery() {
			@Override
			public void success(String body) {
				result.onSuccess(body);
			}

			@Override
			public void failure(String error) {
				result.onFailure(error);
			}
		});
	}

	/**
	 * The one shape both callers' answers take, so enqueue and deliver need not know whether JSON
	 * or plain text is wanted.
	 */
	private interface Delivery {
		void success(String body);

		void failure(String error);
	}

	private static void enqueue(Request request, final Delivery delivery) {
		MyApplication.getOkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				deliver(delivery, null, String.valueOf(e));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					// The body is read in full on OkHttp's thread, before the hop to the main
					// thread, because the finally below closes the response.
					String body = response.body().string();
					if (response.isSuccessful()) {
						deliver(delivery, body, null);
					} else {
						// A failing status still reads the body, so the error reads as code then
						// server text, e.g. "404 not found".
						deliver(delivery, null, response.code() + " " + body);
					}
				} finally {
					response.close();
				}
			}
		});
	}

	private static void deliver(final Delivery delivery, final String body, final String error) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A null error is what marks success, so each path passes exactly one of body and
				// error.
				if (error == null) {
					delivery.success(body);
				} else {
					delivery.failure(error);
				}
			}
		});
	}
}
