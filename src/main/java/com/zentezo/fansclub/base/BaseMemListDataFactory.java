/*
 * Base for list screens whose data is built in memory rather than fetched. It applies the same
 * lifecycle handling as the JSON list base: status-bar tint outside a TabBrowserActivity, white
 * list background, registration in FcApplication.activityArrayList, and analytics resume and pause
 * calls. readItems and getPageInfo return null for subclasses to override.
 */
package com.zentezo.fansclub.base;

import android.app.Activity;
import android.os.Bundle;

import com.zentezo.fansclub.FcApplication;
import com.zentezo.fansclub.R;
import com.zentezo.fansclub.utils.MobclickAgentUtils;
import com.zentezo.fansclub.utils.StatusBarUtil;
import com.zentezo.fansclub.views.FcToast;

import java.util.Collection;
import java.util.List;

import rainbowbox.uiframe.activity.ListBrowserActivity;
import rainbowbox.uiframe.activity.TabBrowserActivity;
import rainbowbox.uiframe.datafactory.AbstractMemListDataFactory;
import rainbowbox.uiframe.item.AbstractListItemData;
import rainbowbox.uiframe.proto.PageInfo;

/**
 * 本地模拟列表数据工厂的基类
 */
public class BaseMemListDataFactory extends AbstractMemListDataFactory {

    public BaseMemListDataFactory(Activity callerActivity, Collection cacheList) {
        super(callerActivity, cacheList);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // The status bar is tinted unless the activity sits inside a TabBrowserActivity.
        Activity parent = mCallerActivity.getParent();
        if (parent == null || (parent != null && !(parent instanceof TabBrowserActivity))) {
            StatusBarUtil.setColorRed(mCallerActivity);
        }
        // Requires the caller to be a ListBrowserActivity; the color is set only once the list
        // view exists.
        if (((ListBrowserActivity) mCallerActivity).getListView() != null)
            ((ListBrowserActivity) mCallerActivity).getListView().setBackgroundColor(mCallerActivity.getResources().getColor(R.color.white));
        FcApplication.activityArrayList.add(mCallerActivity);
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        MobclickAgentUtils.onResume(mCallerActivity);
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        MobclickAgentUtils.onPause(mCallerActivity);
    }

    @Override
    public void onActivityDestroy() {
        // Pairs with the add in onActivityCreate so the shared list does not keep destroyed
        // activities.
        FcApplication.activityArrayList.remove(mCallerActivity);
        super.onActivityDestroy();
    }

    /**
     * Subclasses override this and getPageInfo to supply the items and paging.
     */
    @Override
    public List<AbstractListItemData> readItems() {
        return null;
    }

    @Override
    public PageInfo getPageInfo() {
        return null;
    }

    protected void showShortToast(CharSequence text) {
        FcToast.showShortToast(mCallerActivity, text);
    }

    protected void showLongToast(CharSequence text) {
        FcToast.showLongToast(mCallerActivity, text);
    }
}
