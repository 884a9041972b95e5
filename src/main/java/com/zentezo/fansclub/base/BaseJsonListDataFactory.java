/*
 * Common base for network-backed list screens. It ties the caller activity's lifecycle to
 * status-bar tinting, a white list background, registration in FcApplication.activityArrayList and
 * analytics resume and pause calls. It also copies cookies from each HTTP response. readItems
 * returns null here, so subclasses override it to turn the JSON into list items.
 */
package com.zentezo.fansclub.base;

import android.app.Activity;
import android.os.Bundle;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.FcApplication;
import com.zentezo.fansclub.R;
import com.zentezo.fansclub.utils.AppUtils;
import com.zentezo.fansclub.utils.MobclickAgentUtils;
import com.zentezo.fansclub.utils.StatusBarUtil;
import com.zentezo.fansclub.views.FcToast;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpResponse;

import rainbowbox.uiframe.activity.ListBrowserActivity;
import rainbowbox.uiframe.activity.TabBrowserActivity;
import rainbowbox.uiframe.datafactory.AbstractJsonListDataFactory;
import rainbowbox.uiframe.item.AbstractListItemData;
import rainbowbox.uiframe.proto.UniformErrorException;

public class BaseJsonListDataFactory extends AbstractJsonListDataFactory {

    public BaseJsonListDataFactory(Activity callerActivity, Collection cacheList) {
        super(callerActivity, cacheList);
    }

    public BaseJsonListDataFactory(Activity callerActivity) {
        super(callerActivity);
    }

    /**
     * 此处不解析列表项，返回null
     *
     * @param jsonobjectreader
     * @return
     * @throws UniformErrorException
     * @throws IOException
     * @throws Exception
     */
    @Override
    public List<AbstractListItemData> readItems(JsonObjectReader jsonobjectreader) throws UniformErrorException, IOException, Exception {
        // Null here means no items; subclasses that show data override this.
        return null;
    }

    @Override
    public void onActivityCreate(Bundle bundle) {
        super.onActivityCreate(bundle);
        // Tinting is skipped when the activity is embedded in a TabBrowserActivity; with no parent
        // or a parent of another type it is applied.
        Activity parent = mCallerActivity.getParent();
        if (parent == null || (parent != null && !(parent instanceof TabBrowserActivity))) {
            StatusBarUtil.setColorRed(mCallerActivity);
        }
        // The caller must be a ListBrowserActivity or this cast throws; the list view may still be
        // null, hence the check.
        if (((ListBrowserActivity) mCallerActivity).getListView() != null) {
            ((ListBrowserActivity) mCallerActivity).getListView().setBackgroundColor(mCallerActivity.getResources().getColor(R.color.white));
        }
        // Added on create and removed in onActivityDestroy, so the list holds the activity only
        // while it is alive.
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
        FcApplication.activityArrayList.remove(mCallerActivity);
        super.onActivityDestroy();
    }

    @Override
    public boolean canReplaceCache() {
        return true;
    }

    protected void showShortToast(CharSequence text) {
        FcToast.showShortToast(mCallerActivity, text);
    }

    protected void showLongToast(CharSequence text) {
        FcToast.showLongToast(mCallerActivity, text);
    }

    @Override
    public void onHttpResponse(HttpResponse response, boolean cached) {

        super.onHttpResponse(response, cached);

        // Runs after the parent has handled the response, for cached and network responses alike,
        // so cookies are stored either way.
        AppUtils.setCookie(mCallerActivity, response);

    }
}
