/*
 * Base for the Robolectric tests: before each test it grants the permissions and mounted external
 * storage the app expects and clears the download manager singleton. It then starts an
 * ApiStubServer and points the two DRSdkInfo URLs at it, and it stops that server after the test.
 * Subclasses share the server and app fields. They use waitFor to drive the main looper while the
 * app's requests run on other threads.
 */
package com.zallefen.jokes;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.zallefen.jokes.activitys.MainActivity;
import com.zallefen.jokes.util.DRDownloadManager;
import com.zallefen.jokes.util.DRSdkInfo;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import apistub.ApiStubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Gives the app what a phone would (permissions, mounted storage) and points it at a fresh
 * stand-in API server on a free port.
 */
public abstract class AppTestBase {
    /**
     * Set anew in every startServer call; subclasses read its received log and its URLs.
     */
    protected ApiStubServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A new process starts with no download manager; it keeps the context it is first given.
        Field manager = DRDownloadManager.class.getDeclaredField("INSTANCE");
        manager.setAccessible(true);
        manager.set(null, null);
        // Port 0 lets the server take any free port, so repeated runs do not clash over one.
        server = ApiStubServer.start(0);
        // The app reads these static URLs when it sends requests, so they must be set before any
        // activity is built.
        DRSdkInfo.url_duanzi = server.duanziUrl();
        DRSdkInfo.url_dianru = server.dianruUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the main looper, and lets background requests finish, until the condition holds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // A ten-second deadline; the condition is checked at least once, so one that already holds
        // returns after a single idle.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs callbacks posted to the main thread, such as delivered network results,
            // which the test thread must run itself.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is asserted after the check, so a condition that turns true at the last
            // moment still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep gives background threads time to finish before the next idle.
            Thread.sleep(20);
        }
    }

    /**
     * The list of the main screen's page, once its first rows are shown.
     */
    protected static ListView waitForList(MainActivity activity, int page) throws Exception {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_usual_question);
        // getChildAt indexes the pager's attached children, so page must be one the pager has
        // already created.
        final ListView list = (ListView) pager.getChildAt(page).findViewById(R.id.listview);
        // An adapter with at least one row means the first page arrived; an empty answer would
        // make this time out.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }
}
