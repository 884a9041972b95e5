/*
 * Base for top-level tab screens. It keeps the tab activity in FcApplication.activityArrayList
 * between create and destroy, tints the status bar after creation, and returns no tab specs, so
 * subclasses define the tabs.
 */
package com.zentezo.fansclub.base;

import android.os.Bundle;

import com.zentezo.fansclub.FcApplication;
import com.zentezo.fansclub.utils.StatusBarUtil;
import com.zentezo.fansclub.views.FcToast;

import rainbowbox.uiframe.activity.TabBrowserActivity;
import rainbowbox.uiframe.datafactory.PrimaryTabCreateFactory;
import rainbowbox.uiframe.datafactory.TabCreateSpec;

/**
 * 一级tab的基类父类
 */
public class BasePrimaryTabCreateFactory extends PrimaryTabCreateFactory {

    protected BasePrimaryTabCreateFactory(TabBrowserActivity callerActivity) {
        super(callerActivity);
    }

    @Override
    protected TabCreateSpec[] createTabCreateSpec() {
        // Subclasses override this to return the tabs.
        return null;
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        FcApplication.activityArrayList.add(mCallerActivity);
    }

    @Override
    public void onActivityDestroy() {
        FcApplication.activityArrayList.remove(mCallerActivity);
        super.onActivityDestroy();
    }

    @Override
    public void onActivityPostCreate(Bundle savedInstanceState) {
        super.onActivityPostCreate(savedInstanceState);
        // Unlike the list bases, tinting here needs a non-null parent that is not a
        // TabBrowserActivity, so this method leaves a tab activity with no parent untinted.
        if (mCallerActivity.getParent() != null && !(mCallerActivity.getParent() instanceof TabBrowserActivity)) {
            StatusBarUtil.setColorRed(mCallerActivity);
        }
    }

    protected void showShortToast(CharSequence text) {
        FcToast.showShortToast(mCallerActivity, text);
    }

    protected void showLongToast(CharSequence text) {
        FcToast.showLongToast(mCallerActivity, text);
    }
}
