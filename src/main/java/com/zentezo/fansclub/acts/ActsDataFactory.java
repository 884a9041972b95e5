/*
 * Fills the activity tab's list. The tab shares the survey_main layout, so when the activity is
 * created it hides the survey header and the search bar. The list holds a single activity title
 * item. Below it comes the shared grey end-of-list row. No request is made, so the tab shows only
 * the title and the end row.
 */
package com.zentezo.fansclub.acts;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zentezo.fansclub.R;
import com.zentezo.fansclub.base.BaseEmptyHintItem;
import com.zentezo.fansclub.base.BaseMemListDataFactory;
import com.zentezo.fansclub.uiunit.ItemTitleData;
import com.zentezo.fansclub.utils.AppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rainbowbox.uiframe.item.AbstractListItemData;
import rainbowbox.uiframe.item.ListDownToBottomHintItem;

/**
 * The activity tab (layout survey_main, without its survey header and search bar): the activity title. The gateway
 * names no list of activities, so none follow it.
 */
public class ActsDataFactory extends BaseMemListDataFactory {

    public ActsDataFactory(Activity callerActivity, Collection cacheList) {
        super(callerActivity, cacheList);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        // This runs after super.onActivityCreate, and both ids must exist in the caller's layout
        // for these lookups to succeed.
        mCallerActivity.findViewById(R.id.rl_survey).setVisibility(View.GONE);
        mCallerActivity.findViewById(R.id.search_bar).setVisibility(View.GONE);
    }

    @Override
    public List<AbstractListItemData> readItems() {
        List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
        // A fresh list is built on each call, so a reload never repeats the title.
        items.add(new ItemTitleData(mCallerActivity, AppUtils.TITLE_TYPE_ACTIVITY));
        return items;
    }

    @Override
    public ListDownToBottomHintItem createBottomHint() {
        // The bottom hint is the shared grey row, which follows the title at once.
        return new BaseEmptyHintItem(mCallerActivity);
    }
}
