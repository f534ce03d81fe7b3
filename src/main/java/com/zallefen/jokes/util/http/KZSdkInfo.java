/*
 * Builds request URLs for the content service and the ad service and hands them to ThreadExecutor,
 * which runs each request on a pool thread. Each endpoint joins a base URL from DRSdkInfo, a path
 * ending in "?" and key=value& pairs from urlAppend, then calls req. The boolean passed to req
 * decides how SCRunnable finishes the URL. False goes through getQuery, which drops the trailing
 * "&". True, the default of the three-argument req, goes through getQueryWithMM, which appends
 * DRSdkInfo's query string and encodes the whole query. Results come back through the
 * HttpClient.Callback.
 */
package com.zallefen.jokes.util.http;

import android.content.Context;

import com.base.library.http.HttpClient;
import com.base.library.util.ByteEncoder;
import com.base.library.util.LogUtils;
import com.base.library.util.StringUtils;
import com.zallefen.jokes.util.DRSdkInfo;
import com.zallefen.jokes.util.DRUtil;

import java.net.URLEncoder;

public class KZSdkInfo {
    /**
     * Only type, max_time and page go into the URL. For type 1, max_time "0" and page 2, the query
     * is "type=1&max_time=0&page=2&" before getQuery drops the last "&".
     */
    public static void duanziList(Context context, int type, int page, String userid, String max_time, String min_time, String showapi_res_gzip, HttpClient.Callback callback) {
        String url = DRSdkInfo.url_duanzi
                .concat("ajax_lists_more?")
                .concat(urlAppend("type", type + ""))
                .concat(urlAppend("max_time", max_time))
                .concat(urlAppend("page", page + ""));
        req(context,url,callback,false);
    }

    public static void duanziListState(Context context, String contentIds,String userid,HttpClient.Callback callback) {
        // "max_time=0&" is written literally with its own trailing "&", so the next pair joins
        // correctly.
        String url = DRSdkInfo.url_duanzi
                .concat("content_relation?")
                .concat(urlAppend("content_ids", contentIds))
                .concat("max_time=0&")
                .concat(urlAppend("userid", userid));
        req(context,url,callback,false);
    }

    public static void duanziZan(Context context, String contentId,String type,String userid,HttpClient.Callback callback) {
        String url = DRSdkInfo.url_duanzi
                .concat("like?")
                .concat(urlAppend("content_id", contentId))
                .concat(urlAppend("type", type))
                .concat("max_time=0&")
                .concat(urlAppend("userid", userid));
        req(context,url,callback,false);
    }

    public static void duanziFavor(Context context, String contentId,String userid,HttpClient.Callback callback) {
        String url = DRSdkInfo.url_duanzi
                .concat("favor?")
                .concat(urlAppend("content_id", contentId))
                .concat("max_time=0&")
                .concat(urlAppend("userid", userid));
        req(context,url,callback,false);
    }

    public static void duanziComment(Context context, String page,String contentId,HttpClient.Callback callback) {
        String url = DRSdkInfo.url_duanzi
                .concat("comments_list.do?")
                .concat(urlAppend("content_id", contentId))
                .concat(urlAppend("page", page));
        req(context,url,callback,false);
    }


    public static void duanziSubComment(Context context, String username,String contentId,String avatar,String comments,HttpClient.Callback callback) {
        String url = DRSdkInfo.url_duanzi
                .concat("sub_comments.do?")
                .concat(urlAppend("comments", comments))
                .concat(urlAppend("username", username))
                .concat(urlAppend("avatar", avatar))
                .concat(urlAppend("content_id", contentId));
        req(context,url,callback,false);
    }

    public static void duanziDetail(Context context, String contentId,HttpClient.Callback callback) {
        String url = DRSdkInfo.url_duanzi
                .concat("content.do?")
                .concat(urlAppend("content_id", contentId));
        LogUtils.print("base");
        req(context,url,callback,false);
    }

    public static void getDialogAd(Context context,int type,HttpClient.Callback callback) {
        // Ad requests use the three-argument req, so their URLs pass through getQueryWithMM.
        String url = DRSdkInfo.url_dianru
                .concat("cpc/screen.do?")
                .concat(urlAppend("adtype", type+""));
        req(context,url,callback);
    }
    public static void getAdAll(Context context,HttpClient.Callback callback) {
        String url = DRSdkInfo.url_dianru
                .concat("cpc/screen_all.do?");
        req(context,url,callback);
    }
    public static void clickDialogAd(Context context,int type,int adType,String adid) {
        String url = DRSdkInfo.url_dianru
                .concat("cpc/click.do?")
                .concat(urlAppend("adid", adid))
                .concat(urlAppend("adtype", type+""))
                .concat(urlAppend("type", adType+""));
        // No callback is passed, so the click is sent and no response is handled here.
        req(context,url,null);
    }
    public static void getVersionInfo(Context context, HttpClient.Callback callback) {
        // The channel value is appended raw, not through urlAppend, so it gets no URL encoding and
        // no trailing "&".
        String url = DRSdkInfo.url_duanzi.concat("ajax_update_client.do?channel=" + DRUtil.getUMENG_CHANNEL(context));
        req(context,url,callback,false);
    }

    public static void postOpenId(Context context, String pid, String openid, String password, String token, HttpClient.Callback callback) {
        // Values become path segments, not query pairs, and are not URL-encoded. The password's
        // bytes, in the platform default charset, go through ByteEncoder.encode.
        String url = DRSdkInfo.url_dianru.concat("app/login/")
                .concat(pid).concat("/").concat(openid).concat("/").concat(ByteEncoder.encode(password.getBytes())).concat("/").concat(token);
        req(context, url, callback, false);
    }


    public static String urlAppend(String key, String value) {
        // The value is URL-encoded, so '&', '=', '#' or a space in it stays inside it.
        return key.concat("=").concat(getEncrypt(null, value)).concat("&");
    }

    /**
     * Always passes true, so the URL is finished by getQueryWithMM.
     */
    public static void req(Context context, String params, HttpClient.Callback callback) {
        ThreadExecutor.getInstance().submit(context,params, callback,true);
    }

    public static void req(Context context, String params, HttpClient.Callback callback, boolean isLettuce) {
        ThreadExecutor.getInstance().submit(context,params,callback,isLettuce);
    }

    /**
     * The context is not used. If encoding throws, for example on a null value, the error is
     * printed and the empty string is returned, so the pair becomes "key=&".
     */
    public static String getEncrypt(Context context,String value) {
        String result = "";
        try {
            result = URLEncoder.encode(value, "UTF-8");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 拼接sdk查询参数，并对查询部分进行URL编码
     *
     * @return 完整的url
     */
    public static String getQueryWithMM(Context context,String params) {
        try {
            // A URL without "?" is returned unchanged and gets no DRSdkInfo query string.
            if (!params.contains("?")) {
                return params;
            }
            String queryString = DRSdkInfo.getQueryString(context);
            params = params.concat(queryString);
            LogUtils.log("URLDECODE", params);
            // The regex "[?]" matches a literal "?" and parts[1] is the text after it. If the URL
            // ends in "?" and the appended query string is empty, split drops the trailing empty
            // element, parts[1] throws, and the catch returns the joined URL unencoded.
            String[] parts = params.split("[?]");
            String query = parts[1];
            if(!StringUtils.isEmpty(query)){
                // The whole query, separators included, is encoded as one string, so "a=1&b=2"
                // becomes "a%3D1%26b%3D2" after the "?".
                String encodedQuery = URLEncoder.encode(query, "UTF-8");
                return parts[0].concat("?").concat(encodedQuery);
            }
            return params;
        } catch (Exception exception) {
            LogUtils.print("exception:" + exception.getClass().getName());
            return params;
        }

    }
    public static String getQuery(Context context,String params) {
        try {
            // Removes only the single trailing "&" that every urlAppend pair leaves, so "a=1&"
            // becomes "a=1". The context is unused.
            if (params.endsWith("&")) {
                params = params.substring(0,params.length()-1);
            }
        } catch (Exception exception) {
            LogUtils.print("exception:" + exception.getClass().getName());
        }
        return params;
    }

}
