/*
 * The first list row, the entry point to a trial. It shows the survey's reward remark and makes
 * the whole row clickable. A click opens a ListBrowserActivity built from ZhongCeSimpleDataFactory
 * and DefaultItemCreator, passing the survey's project id when one is known. A null sInfo still
 * gives a working row: it keeps the layout text and launches without a project id.
 */
package com.zentezo.fansclub.zhongce.item;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentezo.fansclub.R;
import com.zentezo.fansclub.config.GlobalAPIURLs;
import com.zentezo.fansclub.data.SurveyInfo;
import com.zentezo.fansclub.me.pim.DefaultItemCreator;
import com.zentezo.fansclub.zhongce.factory.ZhongCeSimpleDataFactory;

import rainbowbox.uiframe.activity.ListBrowserActivity;
import rainbowbox.uiframe.item.AbstractListItemData;

/****
 * 列表第一项试用入口
 * 
 */
public class ZhongCeFirstItemData extends AbstractListItemData implements View.OnClickListener
{
	private Context context;
	private SurveyInfo sInfo;

	public ZhongCeFirstItemData(Context context, SurveyInfo sInfo)
	{
		this.context = context;
		this.sInfo = sInfo;
	}

	@Override
	public View getView(int position, ViewGroup parent)
	{
		View v = LayoutInflater.from(context).inflate(R.layout.zhongce_first_list_item, parent, false);
		updateView(v, position, parent);
		return v;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent)
	{
		// The listener is set on the root view, so a tap anywhere in the row starts the trial
		// page.
		view.setOnClickListener(this);
		
		// A null survey or an empty remark leaves award_tv with its layout text. Otherwise the
		// remark is inserted into the zhongce_award format string.
		if(sInfo != null && !TextUtils.isEmpty(sInfo.reward_remark))
			((TextView) view.findViewById(R.id.award_tv)).setText(String.format(context.getString(R.string.zhongce_award), sInfo.reward_remark));
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = ListBrowserActivity.getLaunchMeIntentExt(context, "", GlobalAPIURLs.path,
				ZhongCeSimpleDataFactory.class.getName(), DefaultItemCreator.class.getName());
		// Without a survey, no "project_id" extra is added, and the target page receives only the
		// factory and creator names.
		if (sInfo != null)
			intent.putExtra("project_id", sInfo.project_id);

		context.startActivity(intent);
	}

}
