/*
 * Base fragment that gives subclasses a context, a shared progress dialog, visibility callbacks
 * and Umeng page timing. context is assigned in onCreate, and showProgress builds its
 * ProgressManager from it, so the dialog can only be used after onCreate. setUserVisibleHint and a
 * result code of 1002 both lead to onVisible and then lazyLoad, which subclasses can override.
 * Page timing runs only when a subclass sets pageName.
 */
package com.zallefen.jokes.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.umeng.analytics.MobclickAgent;
import com.zallefen.jokes.util.ProgressManager;

public class BaseFragment extends Fragment {

    protected boolean isVisible = true;

    protected String pageName;

    /**
     * 通用的加载框
     */
    private ProgressManager progressManager;

    /**
     * The dialog is created on the first call and reused after that, so repeated calls show the
     * same ProgressManager.
     */
    protected void showProgress() {
        if (progressManager == null) {
            progressManager = new ProgressManager(context);
        }
        progressManager.showDialog();
    }

    protected void dissmissProgress() {
        if (progressManager != null) {
            progressManager.dissMiss();
        }
    }

    protected Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Showing the fragment calls onVisible, which calls lazyLoad; hiding it calls onInvisible.
        // Both hooks do nothing by default.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    protected void onVisible() {
        lazyLoad();
    }

    protected void onInvisible() {
    }

    protected void lazyLoad() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause are both skipped while pageName is null, so
        // every start has a matching end.
        if (pageName != null) {
            MobclickAgent.onPageStart(pageName);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageName != null) {
            MobclickAgent.onPageEnd(pageName);
        }
        // Closes any open dialog so it does not stay on screen while the fragment is paused.
        dissmissProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 1002 is checked and requestCode is ignored. It reruns the visible path
        // exactly as setUserVisibleHint(true) does.
        if (resultCode == 1002) {
            isVisible = true;
            onVisible();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
