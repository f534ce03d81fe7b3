package com.zallefen.jokes;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.DisplayMetrics;
import android.widget.ListView;
import android.widget.TextView;

import com.base.library.application.BaseApplication;
import com.base.library.util.SpHelper;
import com.zallefen.jokes.activitys.MainActivity;
import com.zallefen.jokes.modle.DuanziListBean;
import com.zallefen.jokes.util.DRConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {
    static final int[] TABS = {R.id.tab_incoming, R.id.tab_apprentice, R.id.tab_exchange};
    static final int[] LABELS = {R.id.tv_incoming, R.id.tv_apprentice, R.id.tv_exchange};
    static final int[] ICONS = {R.id.imb_incoming, R.id.imb_apprentice, R.id.imb_exchange};
    static final int[] ON = {R.mipmap.hot_selected, R.mipmap.pic_selected, R.mipmap.duanzi_selected};
    static final int[] OFF = {R.mipmap.hot_unselected, R.mipmap.pic_unselected, R.mipmap.duanzi_unselected};

    // A screen no other test uses, so DRConst's size can only come from this test's app start.
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void appStartRecordsUseAndDevice() throws Exception {
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        assertEquals(720, dm.widthPixels);
        waitFor(() -> DRConst.SCREEN_WIDTH == dm.widthPixels && DRConst.SCREEN_DPI == 2f);
        long day = SpHelper.get("time_startday", 0L), start = SpHelper.get("time_start", 0L);
        assertTrue(day > 0 && day <= start && start <= System.currentTimeMillis());
        assertEquals("1.2.1", DRConst.version);
        assertSame(Looper.getMainLooper().getThread(), BaseApplication.getMainThread());
        assertEquals(Process.myTid(), BaseApplication.getMainThreadId());
        // A later start refreshes the active time but keeps the first-use day.
        Thread.sleep(5);
        app.onCreate();
        waitFor(() -> SpHelper.get("time_start", 0L) > start);
        assertEquals(day, (long) SpHelper.get("time_startday", 0L));
    }

    @Test
    public void tabsShowTheirPages() throws Exception {
        MainActivity a = start(0).get();
        ViewPager pager = (ViewPager) a.findViewById(R.id.vp_usual_question);
        assertEquals(3, pager.getAdapter().getCount());
        String[] names = {"热门", "趣图", "段子"};
        int[] types = {0, 2, 1};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) a.findViewById(LABELS[i])).getText().toString());
            ListView list = waitForList(a, i);
            List<String> shown = new ArrayList<>();
            for (int r = 0; r < list.getAdapter().getCount(); r++) {
                shown.add(((DuanziListBean.Msg) list.getAdapter().getItem(r)).id);
            }
            assertEquals("page " + i, serverIds(types[i]), shown);
        }
        assertSelected(a, 0);
        for (int i : new int[]{1, 2, 0}) {
            a.findViewById(TABS[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertSelected(a, i);
        }
        pager.setCurrentItem(1); // a swipe
        assertSelected(a, 1);
        assertSelected(start(2).get(), 2);
    }

    @Test
    public void newerVersionDownloadsOnceADay() throws Exception {
        ActivityController<MainActivity> c = start(0);
        waitFor(() -> updateDialog() != null);
        AlertDialog dialog = updateDialog();
        String version = server.settings.getProperty("version");
        assertEquals(Html.fromHtml(server.settings.getProperty("describe")).toString(),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs the button's task alone: the download's own callbacks come later.
        for (int i = 0; i < 9 && shadowOf(nm).getAllNotifications().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertFalse(dialog.isShowing());
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("玩段子" + version, String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));
        // The served file is a package: the app hands it to the installer.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), ".SysYQL/download"), file.getParentFile());
        assertTrue(file.getName().startsWith("玩段子" + version));
        assertArrayEquals(fetch("http://127.0.0.1:" + server.port() + "/download/jokes-" + version + ".apk"),
                Files.readAllBytes(file.toPath()));
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // Back on the screen the same day: no second check.
        c.pause().resume();
        settle();
        assertEquals(1, checks());
    }

    @Test
    public void sameVersionQuietForcedUpdateChecksEachResumeBadDownloadOpensBrowser() throws Exception {
        server.settings.setProperty("version", "1.2.1");
        ActivityController<MainActivity> c = start(0);
        waitFor(() -> checks() == 1);
        settle();
        assertNull(updateDialog());
        // Next day a forced update: last_day is cleared, so each resume asks again.
        SpHelper.put("last_day", "");
        server.settings.setProperty("version", "1.3.0");
        server.settings.setProperty("force_update", "1");
        c.pause().resume();
        waitFor(() -> updateDialog() != null);
        assertEquals(2, checks());
        assertEquals("", SpHelper.get("last_day", "?"));
        // A download that is no package: the app hands the link to the browser.
        server.settings.setProperty("apk", "target/no-such.apk");
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "下载失败，转到浏览器下载".equals(ShadowToast.getTextOfLatestToast()));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:" + server.port() + "/download/jokes-1.3.0.apk", browser.getDataString());
        // The error page is not kept as the download.
        String[] saved = new File(Environment.getExternalStorageDirectory(), ".SysYQL/download").list();
        assertEquals(0, saved == null ? 0 : saved.length);
        c.pause().resume();
        waitFor(() -> checks() == 3);
    }

    ActivityController<MainActivity> start(int tab) throws Exception {
        waitFor(() -> !DRConst.version.isEmpty()); // the update check compares against it
        Intent intent = new Intent(app, MainActivity.class).putExtra("tab", tab);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static void assertSelected(MainActivity a, int page) {
        assertEquals(page, ((ViewPager) a.findViewById(R.id.vp_usual_question)).getCurrentItem());
        int primary = a.getResources().getColor(R.color.colorPrimary);
        for (int i = 0; i < 3; i++) {
            assertEquals(i == page ? primary : DRConst.UNSELECT_TEXT_COLOR,
                    ((TextView) a.findViewById(LABELS[i])).getCurrentTextColor());
            assertEquals(i == page ? ON[i] : OFF[i],
                    shadowOf(a.findViewById(ICONS[i]).getBackground()).getCreatedFromResId());
        }
    }

    static AlertDialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing()) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    int checks() {
        return (int) new ArrayList<>(server.received).stream().filter(s -> s.contains("ajax_update_client.do")).count();
    }

    List<String> serverIds(int type) throws Exception {
        String body = new String(fetch(server.duanziUrl() + "ajax_lists_more?type=" + type + "&page=1"), StandardCharsets.UTF_8);
        List<String> ids = new ArrayList<>();
        for (Matcher m = Pattern.compile("\"id\":\"([^\"]+)\"").matcher(body); m.find(); ) {
            ids.add(m.group(1));
        }
        return ids;
    }

    static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    // Gives a request that should not be sent time to show up.
    static void settle() throws Exception {
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
