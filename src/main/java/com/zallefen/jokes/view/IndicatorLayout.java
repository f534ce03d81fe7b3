/*
 * A RelativeLayout that builds a centred progress spinner with a message below it, all in code.
 * setIndicator must run before setMessage, because setMessage anchors the text below the spinner
 * by its id and reads progress, which is null until then.
 */
package com.zallefen.jokes.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallefen.jokes.R;

public class IndicatorLayout extends RelativeLayout {

    /**
     * 进度提示信息
     */
    private TextView message;

    /** 动画图标 */
    private ProgressBar progress;

    public IndicatorLayout(Context context) {
        super(context);
    }

    public void setMessage(String msg) {
        // Each call adds a new TextView rather than updating the earlier one.
        message = new TextView(getContext());
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.addRule(RelativeLayout.BELOW, progress.getId());
        message.setLayoutParams(param);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(Color.WHITE);
        message.setTextSize(20f);
        message.setText(msg);
        addView(message);
    }
    /**
     *
     * 创建动画图标
     */
    public void setIndicator() {
        progress = new ProgressBar(getContext());
        progress.setId(R.id.progress);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // The fill-parent size is replaced by a fixed 360 by 360 pixels.
        params.width = 360;
        params.height = 360;
        progress.setLayoutParams(params);
        addView(progress);
    }
}
