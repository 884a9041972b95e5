/*
 * Extends TitleBar by hiding its back button and adding a text button. On tap, the button reads
 * the share title, description and URL from FcSharedPreference at that moment and opens the system
 * chooser for a plain-text ACTION_SEND.
 */
package com.zentezo.fansclub.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zentezo.fansclub.R;
import com.zentezo.fansclub.config.FcSharedPreference;

/** The main tabs' title bar: no back button, a share button that shares the app's share text and link. */
public class ShareBtnTitleBar extends TitleBar {

	public ShareBtnTitleBar(final Context context) {
		super(context);
		setBackBtnGone();
		TextView share = new TextView(context);
		share.setId(R.id.title_share_btn);
		share.setText("分享");
		share.setTextColor(0xFFFFFFFF);
		// Raw pixels, not dp.
		share.setPadding(24, 0, 24, 0);
		share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_SUBJECT, FcSharedPreference.getShareTitle(context));
				// Description and URL are joined by one space into the body text.
				send.putExtra(Intent.EXTRA_TEXT, FcSharedPreference.getShareDescription(context) + " "
						+ FcSharedPreference.getShareUrl(context));
				// NEW_TASK lets startActivity work even when the Context is not an Activity.
				context.startActivity(Intent.createChooser(send, "分享").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		addView(share);
	}
}
