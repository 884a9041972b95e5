/*
 * A TitleBar whose back button is set GONE right after the parent constructor inflates it.
 */
package com.zentezo.fansclub.views;

import android.content.Context;

/**
 * 没有返回按钮的标题栏（主页各 tab 使用）
 */
public class NoBackBtnTitleBar extends TitleBar {
    public NoBackBtnTitleBar(Context context) {
        super(context);
        setBackBtnGone();
    }
}
