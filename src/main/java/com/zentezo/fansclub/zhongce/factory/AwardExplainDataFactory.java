/*
 * A list factory that yields a single AwardExplainListItemData row. Each readItems call also sets
 * the calling Activity's title, so the title comes from here rather than from the activity.
 */
package com.zentezo.fansclub.zhongce.factory;

import android.app.Activity;

import com.zentezo.fansclub.base.BaseMemListDataFactory;
import com.zentezo.fansclub.zhongce.item.AwardExplainListItemData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rainbowbox.uiframe.item.AbstractListItemData;

/** The crowd test's award explanation page. */
public class AwardExplainDataFactory extends BaseMemListDataFactory {

	public AwardExplainDataFactory(Activity callerActivity, Collection cacheList) {
		super(callerActivity, cacheList);
	}

	@Override
	public List<AbstractListItemData> readItems() {
		// Runs on every read, so the title is set again each time the list loads.
		mCallerActivity.setTitle("奖励说明");
		List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
		items.add(new AwardExplainListItemData(mCallerActivity));
		return items;
	}
}
