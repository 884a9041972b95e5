/*
 * Draws the avatar row from a layout and loads url into its image view, with head_koala_icon as
 * the placeholder. As its own click listener, it launches the list browser on
 * AvatarMgmtDataFactory with the avatar management layout.
 */
package com.zentezo.fansclub.me.pim;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zentezo.fansclub.R;
import com.zentezo.fansclub.config.GlobalAPIURLs;
import com.zentezo.fansclub.utils.AppUtils;

import rainbowbox.uiframe.activity.ListBrowserActivity;
import rainbowbox.uiframe.item.AbstractListItemData;
import rainbowbox.uiframe.loader.ViewImageLoader;
import rainbowbox.uiframe.util.IntentUtil;

/** The avatar row of the personal info screen; a click opens the avatar list. */
public class AvatarListItemData extends AbstractListItemData implements View.OnClickListener {
	private Activity activity;
	private String url;
	private ViewImageLoader imageLoader;

	public AvatarListItemData(Activity activity, String url, ViewImageLoader imageLoader) {
		this.activity = activity;
		this.url = url;
		this.imageLoader = imageLoader;
	}

	/**
	 * Only replaces the field; the row shows the new image the next time the list calls
	 * updateView.
	 */
	public void updataUrl(String url) {
		this.url = url;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		View view = LayoutInflater.from(activity).inflate(R.layout.me_pim_avatar, parent, false);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		AppUtils.displayNetworkImage((ImageView) view.findViewById(R.id.me_pim_avatar_iv), imageLoader,
				R.drawable.head_koala_icon, url);
	}

	@Override
	public void onClick(View v) {
		Intent intent = ListBrowserActivity.getLaunchMeIntent(activity, "", GlobalAPIURLs.path,
				AvatarMgmtDataFactory.class.getName(), null);
		IntentUtil.setLayoutID(intent, R.layout.me_avatar_mgmt);
		// Started without a request code, so no result comes back to this activity, unlike the tag
		// row, which asks for one.
		activity.startActivity(intent);
	}
}
