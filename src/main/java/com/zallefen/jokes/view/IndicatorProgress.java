/*
 * A transparent, title-less dialog showing the indicatorlayout content, closed by the back key or
 * an outside touch.
 */
package com.zallefen.jokes.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.zallefen.jokes.R;

public class IndicatorProgress extends Dialog {
    public IndicatorProgress(Context context) {
        super(context);
        showSetContentView();
    }
    private void showSetContentView(){
        setCancelable(true);
        // requestWindowFeature has to be called before setContentView, so it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.indicatorlayout);
    }
}
