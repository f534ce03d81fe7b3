/*
 * Callback for String results: onResponse casts the raw body to String and passes it to onSuccess;
 * onError and onSuccess do nothing unless overridden.
 */
package com.base.library.http;

import com.squareup.okhttp.Request;

class StringCallback extends HttpClient.Callback {
    final HttpClient client;

    StringCallback(HttpClient client) {
        this.client = client;
    }

    @Override
    public void onError(Request request, Exception e) {

    }

    @Override
    public void onResponse(Object bean) {
        onSuccess((String) bean);
    }

    public void onSuccess(String result) {
    }
}
