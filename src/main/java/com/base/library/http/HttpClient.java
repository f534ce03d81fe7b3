/*
 * Sends GET requests through one shared OkHttp client and reports their progress to a Callback on
 * the main thread. request posts the before-notice through the main-thread Handler before it
 * enqueues the call, so onBefore is queued ahead of any result. notifySuccess and notifyFailure
 * post the outcome through the same Handler. Each Callback records its subclass's type argument in
 * mType when it is constructed.
 */
package com.base.library.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The app's one network path: sends a GET with OkHttp and hands the parsed result to a Callback on
 * the main thread.
 */
public class HttpClient {
    /**
     * Created on the first getInstance call; the method is synchronized so two threads can't each
     * create an instance.
     */
    private static HttpClient mInstance;

    final OkHttpClient okHttpClient = new OkHttpClient();
    final Gson gson = new Gson();
    /**
     * Bound to the main looper, so every notice posted through it runs on the UI thread, whichever
     * thread posted it.
     */
    private final Handler mDelivery = new Handler(Looper.getMainLooper());

    public static synchronized HttpClient getInstance() {
        if (mInstance == null) {
            mInstance = new HttpClient();
        }
        return mInstance;
    }

    public static void request(String url, Callback callback) {
        HttpClient client = getInstance();
        // A null callback is replaced, so the posts below always have a target.
        if (callback == null) {
            callback = new StringCallback(client);
        }
        Request request = new Request.Builder().url(url).build();
        // Posted before the call is enqueued, so onBefore is queued ahead of the success or error
        // notice.
        client.mDelivery.post(new NotifyBeforeTask(client, callback, request));
        client.okHttpClient.newCall(request).enqueue(new ResponseCallback(client, callback));
    }

    void notifySuccess(Object result, Callback callback) {
        mDelivery.post(new NotifySuccessTask(this, callback, result));
    }

    void notifyFailure(Request request, Exception e, Callback callback) {
        mDelivery.post(new NotifyErrorTask(this, callback, request, e));
    }

    public abstract static class Callback<T> {
        /**
         * The subclass's type argument; a raw subclass gets String.
         */
        final Type mType;

        public Callback() {
            // For example, new Callback<DuanziListBean>() { ... } gives mType DuanziListBean,
            // while a subclass that names no type argument gives String.class.
            Type superclass = getClass().getGenericSuperclass();
            mType = superclass instanceof ParameterizedType
                    ? ((ParameterizedType) superclass).getActualTypeArguments()[0] : String.class;
        }

        public void onBefore(Request request) {
        }

        public void onAfter() {
        }

        public abstract void onError(Request request, Exception e);

        public abstract void onResponse(T response);
    }
}
