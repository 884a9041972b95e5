/*
 * Each readItems call returns a list holding one MeSimpleInfoItem, built for the calling activity.
 */
package com.zentezo.fansclub.zhongce.factory;

import android.app.Activity;

import com.zentezo.fansclub.base.BaseMemListDataFactory;
import com.zentezo.fansclub.zhongce.item.MeSimpleInfoItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rainbowbox.uiframe.item.AbstractListItemData;
import rainbowbox.uiframe.loader.ViewDrawableLoader;

/** The crowd-test tabs' "me" page: the user's avatar, id, name, number and points. */
public class MeSimpleDataFactory extends BaseMemListDataFactory {

	public MeSimpleDataFactory(Activity callerActivity, Collection cacheList) {
		super(callerActivity, cacheList);
	}

	@Override
	public List<AbstractListItemData> readItems() {
		List<AbstractListItemData> items = new ArrayList<AbstractListItemData>();
		// A new ViewDrawableLoader on every read, so no loader is shared between reads.
		items.add(new MeSimpleInfoItem(mCallerActivity, new ViewDrawableLoader(mCallerActivity)));
		return items;
	}
}
