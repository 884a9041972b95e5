/*
 * A profile row that shows the current user's avatar, id, nickname, mobile number and hfb balance.
 * Every value is read from FcSharedPreference on each updateView call, so the row always shows
 * what is stored at bind time. getView inflates the layout and delegates to updateView, so newly
 * built and recycled rows follow one path.
 */
package com.zentezo.fansclub.zhongce.item;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.fansclub.R;
import com.zentezo.fansclub.config.FcSharedPreference;
import com.zentezo.fansclub.utils.AppUtils;

import rainbowbox.imageloader.IViewDrawableLoader;
import rainbowbox.uiframe.item.AbstractListItemData;
import rainbowbox.uiframe.widget.AccidentProofClick;

public class MeSimpleInfoItem extends AbstractListItemData
{
	private Activity activity;
	private IViewDrawableLoader imageLoader;
	private AccidentProofClick accidentProofClick;

	public MeSimpleInfoItem(Activity activity, IViewDrawableLoader imageLoader)
	{
		this.activity = activity;
		this.imageLoader = imageLoader;
		this.accidentProofClick = new AccidentProofClick();
	}

	@Override
	public View getView(int position, ViewGroup parent)
	{
		View v = LayoutInflater.from(activity).inflate(R.layout.zhongce_me_simple_layout, parent, false);
		updateView(v, position, parent);
		return v;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent)
	{
		TextView userid_tv = (TextView) view.findViewById(R.id.userid_tv);
		TextView nickname_tv = (TextView) view.findViewById(R.id.nickname_tv);
		TextView phone_tv = (TextView) view.findViewById(R.id.phone_tv);
		TextView hfb_tv = (TextView) view.findViewById(R.id.hefenbi_tv);
		// The avatar load sits in its own try block, so any exception it throws is only printed
		// and the text fields below are still filled.
		try
		{
			// 头像
			AppUtils.displayNetworkImage((ImageView) view.findViewById(R.id.head_icon_iv), imageLoader,
					R.drawable.head_koala_icon, FcSharedPreference.getHeadPortrait(activity));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Appending "" turns the value into a String, so it is shown as text rather than passed to
		// a numeric setText overload.
		userid_tv.setText(FcSharedPreference.getId(activity) + "");
		nickname_tv.setText(FcSharedPreference.getNickName(activity));
		phone_tv.setText(FcSharedPreference.getMobile(activity));
		hfb_tv.setText(FcSharedPreference.getHfb(activity)+"");

	}

}
