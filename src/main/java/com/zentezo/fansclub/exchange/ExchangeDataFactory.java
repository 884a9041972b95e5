/*
 * Builds the exchange tab's list from the exchange_subtitles string array. It makes three titled
 * sections split by dividers: hfb exchange, gift exchange and latest notices. Only the last
 * section has content, a NoticeItemData row. Nothing is requested, so the list is the same on
 * every load.
 */
package com.zentezo.fansclub.exchange;

import android.app.Activity;

import com.zentezo.fansclub.R;
import com.zentezo.fansclub.base.BaseMemListDataFactory;
import com.zentezo.fansclub.home.NoticeItemData;
import com.zentezo.fansclub.uiunit.HorizontalDividerItem;
import com.zentezo.fansclub.uiunit.ItemTitleData;
import com.zentezo.fansclub.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rainbowbox.uiframe.item.AbstractListItemData;

/**
 * The exchange tab: its three sections (AppUtils.SUBTITLE_ID_*). The gateway names no exchange operation, so the
 * hfb and gift sections are titles only; the latest-notice section holds the announcements.
 */
public class ExchangeDataFactory extends BaseMemListDataFactory {

    public ExchangeDataFactory(Activity callerActivity, Collection cacheList) {
        super(callerActivity, cacheList);
    }

    @Override
    public List<AbstractListItemData> readItems() {
        // The array is indexed by the AppUtils.SUBTITLE_ID_* constants, so it must hold an entry
        // at each of those positions, or readItems throws.
        String[] subtitles = mCallerActivity.getResources().getStringArray(R.array.exchange_subtitles);
        List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
        items.add(new ItemTitleData(mCallerActivity, subtitles[AppUtils.SUBTITLE_ID_HEFENBI_EXCHANGE]));
        items.add(new HorizontalDividerItem(mCallerActivity));
        items.add(new ItemTitleData(mCallerActivity, subtitles[AppUtils.SUBTITLE_ID_GIFT_EXCHANGE]));
        items.add(new HorizontalDividerItem(mCallerActivity));
        items.add(new ItemTitleData(mCallerActivity, subtitles[AppUtils.SUBTITLE_ID_LASTEST_NOTICE]));
        // The notice row sits right after its own title, so the order of the adds here sets the
        // on-screen order.
        items.add(new NoticeItemData(mCallerActivity));
        return items;
    }
}
