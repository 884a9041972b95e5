/*
 * Wraps each subclass's layout under a shared title bar. setContentView(int) builds a vertical
 * LinearLayout, puts a TitleBar at the top and inflates the given layout below it, then installs
 * the wrapper through the View overload of setContentView. onCreate sets mContext and colours the
 * status bar before any layout is set. getTitleBar and getInflater return null until
 * setContentView(int) has run.
 */
package com.zentezo.fansclub;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zentezo.fansclub.utils.StatusBarUtil;
import com.zentezo.fansclub.views.TitleBar;

/**
 *<pre><b>描述:</b>
 *     父类activity，可以设置app共用的一些设置例如actionbar的颜色等等。
 *</pre>
 */
public class BaseActivity extends FragmentActivity {
    public Context mContext;

    private LinearLayout rootLayout;
    private LayoutInflater inflater;
    private TitleBar titleBar;
    private WindowManager.LayoutParams titleBarParams;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        StatusBarUtil.setColorRed(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        titleBar = new TitleBar(this);
        titleBarParams = new WindowManager.LayoutParams();
        titleBarParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        titleBarParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        rootLayout.addView(titleBar, titleBarParams);

        // Inflating with a null parent ignores the root layout params in the layout file, so the
        // params built below decide its size instead.
        contentView = inflater.inflate(layoutResID, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 1 makes the content take all height the title bar leaves.
        params.weight = 1.0f;
        rootLayout.addView(contentView, params);

        // This goes to the View overload, not back into this method.
        setContentView(rootLayout);
    }

    public TitleBar getTitleBar() {
        return this.titleBar;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public LayoutInflater getInflater(){
        return this.inflater;
    }
}
