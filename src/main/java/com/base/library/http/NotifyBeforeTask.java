/*
 * Runnable that hands a request to the callback's onBefore when run, so the call can be posted to
 * whichever thread or executor runs it.
 */
package com.base.library.http;

import com.squareup.okhttp.Request;

class NotifyBeforeTask implements Runnable {

    final HttpClient client;
    final HttpClient.Callback callback;
    final Request request;

    NotifyBeforeTask(HttpClient client, HttpClient.Callback callback, Request request) {
        this.client = client;
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void run() {
        callback.onBefore(request);
    }
}
