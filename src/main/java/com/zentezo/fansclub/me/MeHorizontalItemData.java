/*
 * One icon-and-title entry of the me tab, drawn as a vertical block or a horizontal row. isBlock
 * chooses both the layout orientation and which set of ids onClick handles. In onClick, block ids
 * map to screens, web pages or home tabs, and row ids to suggestions, password change, update
 * check or logout. Any id not listed in its branch falls to AppUtils.developing.
 */
package com.zentezo.fansclub.me;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.fansclub.R;
import com.zentezo.fansclub.account.ModifyPasswordActivity;
import com.zentezo.fansclub.config.GlobalAPIURLs;
import com.zentezo.fansclub.me.data.HorizontalBlock;
import com.zentezo.fansclub.me.msg.MessageDetailDataFactory;
import com.zentezo.fansclub.utils.AppUtils;

import rainbowbox.uiframe.activity.ListBrowserActivity;
import rainbowbox.uiframe.activity.TabBrowserActivity;
import rainbowbox.uiframe.item.AbstractListItemData;
import rainbowbox.uiframe.util.IntentUtil;

/**
 * An entry with icon and title. A block (icon over title, in a row of blocks) has an AppUtils.ITEM_ID_* id;
 * otherwise it is a row of the me tab (icon beside title) with an AppUtils.ITEM_ID_ME_* id. A click opens what
 * the id names.
 */
public class MeHorizontalItemData extends AbstractListItemData implements View.OnClickListener {
	private Activity activity;
	private HorizontalBlock block;
	private boolean isBlock;

	public MeHorizontalItemData(Activity activity, int index, HorizontalBlock block, boolean isBlock) {
		this.activity = activity;
		this.block = block;
		this.isBlock = isBlock;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		// The inflated view is then bound by updateView, so newly created views and recycled ones
		// are filled the same way.
		View view = LayoutInflater.from(activity).inflate(R.layout.me_horizontal_item, parent, false);
		updateView(view, position, parent);
		return view;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		((LinearLayout) view).setOrientation(isBlock ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
		((ImageView) view.findViewById(R.id.me_item_icon)).setImageResource(block.getPic());
		((TextView) view.findViewById(R.id.me_item_title)).setText(block.getTitle());
	}

	@Override
	public void onClick(View v) {
		if (isBlock) {
			// Only block ids are matched in this branch. A row id that reached it would go to
			// developing.
			switch (block.getId()) {
			case AppUtils.ITEM_ID_MYMSG:
				activity.startActivity(ListBrowserActivity.getLaunchMeIntent(activity, "", "",
						MessageDetailDataFactory.class.getName(), null));
				break;
			case AppUtils.ITEM_ID_HOME_NEW_INTRO:
				AppUtils.openWebView(activity, GlobalAPIURLs.NEW_TASK_PATH);
				break;
			case AppUtils.ITEM_ID_HOME_ZHONGCE:
				// The factory is named by a string, so renaming or moving that class will not be
				// caught at compile time.
				Intent intent = TabBrowserActivity.getLaunchMeIntent(activity,
						"com.zentezo.fansclub.zhongce.factory.ZhongCeMainTabFactory", new int[] {0});
				IntentUtil.setLayoutID(intent, R.layout.main_tab);
				activity.startActivity(intent);
				break;
			// tab host indexes: the host's dummy tab comes first, then home, activity, survey
			case AppUtils.ITEM_ID_HOME_ACTIVITY:
				AppUtils.gotoHomeTab(activity, 2);
				break;
			case AppUtils.ITEM_ID_HOME_SURVEY:
				AppUtils.gotoHomeTab(activity, 3);
				break;
			default:
				AppUtils.developing(activity);
			}
			// The return keeps a block from also being matched against the row ids below.
			return;
		}
		switch (block.getId()) {
		case AppUtils.ITEM_ID_ME_SUGGESTION:
			AppUtils.openWebView(activity, GlobalAPIURLs.TUCAO_PATH);
			break;
		case AppUtils.ITEM_ID_ME_RESET_PSW:
			// The password row opens ModifyPasswordActivity, which is a different screen from
			// ResetPasswordActivity.
			activity.startActivity(new Intent(activity, ModifyPasswordActivity.class));
			break;
		case AppUtils.ITEM_ID_ME_ABOUT:
			AppUtils.requestUpdateInfo(activity);
			break;
		case AppUtils.ITEM_ID_ME_QUIT_LOGIN:
			AppUtils.logoutThisApp(activity);
			break;
		default:
			AppUtils.developing(activity);
		}
	}
}
