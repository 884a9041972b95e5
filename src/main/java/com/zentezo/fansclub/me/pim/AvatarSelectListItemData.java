/*
 * Lays the avatar choices out as one three-column grid item and keeps a single selection as an
 * index into the avatar list. Each tap stores the tapped index and rebuilds every cell, so the
 * selected label and selected state move to the new cell. The getters turn that index into the
 * chosen avatar's id or url.
 */
package com.zentezo.fansclub.me.pim;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.fansclub.R;
import com.zentezo.fansclub.data.HeadPortraitInfo;
import com.zentezo.fansclub.utils.AppUtils;

import java.util.List;

import rainbowbox.uiframe.item.AbstractListItemData;
import rainbowbox.uiframe.loader.ViewDrawableLoader;

/** The avatars to pick from, three to a line; a tap selects one. */
public class AvatarSelectListItemData extends AbstractListItemData {
	private Activity activity;
	private List<HeadPortraitInfo> avatars;
	private ViewDrawableLoader imageLoader;
	/**
	 * An index into avatars, not an avatar id; it stays -1 until the first tap.
	 */
	private int selected = -1;

	public AvatarSelectListItemData(Activity activity, List<HeadPortraitInfo> avatars) {
		this.activity = activity;
		this.avatars = avatars;
		imageLoader = new ViewDrawableLoader(activity);
	}

	/** The id of the selected avatar, or -1 when none is selected. */
	public int getSelectedId() {
		return selected < 0 ? -1 : avatars.get(selected).id;
	}

	/** The image url of the selected avatar, or null. */
	public String getHeadPortrait() {
		return selected < 0 ? null : avatars.get(selected).url;
	}

	@Override
	public View getView(int position, ViewGroup parent) {
		GridLayout grid = new GridLayout(activity);
		grid.setColumnCount(3);
		updateView(grid, position, parent);
		return grid;
	}

	@Override
	public void updateView(final View view, final int position, final ViewGroup parent) {
		GridLayout grid = (GridLayout) view;
		// Cells are rebuilt from scratch on each call, so a redraw never leaves a stale highlight
		// or a doubled cell.
		grid.removeAllViews();
		for (int i = 0; i < avatars.size(); i++) {
			View cell = LayoutInflater.from(activity).inflate(R.layout.me_avatar_cell, grid, false);
			AppUtils.displayNetworkImage((ImageView) cell.findViewById(R.id.me_avatar_cell_iv), imageLoader,
					R.drawable.head_koala_icon, avatars.get(i).url);
			TextView name = (TextView) cell.findViewById(R.id.me_avatar_cell_tv);
			// Both strings are formatted with the avatar id: id 7 gives the plain or the selected
			// form of its label, depending on whether i matches selected.
			name.setText(activity.getString(i == selected ? R.string.me_avatar_selected : R.string.me_avatar_name,
					avatars.get(i).id));
			cell.setSelected(i == selected);
			final int index = i;
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selected = index;
					updateView(view, position, parent);
				}
			});
			grid.addView(cell);
		}
	}
}
