/*
 * Shows a list of jokes for one category, type, fetched through KZSdkInfo.duanziList. The first
 * load from initView and the refresh button use setInvatedData. Pull-to-refresh (onRefresh) and
 * load-more (onLoad) set page and then call loadData, which also turns off the matching swipe
 * indicator. Both paths share list_invated, page and one adapter that is created on demand: page 1
 * clears the list, later pages add to it, and ll_nodata is shown when the list is empty or the
 * first load fails.
 */
package com.zallefen.jokes.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.okhttp.Request;
import com.base.library.http.HttpClient;
import com.base.library.util.SpHelper;
import com.base.library.util.StringUtils;
import com.zallefen.jokes.R;
import com.zallefen.jokes.adapter.DuanziListAdapter;
import com.zallefen.jokes.modle.DuanziListBean;
import com.zallefen.jokes.util.http.KZSdkInfo;
import com.zallefen.jokes.view.RefreshLayout;

import java.util.ArrayList;

public class DuanziTabFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {

    private static final int REFRESH_COMPLETE = 0X110;

    @BindView(R.id.listview)
    ListView mListView;

    @BindView(R.id.ll_nodata)
    LinearLayout ll_nodata;

    /**
     * Holds the size of the last non-empty page received by setInvatedData.
     */
    int list_size;

    /**
     * Set to false after a non-empty page from setInvatedData and to true after a non-empty page
     * from loadData.
     */
    boolean isRefresh;

    /**
     * The adapter gets this list object and it is changed in place, so notifyDataSetChanged is
     * enough to show new rows.
     */
    ArrayList<DuanziListBean.Msg> list_invated;

    /**
     * max_time and min_time start as "0" and are sent with every request; nothing in this class
     * changes them.
     */
    String max_time = "0";

    String min_time = "0";

    //请求页码
    int page = 1;

    @BindView(R.id.id_swipe_ly)
    RefreshLayout mSwipeLayout;

    DuanziListAdapter adapter;

    private int youdao_showtype;

    private int type;

    /**
     * Maps type to youdao_showtype: 0 gives 6, 1 gives 8, 2 gives 4, and any other value leaves it
     * at 0.
     */
    @SuppressLint("ValidFragment")
    public DuanziTabFragment(int type) {
        this.type = type;
        switch (type) {
            case 0:
                youdao_showtype = 6;
                break;
            case 1:
                youdao_showtype = 8;
                break;
            case 2:
                youdao_showtype = 4;
                break;
            default:
                break;
        }

    }

    /**
     * A fragment built with this constructor keeps type 0 and youdao_showtype 0, so it requests
     * category 0.
     */
    public DuanziTabFragment() {
        super();
    }

    /**
     * The refresh button reruns the first-load request with the current page number.
     */
    @OnClick(R.id.refresh)
    public void OnClick(View v) {
        switch (v.getId()) {
            case R.id.refresh:
                setInvatedData();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setting pageName turns on the Umeng page timing in BaseFragment.
        pageName = "MorePage";
        View view = View.inflate(getActivity(), R.layout.fragment_duanzi, null);
        ButterKnife.bind(this, view);
        mSwipeLayout = (RefreshLayout) view.findViewById(R.id.id_swipe_ly);
        // This fragment receives both pull-to-refresh and load-more callbacks.
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setOnLoadListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first fetch waits until the activity exists, because initView uses the context and
        // views set up earlier.
        initView();
    }

    public void initView() {
        list_invated = new ArrayList<>();
        page = 1;
        setInvatedData();
    }

    /**
     * listview动画
     */
    private LayoutAnimationController getListAnim() {
        // 创建动画集合，并设置过度效果
        AnimationSet as = new AnimationSet(true);
        // 透明度动画
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        // Each row fades in over 100 ms while sliding down from one row height above its place
        // (the start y is -1.0 of its own size).
        animation.setDuration(100);
        as.addAnimation(animation);
        // 平移动画
        Animation animation1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation1.setDuration(100);
        as.addAnimation(animation1);
        // 设置每个子组件的动画过度效果
        LayoutAnimationController la = new LayoutAnimationController(as, 0.7f);
        return la;
    }

    /**
     * 加载段子列表
     */
    public void setInvatedData() {

        // Unlike loadData, this request sends the fixed id "3421595" and "0" as the last flag.
        showProgress();
        KZSdkInfo.duanziList(context,type, page, "3421595", max_time, min_time, "0", new HttpClient.Callback<DuanziListBean>() {
            @Override
            public void onError(Request iRequest, Exception e) {
                dissmissProgress();
                // A failed request only shows the empty view and keeps any rows already loaded.
                ll_nodata.setVisibility(View.VISIBLE);
            }
            @Override
            public void onResponse(DuanziListBean response) {
                dissmissProgress();
                if (response != null && response.isSucced()) {
                    ArrayList<DuanziListBean.Msg> datas = response.data;

                    // An empty page leaves the list unchanged, so rows already loaded stay on
                    // screen.
                    if (datas.size() > 0) {
                        list_size = datas.size();
                        isRefresh = false;
                        if (page == 1)
                            list_invated.clear();
                        list_invated.addAll(datas);
                    }

                    if (list_invated == null || list_invated.size() == 0) {
                        ll_nodata.setVisibility(View.VISIBLE);
                    } else {
                        ll_nodata.setVisibility(View.GONE);
                    }
                    // The adapter is created on the first successful response; later responses
                    // only tell it that the shared list changed.
                    if (adapter == null) {
                        adapter = new DuanziListAdapter(getActivity(), list_invated);
                        mListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if (response != null && response.isSucced() && response.data != null && list_invated.size() == 0) {
                    ll_nodata.setVisibility(View.VISIBLE);
                } else if (response != null && !StringUtils.isEmpty(response.msg)) {
                    Toast.makeText(context, response.msg, Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    public void vfou_lucky_money(String tag) {
    }

    public void dataRefresh() {
    }


    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Going back to page 1 makes loadData replace the list instead of adding to it.
        page = 1;
        loadData();
    }

    /**
     * 刷新或加载更多段子列表
     */
    private void loadData() {
        showProgress();
        // The user id is read from SpHelper, with "654728" used when none is stored, and the last
        // flag is "1".
        KZSdkInfo.duanziList(context,type, page, SpHelper.get("userid", "654728"), max_time, min_time, "1", new HttpClient.Callback<DuanziListBean>() {

            @Override
            public void onError(Request iRequest, Exception e) {
                dissmissProgress();
                // page is 1 only for a pull-to-refresh, because onLoad always raises it to at
                // least 2, so the page number decides which indicator to stop. Example: a
                // load-more from page 2 to 3 that fails stops loading and puts page back to 2.
                if (page == 1)
                    mSwipeLayout.setRefreshing(false);
                else {
                    mSwipeLayout.setLoading(false);
                    // The failed page is asked for again on the next load-more.
                    page -= 1;
                }
            }

            @Override
            public void onResponse(DuanziListBean response) {
                dissmissProgress();
                // The indicator is stopped before the response is checked, so it ends even when
                // the response is null or not successful.
                if (page == 1)
                    mSwipeLayout.setRefreshing(false);
                else
                    mSwipeLayout.setLoading(false);
                if (response != null && response.isSucced()) {
                    ArrayList<DuanziListBean.Msg> datas = response.data;
                    // Page 1 replaces the rows, later pages append to them. A non-empty msg is
                    // passed to setDuanziListState.
                    if (datas.size() > 0) {
                        // Marks that the latest non-empty page came from a refresh or load-more
                        // rather than the first load.
                        isRefresh = true;
                        if (page == 1)
                            list_invated.clear();
                        list_invated.addAll(datas);
                        if (!StringUtils.isEmpty(response.msg)) {
                            setDuanziListState(response.msg);
                        }
                    }
                    if (list_invated == null || list_invated.size() == 0) {
                        ll_nodata.setVisibility(View.VISIBLE);
                    } else {
                        ll_nodata.setVisibility(View.GONE);
                    }
                    if (adapter == null) {
                        adapter = new DuanziListAdapter(getActivity(), list_invated);
                        mListView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if (response != null && response.isSucced() && response.data != null && list_invated.size() == 0) {
                    ll_nodata.setVisibility(View.VISIBLE);
                } else if (response != null && !StringUtils.isEmpty(response.msg)) {
                    Toast.makeText(context, response.msg, Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    public void setDuanziListState(String s) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Calling super keeps BaseFragment's handling of result code 1002, which ends in lazyLoad;
        // this class does not override lazyLoad, so that call does nothing here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLoad() {
        // The page number goes up before the request. Example: with page 1 already loaded, onLoad
        // asks for page 2 and adds its rows to the list.
        page += 1;
        loadData();
    }

}
