/*
 * A modal message dialog with a title text, an optional large text and one button, and only that
 * button can close it. Setters return this so calls can be chained. setOkButton replaces the
 * default dismiss listener, so each variant decides itself whether to dismiss or exit.
 */
package com.zallefen.jokes.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zallefen.jokes.R;

/**
 * 默认dialog
 * 包含1个TextView,1个Button
 */
public class DefaultDialog extends Dialog implements DialogInterface{
    private TextView title;
    Button btn_ok;
    private TextView bigText;
    public DefaultDialog(Context context) {
        this(context,false);
    }
    public DefaultDialog(Context context, boolean useBigText) {
        super(context,R.style.dialog);
        // Neither back presses nor outside touches close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setContentView(R.layout.dialog_exchange);
        getWindow().setGravity(Gravity.CENTER);

        title = (TextView)findViewById(R.id.tv_default_title);
        btn_ok = (Button)findViewById(R.id.btn_default_ok);
        // bigText stays null unless requested here, which is why setBigText checks it.
        if(useBigText){
            bigText = (TextView)findViewById(R.id.tv_big_title);
            bigText.setVisibility(View.VISIBLE);
        }

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
    @Override
    public void setTitle(CharSequence text){
        title.setText(text);
    }
    public DefaultDialog setText(CharSequence text){
        title.setText(text);
        return this;
    }
    public DefaultDialog setBigText(CharSequence text){
        if(bigText!=null){
            bigText.setText(text);
        }
        return this;
    }

    public DefaultDialog setBtnText(CharSequence text){
        if(btn_ok!=null){
            btn_ok.setText(text);
        }
        return this;
    }
    /**
     * 设置按钮文本
     */
    public DefaultDialog setEnsure(CharSequence text){
        btn_ok.setText(text);
        return this;
    }

    /**
     * The listener runs before dismiss, so it still sees the dialog showing.
     */
    public DefaultDialog setOkButton(final View.OnClickListener listener){
        if(btn_ok!=null){
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(view);
                    dismiss();
                }
            });
        }
        return this;
    }


    /**
     * With isExit true, the dialog closes and the whole process is killed after the listener runs.
     * With false, the dialog stays open and the button reads "正在下载..." (downloading), so later
     * taps call the listener again.
     */
    public DefaultDialog setOkButton(final View.OnClickListener listener, final boolean isExit){
        if(btn_ok!=null){
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(view);
                    if(isExit){
                        dismiss();
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }else{
                        btn_ok.setText("正在下载...");
                    }

                }
            });
        }
        return this;
    }
    @Override
    public void show() {
        try{
            super.show();
        }catch (WindowManager.BadTokenException e){
        }
    }

}
