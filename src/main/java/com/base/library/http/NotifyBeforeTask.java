package com.base.library.http;

import com.a.a.af;

/**
 * Wraps onBefore as a Runnable so it can be posted together with its request.
 */
class NotifyBeforeTask implements Runnable {

    final HttpClient client;
    final HttpClient.Callback callback;
    final af request;

    NotifyBeforeTask(HttpClient client, HttpClient.Callback callback, af request) {
        this.client = client;
        this.callback = callback;
        this.request = request;
    }

    @Override
    public void run() {
        callback.onBefore(request);
    }
}
