/*
 * Runnable that delivers a result to the callback's onResponse and then calls onAfter, the success
 * counterpart of NotifyErrorTask.
 */
package com.base.library.http;

class NotifySuccessTask implements Runnable {

    final HttpClient client;
    final HttpClient.Callback callback;
    final Object result;

    NotifySuccessTask(HttpClient client, HttpClient.Callback callback, Object result) {
        this.client = client;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        callback.onResponse(this.result);
        callback.onAfter();
    }

}
