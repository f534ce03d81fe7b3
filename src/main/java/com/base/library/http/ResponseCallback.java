/*
 * Bridges OkHttp's callback to HttpClient.Callback: transport failures and non-successful
 * responses go to client.notifyFailure, while a successful body is read as a string and either
 * passed on unchanged or parsed with the client's Gson into callback.mType before
 * client.notifySuccess. Any exception while reading or parsing also becomes a failure.
 */
package com.base.library.http;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.Callback;
import com.base.library.util.LogUtils;

import java.io.IOException;

class ResponseCallback implements Callback {
    final HttpClient client;
    final HttpClient.Callback callback;

    ResponseCallback(HttpClient client, HttpClient.Callback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onFailure(Request request, IOException e) {
        client.notifyFailure(request, e, callback);
    }

    @Override
    public void onResponse(Response response) {
        try {
            LogUtils.info("Response code : " + response.code() + "\n" + " Response url : " + response.request().urlString());
            if (response.isSuccessful()) {
                // body().string() reads and closes the body, so it can be read only once.
                String result = response.body().string();
                LogUtils.debug("result : " + result);
                if (callback.mType == String.class) {
                    client.notifySuccess(result, callback);
                } else {
                    Object bean = client.gson.fromJson(result, callback.mType);
                    client.notifySuccess(bean, callback);
                }
            } else {
                // The unread body is closed here because string() never runs on this path.
                response.body().close();
                client.notifyFailure(response.request(), new RuntimeException("the response code is not 200!"), callback);
            }
        } catch (Exception e) {
            client.notifyFailure(response.request(), e, callback);
        }
    }
}
