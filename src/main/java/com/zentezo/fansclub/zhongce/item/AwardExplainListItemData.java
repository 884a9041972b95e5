/*
 * A list row that shows the award explanation layout. Both constructors set the host list's
 * background as soon as the row is built. updateView fills the award_content text only when the
 * row was built with the content flag set. The host activity must be a ListBrowserActivity,
 * because both constructors cast to it.
 */
package com.zentezo.fansclub.zhongce.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zentezo.fansclub.R;

import rainbowbox.uiframe.activity.ListBrowserActivity;
import rainbowbox.uiframe.item.AbstractListItemData;

public class AwardExplainListItemData extends AbstractListItemData
{
	private Activity activity;
	/**
	 * Defaults to false, so rows made with the one-argument constructor keep whatever text the
	 * layout already has.
	 */
	private boolean showAwardContent;
	
	public AwardExplainListItemData(Activity act)
	{
		this.activity = act;
		ListView listview = ((ListBrowserActivity) activity).getListView();
		listview.setBackgroundColor(0xffffff);
	}
	
	public AwardExplainListItemData(Activity act, boolean showContent)
	{
		this.activity = act;
		this.showAwardContent = showContent;
		ListView listview = ((ListBrowserActivity) activity).getListView();
		listview.setBackgroundColor(0xffffff);
	}

	@Override
	public View getView(int position, ViewGroup parent)
	{
		View v = LayoutInflater.from(activity).inflate(R.layout.award_explain_layout, parent,false);
		updateView(v, position, parent);
		return v;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent)
	{
		TextView award_content = (TextView) view.findViewById(R.id.award_content);
		// The view lookup can return null if the inflated layout lacks award_content, so the text
		// is set only when the flag is on and the view exists.
		if(showAwardContent && (award_content != null))
		{
			award_content.setText(activity.getString(R.string.survey_award_explain_content));
		}
	}

}
