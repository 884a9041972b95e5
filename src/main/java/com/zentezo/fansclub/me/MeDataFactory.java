/*
 * Builds the me tab. It sends the stored mobile number to queryUserInfo. On result 0 with user
 * info present, readItems saves that info to preferences. Otherwise it posts a prompt, or a return
 * to login, to the UI thread. Either way it then builds the list: summary item, divider, a panel
 * of four blocks, divider, then four rows. The summary reads preferences when drawn, so on failure
 * it shows the last stored values. onActivityResume redraws it.
 */
package com.zentezo.fansclub.me;

import android.app.Activity;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.R;
import com.zentezo.fansclub.base.BaseJsonListDataFactory;
import com.zentezo.fansclub.base.BaseStringEntity;
import com.zentezo.fansclub.config.FcSharedPreference;
import com.zentezo.fansclub.data.UserInfo;
import com.zentezo.fansclub.me.data.HorizontalBlock;
import com.zentezo.fansclub.resp.QueryUserInfoResp;
import com.zentezo.fansclub.uiunit.HorizontalDividerItem;
import com.zentezo.fansclub.utils.AppUtils;
import com.zentezo.fansclub.utils.DefaultHttpHeaderMaker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

import rainbowbox.component.uiunit.HorizontalContainerPanelItem;
import rainbowbox.loader.dataloader.IHttpHeaderMaker;
import rainbowbox.uiframe.activity.ListBrowserActivity;
import rainbowbox.uiframe.item.AbstractListItemData;

/**
 * 我的: the user's summary, brought up to date by queryUserInfo (stored like a login's user info), the blocks
 * (hfb, rewards, awards, messages), then the rows for suggestions, password change, about and logout. The summary is redrawn on every return.
 */
public class MeDataFactory extends BaseJsonListDataFactory {
	/**
	 * BLOCK_IDS, BLOCK_ICONS and the me_block_item titles are parallel by index. Both arrays hold
	 * 4 entries, and the string array must have at least 4, or readItems throws.
	 */
	private static final int[] BLOCK_IDS = {AppUtils.ITEM_ID_HEFENBI, AppUtils.ITEM_ID_REWARD_RECORD,
			AppUtils.ITEM_ID_MYAWARD, AppUtils.ITEM_ID_MYMSG};
	private static final int[] BLOCK_ICONS = {R.drawable.icon_me_hfb, R.drawable.icon_me_reward,
			R.drawable.icon_me_award, R.drawable.icon_me_msg};
	/**
	 * ROW_IDS, ROW_ICONS and the me_list_item titles are matched by index in the same way, so an
	 * added row needs an entry in all three.
	 */
	private static final int[] ROW_IDS = {AppUtils.ITEM_ID_ME_SUGGESTION, AppUtils.ITEM_ID_ME_RESET_PSW,
			AppUtils.ITEM_ID_ME_ABOUT, AppUtils.ITEM_ID_ME_QUIT_LOGIN};
	private static final int[] ROW_ICONS = {R.drawable.icon_me_suggestion, R.drawable.icon_me_psw,
			R.drawable.icon_me_about, R.drawable.icon_me_quit};
	/**
	 * Kept so onActivityResume can redraw only the summary. It is null until the first readItems
	 * completes.
	 */
	private MeInfoItemData infoItem;

	public MeDataFactory(Activity caller_activity, Collection exArray) {
		super(caller_activity, exArray);
	}

	@Override
	public HttpEntity getRequestEntity(String reqKey, int loadingDirection) {
		try {
			JSONObject obj = new JSONObject();
			obj.put("mobile", FcSharedPreference.getMobile(mCallerActivity));
			return new BaseStringEntity(obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only if building the JSON or entity threw, in which case the request goes
		// without a body.
		return null;
	}

	@Override
	public IHttpHeaderMaker getHttpHeaderMaker(String reqKey, int loadingDirection) {
		// The header maker names the queryUserInfo operation.
		return new DefaultHttpHeaderMaker(mCallerActivity, "queryUserInfo");
	}

	@Override
	public List<AbstractListItemData> readItems(JsonObjectReader reader) throws Exception {
		final QueryUserInfoResp resp = new QueryUserInfoResp();
		// Preferences are updated only when result_code is 0 and user_info is present.
		reader.readObject(resp);
		UserInfo u = resp.user_info;
		if (resp.result_code == 0 && u != null) {
			FcSharedPreference.saveUserInfo(mCallerActivity, u.id, u.mobile, u.nick_name, u.open_id, u.wx_bindtime,
					u.head_portrait, u.level_name, u.exp, u.province, u.province_id, u.recruit_time, u.status,
					u.reg_srctype, u.hfb, u.lock_time, u.regist_time, true, u.sex, u.birthday, u.user_prov_id,
					u.user_city_id, u.qq, u.email, u.full_info_flag, u.level_rank, u.is_black, u.is_unified_alert);
		} else {
			// resp is final so the Runnable can read it, and the prompt or screen change is posted
			// to the UI thread.
			mCallerActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// as the app's parser does: a login the gateway no longer knows goes back to the login screen
					if (resp.result_code == 1015) {
						AppUtils.tokenExpire(mCallerActivity);
					} else {
						showLongToast(resp.result_msg);
					}
				}
			});
		}
		// The list is built whether the query succeeded or not, so the tab still opens with the
		// stored data after a failed refresh.
		List<AbstractListItemData> items = new ArrayList<>();
		infoItem = new MeInfoItemData(mCallerActivity);
		items.add(infoItem);
		items.add(new HorizontalDividerItem(mCallerActivity));
		MeHorizontalItemData[] blocks = new MeHorizontalItemData[BLOCK_IDS.length];
		String[] titles = mCallerActivity.getResources().getStringArray(R.array.me_block_item);
		for (int i = 0; i < BLOCK_IDS.length; i++) {
			// The true flag draws these as vertical blocks, and the index passed is the block's
			// position in the panel.
			blocks[i] = new MeHorizontalItemData(mCallerActivity, i, block(BLOCK_IDS[i], BLOCK_ICONS[i], titles[i]), true);
		}
		items.add(new HorizontalContainerPanelItem(mCallerActivity, blocks));
		items.add(new HorizontalDividerItem(mCallerActivity));
		titles = mCallerActivity.getResources().getStringArray(R.array.me_list_item);
		for (int i = 0; i < ROW_IDS.length; i++) {
			// The false flag makes these side-by-side rows handled by the ITEM_ID_ME_* branch of
			// MeHorizontalItemData.onClick.
			items.add(new MeHorizontalItemData(mCallerActivity, i, block(ROW_IDS[i], ROW_ICONS[i], titles[i]), false));
		}
		return items;
	}

	private static HorizontalBlock block(int id, int pic, String title) {
		HorizontalBlock block = new HorizontalBlock();
		block.setId(id);
		block.setPic(pic);
		block.setTitle(title);
		return block;
	}

	@Override
	public void onActivityResume() {
		super.onActivityResume();
		// The summary reads preferences each time it is bound, so this refresh shows changes made
		// on other screens, such as a new nickname.
		if (infoItem != null) {
			((ListBrowserActivity) mCallerActivity).notifyDataChanged(infoItem);
		}
	}
}
