/*
 * Robolectric tests of the joke detail screen, run against the API server. Each test opens
 * DuanziDetailActivity with the extras the list screen sends and waits for its loads. It then
 * compares what is shown with what the server returns when asked directly. The helpers share the
 * controller field, count requests in the server's received log, and idle the main looper after
 * clicks so that posted work runs. The tests cover the joke and its comments, paging and refresh,
 * votes, the GIF download, and posting comments, including failures.
 */
package com.zallefen.jokes;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.base.library.util.SpHelper;
import com.zallefen.jokes.activitys.DuanziDetailActivity;
import com.zallefen.jokes.adapter.CommentAdapter;
import com.zallefen.jokes.util.DRSdkInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DuanziDetailTest extends AppTestBase {
    /**
     * Holds the controller of the most recently opened activity, so a test can drive its
     * lifecycle, as the paging test does with pause and resume; each open replaces it.
     */
    private ActivityController<DuanziDetailActivity> controller;

    private DuanziDetailActivity open(String id, String isLike, boolean comment) throws Exception {
        // The flags travel as the strings "0" or "1", while pos is an int.
        Intent intent = new Intent(app, DuanziDetailActivity.class).putExtra("contentId", id)
                .putExtra("is_like", isLike).putExtra("is_tread", "0").putExtra("is_favor", "0").putExtra("pos", 0);
        // With this extra the comment panel is already open on start, as
        // postsCommentsAndShowsErrors checks.
        if (comment) intent.putExtra("is_open_comment", "1");
        // setup takes the activity through create, start and resume, so its loads are requested
        // before this returns.
        controller = Robolectric.buildActivity(DuanziDetailActivity.class, intent).setup();
        DuanziDetailActivity a = controller.get();
        // Id "0" is a joke the server does not know and its loads fail, so nothing will appear
        // here; that caller waits for the error toasts instead.
        if (!id.equals("0")) {
            // Loaded means the name is set and the newest comments have an adapter or show their
            // empty view; waiting on the name alone could return before the comment request
            // answered.
            waitFor(() -> text(a, R.id.name).length() > 0 && (list(a, R.id.new_comment).getAdapter() != null
                    || a.findViewById(R.id.new_nodata).getVisibility() == View.VISIBLE));
        }
        return a;
    }

    /** What the server answers, read straight from it. */
    private Object api(String query) throws Exception {
        // Reads the endpoint the app uses, so expected values reflect the server's current state,
        // including votes and comments the test has just made.
        try (InputStream in = new URL(server.duanziUrl() + query).openStream()) {
            // Only the data member is returned; callers cast it to a JSONObject for one joke or a
            // JSONArray for a list.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).get("data");
        }
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String text(DuanziDetailActivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static ListView list(DuanziDetailActivity a, int id) {
        return (ListView) a.findViewById(id);
    }

    private static View row(ListView list, int i) {
        // Builds a fresh row view from the adapter each time, so it shows the adapter's current
        // data without the list having to lay out.
        return list.getAdapter().getView(i, null, list);
    }

    private int sent(String part) {
        int n = 0;
        // The list is locked while it is read because the server's own threads may add to it at
        // the same time.
        synchronized (server.received) {
            // A request counts if part occurs anywhere in it, so a query fragment matches whatever
            // precedes it.
            for (String r : server.received) if (r.contains(part)) n++;
        }
        return n;
    }

    private static void click(DuanziDetailActivity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs what the click posted; answers from the network still need waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsJokeHotAndNewestComments() throws Exception {
        JSONObject joke = (JSONObject) api("content.do?content_id=1");
        JSONArray comments = (JSONArray) api("comments_list.do?content_id=1&page=1");
        DuanziDetailActivity a = open("1", "0", false);
        assertEquals(joke.getString("username"), text(a, R.id.name));
        assertEquals(joke.getString("content"), text(a, R.id.content));
        assertEquals(joke.getString("like_number"), text(a, R.id.tv_zan));
        assertEquals(joke.getString("tread_number"), text(a, R.id.tv_cai));
        // A text joke hides the image area.
        assertEquals(View.GONE, a.findViewById(R.id.layout_image).getVisibility());
        ListView hot = list(a, R.id.hot_comment);
        // The hot list's single row must match the first entry of the joke's shen_comment array.
        JSONObject top = joke.getJSONArray("shen_comment").getJSONObject(0);
        assertEquals(1, hot.getAdapter().getCount());
        assertEquals(top.getString("content"), text(row(hot, 0), R.id.comment_content));
        assertEquals(View.GONE, a.findViewById(R.id.hot_nodata).getVisibility());
        ListView news = list(a, R.id.new_comment);
        assertTrue(news.getAdapter() instanceof CommentAdapter);
        assertEquals(comments.length(), news.getAdapter().getCount());
        for (int i = 0; i < comments.length(); i++) {
            assertEquals(comments.getJSONObject(i).getString("username"), text(row(news, i), R.id.comment_name));
            assertEquals(comments.getJSONObject(i).getString("content"), text(row(news, i), R.id.comment_content));
            // Floors are numbered from 1 in list order, so row 0 shows "1" followed by the floor
            // suffix.
            assertEquals((i + 1) + "楼", text(row(news, i), R.id.floor));
        }
        assertEquals(View.GONE, a.findViewById(R.id.new_nodata).getVisibility());

        // A picture joke with no top comment and no comments.
        joke = (JSONObject) api("content.do?content_id=4");
        a = open("4", "0", false);
        // For this joke the shown content comes from the text field, not from content as it did
        // for joke 1.
        assertEquals(joke.getString("text"), text(a, R.id.content));
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_image).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.image).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.hot_nodata).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.new_nodata).getVisibility());
        assertEquals(0, list(a, R.id.new_comment).getCount());
    }

    @Test
    public void pagesRefreshesScrollsAndGoesBack() throws Exception {
        // Each call adds a comment through the server; with the comment already there that makes
        // 12, so page 1 holds 10 and page 2 holds the rest.
        for (int i = 1; i <= 11; i++) api("sub_comments.do?content_id=2&comments=c" + i); // 12 in all
        DuanziDetailActivity a = open("2", "0", false);
        ListView news = list(a, R.id.new_comment);
        // The first page is 10 rows, which leaves more to load.
        assertEquals(10, news.getAdapter().getCount());
        pullUp(a);
        // The loading footer counts as a row: wait until the page has come and the footer is gone.
        waitFor(() -> news.getFooterViewsCount() == 0 && news.getAdapter().getCount() > 10);
        // Exactly one request for page 2 shows that a single pull did not load it twice.
        assertEquals(1, sent("comments_list.do?content_id=2&page=2"));
        JSONArray page2 = (JSONArray) api("comments_list.do?content_id=2&page=2");
        assertEquals(10 + page2.length(), news.getAdapter().getCount());
        assertEquals(page2.getJSONObject(0).getString("content"), text(row(news, 10), R.id.comment_content));
        // Floors continue across pages: row index 10 is floor 11.
        assertEquals("11楼", text(row(news, 10), R.id.floor));
        pullUp(a);
        // Pulling past the last page shows the no-more toast and adds no rows.
        waitFor(() -> "没有更多评论了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10 + page2.length(), news.getAdapter().getCount());

        // Refresh drops the appended rows and reloads page 1, so the count returns to 10 and page
        // 1 has now been asked for twice.
        a.onRefresh();
        waitFor(() -> news.getAdapter().getCount() == 10);
        assertEquals(2, sent("comments_list.do?content_id=2&page=1"));
        // Back on the screen after paging: page 1 again, with no row twice.
        pullUp(a);
        waitFor(() -> news.getFooterViewsCount() == 0 && news.getAdapter().getCount() > 10);
        // Resuming reloads page 1 and replaces the 12 rows with 10 rather than appending, which
        // makes three page-1 requests in all.
        controller.pause().resume();
        waitFor(() -> news.getAdapter().getCount() == 10);
        assertEquals(3, sent("comments_list.do?content_id=2&page=1"));

        ScrollView scroll = (ScrollView) a.findViewById(R.id.scrollView);
        // Scrolling off the top gives the top button something to undo.
        scroll.scrollTo(0, 200);
        assertTrue(scroll.getScrollY() > 0);
        click(a, R.id.top);
        assertEquals(0, scroll.getScrollY());
        // The back button finishes the activity.
        click(a, R.id.imageButton_back);
        assertTrue(a.isFinishing());
    }

    /** Scrolls to the bottom and drags up, as a finger would. */
    private void pullUp(DuanziDetailActivity a) throws Exception {
        // Lets delayed posts run first, so the screen has settled before it is scrolled to the
        // bottom.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((ScrollView) a.findViewById(R.id.scrollView)).scrollTo(0, 100000);
        View swipe = a.findViewById(R.id.id_swipe_ly);
        // All three events share the down time t, 50 ms apart, and the finger moves from y 300 to
        // 100, an upward drag of 200 pixels.
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    private boolean red(DuanziDetailActivity a, int id, int res) {
        // Drawables loaded from the same resource share one constant state, so a match means the
        // view shows that resource.
        return ((ImageView) a.findViewById(id)).getDrawable().getConstantState() == a.getDrawable(res).getConstantState();
    }

    @Test
    public void votesOnceEachWayWithStoredUser() throws Exception {
        // The stored user id travels with each vote, as the checked request strings show.
        SpHelper.put("userid", "u42");
        DuanziDetailActivity a = open("3", "0", false);
        int likes = Integer.parseInt(text(a, R.id.tv_zan));
        // The like icon starts plain because is_like is "0".
        assertFalse(red(a, R.id.image_zan, R.mipmap.icon_ding_red));
        click(a, R.id.suport);
        // Waits for the shown count to rise by exactly one, e.g. from 5 to 6.
        waitFor(() -> text(a, R.id.tv_zan).equals("" + (likes + 1)));
        // A like is type 1 and a tread below is type 2, each sent with max_time=0 and the user id.
        assertEquals(1, sent("like?content_id=3&type=1&max_time=0&userid=u42"));
        // The server recorded the vote: its like_number now equals the shown count.
        assertEquals(((JSONObject) api("content.do?content_id=3")).getString("like_number"), text(a, R.id.tv_zan));
        assertTrue(red(a, R.id.image_zan, R.mipmap.icon_ding_red));
        // After a like, either button only shows the same toast and sends nothing.
        click(a, R.id.suport);
        assertEquals("您已经顶过了！", ShadowToast.getTextOfLatestToast());
        click(a, R.id.unsuport);
        assertEquals("您已经顶过了！", ShadowToast.getTextOfLatestToast());

        DuanziDetailActivity b = open("6", "0", false);
        int treads = Integer.parseInt(text(b, R.id.tv_cai));
        click(b, R.id.unsuport);
        waitFor(() -> text(b, R.id.tv_cai).equals("" + (treads + 1)));
        assertEquals(1, sent("like?content_id=6&type=2&max_time=0&userid=u42"));
        assertTrue(red(b, R.id.image_cai, R.mipmap.icon_cai_red));
        // After a tread, either button likewise only shows the tread toast.
        click(b, R.id.unsuport);
        assertEquals("您已经踩过了！", ShadowToast.getTextOfLatestToast());
        click(b, R.id.suport);
        assertEquals("您已经踩过了！", ShadowToast.getTextOfLatestToast());

        // Opened with is_like "1", the joke starts liked, and both buttons refuse without sending.
        DuanziDetailActivity c = open("7", "1", false);
        assertTrue(red(c, R.id.image_zan, R.mipmap.icon_ding_red));
        click(c, R.id.suport);
        assertEquals("您已经顶过了！", ShadowToast.getTextOfLatestToast());
        click(c, R.id.unsuport);
        assertEquals("您已经顶过了！", ShadowToast.getTextOfLatestToast());
        // The sleep and idle give any further vote request time to reach the server before the
        // count.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // Two requests: one like for joke 3 and one tread for joke 6; repeated taps and joke 7 add
        // none.
        assertEquals(2, sent("like?"));

        // A vote whose answer comes while the joke itself is not loaded (here its load failed).
        DRSdkInfo.url_duanzi = "http://127.0.0.1:1/mapiajax/";
        // Built directly, with no wait, because the joke never loads and no name appears.
        DuanziDetailActivity d = Robolectric.buildActivity(DuanziDetailActivity.class,
                new Intent(app, DuanziDetailActivity.class).putExtra("contentId", "8")).setup().get();
        // The URL is restored at once, so the vote itself reaches the server.
        DRSdkInfo.url_duanzi = server.duanziUrl();
        click(d, R.id.suport);
        // The like still turns the icon red although the joke's counts were never shown.
        waitFor(() -> red(d, R.id.image_zan, R.mipmap.icon_ding_red));
        assertEquals(1, sent("like?content_id=8&type=1"));
    }

    @Test
    public void gifIsFetchedOnceAndPlaysOnTap() throws Exception {
        // The image URL comes from the server, so the request for its path can be counted later.
        String url = ((JSONObject) api("content.do?content_id=5")).getString("image");
        DuanziDetailActivity a = open("5", "0", false);
        // The tap is repeated inside the wait until the GIF view shows, which allows for the time
        // the download takes.
        waitFor(() -> {
            click(a, R.id.play);
            return a.findViewById(R.id.image_gif).getVisibility() == View.VISIBLE;
        });
        // Once the GIF plays, the play button is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.play).getVisibility());
        // Opened again, the saved file plays at once.
        DuanziDetailActivity b = open("5", "0", false);
        click(b, R.id.play);
        assertEquals(View.VISIBLE, b.findViewById(R.id.image_gif).getVisibility());
        // Only the part from /img/ on is matched; one request in total means the second screen
        // played the saved file without fetching it again.
        assertEquals(1, sent(url.substring(url.indexOf("/img/"))));
    }

    @Test
    public void postsCommentsAndShowsErrors() throws Exception {
        // Opened with is_open_comment, so the panel shows at once.
        DuanziDetailActivity a = open("6", "0", true);
        View panel = a.findViewById(R.id.comment_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(a, R.id.sub_comment);
        // An empty comment is refused with a toast; the request count below shows it sent nothing.
        assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());

        // Spaces, &, = and # would break a query string if not encoded, and the stored text must
        // still match exactly.
        String typed = "笑死我了 哈哈 & a=b #1";
        ((TextView) a.findViewById(R.id.my_comment)).setText(typed);
        click(a, R.id.sub_comment);
        ListView news = list(a, R.id.new_comment);
        // An adapter on the newest list marks the reload that follows a successful post.
        waitFor(() -> news.getAdapter() != null);
        assertEquals("评论成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, sent("sub_comments.do"));
        // A successful post closes the comment panel.
        assertEquals(View.GONE, panel.getVisibility());
        JSONArray stored = (JSONArray) api("comments_list.do?content_id=6&page=1");
        // The new comment is the first row of page 1.
        assertEquals(typed, stored.getJSONObject(0).getString("content"));
        assertEquals(typed, text(row(news, 0), R.id.comment_content));
        // The joke still has no top comment, and now has a comment.
        assertEquals(View.VISIBLE, a.findViewById(R.id.hot_nodata).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.new_nodata).getVisibility());

        // An unknown joke: both loads fail first.
        int toasts = ShadowToast.shownToastCount();
        DuanziDetailActivity b = open("0", "0", true);
        waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        ((TextView) b.findViewById(R.id.my_comment)).setText("好");
        click(b, R.id.sub_comment);
        // Posting on an unknown joke fails with an error toast, and the panel stays open.
        waitFor(() -> "内容不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, b.findViewById(R.id.comment_panel).getVisibility());
        // Tapping the panel itself closes it without posting.
        click(b, R.id.comment_panel);
        assertEquals(View.GONE, b.findViewById(R.id.comment_panel).getVisibility());
    }
}
