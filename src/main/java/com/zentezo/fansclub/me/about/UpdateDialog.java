/*
 * Shows an update offer in a dialog whose layout is built in code: a version line, the release
 * text, an update button and a put-off button, stacked vertically. Callers fill it through the
 * three setters before showing it. The update button sends updateUrl to whatever app handles
 * ACTION_VIEW, then closes the dialog.
 */
package com.zentezo.fansclub.me.about;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.fansclub.views.BaseDialog;

/** Tells of a newer version; its button opens the download address, "以后再说" closes it unless the update is forced. */
public class UpdateDialog extends BaseDialog {
	private final TextView version;
	private final TextView content;
	private final Button later;
	/**
	 * Read only when the update button is tapped, so setUpdateUrl must run before that tap.
	 */
	private String updateUrl;

	public UpdateDialog(final Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		version = new TextView(context);
		content = new TextView(context);
		Button update = new Button(context);
		update.setText("立即更新");
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
				dismiss();
			}
		});
		root.addView(version);
		root.addView(content);
		root.addView(update);
		later = new Button(context);
		later.setText("以后再说");
		later.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		root.addView(later);
		setContentView(root);
	}

	/** A forced update (not cancelable) cannot be put off. */
	@Override
	public void setCancelable(boolean flag) {
		super.setCancelable(flag);
		// GONE rather than INVISIBLE, so the hidden button also gives up its space in the layout.
		later.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	public void setUpdateUrl(String url) {
		updateUrl = url;
	}

	public void setUpdateVersion(String versionNum) {
		version.setText("新版本 " + versionNum);
	}

	public void setUpdateContent(String text) {
		content.setText(text);
	}
}
