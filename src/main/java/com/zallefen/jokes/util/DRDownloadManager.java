/*
 * Queues file downloads on a shared five-thread pool, tracks each running task by URL, and decides
 * what happens when a package download ends: a file that parses as an Android package goes to the
 * system installer, anything else, or a failed download, opens the URL in a browser. download()
 * reuses an existing valid package if it finds one. Otherwise it deletes the stale file, posts a
 * progress notification, submits a DownloadRunnable with this object as its callback and records
 * the task in runnerTable. Image downloads pass the caller's callback instead of this object. The
 * single notification field is shared by all package downloads, and progress updates and remove()
 * act on it.
 */
package com.zallefen.jokes.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.base.library.util.StringUtils;
import com.base.library.util.ToastUtils;

import java.io.File;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * UI下载管理类
 */
public class DRDownloadManager implements DownloadRunnable.DownloadCallback {

    /**
     * 实例类
     */
    private static volatile DRDownloadManager INSTANCE = null;
    /**
     * 状态栏提示类
     */
    DRNotification notification;
    /**
     * 下载任务
     */
    private Hashtable<String, DownloadRunnable> runnerTable = new Hashtable<String, DownloadRunnable>();
    /**
     * 线程池
     */
    private ExecutorService executor;
    /**
     * Kept for the instance's lifetime; it is the context from the first getInstance call, and
     * contexts passed to later calls are ignored.
     */
    private Context context;

    /**
     * 单例模式初始化线程池
     *
     * @param context
     */
    private DRDownloadManager(Context context) {
        // Five threads cap how many downloads run at once; further submitted tasks wait in the
        // pool's queue.
        this.executor = Executors.newFixedThreadPool(5);
        this.context = context;
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the lock makes sure only one thread constructs it.
     */
    public static DRDownloadManager getInstance(Context context) {
        if (null == INSTANCE) {
            synchronized (DRDownloadManager.class) {
                if (null == INSTANCE) {
                    INSTANCE = new DRDownloadManager(context);
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 将任务submit给线程池，Runnable需用DownloadRunnable
     *
     * @param runnable
     */
    public void submit(Runnable runnable) {
        // The returned Future is discarded, so results reach callers only through the task's own
        // callback.
        executor.submit(runnable);// 提交任务
    }

    public void installApp(File file) {
        install(Uri.fromFile(file));
    }

    /**
     * Starts the system package installer in a new task, which is needed because the stored
     * context need not be an activity; any failure to start, such as no matching activity, is only
     * logged.
     */
    public void install(Uri uri) {
        try {
            Intent intent = new Intent();
            // 执行动作
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            // 执行的数据类型
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e("Receiver", "Exception:" + e.getMessage());
        }
    }

    /**
     * 下载应用
     *
     * @param title
     * @param url
     */
    public void download(String title, String url) {
        // With noRepeat false, the file is named after the title alone, so an existing valid
        // package of that name is installed instead of being downloaded again.
        download(title, url, false);
    }

    /**
     * 下载应用
     *
     * @param title
     * @param url
     * @param noRepeat 是否重复下载
     */
    public void download(String title, String url, boolean noRepeat) {
        // An empty URL does nothing; the URL is the runnerTable key, so the same URL is refused
        // while its task is recorded.
        if (!DRUtil.isEmpty(url)) {
            if (runnerTable.containsKey(url)) {
                ToastUtils.show("\"" + title + "\"已经在下载了！");
            } else {
                title = DRUtil.isEmpty(title) ? "应用下载" : title;
                String name = DRFileSystem.getDownloadPath();
                // With noRepeat, the current millisecond time is appended to the name, so
                // checkFile never finds an earlier copy and every call downloads afresh.
                if (noRepeat)
                    // 避免重复下载
                    name += title + System.currentTimeMillis() + ".apk";
                else
                    name += title + ".apk";
                // Only a file that exists and parses as a package is installed directly; otherwise
                // a leftover partial file is deleted first, so the download starts from an empty
                // file.
                if (checkFile(name)) {
                    installApp(new File(name));
                } else {
                    clearCache(name);
                    Intent intent = new Intent();
                    // The pending intent wraps an empty Intent and serves as the notification's
                    // tap action.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
                    // Replaces the shared notification, so progress text and remove() act on the
                    // most recent package download.
                    notification = new DRNotification(context, pendingIntent, url);

                    notification.sendNotification(title);

                    // Passing this manager as the callback routes the task's progress, finish and
                    // failure events to the methods below.
                    DownloadRunnable runner = new DownloadRunnable(url, name, this);
                    submit(runner);
                    // The task is recorded after submit; onFinish and onFailure remove it again by
                    // URL.
                    runnerTable.put(url, runner);
                    // 开始下载
                    ToastUtils.show("\"" + title + "\"开始下载了！");
                }
            }
        }
    }

    /**
     * 下载图集图片
     *
     * @param position
     * @param dirPath
     * @param url
     * @param callback
     */
    public void downloadPaperImage(int position, String dirPath, String url, DownloadRunnable.DownloadCallback callback) {
        // 下载图集小图
        if (!DRUtil.isEmpty(url)) {
            // The file name is derived from the URL by url2path and placed in the caller's
            // directory.
            String pathname = dirPath + DRFileSystem.url2path(url);
            // As in downloadDuanziGIF, an existing image counts as done.
            if (!new File(pathname).exists()) {
                clearCache(pathname);
                DownloadRunnable runner = new DownloadRunnable(position, url,
                        pathname, callback);
                submit(runner);
                runnerTable.put(url, runner);
            }
        }
    }

    /**
     * 下载图片
     *
     * @param position
     * @param dirPath
     * @param url
     * @param callback
     */
    public void downloadDuanziGIF(int position, String dirPath, String url, DownloadRunnable.DownloadImgCallback callback) {

        //下载GIF图片
        if (!DRUtil.isEmpty(url)) {
            String pathname = dirPath + DRFileSystem.url2path(url);
            // An image is no package: checkFile would reject it, so an existing file counts as done.
            if (new File(pathname).exists()) {
                // A cached file is reported at once on the calling thread, with the position and
                // URL the caller passed.
                callback.onFinish(new File(pathname), position, url);
            } else {
                clearCache(pathname);
                DownloadRunnable runner = new DownloadRunnable(position, url,
                        pathname, callback);
                submit(runner);
                runnerTable.put(url, runner);
            }
        }
    }

    /**
     * 删除文件
     *
     * @param pathname
     */
    private void clearCache(String pathname) {
        // Deletes the file if it is present; the result of delete is ignored.
        File file = new File(pathname);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * 检查文件是否存在，是否成功下载
     *
     * @param pathname
     * @return
     */
    private boolean checkFile(String pathname) {
        // A file counts as a complete package only if PackageManager can read archive info from
        // it; an exception while checking also deletes the file, so the next attempt downloads
        // afresh.
        File file = new File(pathname);
        boolean res = false;
        try {
            if (!file.exists()) {
                return res;
            }
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(pathname, PackageManager.GET_ACTIVITIES);
            res = info != null;
        } catch (Exception e) {
            if (file.exists()) {
                file.delete();
            }
            res = false;
            Log.e("DRDownloadManager", "package file exception" + e.getMessage());
        }
        return res;
    }

    @Override
    public void onFinish(File file, String url) {
        if (checkFile(file.getPath())) {
            installApp(file);
        } else {
            browserDownload(url);
        }
        remove(url);
    }

    @Override
    public void onFailure(int errCode, String url) {
        browserDownload(url);
    }

    private void browserDownload(String url) {
        // Removing the URL first lets the same URL be downloaded again later; the VIEW intent for
        // the raw URL lets a browser fetch it, and NEW_TASK is needed for a non-activity context.
        remove(url);
        ToastUtils.show("下载失败，转到浏览器下载");
        // 下载失败转到浏览器下载
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 移除下载任务并取消通知
     *
     * @param url
     */
    public void remove(String url) {
        // The notification cancelled is always the most recently created one, whatever url is
        // given.
        runnerTable.remove(url);
        if (null != notification)
            notification.removeNotification();
    }

    @Override
    public void onProgress(Bundle bundle) {
        if (null != bundle) {
            // 反馈下载进度
            String url = bundle.getString("url");
            String proText = "文件大小：" + bundle.getString("size") + "，下载进度："
                    + bundle.getInt("pos") + "%";
            if (!StringUtils.isEmpty(url)) {
                if (null != notification)
                    notification.changeNotificationText(proText);
            }
        }
    }
}
