/*
 * A static introduction row that inflates zhongce_simple_introduce_layout. It binds no data.
 */
package com.zentezo.fansclub.zhongce.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zentezo.fansclub.R;

import rainbowbox.uiframe.item.AbstractListItemData;

public class ZhongCeIntroduceItem extends AbstractListItemData
{
	protected Activity mActivity;
	public ZhongCeIntroduceItem(Activity mActivity)
	{
		this.mActivity = mActivity;		
	}
	@Override
	public View getView(int position, ViewGroup parent)
	{
		 View v = LayoutInflater.from(mActivity).inflate(R.layout.zhongce_simple_introduce_layout,parent,false);
		 updateView(v, position, parent);
		 return v;
	}

	/**
	 * The layout is fixed content, so there is nothing to refresh when the row is reused.
	 */
	@Override
	public void updateView(View view, int position, ViewGroup parent)
	{
		
	}

}
