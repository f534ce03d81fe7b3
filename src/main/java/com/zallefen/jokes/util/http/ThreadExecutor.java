/*
 * Runs background work, mainly HTTP requests, on one shared bounded thread pool. getInstance
 * lazily creates the singleton, whose constructor stores the pool in a static field. submit wraps
 * a URL and callback in SCRunnable, which finishes the URL through KZSdkInfo and calls
 * HttpClient.request on a pool thread.
 */
package com.zallefen.jokes.util.http;

import android.content.Context;

import com.base.library.http.HttpClient;
import com.base.library.util.LogUtils;
import com.zallefen.jokes.util.DRUtil;
import com.base.library.util.ToastUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadExecutor {
    private static ThreadPoolExecutor executor;

    private ThreadExecutor() {
        final int cpuCount = Runtime.getRuntime().availableProcessors();
        final int coreSize = cpuCount + 1;

        ThreadFactory factory = new ThreadFactory() {
            private final AtomicInteger mCount = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "Lettuce #" + mCount.getAndIncrement());
            }
        };

        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>(128);
        // With 4 processors there are 5 core threads and up to 13 in total. Extra threads start
        // only after 128 tasks are queued, and idle extras end after 30 s. A task beyond 13
        // running plus 128 queued is rejected by the default policy, so submit throws
        // RejectedExecutionException.
        executor = new ThreadPoolExecutor(coreSize, cpuCount * 3 + 1, 30,
                TimeUnit.SECONDS, queue, factory);
    }

    /**
     * volatile lets the unsynchronized first check in getInstance see a fully built instance. The
     * second check inside the lock keeps two threads from each building a pool.
     */
    private static volatile ThreadExecutor INSTANCE = null;

    public static ThreadExecutor getInstance() {
        if (null != INSTANCE) {
            return INSTANCE;
        } else {
            synchronized (ThreadExecutor.class) {
                if (null != INSTANCE) {
                    return INSTANCE;
                } else {
                    INSTANCE = new ThreadExecutor();
                    return INSTANCE;
                }
            }
        }
    }

    public Future<?> submit(Runnable runnable) {
        return executor.submit(runnable);
    }
    public Future<?> submit(Context context, String params, HttpClient.Callback callback,boolean isLettuce) {
        return executor.submit(new SCRunnable(context,params,callback,isLettuce));
    }
    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
    /**
     * purge only removes queued tasks whose Futures were cancelled; running and uncancelled
     * pending tasks continue.
     */
    public void cancel() {
        if (executor != null) {
            executor.purge();
        }
    }

    public static class SCRunnable implements Runnable {
        private Context context;
        private String url;
        private HttpClient.Callback callback;
        private boolean isLettuce;
        public SCRunnable(Context context,String params, HttpClient.Callback callback,boolean isLettuce){
            this.context = context;
            this.url = params;
            this.callback =  callback;
            this.isLettuce = isLettuce;
        }
        @Override
        public void run() {
            // When no network is reported, a toast is shown but run does not return, so the
            // request below is still attempted.
            if (!DRUtil.isAvailiable(context)) {
                //网络暂时不可用，请检查网络设置
                LogUtils.log("notConnect", "url:" + url);
                ToastUtils.show("网络暂时不可用，请检查网络设置");
            }

            if(isLettuce){
                // The url field is overwritten with the finished URL before the request.
                url = KZSdkInfo.getQueryWithMM(context,url);
            }else {
                url = KZSdkInfo.getQuery(context,url);
            }
            HttpClient.request(url, callback);
        }
    }
}
