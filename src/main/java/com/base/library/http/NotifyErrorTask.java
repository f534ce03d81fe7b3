/*
 * Runnable that reports a failed request to the callback when run, calling onError with the
 * request and exception and then onAfter.
 */
package com.base.library.http;

import com.squareup.okhttp.Request;

class NotifyErrorTask implements Runnable {
    final HttpClient client;
    final HttpClient.Callback callback;
    final Request request;
    final Exception error;

    NotifyErrorTask(HttpClient client, HttpClient.Callback callback, Request request, Exception e) {
        this.client = client;
        this.callback = callback;
        this.request = request;
        this.error = e;
    }

    @Override
    public void run() {
        callback.onError(request, error);
        // onAfter follows onError, so it runs on failure too.
        callback.onAfter();
    }
}
