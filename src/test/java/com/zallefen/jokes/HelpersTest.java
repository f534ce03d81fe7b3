package com.zallefen.jokes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.library.http.HttpClient;
import com.base.library.util.ImageUtils;
import com.base.library.util.ImageUtils.ImageSize;
import com.base.library.util.SpHelper;
import com.squareup.okhttp.Request;
import com.zallefen.jokes.activitys.MainActivity;
import com.zallefen.jokes.modle.DuanziDetailBean;
import com.zallefen.jokes.util.CrashHandler;
import com.zallefen.jokes.util.DRConst;
import com.zallefen.jokes.util.DRFileSystem;
import com.zallefen.jokes.util.DRUtil;
import com.zallefen.jokes.util.DownloadRunnable;
import com.zallefen.jokes.util.http.KZSdkInfo;
import com.zallefen.jokes.view.DefaultDialog;
import com.zallefen.jokes.view.IndicatorLayout;
import com.zallefen.jokes.view.IndicatorProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Consumer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest extends AppTestBase {

    /** Records the callbacks in order; a callback off the main thread is marked with "!". */
    static class Reply<T> extends HttpClient.Callback<T> {
        final List<String> events = new ArrayList<>();
        T value;
        boolean done;

        void log(String event) {
            events.add(Looper.myLooper() == Looper.getMainLooper() ? event : event + "!");
        }

        @Override
        public void onBefore(Request request) {
            log("before");
        }

        @Override
        public void onError(Request request, Exception e) {
            log("error");
        }

        @Override
        public void onResponse(T response) {
            value = response;
            log("response");
        }

        @Override
        public void onAfter() {
            log("after");
            done = true;
        }
    }

    /** Sends a request with the reply and waits for its onAfter. */
    static <T> Reply<T> call(Reply<T> reply, Consumer<Reply<T>> send) throws Exception {
        send.accept(reply);
        waitFor(() -> reply.done);
        return reply;
    }

    static int loadingShown() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof IndicatorProgress && d.isShowing()) n++;
        }
        return n;
    }

    @Test
    public void loadingDialogShowsWhileListLoads() throws Exception {
        MainActivity activity;
        // The stand-in answers content requests under its own lock: holding it keeps the replies back.
        synchronized (server) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(loadingShown() > 0);
        }
        waitForList(activity, 0);
        waitFor(() -> loadingShown() == 0);
    }

    @Test
    public void defaultDialogAndIndicatorLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DefaultDialog dialog = new DefaultDialog(activity, true).setText("正文").setBigText("标题").setBtnText("好的");
        dialog.show();
        assertEquals("正文", ((TextView) dialog.findViewById(R.id.tv_default_title)).getText().toString());
        TextView big = (TextView) dialog.findViewById(R.id.tv_big_title);
        assertEquals(View.VISIBLE, big.getVisibility());
        assertEquals("标题", big.getText().toString());
        Button ok = (Button) dialog.findViewById(R.id.btn_default_ok);
        assertEquals("好的", ok.getText().toString());
        ok.performClick();
        assertFalse(dialog.isShowing());

        final DefaultDialog second = new DefaultDialog(activity, true);
        final List<Boolean> showingWhenCalled = new ArrayList<>();
        second.setOkButton(v -> showingWhenCalled.add(second.isShowing()));
        second.show();
        second.findViewById(R.id.btn_default_ok).performClick();
        assertEquals(Arrays.asList(true), showingWhenCalled);
        assertFalse(second.isShowing());

        IndicatorLayout layout = new IndicatorLayout(activity);
        layout.setIndicator();
        layout.setMessage("加载中");
        ProgressBar bar = (ProgressBar) layout.getChildAt(0);
        assertEquals(R.id.progress, bar.getId());
        TextView message = (TextView) layout.getChildAt(1);
        assertEquals("加载中", message.getText().toString());
        assertEquals(R.id.progress, ((RelativeLayout.LayoutParams) message.getLayoutParams()).getRules()[RelativeLayout.BELOW]);
    }

    @Test
    public void favorAndListStateReachServer() throws Exception {
        Reply<DuanziDetailBean> before = call(new Reply<DuanziDetailBean>() {}, r -> KZSdkInfo.duanziDetail(app, "2", r));
        call(new Reply<String>() {}, r -> KZSdkInfo.duanziFavor(app, "2", "u7", r));
        Reply<DuanziDetailBean> after = call(new Reply<DuanziDetailBean>() {}, r -> KZSdkInfo.duanziDetail(app, "2", r));
        assertEquals(Integer.parseInt(before.value.data.favor_number) + 1, Integer.parseInt(after.value.data.favor_number));

        call(new Reply<String>() {}, r -> KZSdkInfo.duanziZan(app, "3", "1", "u7", r));
        Reply<Map<String, Object>> state = call(new Reply<Map<String, Object>>() {},
                r -> KZSdkInfo.duanziListState(app, "3,4", "u7", r));
        List<?> data = (List<?>) state.value.get("data");
        assertEquals("3", ((Map<?, ?>) data.get(0)).get("id"));
        assertEquals("1", ((Map<?, ?>) data.get(0)).get("is_like"));
        assertEquals("0", ((Map<?, ?>) data.get(1)).get("is_like"));
    }

    /** The query of the first request to path, percent-decoded and split. */
    Map<String, String> query(String path) throws Exception {
        for (String r : new ArrayList<>(server.received)) {
            if (r.startsWith(path + "?")) {
                String raw = r.substring(path.length() + 1);
                assertFalse(raw, raw.contains("=")); // the whole query is encoded
                Map<String, String> q = new HashMap<>();
                for (String part : URLDecoder.decode(raw, "UTF-8").split("&")) {
                    int i = part.indexOf('=');
                    q.put(part.substring(0, i), part.substring(i + 1));
                }
                return q;
            }
        }
        throw new AssertionError("no request to " + path);
    }

    @Test
    public void adAndLoginCallsReachServer() throws Exception {
        DRConst.SCREEN = DRConst.CHANNEL = "";
        Reply<String> ad = new Reply<String>() {};
        Reply<String> all = new Reply<String>() {};
        KZSdkInfo.getDialogAd(app, 3, ad);
        KZSdkInfo.getAdAll(app, all);
        KZSdkInfo.clickDialogAd(app, 1, 2, "ad9");
        call(new Reply<String>() {}, r -> KZSdkInfo.postOpenId(app, "p1", "o1", "pw", "t1", r));
        waitFor(() -> ad.done && all.done && server.received.toString().contains("/mobile/cpc/click.do"));
        // "pw": each byte xor 0x7f as two letters from 'A'.
        assertTrue(server.received.contains("/mobile/app/login/p1/o1/APAI/t1"));

        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        for (String path : new String[]{"/mobile/cpc/screen.do", "/mobile/cpc/screen_all.do", "/mobile/cpc/click.do"}) {
            Map<String, String> q = query(path);
            assertEquals("7", q.get("sid"));
            assertEquals("com.zallefen.jokes", q.get("package"));
            assertEquals(dm.widthPixels + "x" + dm.heightPixels, q.get("screen"));
            assertEquals("official", q.get("channel"));
        }
        assertEquals("3", query("/mobile/cpc/screen.do").get("adtype"));
        Map<String, String> click = query("/mobile/cpc/click.do");
        assertEquals("ad9", click.get("adid"));
        assertEquals("2", click.get("type"));
    }

    @Test
    public void drUtilRules() {
        String url = "http://Host.example/Space/List.do?sid=7&Version=2&page=3&x";
        assertEquals("http://host.example/space/list.do", DRUtil.getUrlPage(url));
        assertNull(DRUtil.getUrlPage("http://host.example/list.do"));
        Map<String, String> params = new HashMap<>();
        params.put("sid", "7");
        params.put("version", "2");
        params.put("page", "3");
        params.put("x", "");
        assertEquals(params, DRUtil.getParams(url));
        String dealt = DRUtil.dealUrl(url);
        assertTrue(dealt, dealt.startsWith("http://host.example/space/list.do?") && !dealt.contains("?&"));
        params.remove("page");
        params.remove("x");
        assertEquals(params, DRUtil.getParams(dealt));
        assertEquals("http://host.example/space/list.do", DRUtil.dealUrl("http://host.example/space/list.do"));

        Map<?, ?> obj = (Map<?, ?>) DRUtil.json2Object("{\"a\":1,\"b\":{\"c\":[1,{\"d\":\"x\"}]}}");
        assertEquals(1, obj.get("a"));
        List<?> c = (List<?>) ((Map<?, ?>) obj.get("b")).get("c");
        assertEquals("x", ((Map<?, ?>) c.get(1)).get("d"));
        List<?> arr = (List<?>) DRUtil.json2Object(" [{\"a\":\"y\"},[2]]");
        assertEquals("y", ((Map<?, ?>) arr.get(0)).get("a"));
        assertEquals(Arrays.asList(2), arr.get(1));

        // A zone far from UTC, so days must be counted in local time.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.set(2020, Calendar.JANUARY, 15);
            long midnight = cal.getTimeInMillis();
            assertTrue(DRUtil.isSameDayOfMillis(midnight, midnight + DRUtil.MILLIS_IN_DAY - 60000));
            assertFalse(DRUtil.isSameDayOfMillis(midnight - 1, midnight));
            assertFalse(DRUtil.isSameDayOfMillis(midnight, midnight + 7 * DRUtil.MILLIS_IN_DAY));
        } finally {
            TimeZone.setDefault(saved);
        }

        assertEquals("13", DRUtil.setStateAdd("12"));
        assertEquals("1.2万", DRUtil.setStateAdd("1.2万"));
        assertEquals("", DRUtil.setStateAdd(null));
    }

    @Test
    public void filesAndSampleSize() {
        assertEquals("a_example_b_c.png", DRFileSystem.url2path("http://a.example/b/c.png"));
        String key = server.duanziUrl() + "content.do?content_id=1";
        DRFileSystem.writeData("段子 data", key);
        assertEquals("段子 data", DRFileSystem.readSDFile(key));
        assertTrue(DRFileSystem.deleteFile(key));
        assertEquals("", DRFileSystem.readSDFile(key));

        assertEquals(10, ImageUtils.calculateInSampleSize(new ImageSize(300, 1000), new ImageSize(100, 100)));
        assertEquals(1, ImageUtils.calculateInSampleSize(new ImageSize(50, 80), new ImageSize(100, 100)));
    }

    @Test
    public void downloadReplacesAWholeOlderFile() throws Exception {
        String url = "http://127.0.0.1:" + server.port() + "/img/5.gif";
        File file = new File(app.getFilesDir(), "5.gif");
        Files.write(file.toPath(), new byte[100000]);
        final List<File> done = new ArrayList<>();
        new DownloadRunnable(url, file.getPath(), new DownloadRunnable.DownloadCallback() {
            public void onProgress(Bundle result) {
            }

            public void onFinish(File result, String u) {
                done.add(result);
            }

            public void onFailure(int code, String u) {
            }
        }).run();
        waitFor(() -> !done.isEmpty());
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
    }

    @Test
    public void httpClientGivesBeanOrText() throws Exception {
        String url = server.duanziUrl() + "content.do?content_id=4";
        Reply<DuanziDetailBean> bean = call(new Reply<DuanziDetailBean>() {}, r -> HttpClient.request(url, r));
        Reply<String> text = call(new Reply<String>() {}, r -> HttpClient.request(url, r));
        assertEquals(Arrays.asList("before", "response", "after"), bean.events);
        assertTrue(bean.value.isSucced());
        assertTrue(text.value.startsWith("{\"status\":1"));
        assertTrue(text.value.contains("\"username\":\"" + bean.value.data.username + "\""));
        assertTrue(text.value.contains("\"like_number\":\"" + bean.value.data.like_number + "\""));
    }

    @Test
    public void httpClientErrorsThenAfter() throws Exception {
        Reply<DuanziDetailBean> missing = new Reply<DuanziDetailBean>() {};
        HttpClient.request(server.duanziUrl() + "nothing.do", missing);
        Reply<String> unreachable = new Reply<String>() {};
        HttpClient.request("http://127.0.0.1:1/x", unreachable);
        waitFor(() -> missing.done && unreachable.done);
        assertEquals(Arrays.asList("before", "error", "after"), missing.events);
        assertEquals(Arrays.asList("before", "error", "after"), unreachable.events);
    }

    @Test
    public void crashIsSavedAndHandedOn() throws Exception {
        // The Application's startup thread installs handlers too (its last step stores time_start).
        waitFor(() -> SpHelper.get("time_start", 0L) != 0L);
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> handed = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handed.add(e));
        try {
            CrashHandler.getInstance().init(app);
            final RuntimeException boom = new IllegalStateException("boom-42");
            Thread thread = new Thread(() -> {
                throw boom;
            });
            thread.start();
            thread.join();
            assertEquals(Arrays.asList(boom), handed);
            File[] saved = new File(app.getFilesDir(), "crash").listFiles();
            assertNotNull(saved);
            assertEquals(1, saved.length);
            assertTrue(new String(Files.readAllBytes(saved[0].toPath()), "UTF-8").contains("boom-42"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
