/*
 * Static helpers shared across the app: string counters, startup values copied from preferences
 * and the package into DRConst, query-string parsing and filtering, conversion of JSON text into
 * maps and lists, and thin wrappers over Android system services for packages, processes, screen,
 * accessibility, network, bitmaps, keyboard and content URIs. The URL helpers chain: dealUrl calls
 * getUrlPage to find the path, then getParams, which calls truncateUrlPage, to read the query.
 * json2Object chooses between the two reflect overloads, which call each other for nested values.
 * getScreenOn and getLockScreenOn keep their service in static fields filled on first call.
 */
package com.zallefen.jokes.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.base.library.util.ScreenUtils;
import com.base.library.util.LogUtils;
import com.base.library.util.SpHelper;
import com.bugtags.library.agent.instrumentation.HttpInstrumentation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DRUtil {
	/**
	 * Milliseconds in one day, 86,400,000; isSameDayOfMillis and toDay both depend on it.
	 */
	public final static long MILLIS_IN_DAY = 24L * 60L * 60L * 1000L;
	public final static int SECONDS_IN_DAY = 24 * 60 * 60;

	/**
	 * Null or empty input yields ""; for example "41" yields "42". A plain value that is not an
	 * integer makes Integer.parseInt throw NumberFormatException to the caller.
	 */
	public static String setStateAdd(String count) {
		if (null != count && !count.equals("")) {
			// A count with a unit (万) stays as it is; a plain number goes up by one.
			if (count.contains("万")) {
			} else {
				count = String.valueOf((Integer.parseInt(count) + 1));
			}
		} else {
			count = "";
		}
		return count;
	}

	public static boolean isFristRun() {
		// Passes true as the default for the isFirstRun key.
		return SpHelper.get("isFirstRun", true);
	}

	/**
	 * Fills the static DRConst fields from the device, the package and stored preferences, so code
	 * reading DRConst needs this to have run first. Grade and account are stored as strings and
	 * parsed here with "0" as default; a non-numeric stored value throws NumberFormatException.
	 */
	public static void initParam(Context tContext) {
		DRConst.IMEI = DevInfo.getImei(tContext);
		DRConst.version = getCurVersion(tContext);
		DRConst.appuserid = SpHelper.get("userid", "");
		DRConst.level = Integer.valueOf(SpHelper.get("grade", "0"));
		DRConst.account = Integer.valueOf(SpHelper.get("account", "0"));

		DRConst.nick = SpHelper.get("nickname", "");
		DRConst.phone = SpHelper.get("phone", "");

		DRConst.SCREEN_WIDTH = ScreenUtils.getScreenWidth();
		DRConst.SCREEN_DPI = ScreenUtils.getScreenDensity(tContext);
	}

	/**
	 * json 转化java 对象
	 */
	public static Object json2Object(Object object) {
		Object result = null;
		// Text whose trimmed form starts with [ becomes a List, anything else is parsed as an
		// object into a Map; null, empty text or malformed JSON leaves the result null because the
		// JSONException is swallowed.
		if (!isEmpty(object)) {
			try {
				String sContent = object.toString();
				if (sContent.trim().startsWith("[")) {
					JSONArray jArr = new JSONArray(object.toString());
					result = reflect(jArr);
				} else {
					JSONObject jObj = new JSONObject(object.toString());
					result = reflect(jObj);
				}
			} catch (JSONException e) {
			}
		}
		return result;
	}

	public static boolean isEmpty(Object s) {
		// Whitespace-only text counts as not empty here, since only the length is checked.
		return s == null || s.toString().length() == 0;
	}

	/**
	 * 获取页面（该函数先将字符串转成了小写）
	 */
	public static String getUrlPage(String url) {
		url = url.trim().toLowerCase(Locale.getDefault());
		String[] strArray = url.split("[?]");
		if (url.length() > 0) {
			if (strArray.length > 1) {
				if (strArray[0] != null) {
					url = strArray[0];
				} else {
					return null;
				}
			} else {
				// 无后续URL参数
				return null;
			}
		} else {
			// URL字符串为空
			return null;
		}
		return url;
	}

	/**
	 * 获取URL参数（该函数先将字符串转成了小写）
	 */
	private static String truncateUrlPage(String strURL) {
		// Returns the lowercased text between the first and second ?, so "a?x=1&y" gives "x=1&y";
		// no query, or text of one character, gives null.
		strURL = strURL.trim().toLowerCase(Locale.getDefault());
		String[] arrSplit = strURL.split("[?]");
		if (strURL.length() > 1) {
			if (arrSplit.length > 1) {
				return arrSplit[1] != null ? arrSplit[1] : null;
			}
		}
		return null;
	}

	/**
	 * 将URL参数转成哈希表（该函数先将字符串转成了小写）<br/>
	 * HashMap<String,String>
	 */
	public static Map<String, String> getParams(String strUrlParam) {
		// Splits the query on & and each piece on =; "p?a=1&b&&c=2=3" gives a=1, b="" and c=2,
		// skipping the empty piece and dropping anything after a second =. A repeated key keeps
		// its last value, everything comes out lowercased, and a URL with no query gives an empty
		// map.
		Map<String, String> mapRequest = new HashMap<String, String>();
		strUrlParam = truncateUrlPage(strUrlParam);
		if (strUrlParam != null) {
			String[] arrSplit = strUrlParam.split("[&]");
			for (String strSplit : arrSplit) {
				String[] arrSplitEqual = strSplit.split("[=]");
				if (arrSplitEqual.length > 1) {
					mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
				} else {
					if (!"".equals(arrSplitEqual[0])) {
						mapRequest.put(arrSplitEqual[0], "");
					}
				}
			}
		}
		return mapRequest;
	}

	/**
	 * 分析URL参数,去掉无用参数
	 */
	public static String dealUrl(String url) {
		// Keeps only the sid and version parameters: "a.com/p?x=1&sid=9" becomes "a.com/p?sid=9".
		// Their order follows HashMap iteration, and when neither is present the result ends in a
		// bare ?.
		String page = getUrlPage(url);
		// With no query there is nothing to drop.
		if (page == null) {
			return url;
		}
		Map<String, String> param = getParams(url);
		StringBuilder result = new StringBuilder();
		for (String s : param.keySet()) {
			if ("sid".equals(s) || "version".equals(s)) {
				result.append("&").append(s).append("=").append(param.get(s));
			}
		}
		url = page + "?" + result.toString();
		// The loop puts & before every kept pair, so the first one follows ? as ?&; this removes
		// that &.
		url = url.replace("?&", "?");
		return url;
	}

	/**
	 * 把json对象反射成map
	 */
	public static Map<String, Object> reflect(JSONObject jObj) {
		// Copies each key into a HashMap, converting nested objects and arrays through the two
		// reflect overloads; other values, including JSONObject.NULL for a JSON null, are kept as
		// opt returns them.
		HashMap<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = jObj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = jObj.opt(key);
			if (value instanceof JSONArray) {
				value = reflect((JSONArray) value);
			} else if (value instanceof JSONObject) {
				value = reflect((JSONObject) value);
			}
			map.put(key, value);
		}
		return map;
	}

	/**
	 * 把json数组反射成list<br>
	 * ArrayList<Object>
	 */
	public static List<Object> reflect(JSONArray jArr) {
		// Same conversion for arrays, keeping element order by index.
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < jArr.length(); i++) {
			Object value = jArr.opt(i);
			if (value instanceof JSONArray) {
				value = reflect((JSONArray) value);
			} else if (value instanceof JSONObject) {
				value = reflect((JSONObject) value);
			}
			list.add(value);
		}
		return list;
	}

	/**
	 * 获取当前版本名称
	 */
	public static String getCurVersion(Context context) {

		String versionName;
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.e("update", e.getMessage());
			// Fallback used when the lookup of the app's own package throws NameNotFoundException.
			versionName = "1.0.0";
		}
		return versionName;
	}

	/**
	 * 获取渠道
	 */
	public static String getUMENG_CHANNEL(Context context) {
		// Reads the UMENG_CHANNEL entry from the manifest meta-data. Stays "" when the package
		// lookup fails; getString gives null when the key is absent.
		String msg = "";
		try {
			ApplicationInfo appi = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			msg = appi.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		LogUtils.d("umeng:", msg);
		return msg;
	}

	/**
	 * dp 转换像素
	 */
	public static int convertDipToPx(Context context, int dip) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// Adding 0.5 before the cast rounds instead of truncating: at density 2.75, 10 dp gives
		// 27.5 + 0.5 = 28 px.
		float fpx = dip * (metrics.density) + 0.5f;
		return (int) fpx;
	}

	/**
	 * 检查应用是否存在
	 */
	public static boolean checkApkExist(Context context, String packageName) {
		// Null or empty names and lookup failures give false; the GET_UNINSTALLED_PACKAGES flag
		// also admits packages removed with their data kept.
		boolean result = false;
		if (!TextUtils.isEmpty(packageName)) {
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				if (info != null)
					return true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return result;
	}

	/**
	 * 检查应用的进程名是否与包名一致
	 */
	public static boolean checkPackageName(Context context, String packageName) {
		// True only when the package is found and its default process name equals the package name
		// itself.
		boolean result = false;
		if (!isEmpty(packageName)) {
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				if (info.processName.equals(packageName))
					return true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return result;
	}

	/*
	 * 判断此包名是否在手机正在运行
	 */
	public static boolean hasPackageName(Context tContext) {
		boolean flag = false;
		// Scans at most 100 tasks and matches this app's package against the top or the base
		// activity of each.
		ActivityManager am = (ActivityManager) tContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		String packgeName = tContext.getPackageName();
		for (ActivityManager.RunningTaskInfo rti : list) {
			if (rti.topActivity.getPackageName().equals(packgeName)
					|| rti.baseActivity.getPackageName().equals(packgeName)) {
				return true;
			}
		}
		return flag;
	}

	/**
	 * 判断屏幕是否点亮
	 */
	public static PowerManager pm;

	/**
	 * Fetches the PowerManager once into the static pm field; later calls reuse it and ignore ctx.
	 */
	public static final boolean getScreenOn(Context ctx) {
		if (pm == null) {
			pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		}
		return pm.isScreenOn();
	}

	/**
	 * 判断是否调用了辅助功能
	 */
	public static boolean isAccessibilitySettingsOn(Context mContext) {
		// A missing setting leaves the flag at 0 and gives false. Otherwise the enabled-services
		// string is matched case-insensitively, so any entry containing this app's package name
		// counts.
		int accessibilityEnabled = 0;
		try {
			accessibilityEnabled = Settings.Secure.getInt(mContext.getContentResolver(),
					Settings.Secure.ACCESSIBILITY_ENABLED);
		} catch (Settings.SettingNotFoundException e) {
			Log.d("accessibility", e.getMessage());
		}
		if (accessibilityEnabled == 1) {
			String services = Settings.Secure.getString(mContext.getContentResolver(),
					Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
			if (services != null) {
				return services.toLowerCase().contains(mContext.getPackageName().toLowerCase());
			}
		}
		return false;
	}

	/**
	 * 打开设置辅助功能
	 */
	public static void openSetting(Context mContext) {
		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		// FLAG_ACTIVITY_NEW_TASK lets the intent start from a non-activity Context such as a
		// service or the application.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * 判断屏幕是否加锁
	 */
	public static KeyguardManager mKeyguardManager;

	/**
	 * Same caching as getScreenOn; true while the keyguard restricts input.
	 */
	public static final boolean getLockScreenOn(Context ctx) {
		if (mKeyguardManager == null)
			mKeyguardManager = (KeyguardManager) ctx.getSystemService(Context.KEYGUARD_SERVICE);
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}

	private static boolean exec(String strKey) {
		boolean running = false;
		try {
			Process process = Runtime.getRuntime().exec("ps");
			BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line = reader.readLine();
			while (line != null) {
				String[] str = line.split("[ ]");
				if (str.length < 1) {
					line = reader.readLine();
					continue;
				}
				String strItem = str[str.length - 1];

				if (strItem.equals(strKey)) {
					running = true;
					LogUtils.print(strKey + "flag 1");
					break;
				}
				line = reader.readLine();
			}
			reader.close();
			process.waitFor();

		} catch (IOException e) {
			return false;
		} catch (InterruptedException e) {
			return false;
		}

		return running;
	}

	/**
	 * Text equal to the key yields an empty string; otherwise each result char is built from one
	 * input code point and one key code point.
	 */
	public static String decode(String str) {
		String key = "sKj8sf";
		if (!key.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			if (!str.equals(key)) {
				// i walks the input while j cycles through the key; s is the input code point plus
				// 65535 minus the key code point, wrapped with % 65535 when above 65535, so 120
				// against 115 gives 65540, which wraps to 5.
				for (int i = 0, j = 0; i < str.length(); i++, j++) {
					if (j > key.length() - 1)
						j = j % key.length();
					int s = str.codePointAt(i) + 65535 - key.codePointAt(j);
					if (s > 65535)
						s = s % 65535;
					sb.append((char) (s));
				}
			}
			str = sb.toString();
		}
		return str;
	}

	/**
	 * Compares each running service's class name with tClass's full name; true on the first match,
	 * false when none match or the list is empty.
	 */
	public static boolean isServiceWork(Context mContext, Class<?> tClass) {
		String serviceName = tClass.getName();
		boolean isWork = false;
		ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningService = myManager
				.getRunningServices(Integer.MAX_VALUE);
		if (runningService.size() > 0) {
			for (int i = 0; i < runningService.size(); i++) {
				if (runningService.get(i).service.getClassName().equals(serviceName)) {
					isWork = true;
					break;
				}
			}
		} else {
			return false;
		}
		return isWork;
	}

	@TargetApi(22)
	private static String runUsage(Context context) {
		String packageName = null;
		UsageStatsManager sUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

		long endTime = System.currentTimeMillis();
		long beginTime = endTime - 30 * 60 * 1000;
		List<UsageStats> sUsageStatsList = sUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
				beginTime, endTime + 30 * 60 * 1000);
		if (null != sUsageStatsList) {
			SortedMap<Long, UsageStats> sSortedMap = new TreeMap<>();
			for (UsageStats usageStats : sUsageStatsList) {
				sSortedMap.put(usageStats.getLastTimeUsed(), usageStats);
			}
			if (!sSortedMap.isEmpty()) {
				packageName = sSortedMap.get(sSortedMap.lastKey()).getPackageName();
			}
		}

		return packageName;
	}

	/**
	 * 获取前台进程名
	 */
	public static String getMoreThan20Package(ActivityManager activityManager) {
		// Returns the process name of the first entry with foreground importance. A null list or
		// one with at most one entry gives "", while a longer list without a foreground entry
		// gives null, so callers must handle both.
		List<ActivityManager.RunningAppProcessInfo> sRunningAppProcessInfoList = activityManager.getRunningAppProcesses();

		if (null != sRunningAppProcessInfoList && sRunningAppProcessInfoList.size() > 1) {
			for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : sRunningAppProcessInfoList) {
				if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return runningAppProcessInfo.processName;
				}
			}
		} else {
			return "";
		}

		return null;
	}

	/**
	 * 以最省内存的方式读取本地资源的图片
	 */
	public static Bitmap readBitmap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores two bytes per pixel instead of four; the purgeable and shareable flags
		// only matter on older platforms, which honour them.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// //获取资源图片
		try (InputStream is = context.getApplicationContext().getResources().openRawResource(resId)) {
			// The stream closes when the try ends; an IOException from opening or closing gives
			// null.
			return BitmapFactory.decodeStream(is, null, opt);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 判断网络状态
	 */
	public static boolean isAvailiable(Context mContext) {
		ConnectivityManager connectMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
		if (mNetworkInfo == null) {
			return false;
		}
		if (!mNetworkInfo.isConnected()) {
			return false;
		}
		return mNetworkInfo.isAvailable();
	}

	/**
	 * 获取网络图片
	 */
	public static Bitmap getBitMBitmap(String urlpath) {
		// Blocking network read, so it cannot run on the main thread; a malformed URL or failed
		// connection gives null, as does data that decodeStream cannot decode.
		Bitmap bitmap = null;
		try {
			URL url = new URL(urlpath);
			URLConnection conn = HttpInstrumentation.openConnection(url.openConnection());
			conn.connect();
			InputStream in = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 判断两个时间是否为同一天
	 */
	public static boolean isSameDayOfMillis(final long millis1, final long millis2) {
		// The interval check rejects pairs a day or more apart before toDay compares local day
		// numbers; 23:00 and 01:00 next day are two hours apart, but their day numbers differ, so
		// the result is false.
		final long interval = millis1 - millis2;
		return interval < MILLIS_IN_DAY
				&& interval > -1L * MILLIS_IN_DAY
				&& toDay(millis1) == toDay(millis2);
	}

	/**
	 * 转成天数
	 */
	private static long toDay(long millis) {
		// Shifts UTC millis by the default zone's offset at that instant, then divides by a day to
		// get a local day count; at UTC+8, 72,000,000 ms plus 28,800,000 is 100,800,000, which is
		// day 1.
		return (millis + TimeZone.getDefault().getOffset(millis)) / MILLIS_IN_DAY;
	}

	/**
	 * True focuses the view and asks for the keyboard; false hides it by the view's window token,
	 * which a view not attached to a window does not have.
	 */
	public static void popSoftKeyBoard(Context tContext, View tView, boolean flag) {
		InputMethodManager m = (InputMethodManager) tContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (flag) {
			tView.requestFocus();
			m.showSoftInput(tView, InputMethodManager.SHOW_IMPLICIT);
		} else {
			m.hideSoftInputFromWindow(tView.getWindowToken(), 0);
		}
	}

	/**
	 * 根据Uri获取图片File绝对路径
	 */
	public static String getRealFilePath(Context mContext,final Uri uri) {
		if (null == uri) {
			return null;
		}
		// No scheme or file: uses the URI path; content: reads the DATA column of the first row;
		// any other scheme, an empty cursor or an absent column gives null.
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
			data = uri.getPath();
		else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
			data = uri.getPath();
		} else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
			Cursor cursor = mContext.getContentResolver().query(uri, new String[] { MediaStore.Images.ImageColumns.DATA },
					null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					if (index > -1) {
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}
}
