/*
 * Robolectric tests of the main screen's joke tabs, run against the API server. Each test builds
 * MainActivity and finds a tab's DuanziTabFragment by its pager tag. It waits for that tab's
 * ListView and checks the rows against what the server returns when asked directly. The server's
 * received log, filtered by prefix, shows how many requests of each kind the app sent. Besides the
 * first page, the tests cover the empty state on failure, refresh and load-more, voting from a
 * row, downloading and playing GIFs with reused row views, and the extras a row tap passes to the
 * detail screen.
 */
package com.zallefen.jokes;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.base.library.util.SpHelper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallefen.jokes.activitys.DuanziDetailActivity;
import com.zallefen.jokes.activitys.MainActivity;
import com.zallefen.jokes.adapter.DuanziListAdapter;
import com.zallefen.jokes.fragment.DuanziTabFragment;
import com.zallefen.jokes.modle.DuanziListBean;
import com.zallefen.jokes.util.DRSdkInfo;
import com.zallefen.jokes.view.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import apistub.ApiStubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's tabs: each tab's list, its paging, its rows' votes and GIFs, and opening a row.
 */
@RunWith(RobolectricTestRunner.class)
public class DuanziListTest extends AppTestBase {

    @Test
    public void picturesTabListsFirstPageOfPictures() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page index 1 is the tab whose list request uses type=2.
        ListView list = waitForList(a, 1);
        JsonArray page = get("ajax_lists_more?type=2&page=1").getAsJsonArray("data");
        // The first page is full, PAGE_SIZE rows, so the list must show exactly that many.
        assertEquals(ApiStubServer.PAGE_SIZE, page.size());
        assertEquals(page.size(), list.getAdapter().getCount());
        for (int i = 0; i < page.size(); i++) {
            JsonObject joke = page.get(i).getAsJsonObject();
            View row = list.getAdapter().getView(i, null, list);
            // Every row's bean carries type "2".
            assertEquals("2", item(list, i).type);
            assertEquals(joke.get("username").getAsString(), text(row, R.id.name));
            // In list answers the text sits inside a content object, while content.do answers hold
            // it at top level, as rowShowsJokeAndVotesOnce reads it.
            assertEquals(joke.getAsJsonObject("content").get("text").getAsString(), text(row, R.id.content));
        }
        // A filled list hides the tab's empty view.
        assertEquals(View.GONE, tab(a, 1).getView().findViewById(R.id.ll_nodata).getVisibility());
    }

    @Test
    public void emptyStateShowsOnFailureAndRefreshAsksAgain() throws Exception {
        // No server answers at this URL, so the first load fails.
        DRSdkInfo.url_duanzi = "http://127.0.0.1:1/mapiajax/";
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tab = tab(a, 0).getView();
        ListView list = tab.findViewById(R.id.listview);
        View noData = tab.findViewById(R.id.ll_nodata);
        // The failed load leaves the empty view showing.
        waitFor(() -> noData.getVisibility() == View.VISIBLE);

        // The server is back: the refresh button asks again.
        DRSdkInfo.url_duanzi = server.duanziUrl();
        // The refresh button in the empty view starts a new first-page load, which now reaches the
        // server.
        tab.findViewById(R.id.refresh).performClick();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == ApiStubServer.PAGE_SIZE);
        // Once rows arrive, the empty view is hidden again.
        assertEquals(View.GONE, noData.getVisibility());
    }

    @Test
    public void refreshReplacesRowsAndLoadMoreAppendsNextPageOnce() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = waitForList(a, 0);
        RefreshLayout layout = tab(a, 0).getView().findViewById(R.id.id_swipe_ly);
        // Reading both pages here adds two requests to the log, which the final check skips.
        JsonArray page1 = get("ajax_lists_more?type=0&page=1").getAsJsonArray("data");
        JsonArray page2 = get("ajax_lists_more?type=0&page=2").getAsJsonArray("data");

        // As SwipeRefreshLayout does on a pull down.
        layout.setRefreshing(true);
        // onRefresh is called directly; setting refreshing first lets the test wait for the layout
        // to clear that flag when the load ends.
        tab(a, 0).onRefresh();
        waitFor(() -> !layout.isRefreshing());
        // After a refresh the rows are exactly page 1, with nothing left over from before.
        assertArrayEquals(ids(page1), ids(list));

        // Moves the list to its last row, so that a pull up counts as pulling past the bottom.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(a.getMainLooper()).idle();
        // The first pull adds the loading footer and starts page 2.
        pullUp(layout);
        assertEquals(1, list.getFooterViewsCount());
        // A second pull while page 2 loads must not start another request; the footer goes when
        // the page arrives.
        pullUp(layout);
        waitFor(() -> list.getFooterViewsCount() == 0);
        // The pause lets any extra request reach the server before the log is read.
        Thread.sleep(300);
        shadowOf(a.getMainLooper()).idle();
        List<String> both = new ArrayList<>(List.of(ids(page1)));
        both.addAll(List.of(ids(page2)));
        // The rows are page 1 then page 2, in order, with no row twice.
        assertArrayEquals(both.toArray(), ids(list));
        // After the first load and the two pages read above: one refresh, one load-more.
        assertEquals(List.of("page=1", "page=2"), sent("/mapiajax/ajax_lists_more?type=0&").stream().skip(3)
                .map(r -> r.substring(r.indexOf("page="))).collect(Collectors.toList()));
    }

    @Test
    public void rowShowsJokeAndVotesOnce() throws Exception {
        // Votes carry this stored user id, which vote checks.
        SpHelper.put("userid", "u42");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = waitForList(a, 0);
        // Each row is compared with that joke's own content.do answer.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            JsonObject joke = get("content.do?content_id=" + item(list, i).id).getAsJsonObject("data");
            assertEquals(joke.get("username").getAsString(), text(row, R.id.name));
            assertEquals(joke.get("text").getAsString(), text(row, R.id.content));
            assertEquals(joke.get("like_number").getAsString(), text(row, R.id.tv_zan));
            assertEquals(joke.get("tread_number").getAsString(), text(row, R.id.tv_cai));
            // The image area shows only for type "2" jokes.
            assertEquals(joke.get("type").getAsString().equals("2"), shown(row, R.id.layout_image));
            JsonArray top = joke.getAsJsonArray("shen_comment");
            // The top-comment area shows exactly when shen_comment has entries, and then holds the
            // first entry.
            assertEquals(top.size() > 0, shown(row, R.id.layout_shen));
            if (top.size() > 0) {
                assertEquals(top.get(0).getAsJsonObject().get("username").getAsString(), text(row, R.id.comment_name));
                assertEquals(top.get(0).getAsJsonObject().get("content").getAsString(), text(row, R.id.comment_content));
            }
        }
        // Row 0 gets a like (type 1) and row 1 a tread (type 2).
        vote(list, 0, R.id.layout_zan, R.id.tv_zan, "1", "like_number");
        vote(list, 1, R.id.layout_cai, R.id.tv_cai, "2", "tread_number");
        // Freshly built rows still know the votes, so further taps only show toasts.
        View liked = list.getAdapter().getView(0, null, list);
        liked.findViewById(R.id.layout_zan).performClick();
        assertEquals("您已经顶过了！", ShadowToast.getTextOfLatestToast());
        View treaded = list.getAdapter().getView(1, null, list);
        treaded.findViewById(R.id.layout_cai).performClick();
        assertEquals("您已经踩过了！", ShadowToast.getTextOfLatestToast());
        treaded.findViewById(R.id.layout_zan).performClick();
        assertEquals("您已经踩过了！", ShadowToast.getTextOfLatestToast());
        // The pause and idle let any extra vote arrive; only the two votes may be logged.
        Thread.sleep(300);
        shadowOf(a.getMainLooper()).idle();
        assertEquals(2, sent("/mapiajax/like?").size());
    }

    /** Taps the vote button of a fresh row, checks what reached the server and the shown count. */
    private void vote(ListView list, int pos, int button, int count, String type, String field) throws Exception {
        // The id is read before the tap and used to build the expected request prefix.
        String id = item(list, pos).id;
        View row = list.getAdapter().getView(pos, null, list);
        int before = Integer.parseInt(text(row, count));
        row.findViewById(button).performClick();
        // Waits for any change and then checks that it is exactly one more, e.g. 7 becomes 8;
        // waiting for the exact value would hide a jump by two.
        waitFor(() -> !text(row, count).equals("" + before));
        assertEquals("" + (before + 1), text(row, count));
        // Drawn again, the row keeps its raised count.
        assertEquals("" + (before + 1), text(list.getAdapter().getView(pos, null, list), count));
        // Ending the prefix with & keeps type=1 from matching a longer type value.
        List<String> sent = sent("/mapiajax/like?content_id=" + id + "&type=" + type + "&");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).contains("userid=u42"));
        // The server's stored count also rose by exactly one.
        assertEquals(before + 1, get("content.do?content_id=" + id).getAsJsonObject("data").get(field).getAsInt());
    }

    @Test
    public void gifIsDownloadedOnceAndPlaysOnTap() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = waitForList(a, 0);
        // The last GIF of the page, whose row no list shows yet.
        int pos = list.getAdapter().getCount();
        String url = "";
        while (!url.endsWith(".gif")) {
            List<DuanziListBean.Image> images = item(list, --pos).content.images;
            url = images.isEmpty() ? "" : images.get(0).image;
        }
        // The log holds paths, so the URL is cut to start at /img/.
        String path = url.substring(url.indexOf("/img/"));
        View row = list.getAdapter().getView(pos, null, list);
        View gif = row.findViewById(R.id.image_gif);
        // The GIF view stays hidden until it is played.
        assertEquals(View.GONE, gif.getVisibility());
        // Tapping until the GIF shows covers the time the download takes.
        waitFor(() -> {
            row.findViewById(R.id.play).performClick();
            return gif.getVisibility() == View.VISIBLE;
        });
        assertEquals(View.GONE, row.findViewById(R.id.play).getVisibility());
        // Building the row again must not fetch the GIF a second time, as the count below shows.
        list.getAdapter().getView(pos, null, list);
        Thread.sleep(300);
        shadowOf(a.getMainLooper()).idle();
        assertEquals(1, sent(path).size());
        // The saved file's name ends with the path with slashes turned into underscores, e.g.
        // /img/x.gif gives _img_x.gif.
        File dir = new File(Environment.getExternalStorageDirectory(), ".SysYQL/images");
        File file = Files.walk(dir.toPath()).map(p -> p.toFile())
                .filter(f -> f.getName().endsWith(path.replace('/', '_'))).findFirst().get();
        try (InputStream in = new URL(url).openStream()) {
            // The saved bytes equal what the server serves.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
        }

        // New rows: the row that played now holds the GIF before it, not fetched yet.
        int before = pos - 1;
        String other = item(list, before).content.images.get(0).image;
        String otherPath = other.substring(other.indexOf("/img/"));
        assertTrue(other.endsWith(".gif") && sent(otherPath).isEmpty());
        // Swapping the two rows and passing the list to refreshData puts the unfetched GIF at pos.
        ArrayList<DuanziListBean.Msg> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.add(item(list, i));
        Collections.swap(rows, pos, before);
        ((DuanziListAdapter) list.getAdapter()).refreshData(rows);
        View swapped = list.getAdapter().getView(pos, null, list);
        // Only building the row, with no tap, starts its download, seen as one request for its
        // path.
        waitFor(() -> sent(otherPath).size() == 1);
        waitFor(() -> {
            swapped.findViewById(R.id.play).performClick();
            return swapped.findViewById(R.id.image_gif).getVisibility() == View.VISIBLE;
        });
        // While that plays, the first played row's view is reused for another GIF: play shows again.
        assertEquals(View.VISIBLE, list.getAdapter().getView(before, row, list).findViewById(R.id.play).getVisibility());
    }

    @Test
    public void rowTapOpensDetailWithItsExtras() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = waitForList(a, 0);
        DuanziListBean.Msg joke = item(list, 3);
        // As a server that leaves flags out or empty.
        joke.is_like = "";
        joke.is_tread = "1";
        joke.is_favor = null;
        list.getAdapter().getView(3, null, list).findViewById(R.id.layout_item).performClick();
        // The detail screen is started for a result, with request code 1024.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DuanziDetailActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1024, started.requestCode);
        assertEquals(joke.id, started.intent.getStringExtra("contentId"));
        // An empty is_like and a null is_favor both arrive as "0", while a set flag is passed on
        // as it is.
        assertEquals("0", started.intent.getStringExtra("is_like"));
        assertEquals("1", started.intent.getStringExtra("is_tread"));
        assertEquals("0", started.intent.getStringExtra("is_favor"));
        // pos is the tapped row's position, sent as an int.
        assertEquals(3, started.intent.getIntExtra("pos", -1));
    }

    private static DuanziTabFragment tab(MainActivity a, int pos) {
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so this
        // finds a tab without going through the adapter.
        return (DuanziTabFragment) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_usual_question + ":" + pos);
    }

    private static DuanziListBean.Msg item(ListView list, int pos) {
        return (DuanziListBean.Msg) list.getAdapter().getItem(pos);
    }

    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Object[] ids(ListView list) {
        // The loading footer is part of the adapter's count and is subtracted, so item is never
        // asked for the footer's position.
        Object[] ids = new Object[list.getAdapter().getCount() - list.getFooterViewsCount()];
        for (int i = 0; i < ids.length; i++) ids[i] = item(list, i).id;
        return ids;
    }

    private static String[] ids(JsonArray page) {
        String[] ids = new String[page.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = page.get(i).getAsJsonObject().get("id").getAsString();
        return ids;
    }

    private List<String> sent(String prefix) {
        // Locked because the server's threads may add to the list while it is read.
        synchronized (server.received) {
            // Matches by prefix, so callers pass paths that begin at the request's start.
            return server.received.stream().filter(r -> r.startsWith(prefix)).collect(Collectors.toList());
        }
    }

    private JsonObject get(String query) throws Exception {
        try (InputStream in = new URL(server.duanziUrl() + query).openStream()) {
            // The whole answer is returned, and callers take data from it themselves.
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Pulls the list up past its bottom, as a finger would. */
    private static void pullUp(View layout) {
        // Three events share one timestamp and move from y 400 to 100, a 300-pixel upward drag.
        long t = SystemClock.uptimeMillis();
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_UP, 100}}) {
            MotionEvent e = MotionEvent.obtain(t, t, step[0], 100, step[1], 0);
            layout.dispatchTouchEvent(e);
            // Each event is recycled after dispatch because obtain takes it from a shared pool.
            e.recycle();
        }
    }
}
