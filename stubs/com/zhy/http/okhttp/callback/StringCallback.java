/*
 * Stand-in for the okhttputils library's StringCallback, written for this project: gets the
 * response body as text, or the failure, on the Android main thread.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}
