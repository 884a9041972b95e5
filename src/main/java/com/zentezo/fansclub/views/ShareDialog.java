/*
 * A dialog whose whole content is one button. A tap closes the dialog first, then builds a
 * plain-text ACTION_SEND from the stored share title, description and URL. It starts that through
 * the system chooser from the given Activity.
 */
package com.zentezo.fansclub.views;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.zentezo.fansclub.config.FcSharedPreference;

/** Offers to share the app's share text and link (the system's share sheet). */
public class ShareDialog extends BaseDialog {

	public ShareDialog(final Activity activity) {
		super(activity);
		setTitle("分享");
		Button share = new Button(activity);
		share.setText("分享给好友");
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("text/plain");
				send.putExtra(Intent.EXTRA_SUBJECT, FcSharedPreference.getShareTitle(activity));
				send.putExtra(Intent.EXTRA_TEXT, FcSharedPreference.getShareDescription(activity) + " "
						+ FcSharedPreference.getShareUrl(activity));
				// Started from an Activity, so unlike ShareBtnTitleBar no NEW_TASK flag is added.
				activity.startActivity(Intent.createChooser(send, "分享"));
			}
		});
		setContentView(share);
	}
}
