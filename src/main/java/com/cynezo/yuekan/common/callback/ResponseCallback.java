package com.cynezo.yuekan.common.callback;

import org.json.JSONObject;

/**
 * Answer to a server request, on the main thread: the reply's JSON ({ServerNo, ResultData}), or a
 * message when the request or the reply failed.
 */
public interface ResponseCallback {

    void onSuccess(JSONObject json);

    void onFailure(String msg);
}
