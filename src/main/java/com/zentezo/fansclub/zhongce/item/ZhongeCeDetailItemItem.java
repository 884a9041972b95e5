/*
 * A detail row that shows a ZhongCe record's name, version, update time, type, system
 * requirements, test count, introduction and remark. updateView copies each field from
 * zhongCeDetail into its TextView every time the row is bound.
 */
package com.zentezo.fansclub.zhongce.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentezo.fansclub.R;
import com.zentezo.fansclub.zhongce.data.ZhongCe;

import rainbowbox.uiframe.item.AbstractListItemData;

public class ZhongeCeDetailItemItem extends AbstractListItemData implements View.OnClickListener
{
	private Activity activity;
	private ZhongCe zhongCeDetail;
	
	/**
	 * With this constructor zhongCeDetail stays null, and updateView then throws a
	 * NullPointerException at the first getter. Rows that will be displayed need the two-argument
	 * constructor.
	 */
	public ZhongeCeDetailItemItem(Activity act)
	{
		this.activity = act;
	}
	
	public ZhongeCeDetailItemItem(Activity act,ZhongCe zhongCeDetail)
	{
		this.activity = act;
		this.zhongCeDetail = zhongCeDetail;
	}

	@Override
	public View getView(int position, ViewGroup parent)
	{
		View v = LayoutInflater.from(activity).inflate(R.layout.activity_zhongce_detail, parent, false);
		updateView(v, position, parent);
		return v;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent)
	{
		TextView nameTv = (TextView) view.findViewById(R.id.name_tv);// 名称
		TextView versionTv = (TextView) view.findViewById(R.id.version_tv);// 版本
		TextView updatetimeTv = (TextView) view.findViewById(R.id.updatetime_tv);// 更新时间
		TextView typeTv = (TextView) view.findViewById(R.id.type_tv);// 类型
		TextView systemconfTv = (TextView) view.findViewById(R.id.systemconfig_tv);// 系统要求
		TextView testNumTv = (TextView) view.findViewById(R.id.test_num_tv);// 执行测试次数
		TextView applicationProfileTv = (TextView) view.findViewById(R.id.application_profile_tv);// 应用简介
		TextView otherIntroductionTv = (TextView) view.findViewById(R.id.other_introduction_tv);// 其他介绍

		String name = zhongCeDetail.getName(); 
		String version = zhongCeDetail.getVersion(); 
		String updatetime = zhongCeDetail.getUpdateTime(); 
		// The test count gets the "次" suffix; for example, a count of 3 is shown as "3次".
		String testNum = zhongCeDetail.getTestNum() + "次";	
		String type = zhongCeDetail.getType();
		String systemConf = zhongCeDetail.getSystemConfig(); 
		String introduction = zhongCeDetail.getIntroduction(); 
		String remark = zhongCeDetail.getRemark(); 

		nameTv.setText(name);
		versionTv.setText(version);
		updatetimeTv.setText(updatetime);
		typeTv.setText(type);
		systemconfTv.setText(systemConf);
		testNumTv.setText(testNum);
		applicationProfileTv.setText(introduction);
		otherIntroductionTv.setText(remark);
	}

	/**
	 * updateView registers no views with this listener, so it is never attached by this class.
	 */
	@Override
	public void onClick(View v)
	{
	}

}
