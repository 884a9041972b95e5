/*
 * Base screen that tints the status bar, keeps the activity in FcApplication.activityArrayList
 * from onCreate to onDestroy (except the two ZhongCe test detail screens), and wraps the layout
 * passed to setContentView(int) under a TitleBar. Call setContentView(int) before getTitleBar or
 * getInflater, since both fields stay null until then.
 */
package com.zentezo.fansclub.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zentezo.fansclub.FcApplication;
import com.zentezo.fansclub.utils.StatusBarUtil;
import com.zentezo.fansclub.views.TitleBar;
import com.zentezo.fansclub.zhongce.ZhongCeTest4GDetailActivity;
import com.zentezo.fansclub.zhongce.ZhongCeTestWifiDetailActivity;

/**
 * 基类Activity，封装通用头部
 */
public class BaseActivity extends FragmentActivity {

    public Context mContext;
    private LayoutInflater inflater;
    private TitleBar titleBar;
    private LinearLayout rootLayout;
    private WindowManager.LayoutParams titleBarParams;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;
        StatusBarUtil.setColorRed(this);
        // The two detail activities are skipped here and in onDestroy by the same test, so every
        // add to the shared list has a matching remove.
        if (!(this instanceof ZhongCeTest4GDetailActivity) && !(this instanceof ZhongCeTestWifiDetailActivity))
            FcApplication.activityArrayList.add(this);
    }

    @Override
    protected void onDestroy() {
        if (!(this instanceof ZhongCeTest4GDetailActivity) && !(this instanceof ZhongCeTestWifiDetailActivity))
            FcApplication.activityArrayList.remove(this);
        super.onDestroy();
    }

    /**
     * Builds a vertical LinearLayout with the TitleBar first and the inflated layout second; each
     * call creates a new bar, inflater and content view.
     */
    @Override
    public void setContentView(int layoutResId) {

        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        titleBar = new TitleBar(this);
        titleBarParams = new WindowManager.LayoutParams();

        titleBarParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        titleBarParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        rootLayout.addView(titleBar, titleBarParams);

        // Inflating with a null parent drops the layout's own root layout params, so the params
        // below decide its size.
        contentView = inflater.inflate(layoutResId, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the content fill the height left under the wrap-content title bar.
        params.weight = 1;
        rootLayout.addView(contentView, params);

        // Passes a View, so this goes to the framework's setContentView(View) overload rather than
        // back into this method.
        setContentView(rootLayout);

    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public LayoutInflater getInflater() {
        return inflater;
    }
}
