/*
 * Hosts a three-page ViewPager of DuanziTabFragment pages with a bottom tab bar, and checks for
 * app updates. onCreate binds the views, fills the fragment list behind the adapter, and jumps to
 * the page named by the "tab" intent extra. Tab clicks and swipes both go through the ViewPager,
 * and its page-change listener restyles the tab icons and labels. onResume requests version info
 * at most once per day, and checkUpdate shows a non-cancelable upgrade dialog when the server
 * reports a newer version.
 */
package com.zallefen.jokes.activitys;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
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
import com.zallefen.jokes.fragment.DuanziTabFragment;
import com.zallefen.jokes.modle.VersionBean;
import com.zallefen.jokes.util.DRConst;
import com.zallefen.jokes.util.DRDownloadManager;
import com.zallefen.jokes.util.DRUtil;
import com.zallefen.jokes.util.http.KZSdkInfo;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    /**
     * Kept in a field so the dialog's button handlers can dismiss it.
     */
    AlertDialog alertDialog;
    @BindView(R.id.imb_apprentice)
    ImageView imb_apprentice;
    @BindView(R.id.imb_exchange)
    ImageView imb_exchange;
    @BindView(R.id.imb_incoming)
    ImageView imb_incoming;
    PagerAdapter pagerAdapter;
    @BindView(R.id.tv_apprentice)
    TextView tv_apprentice;
    @BindView(R.id.tv_exchange)
    TextView tv_exchange;
    @BindView(R.id.tv_incoming)
    TextView tv_incoming;
    @BindView(R.id.vp_usual_question)
    ViewPager viewPager;
    /**
     * Backs MyPageAdapter; its order decides which fragment each position shows, so it must be
     * filled before the adapter is attached.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        public void onPageScrollStateChanged(int state) {}

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        // resetTabImage first greys every tab, then only the selected position is highlighted; any
        // position outside 0 to 2 leaves all tabs grey.
        public void onPageSelected(int position) {
            resetTabImage();
            switch (position) {
                default:
                    return;
                case 0:
                    MainActivity.this.imb_incoming.setBackgroundResource(R.mipmap.hot_selected);
                    MainActivity.this.tv_incoming.setTextColor(MainActivity.this.getResources().getColor(R.color.colorPrimary));
                    return;
                case 1:
                    MainActivity.this.imb_apprentice.setBackgroundResource(R.mipmap.pic_selected);
                    MainActivity.this.tv_apprentice.setTextColor(MainActivity.this.getResources().getColor(R.color.colorPrimary));
                    return;
                case 2:
                    MainActivity.this.imb_exchange.setBackgroundResource(R.mipmap.duanzi_selected);
                    MainActivity.this.tv_exchange.setTextColor(MainActivity.this.getResources().getColor(R.color.colorPrimary));
                    return;
            }
        }
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        initViewPager();
        setViewPagerItem();
    }

    protected void onResume() {
        super.onResume();
        // Check for an update at most once per day
        String today = System.currentTimeMillis() / DRUtil.MILLIS_IN_DAY + "";
        // Integer division gives a whole-day count, so every resume within the same day yields the
        // same string and skips the request; the first resume on a new day stores the new string
        // and requests.
        if (!SpHelper.get("last_day", "").equals(today)) {
            SpHelper.put("last_day", today);
            initRequest();
        }
    }

    private void initRequest() {
        KZSdkInfo.getVersionInfo(this, new HttpClient.Callback<VersionBean>() {
            public void onError(Request request, Exception e) {
                Toast.makeText(MainActivity.this, "请求出错,请重试", Toast.LENGTH_SHORT).show();
            }

            public void onResponse(VersionBean bean) {
                // A null bean, a failed flag or missing data is dropped silently; only transport
                // errors reach the toast in onError.
                if ((bean != null) && (bean.isSucced()) && (bean.data != null)) {
                    MainActivity.this.checkUpdate(bean.data);
                }
            }
        });
    }

    final void checkUpdate(final VersionBean.Msg msg) {
        // An update is offered only when the local version compares below the server's and a
        // download URL is present.
        final boolean newer = DRConst.version.compareTo(msg.version) < 0;
        if ((newer) && (!StringUtils.isEmpty(msg.down_url))) {
            if (!StringUtils.isEmpty(msg.force_update)) {
                if ("1".equals(msg.force_update)) {
                    // For a forced update the stored day is cleared, so the next onResume checks
                    // again instead of waiting for a new day.
                    SpHelper.put("last_day", "");
                }
            }
            alertDialog = new AlertDialog.Builder(context).setTitle("应用更新").setMessage(Html.fromHtml(msg.describe)).setPositiveButton("立即升级", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Hands the URL to the download manager with a title built from the new
                    // version, then closes the dialog.
                    DRDownloadManager.getInstance(MainActivity.this.context).download("玩段子" + msg.version, msg.down_url, true);
                    alertDialog.dismiss();
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // For an optional update this button only lets the dialog close; for a forced
                    // one it also ends the process, so the app cannot be used without upgrading.
                    if ((!StringUtils.isEmpty(msg.force_update)) && (msg.force_update.equals("1"))) {
                        alertDialog.dismiss();
                        System.exit(0);
                    }
                }
            }).create();
            // Back presses and outside touches cannot dismiss the dialog, which leaves only the
            // two buttons.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    private void initViewPager() {
        // Constructor arguments differ from list positions (position 1 gets 2, position 2 gets 1),
        // so code must not assume they match.
        DuanziTabFragment fragment1 = new DuanziTabFragment(0);
        DuanziTabFragment fragment2 = new DuanziTabFragment(2);
        DuanziTabFragment fragment3 = new DuanziTabFragment(1);
        this.fragments.add(fragment1);
        this.fragments.add(fragment2);
        this.fragments.add(fragment3);
        this.pagerAdapter = new MyPageAdapter(getSupportFragmentManager());
        this.viewPager.setAdapter(this.pagerAdapter);
        // A limit above the page count keeps all three fragments alive rather than recreating them
        // while swiping.
        this.viewPager.setOffscreenPageLimit(4);
        this.viewPager.setOnPageChangeListener(this.pageChangeListener);
    }

    private void setViewPagerItem() {
        // Falls back to page 0 when the extra is absent.
        int tab = getIntent().getIntExtra("tab", 0);
        changeTab(tab);
    }

    public void changeTab(int position) {
        this.viewPager.setCurrentItem(position);
    }

    @OnClick({R.id.tab_incoming, R.id.tab_apprentice, R.id.tab_exchange})
    public void OnClick(View view) {
        // Only moves the pager; the tab highlighting comes from the page-change listener.
        switch (view.getId()) {
            default:
                return;
            case R.id.tab_incoming:
                this.viewPager.setCurrentItem(0);
                return;
            case R.id.tab_apprentice:
                this.viewPager.setCurrentItem(1);
                return;
            case R.id.tab_exchange:
                this.viewPager.setCurrentItem(2);
        }
    }

    /**
     * Puts every tab back to its unselected icon and text colour, so onPageSelected can highlight
     * exactly one tab.
     */
    final void resetTabImage() {
        this.imb_incoming.setBackgroundResource(R.mipmap.hot_unselected);
        this.imb_apprentice.setBackgroundResource(R.mipmap.pic_unselected);
        this.imb_exchange.setBackgroundResource(R.mipmap.duanzi_unselected);
        this.tv_apprentice.setTextColor(DRConst.UNSELECT_TEXT_COLOR);
        this.tv_incoming.setTextColor(DRConst.UNSELECT_TEXT_COLOR);
        this.tv_exchange.setTextColor(DRConst.UNSELECT_TEXT_COLOR);
    }

    private class MyPageAdapter
            extends FragmentPagerAdapter {
        public MyPageAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        public Fragment getItem(int position) {
            // Reads straight from the shared list, so position must be below its size of three.
            return MainActivity.this.fragments.get(position);
        }

        public int getCount() {
            return MainActivity.this.fragments.size();
        }
    }
}
