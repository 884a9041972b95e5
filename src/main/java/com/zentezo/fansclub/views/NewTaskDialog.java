/*
 * Builds a dialog without a title bar in code: an ImageView above two TextViews. The image is
 * loaded only when the URL passes AppUtils.isHttpUrl. One click handler on the whole column
 * dismisses the dialog.
 */
package com.zentezo.fansclub.views;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.fansclub.utils.AppUtils;

/** The new-user task pop-up: its picture and two lines of text; a tap closes it. */
public class NewTaskDialog extends BaseDialog {

	public NewTaskDialog(Context context, String firstContent, String secondContent, String imgUrl) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		ImageView img = new ImageView(context);
		root.addView(img);
		// Otherwise the ImageView is left without a picture.
		if (AppUtils.isHttpUrl(imgUrl)) {
			AppUtils.getBitmapAndSet(context, img, imgUrl);
		}
		for (String s : new String[] { firstContent, secondContent }) {
			TextView text = new TextView(context);
			text.setText(s);
			root.addView(text);
		}
		// The children have no click handlers of their own, so a tap on them reaches the root and
		// closes the dialog.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(root);
	}
}
