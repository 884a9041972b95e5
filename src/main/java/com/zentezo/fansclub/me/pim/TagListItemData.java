/*
 * Shows the stored tag text from FcSharedPreference in the tag row. When clicked, it opens the
 * list browser on TagMgmtDataFactory with the tag management layout.
 */
package com.zentezo.fansclub.me.pim;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentezo.fansclub.R;
import com.zentezo.fansclub.config.FcSharedPreference;
import com.zentezo.fansclub.config.GlobalAPIURLs;

import rainbowbox.uiframe.activity.ListBrowserActivity;
import rainbowbox.uiframe.item.AbstractListItemData;
import rainbowbox.uiframe.util.IntentUtil;

/** The tag row of the personal info screen: the user's tags as last fetched; a click opens the tag list (request 0). */
public class TagListItemData extends AbstractListItemData implements View.OnClickListener {
	/**
	 * Used both to inflate the row and to start the tag list for a result, so it must be an
	 * Activity, not just a Context.
	 */
	private Activity activity;

	public TagListItemData(Activity activity) {
		this.activity = activity;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View view = LayoutInflater.from(activity).inflate(R.layout.me_pim_tag, parent, false);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		((TextView) view.findViewById(R.id.me_pim_tag_tv)).setText(FcSharedPreference.getTag(activity));
	}

	@Override
	public void onClick(View v) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(activity, "", GlobalAPIURLs.path,
				TagMgmtDataFactory.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.me_tag_mgmt);
		// Request code 0 marks this launch in the host activity's onActivityResult; the row shows
		// changed tags only once updateView runs again and rereads the stored value.
		activity.startActivityForResult(intent, 0);
	}
}
