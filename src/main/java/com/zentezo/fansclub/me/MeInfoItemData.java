/*
 * The user summary at the top of the me tab. Every bind reads avatar, nickname, mobile, level, exp
 * and hfb fresh from FcSharedPreference. A click opens the personal info list.
 */
package com.zentezo.fansclub.me;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.fansclub.R;
import com.zentezo.fansclub.config.FcSharedPreference;
import com.zentezo.fansclub.me.pim.PersonalInfoMgmtDataFactory;
import com.zentezo.fansclub.utils.AppUtils;

import rainbowbox.uiframe.activity.ListBrowserActivity;
import rainbowbox.uiframe.item.AbstractListItemData;
import rainbowbox.uiframe.loader.ViewImageLoader;

/** The user's summary at the top of the me tab, from the stored user info; a click opens the personal info screen. */
public class MeInfoItemData extends AbstractListItemData implements View.OnClickListener {
	private Activity activity;
	/**
	 * One image loader per item, reused for every bind of the avatar.
	 */
	private ViewImageLoader imageLoader;

	public MeInfoItemData(Activity activity) {
		this.activity = activity;
		// The loader is made once here rather than on each bind.
		imageLoader = new ViewImageLoader(activity);
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View view = LayoutInflater.from(activity).inflate(R.layout.me_info_item, parent, false);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		// head_koala_icon is passed as the default image for the avatar.
		AppUtils.displayNetworkImage((ImageView) view.findViewById(R.id.me_head_iv), imageLoader,
				R.drawable.head_koala_icon, FcSharedPreference.getHeadPortrait(activity));
		((TextView) view.findViewById(R.id.me_nickname_tv)).setText(FcSharedPreference.getNickName(activity));
		((TextView) view.findViewById(R.id.me_mobile_tv)).setText(FcSharedPreference.getMobile(activity));
		((TextView) view.findViewById(R.id.me_level_tv)).setText(activity.getString(R.string.me_level,
				FcSharedPreference.getLevelName(activity), FcSharedPreference.getExp(activity)));
		((TextView) view.findViewById(R.id.me_hfb_tv)).setText(activity.getString(R.string.me_hfb,
				FcSharedPreference.getHfb(activity)));
	}

	@Override
	public void onClick(View v) {
		// Empty title strings and a null extra are passed, and the list content comes from
		// PersonalInfoMgmtDataFactory.
		activity.startActivity(ListBrowserActivity.getLaunchMeIntent(activity, "", "",
				PersonalInfoMgmtDataFactory.class.getName(), null));
	}
}
