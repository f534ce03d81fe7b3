package com.base.library.http;

import com.a.a.af;
import com.a.a.al;
import com.a.a.h;
import com.base.library.util.LogUtils;

import java.io.IOException;

/**
 * Turns a response into a callback result: String targets get the raw body, and any other mType is
 * parsed with the client's Gson.
 */
class ResponseCallback implements h {
    final HttpClient client;
    final HttpClient.Callback callback;

    ResponseCallback(HttpClient client, HttpClient.Callback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onFailure(af request, IOException e) {
        client.notifyFailure(request, e, callback);
    }

    @Override
    public void onResponse(al response) {
        try {
            LogUtils.info("Response code : " + response.c() + "\n" + " Response url : " + response.a().c());
            if (response.d()) {
                String result = response.g().string();
                LogUtils.debug("result : " + result);
                // String is checked first so a plain-text body never goes through JSON parsing.
                if (callback.mType == String.class) {
                    client.notifySuccess(result, callback);
                } else {
                    Object bean = client.gson.fromJson(result, callback.mType);
                    client.notifySuccess(bean, callback);
                }
            } else {
                client.notifyFailure(response.a(), new RuntimeException("the response code is not 200!"), callback);
            }
        } catch (Exception e) {
            client.notifyFailure(response.a(), e, callback);
        }
    }
}
