/*
 * Downloads one URL into a file on OkHttp's worker thread and reports progress, success or failure
 * to a DownloadCallback on the main thread. run calls downloadAsyn, which enqueues the request;
 * the response handler streams the body into the file and posts each report through a Handler
 * bound to the main Looper. An index other than -1 sends the finish report to
 * DownloadImgCallback's three-argument onFinish instead.
 */
package com.zallefen.jokes.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;
import com.squareup.okhttp.Callback;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.Locale;

/**
 * 下载文件，进度和结果回调到主线程
 */
public class DownloadRunnable implements Runnable{
	private OkHttpClient mOkHttpClient;
	/**
	 * Bound to the main Looper, so every callback passed through it runs on the UI thread.
	 */
	private Handler mDelivery;
	private DownloadCallback callback;
	private File apkFile;
	/**
	 * Error code given to onFailure for every failure this class reports.
	 */
	public static final int DOWNLOAD_FAIL = 0;
	String downUrl;
	/**
	 * Position handed to DownloadImgCallback; -1, set by the two-path constructor, means a plain
	 * DownloadCallback.
	 */
	int index;
	
	public interface DownloadCallback{
		/**
		 * The Bundle carries url, size as formatted text and pos as a whole percent.
		 */
		void onProgress(Bundle result);
		//完成，第一个参数为文件File，第二个参数为下载地址
		void onFinish(File result,String url);
		void onFailure(int errCode,String url);
	}

	public interface DownloadImgCallback extends DownloadCallback{
		//完成，第一个参数为文件File，第二个参数为序号，第三个参数为下载地址
		void onFinish(File result,int index,String url);
	}
	
	public DownloadRunnable(String url, String apkPath,DownloadCallback cb){
		// Index -1 routes the finish report to the two-argument onFinish.
		this(-1,url, apkPath, cb);
	}
	
	/**
	 * pos must be -1 unless cb is a DownloadImgCallback, since the success report casts the
	 * callback to that type.
	 */
	public DownloadRunnable(int pos,String url, String apkPath,DownloadCallback cb){
		index = pos;
		downUrl = url;
		apkFile = new File(apkPath);
		callback = cb;
		// Each instance gets its own client, with an in-memory cookie store that accepts cookies
		// only from the server that set them.
		mOkHttpClient = new OkHttpClient();
		//cookie enabled
		CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
		mOkHttpClient.setCookieHandler(cookieManager);
		mDelivery = new Handler(Looper.getMainLooper());
	}
	@Override
	public void run() {
		// Only enqueues the request and returns at once; the transfer runs on OkHttp's dispatcher
		// thread.
		downloadAsyn(downUrl, apkFile, callback);
	}
	
	private String guessMimeType(String path)
	{
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String contentTypeFor = fileNameMap.getContentTypeFor(path);
		if (contentTypeFor == null)
		{
			contentTypeFor = "application/octet-stream";
		}
		return contentTypeFor;
	}
	
	final void sendFailedStringCallback(final int errCode,final String url,final DownloadCallback callback){
		mDelivery.post(new Runnable()
		{
			@Override
			public void run()
			{
				callback.onFailure(errCode, url);
			}
		});
	}

	final void sendSuccessResultCallback(final File file,final String url,final DownloadCallback callback)
	{
		mDelivery.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(index !=-1) {
					((DownloadImgCallback)callback).onFinish(file,index,url);
				}else{
					callback.onFinish(file,url);
				}
			}
		});
	}

	final void sendProgressResultCallback(final Bundle b,final DownloadCallback callback) {
		mDelivery.post(new Runnable() {
			@Override
			public void run() {
				callback.onProgress(b);
			}
		});
	}

	public void downloadAsyn(final String url, final File destFile,final DownloadCallback callback,Object tag)
	{
		final Request request = new Request.Builder()
				.url(url)
				.tag(tag)
				.build();
		// Runs when the request cannot complete, for example with no connection; the partial file
		// is removed before the failure is posted.
		mOkHttpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				destFile.delete();
				if(callback!=null) {
					sendFailedStringCallback(DOWNLOAD_FAIL, url, callback);
				}
			}
			@Override
			public void onResponse(Response response) {
				InputStream is = null;
				byte[] buf = new byte[2048];
				int len;
				RandomAccessFile raf = null;
				try {
					ResponseBody body = response.body();
					is = body.byteStream();
					if(is == null){
						throw new RuntimeException("download body is null");
					}
					// An error status is a failed download: its body is not the file.
					if (!response.isSuccessful()) {
						throw new IOException("download failed: " + response.code());
					}
					// 总长度
					long totalLength = body.contentLength();
					String sizeText = "";

					String[] units = {"MB","KB","B"};
					// Picks the largest unit giving at least 1: 3,145,728 bytes is "3.00 MB",
					// 2,048 is "2.00 KB", 500 is "500.00 B"; an unknown length of -1 ends as
					// "-1.00 B".
					double fileSize = totalLength / 1024.0 / 1024.0;
					String unit = units[0]; // 单位
					if(fileSize < 1){
						fileSize = totalLength / 1024.0;
						unit = units[1]; // 单位
						if(fileSize < 1){
							fileSize = totalLength;
							unit = units[2]; // 单位
						}
					}
					Locale locale = Locale.getDefault();
					sizeText = String.format(locale,"%.2f %s",fileSize,unit);
					long sum = 0;
					raf = new RandomAccessFile(destFile, "rw");
					// "rw" keeps an existing file's bytes: drop them so no stale tail remains.
					raf.setLength(0);
					int currentPos = 0;
					while ((len = is.read(buf)) != -1) {
						raf.write(buf, 0, len);
						sum += len;
						// Percent written, for example 3,000 of 10,000 bytes gives 30. A progress
						// bundle is posted only when the whole percent changes, and none when the
						// length is unknown (-1).
						int pos = totalLength > 0 ? (int) (100 * sum / totalLength) : 0;
						if (currentPos != pos) {
							currentPos = pos;
							Bundle b = new Bundle();
							b.putString("url",downUrl);
							b.putString("size",sizeText);
							b.putInt("pos",currentPos);
							if (callback != null)
								sendProgressResultCallback(b,callback);
						}
					}
					// Posted only after the whole body has been written to the file.
					if (callback != null)
						sendSuccessResultCallback(destFile, url, callback);
				}
				catch (IOException e) {
					// Covers read and write errors and the error-status case thrown above; the
					// file is deleted so no partial download is left.
					destFile.delete();
					if(callback!=null) {
						sendFailedStringCallback(DOWNLOAD_FAIL, url, callback);
					}
				}
				finally {
					// Both streams are closed whether the download succeeded or failed; close
					// errors are ignored.
					if(null!=is) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
						if (raf != null)
							try {
								raf.close();
							} catch (IOException e) {
							}

				}
			}
		});
	}
	public void downloadAsyn(String url, File destFile,DownloadCallback callback)
	{
		downloadAsyn(url, destFile, callback,null);
	}
}
