/*
 * Inflates R.layout.title_bar into itself and keeps the back button and title views found there by
 * id. The layout must hold title_back_btn and title_tv, or the constructor's setOnClickListener
 * throws. Subclasses change the default behaviour after super() by calling setBackBtnGone or
 * setLeftBackClickListener.
 */
package com.zentezo.fansclub.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.fansclub.R;

/**
 * 通用标题栏：返回按钮（默认关闭当前 Activity）和标题
 */
public class TitleBar extends LinearLayout {
    private View backBtn;
    private TextView titleTv;

    public TitleBar(final Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.title_bar, this, true);
        backBtn = findViewById(R.id.title_back_btn);
        titleTv = (TextView) findViewById(R.id.title_tv);
        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes only when built with an Activity; with any other Context the default
                // tap does nothing.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setBackBtnGone() {
        backBtn.setVisibility(View.GONE);
    }

    public void setLeftBackClickListener(OnClickListener listener) {
        // Replaces the default finish handler rather than adding to it.
        backBtn.setOnClickListener(listener);
    }
}
