/*
 * Renders one message as a list row. getView inflates the detail layout and then calls updateView,
 * which copies the TextInfo's title, time and content into the three TextViews; a view that is
 * already inflated can be refilled by calling updateView alone.
 */
package com.zentezo.fansclub.me.msg;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentezo.fansclub.R;
import com.zentezo.fansclub.data.TextInfo;

import rainbowbox.uiframe.item.AbstractListItemData;

public class MessageDetailListItemData extends AbstractListItemData {
    private TextInfo textInfo;
    private Activity activity;

    public MessageDetailListItemData(Activity activity, TextInfo textInfo) {
        this.activity = activity;
        this.textInfo = textInfo;
    }

    @Override
    public View getView(int position, ViewGroup parent) {
        // With the parent passed and attachToRoot false, the row gets layout params from the
        // parent but is not added to it; the caller adds the returned view.
        View viewroot = LayoutInflater.from(activity).inflate(R.layout.activity_msg_detail, parent, false);
        updateView(viewroot, position, parent);
        return viewroot;
    }

    @Override
    public void updateView(View view, int position, ViewGroup parent) {
        TextView msgTitle = (TextView) view.findViewById(R.id.msg_title);
        TextView msgTime = (TextView) view.findViewById(R.id.msg_time);
        TextView msgContent = (TextView) view.findViewById(R.id.msg_content);
        msgTitle.setText(textInfo.getTitle());
        msgTime.setText(textInfo.getTime());
        msgContent.setText(textInfo.getContent());
    }
}
