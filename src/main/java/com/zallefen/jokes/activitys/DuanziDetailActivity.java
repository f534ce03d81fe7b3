/*
 * Shows one joke item with its author, vote counts, text or image, and two comment lists, and lets
 * the user vote, post a comment and page through the newest comments. onCreate reads the item id
 * and the user's earlier vote and favor flags from the intent, binds views and wires the refresh
 * layout. onResume and onRefresh call loadDetail, which starts loadData for comment page 1
 * together with a separate detail request. Their callbacks share fields: detail holds the last
 * detail response, which vote and comment callbacks update in place, pageNum tracks the comment
 * page, and gif receives the downloaded GIF's local path for the play button.
 */
package com.zallefen.jokes.activitys;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.okhttp.Request;
import com.base.library.http.HttpClient;
import com.base.library.util.SpHelper;
import com.base.library.util.StringUtils;
import com.zallefen.jokes.R;
import com.zallefen.jokes.adapter.CommentAdapter;
import com.zallefen.jokes.app.JokerApplication;
import com.zallefen.jokes.modle.BaseBean;
import com.zallefen.jokes.modle.CommentBean;
import com.zallefen.jokes.modle.DuanziDetailBean;
import com.zallefen.jokes.util.DRConst;
import com.zallefen.jokes.util.DRDownloadManager;
import com.zallefen.jokes.util.DRFileSystem;
import com.zallefen.jokes.util.DRUtil;
import com.zallefen.jokes.util.DownloadRunnable;
import com.zallefen.jokes.util.UniversalImageLoader;
import com.zallefen.jokes.util.http.KZSdkInfo;
import com.zallefen.jokes.view.MyListView;
import com.zallefen.jokes.view.RefreshLayout;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class DuanziDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    @BindView(R.id.scrollView)
    ScrollView scrollView;
    /**
     * 1-based page of newest comments. Refresh, a return to the screen and a successful comment
     * reset it to 1; onLoad increments it before fetching, and a failed fetch takes it back.
     */
    int pageNum = 1;
    @BindView(R.id.id_swipe_ly)
    RefreshLayout mSwipeLayout;
    @BindView(R.id.new_comment)
    MyListView newListView;
    @BindView(R.id.new_nodata)
    TextView newNo;
    @BindView(R.id.hot_nodata)
    TextView hotNo;
    @BindView(R.id.comment_panel)
    View commentPanel;
    @BindView(R.id.my_comment)
    EditText my_comment;
    @BindView(R.id.image_zan)
    ImageView iv_zan;
    @BindView(R.id.image_cai)
    ImageView iv_cai;
    @BindView(R.id.play)
    ImageView play;
    @BindView(R.id.image_gif)
    GifImageView image_gif;
    @BindView(R.id.layout_image)
    RelativeLayout layout_image;
    @BindView(R.id.image)
    ImageView image;
    /**
     * Created on the first non-empty page 1; after that, page-1 loads replace its data and higher
     * pages append to it.
     */
    CommentAdapter adapter;
    /**
     * Local path of the downloaded GIF; it stays null until the download finishes, so the play
     * button does nothing before then.
     */
    String gif;
    int pos;
    GifDrawable gifDrawable;
    Context mContext;
    /**
     * Overwritten in onCreate from the intent, which falls back to a fixed id when the extra is
     * missing.
     */
    private String contentId = "1";
    /**
     * "1" means the user has already downvoted. It is null when the intent has no such extra,
     * which the null-safe checks accept.
     */
    String is_tread = "";
    String is_like = "";
    private String is_open_comment = "";
    private String is_favor = "";
    /**
     * The last successful detail payload; it stays null until the detail request answers, and vote
     * callbacks skip the count update while it is null.
     */
    DuanziDetailBean.Msg detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duanzi_detail);
        ButterKnife.bind(DuanziDetailActivity.this);
        contentId = getIntent().getStringExtra("contentId");
        if (contentId == null)
            contentId = "214323";
        is_tread = getIntent().getStringExtra("is_tread");
        is_like = getIntent().getStringExtra("is_like");
        is_favor = getIntent().getStringExtra("is_favor");
        is_open_comment = getIntent().getStringExtra("is_open_comment");
        // Stored in the shared DRConst field, defaulting to 1 when the intent has no "pos" extra.
        DRConst.list_item_pos = getIntent().getIntExtra("pos", 1);

        // initView hides the comment panel and applies the vote icons, so it must run after the
        // flags are read and before the panel is reopened below.
        initView();
        if (is_open_comment != null && is_open_comment.equals("1")) {
            commentPanel.setVisibility(View.VISIBLE);
        }
        mContext = this;

    }

    /**
     * One handler for all seven clickable views, dispatched on the view id.
     */
    @OnClick({R.id.imageButton_back, R.id.suport, R.id.unsuport, R.id.top, R.id.comment_panel, R.id.sub_comment, R.id.play}) public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.top:
                scrollView.scrollTo(0, 0);
                break;
            case R.id.play:
                if (!StringUtils.isEmpty(gif)) {
                    try {
                        // Opens the local file by path; if that fails, the IOException is only
                        // printed and the static image and play button stay as they were.
                        gifDrawable = new GifDrawable(gif);
                        image_gif.setImageDrawable(gifDrawable);
                        image_gif.setVisibility(View.VISIBLE);
                        image.setVisibility(View.GONE);
                        play.setVisibility(View.GONE);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case R.id.comment_panel:
                // Tapping the panel itself closes it without posting.
                commentPanel.setVisibility(View.GONE);
                break;
            case R.id.sub_comment:
                String comment = my_comment.getText().toString();
                // An empty comment is refused before any request is sent.
                if (StringUtils.isEmpty(comment)) {
                    showToast("评论内容不能为空！");
                    return;
                }
                // The avatar URL saved in preferences, or an empty string when none is stored, is
                // sent with the comment.
                String headerurl = SpHelper.get("headurl", "");
                KZSdkInfo.duanziSubComment(context, DRConst.nick, contentId, headerurl, comment, new HttpClient.Callback<BaseBean>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        showToast("评论失败！");
                    }

                    @Override
                    public void onResponse(BaseBean response) {
                        if (response != null && response.isSucced()) {
                            showToast("评论成功！");
                            commentPanel.setVisibility(View.GONE);
                            DRConst.ischange = true;
                            if (detail != null) {
                                detail.favor_number = DRUtil.setStateAdd(detail.favor_number);
                            }
                            // Resetting to page 1 makes loadData replace the list instead of
                            // appending, so the new comment can appear at the top.
                            pageNum = 1;
                            loadData();
                        } else if (response != null && !StringUtils.isEmpty(response.msg)) {
                            showToast(response.msg);
                        } else {
                            showToast("评论失败！");
                        }

                    }
                });
                break;
            case R.id.imageButton_back:
                finish();
                break;
            case R.id.suport:
                // A user may vote once, either way: either flag blocks both buttons. The flags
                // change only on a successful response, so a failed or refused request leaves the
                // buttons usable.
                if ("1".equals(is_tread)) {
                    Toast.makeText(mContext, "您已经踩过了！", Toast.LENGTH_SHORT).show();
                } else if ("1".equals(is_like)) {
                    Toast.makeText(mContext, "您已经顶过了！", Toast.LENGTH_SHORT).show();
                } else {
                    // Type "1" marks an upvote; the user id comes from preferences, with an empty
                    // default.
                    KZSdkInfo.duanziZan(mContext, contentId, "1", SpHelper.get("userid", ""), new HttpClient.Callback<BaseBean>() {
                        @Override
                        public void onError(Request request, Exception e) {

                        }

                        @Override
                        public void onResponse(BaseBean response) {
                            if (response == null || !response.isSucced()) {
                                return;
                            }
                            // Set locally so a second tap is refused without another request. The
                            // icon and count update right away, without reloading the detail; before
                            // the detail has come, its response brings the count.
                            is_like = "1";
                            DRConst.ischange = true;
                            if (detail != null) {
                                detail.like_number = DRUtil.setStateAdd(detail.like_number);
                                TextView tv_zan = (TextView) findViewById(R.id.tv_zan);
                                tv_zan.setText(detail.like_number);
                            }
                            iv_zan.setImageResource(R.mipmap.icon_ding_red);

                        }
                    });
                }
                break;
            case R.id.unsuport:
                if ("1".equals(is_tread)) {
                    Toast.makeText(mContext, "您已经踩过了！", Toast.LENGTH_SHORT).show();
                } else if ("1".equals(is_like)) {
                    Toast.makeText(mContext, "您已经顶过了！", Toast.LENGTH_SHORT).show();
                } else {
                    // Mirrors the support branch with type "2", the tread flag and the tread
                    // count.
                    KZSdkInfo.duanziZan(mContext, contentId, "2", SpHelper.get("userid", ""), new HttpClient.Callback<BaseBean>() {
                        @Override
                        public void onError(Request request, Exception e) {

                        }

                        @Override
                        public void onResponse(BaseBean response) {
                            if (response == null || !response.isSucced()) {
                                return;
                            }
                            is_tread = "1";
                            DRConst.ischange = true;
                            if (detail != null) {
                                detail.tread_number = DRUtil.setStateAdd(detail.tread_number);
                                TextView tv_cai = (TextView) findViewById(R.id.tv_cai);
                                tv_cai.setText(detail.tread_number);
                            }
                            iv_cai.setImageResource(R.mipmap.icon_cai_red);

                        }
                    });
                }
                break;
        }
    }

    public void initView() {
        TextView tv_header = (TextView) findViewById(R.id.tv_header);
        tv_header.setText("热门评论");

        commentPanel.setVisibility(View.GONE);
        // setState uses the flags already read from the intent, so initView must be called after
        // they are set.
        setState();
        // The refresh layout is given the scroll view and the newest-comment list, and this
        // activity as both its refresh and load listener.
        mSwipeLayout.setScrollView(scrollView);
        mSwipeLayout.setmListView(newListView);
        mSwipeLayout.setOnRefreshListener(DuanziDetailActivity.this);
        mSwipeLayout.setOnLoadListener(DuanziDetailActivity.this);

    }

    private void setState() {
        if (is_like != null && is_like.equals("1")) {
            iv_zan.setImageResource(R.mipmap.icon_ding_red);
        }
        if (is_tread != null && is_tread.equals("1")) {
            iv_cai.setImageResource(R.mipmap.icon_cai_red);
        }
    }

    final void loadData() {
        // Both callbacks dismiss the progress indicator, so each loadData shows it only until its
        // own response or error.
        showProgress();
        // The page travels as a string, so page 2 is sent as "2".
        KZSdkInfo.duanziComment(context, pageNum + "", contentId, new HttpClient.Callback<CommentBean>() {

            @Override
            public void onError(Request request, Exception e) {
                dissmissProgress();
                // Only the error path stops the refresh spinner here; on success it is left to
                // loadDetail's detail callback.
                mSwipeLayout.setRefreshing(false);
                // A failed load-more clears its footer and asks for the same page next time.
                mSwipeLayout.setLoading(false);
                // For example, a failed request for page 3 sets pageNum back to 2, and the next
                // onLoad asks for 3 again.
                if (pageNum > 1)
                    pageNum--;
            }

            @Override
            public void onResponse(CommentBean response) {
                dissmissProgress();
                // The progress dialog and the load-more indicator are cleared on both paths.
                mSwipeLayout.setLoading(false);
                if (response != null && response.isSucced()) {
                    if (response.data != null && response.data.size() > 0) {
                        // Page 1 replaces the list's contents; any higher page appends.
                        if (pageNum == 1) {
                            if (adapter == null) {
                                adapter = new CommentAdapter(context, response.data);
                                adapter.setTyoe(1);
                                newNo.setVisibility(View.GONE);
                                newListView.setAdapter(adapter);
                            } else {
                                adapter.setData(response.data);
                            }
                        } else {
                            adapter.addData(response.data);
                        }
                    } else {
                        // An empty page above 1 leaves pageNum where it is, so after an empty page
                        // 4 the next onLoad asks for page 5.
                        if (pageNum > 1) {
                            showToast("没有更多评论了");
                        } else {
                            showToast("最新评论加载失败！");
                            newNo.setVisibility(View.VISIBLE);
                        }

                    }
                } else {
                    showToast("数据加载失败！");
                }
            }
        });

    }

    /**
     * Every return to the foreground refetches the detail and the first comment page, which
     * replaces the list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pageNum = 1;
        loadDetail();
    }

    private void loadDetail() {
        // The comment request and the detail request are in flight at the same time, and their
        // responses may arrive in either order.
        loadData();
        KZSdkInfo.duanziDetail(context, contentId, new HttpClient.Callback<DuanziDetailBean>() {
            @Override
            public void onError(Request request, Exception e) {
                // Both detail callbacks stop the refresh spinner, which ends a pull-to-refresh
                // even when only comments were loaded.
                mSwipeLayout.setRefreshing(false);
            }

            @Override
            public void onResponse(DuanziDetailBean response) {
                mSwipeLayout.setRefreshing(false);
                if (response != null && response.isSucced()) {
                    // Stored so later vote and comment callbacks can update the counts in place
                    // without reloading.
                    detail = response.data;
                    UniversalImageLoader.getInstance(context).displayImage(response.data.avatar_url, (ImageView) findViewById(R.id.img_photo), UniversalImageLoader.userface_default);
                    ((TextView) findViewById(R.id.name)).setText(response.data.username);
                    ((TextView) findViewById(R.id.tv_zan)).setText(response.data.like_number);
                    ((TextView) findViewById(R.id.tv_cai)).setText(response.data.tread_number);


                    // Hot comments get a fresh adapter on each successful detail load; an empty or
                    // missing list shows the no-data label instead.
                    if (response.data.shen_comment != null && response.data.shen_comment.size() > 0) {
                        ((MyListView) findViewById(R.id.hot_comment)).setAdapter(new CommentAdapter(context, response.data.shen_comment));
                        hotNo.setVisibility(View.GONE);
                    } else {
                        hotNo.setVisibility(View.VISIBLE);
                    }


                    // Type "2" shows the image area together with the text field; any other type
                    // shows the content field and hides the image.
                    if ("2".equals(response.data.type)) {
                        layout_image.setVisibility(View.VISIBLE);
                        // For a GIF, only the thumbnail is shown as a still image until the user
                        // presses play.
                        if (response.data.image.endsWith(".gif")) {
                            UniversalImageLoader.getInstance(context).displayImage(response.data.thumb, image, UniversalImageLoader.duanzi_Options, null);
                            image.setVisibility(View.VISIBLE);
                            // Fetch the GIF once; its local path is what the play button opens
                            if (gif == null) {
                                // Only the onFinish overload that carries a position stores the
                                // path. A failed download leaves gif null, so the next detail load
                                // tries the download again.
                                DRDownloadManager.getInstance(mContext).downloadDuanziGIF(pos, DRFileSystem.getDuanziGIFDirPath(), response.data.image, new DownloadRunnable.DownloadImgCallback() {
                                    @Override public void onProgress(Bundle progress) {
                                    }

                                    @Override public void onFinish(File file, int position, String url) {
                                        Log.d("duanziFile:", file.getAbsolutePath() + "url:" + url);
                                        gif = file.getAbsolutePath();
                                    }

                                    @Override
                                    public void onFinish(File file, String url) {
                                    }

                                    @Override
                                    public void onFailure(int errCode, String url) {

                                    }
                                });
                            }
                        } else {
                            // A placeholder is set first and then replaced by the loaded image;
                            // the GIF view and play button stay hidden for still images.
                            image.setImageResource(R.mipmap.gallery_link);
                            UniversalImageLoader.getInstance(JokerApplication.getApplication()).displayImage(response.data.image, image, null, null);
                            image_gif.setVisibility(View.GONE);
                            image.setVisibility(View.VISIBLE);
                            play.setVisibility(View.GONE);
                        }

                        ((TextView) findViewById(R.id.content)).setText(response.data.text);
                        // The image is shown on both branches of the type-2 case.
                        image.setVisibility(View.VISIBLE);
                    } else {
                        ((TextView) findViewById(R.id.content)).setText(response.data.content);
                        image.setVisibility(View.GONE);
                    }


                } else {
                    showToast("数据加载失败！");
                }
            }
        });

    }

    @Override
    public void onLoad() {
        // Increments before fetching, so after page 1 the first load-more asks for page 2.
        pageNum++;
        loadData();
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads the detail and the first comment page, replacing the list.
        pageNum = 1;
        loadDetail();
    }

}
