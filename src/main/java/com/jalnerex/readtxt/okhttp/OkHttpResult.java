/*
 * Callback pair: success gets the response as a JSON object and returns an int, failure gets an
 * error code string.
 */
package com.jalnerex.readtxt.okhttp;

import org.json.JSONObject;

public interface OkHttpResult {
    int onSuccess(JSONObject response);
    void onFailure(String errorcode);
}
