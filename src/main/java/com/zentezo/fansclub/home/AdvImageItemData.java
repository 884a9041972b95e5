/*
 * Ad banner item that keeps its activity and ad data so a tap can act on the ad: onClick opens
 * advData.url in a web view when AppUtils.isHttpUrl accepts it, and otherwise does nothing.
 */
package com.zentezo.fansclub.home;

import android.app.Activity;
import android.view.View;

import com.zentezo.fansclub.utils.AppUtils;

import rainbowbox.imageloader.IViewDrawableLoader;
import rainbowbox.uiframe.item.AdvImageItem;

public class AdvImageItemData extends AdvImageItem {
    Activity activity;
    AdvData advData;

    public AdvImageItemData(Activity activity, AdvData data,
            IViewDrawableLoader bitmapLoader, double hwrat) {
        super(activity, data, bitmapLoader, hwrat);
        bindAdvData(activity, data);
    }

    public AdvImageItemData(Activity activity, AdvData data,
            IViewDrawableLoader bitmapLoader) {
        super(activity, data, bitmapLoader);
        bindAdvData(activity, data);
    }

    /**
     * Both constructors call this right after super, so activity and advData are set before any
     * click can arrive.
     */
    private void bindAdvData(Activity activity, AdvData data) {
        this.activity = activity;
        advData = data;
    }
    
    @Override
    public void onClick(View v) {
        if(AppUtils.isHttpUrl(advData.url)){
            AppUtils.openWebView(activity, advData.url);
        }
    }
}
