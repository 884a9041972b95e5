/*
 * Shows the current page of tags as check boxes in one vertical list and keeps the user's changes
 * in a map keyed by tag id that outlives page switches. changeTagData asks the server for a page,
 * swaps in its tags and asks the host list to redraw this item. Each box is then drawn from its
 * tag's server status, flipped by any pending change. getPostData hands the pending tags to
 * whoever saves them.
 */
package com.zentezo.fansclub.me.pim;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.android.json.stream.JsonObjectReader;
import com.zentezo.fansclub.base.BaseJsonDataParser;
import com.zentezo.fansclub.base.BaseStringEntity;
import com.zentezo.fansclub.config.FcSharedPreference;
import com.zentezo.fansclub.data.TagInfo;
import com.zentezo.fansclub.resp.QueryTagListResp;
import com.zentezo.fansclub.utils.DataLoaderUtils;
import com.zentezo.fansclub.views.FcToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rainbowbox.uiframe.activity.ListBrowserActivity;
import rainbowbox.uiframe.item.AbstractListItemData;

/**
 * One page of tags, each a check box (checked: the user has it). Taps are remembered across pages, each tag with
 * the status the server gave it, until they are saved.
 */
public class TagSelectListItemData extends AbstractListItemData {
	private Activity activity;
	private TagInfo[] tags;
	/**
	 * Holds only the tags whose box differs from their server status. Insertion order is kept, so
	 * the post lists tags in the order they were first changed; a tag tapped back and forth is
	 * re-added at the end.
	 */
	private final Map<Integer, TagInfo> changed = new LinkedHashMap<>();

	public TagSelectListItemData(Activity activity, TagInfo[] tags) {
		this.activity = activity;
		this.tags = tags;
	}

	/** The tags tapped to another state than the server's, or null when there are none. */
	public List<TagInfo> getPostData() {
		return changed.isEmpty() ? null : new ArrayList<>(changed.values());
	}

	/** Shows page pageNo of the tag list (queryTagList). */
	public void changeTagData(int pageNo, int perPage) {
		BaseStringEntity entity = null;
		try {
			JSONObject obj = new JSONObject();
			obj.put("mobile", FcSharedPreference.getMobile(activity));
			obj.put("page_no", pageNo);
			obj.put("per_page", perPage);
			entity = new BaseStringEntity(obj.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		DataLoaderUtils.loadUrl(activity, "queryTagList", entity, new BaseJsonDataParser(activity) {
			@Override
			protected Object readData(JsonObjectReader reader) {
				QueryTagListResp resp = new QueryTagListResp();
				try {
					reader.readObject(resp);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return resp;
			}

			@Override
			protected void onSuccess(Object data) {
				QueryTagListResp resp = (QueryTagListResp) data;
				// An empty or missing page keeps the tags already shown. Otherwise the host
				// activity must be a ListBrowserActivity for the redraw cast to work.
				if (resp.tag_list != null && resp.tag_list.length > 0) {
					tags = resp.tag_list;
					((ListBrowserActivity) activity).notifyDataChanged(TagSelectListItemData.this);
				}
			}

			@Override
			protected void onFail(int ret, String message) {
				FcToast.showLongToast(activity, message);
			}
		});
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		LinearLayout list = new LinearLayout(activity);
		list.setOrientation(LinearLayout.VERTICAL);
		updateView(list, position, parent);
		return list;
	}

	@Override
	public void updateView(View view, int position, ViewGroup parent) {
		LinearLayout list = (LinearLayout) view;
		list.removeAllViews();
		for (final TagInfo tag : tags) {
			final CheckBox box = new CheckBox(activity);
			box.setText(tag.getName());
			// XOR of server status and pending change: a tag with status 1 and no entry draws
			// checked, and one with status 1 and an entry draws unchecked.
			box.setChecked((tag.status == 1) != changed.containsKey(tag.id));
			box.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The box has already toggled when onClick runs, so matching the server status
					// means the change was undone and the entry is dropped.
					if (box.isChecked() == (tag.status == 1)) {
						changed.remove(tag.id);
					} else {
						changed.put(tag.id, tag);
					}
				}
			});
			list.addView(box);
		}
	}
}
