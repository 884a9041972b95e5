/*
 * Notice list row that inflates home_announcement_item and routes taps on its three title and
 * content text-view pairs to its own onClick. No text is set here, so the views show whatever the
 * layout defines.
 */
package com.zentezo.fansclub.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentezo.fansclub.R;

import rainbowbox.uiframe.item.AbstractListItemData;

public class NoticeItemData extends AbstractListItemData implements View.OnClickListener {
    
    private Activity activity;

    public NoticeItemData(Activity mCallerActivity) {
        activity = mCallerActivity;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // A new view is inflated on every getView call instead of reusing one, and is then bound
        // through updateView.
        View convertView = LayoutInflater.from(activity).inflate(R.layout.home_announcement_item,
                parent, false);
        updateView(convertView, position, parent);
        return convertView;
    }

    @Override
    public void updateView(View convertView, int position, ViewGroup parent) {
        TextView tvTilte1 = (TextView) convertView.findViewById(R.id.home_announcement_item_tv1);
        TextView tvContent1 = (TextView) convertView.findViewById(R.id.home_announcement_item_tv1_1);
        TextView tvTilte2 = (TextView) convertView.findViewById(R.id.home_announcement_item_tv2);
        TextView tvContent2 = (TextView) convertView.findViewById(R.id.home_announcement_item_tv2_1);
        TextView tvTilte3 = (TextView) convertView.findViewById(R.id.home_announcement_item_tv3);
        TextView tvContent3 = (TextView) convertView.findViewById(R.id.home_announcement_item_tv3_1);
        
        // All six views share this one listener, so onClick can tell them apart only by the id of
        // v.
        tvTilte1.setOnClickListener(this);
        tvContent1.setOnClickListener(this);
        tvTilte2.setOnClickListener(this);
        tvContent2.setOnClickListener(this);
        tvTilte3.setOnClickListener(this);
        tvContent3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }

}
