/*
 * Common base for activities: a loading dialog, soft keyboard control, network checks, toasts,
 * null-tolerant text and visibility helpers, and a tap throttle on every touch-down. onCreate sets
 * context to this, and showProgress relies on it, so the dialog can only be created after
 * onCreate. The dialog is dismissed on every onPause so it doesn't outlive the visible screen.
 */
package com.zallefen.jokes.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.library.util.ClickUtils;
import com.base.library.util.NetworkUtils;
import com.base.library.util.StringUtils;
import com.base.library.util.ToastUtils;
import com.zallefen.jokes.util.ProgressManager;

public class BaseActivity extends AbstractActivity {

    /**
     * Null until onCreate assigns it.
     */
    protected Context context;

    /**
     * 通用的加载框
     */
    private ProgressManager progressManager;

    protected void showProgress() {
        // Created once and reused; ProgressManager checks isShowing, so repeated calls don't stack
        // dialogs.
        if (progressManager == null) {
            progressManager = new ProgressManager(context);
        }
        progressManager.showDialog();
    }

    protected void dissmissProgress() {
        // Does nothing when showProgress was never called.
        if (progressManager != null) {
            progressManager.dissMiss();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, so a loading dialog never stays over another screen.
        dissmissProgress();
    }

    @Override
    protected void setOnBackClick(Activity activity) {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void hideInputMethod(View view) {
        // A null view does nothing; the flags value 0 adds no extra hide conditions.
        if (view != null)
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    view.getWindowToken(), 0);

    }

    protected void showInputMethod(EditText editText) {
        if (editText != null) {
            // Focus is requested first, because the input method attaches to the focused view.
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        }

    }

    protected boolean isNetworkConnected() {
        return NetworkUtils.isNetworkConnected(this);

    }

    protected boolean isWifiConnected() {
        return NetworkUtils.isWifiConnected(this);
    }

    protected void showToast(String msg) {
        ToastUtils.show(msg);
    }

    /**
     * 获得TextView的值
     *
     * @param textView 要取值的TextView
     * @return TextView的值,如果为null,则返回空字符串。
     */
    protected String getTextValue(TextView textView) {
        // Leading and trailing whitespace is removed, so "  ab " gives "ab".
        return textView == null ? "" : textView.getText().toString().trim();
    }

    /**
     * 获得Button的值
     *
     * @param btnView 要取值的Button
     * @return Button的值,当为null,返回空字符串
     */
    protected String getTextValue(Button btnView) {
        return btnView == null ? "" : btnView.getText().toString().trim();
    }

    /**
     * 获得EditText的值
     *
     * @param editText 要取值的EditText
     * @return EditText的值,当为null,返回空字符串
     */
    protected String getTextValue(EditText editText) {
        return editText == null ? "" : editText.getText().toString().trim();
    }

    /**
     * 获得TextView的值
     *
     * @param id TextView的id
     * @return 值或空字符串
     */
    protected String getTextValue(int id) {
        View view = findViewById(id);
        // Button and EditText are TextView subclasses, so any of them works; another view type
        // with this id throws ClassCastException.
        return view == null ? "" : ((TextView) view).getText().toString().trim();
    }

    /**
     * 设置View的值,此View必须是TextView
     *
     * @param id
     * @param value
     */
    protected void setTextValue(int id, String value) {
        View view = findViewById(id);
        // A null value leaves the current text unchanged instead of clearing it.
        if (view != null && value != null) {
            setTextValue(view, value);
        }
    }

    /**
     * 设置View的值,此View必须是TextView
     *
     * @param view
     * @param value
     */
    protected void setTextValue(View view, String value) {

        if (view != null && value != null) {
            ((TextView) view).setText(value);
        }
    }

    /**
     * 设置某一个view是否隐藏
     *
     * @param id
     * @param value
     */
    protected void setViewVisibility(int id, int value) {
        setViewVisibility(findViewById(id), value);

    }

    /**
     * 设置某一个view是否隐藏
     *
     * @param view
     * @param value
     */
    protected void setViewVisibility(View view, int value) {

        // value should be View.VISIBLE, INVISIBLE or GONE; the call is skipped when the view
        // already has it.
        if (view != null && view.getVisibility() != value) {
            view.setVisibility(value);

        }

    }

    /**
     * 判断字符串是否为空
     *
     * @param msg 要判断的字符串
     */
    protected boolean isEmpty(String msg) {
        return StringUtils.isEmpty(msg);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void finish() {
        super.finish();
    }

    public void onSoftKeyBoardHide() {
    }

    public void onSoftKeyBoardShow() {

    }

    protected RelativeLayout.LayoutParams getMatchParentWidthLayoutParams() {
        // Full width and only as tall as the content needs.
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    protected RelativeLayout.LayoutParams getMatchParentLayoutParams() {
        return new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Swallow touch-down events that arrive in too quick succession
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ClickUtils.isFastClick()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
