/*
 * Builds the message detail screen as a single list row. On creation the activity title is set
 * from a string resource. Each read produces one MessageDetailListItemData that wraps a TextInfo
 * filled with a fixed title, time and content.
 */
package com.zentezo.fansclub.me.msg;

import android.app.Activity;
import android.os.Bundle;

import com.zentezo.fansclub.R;
import com.zentezo.fansclub.base.BaseMemListDataFactory;
import com.zentezo.fansclub.data.TextInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rainbowbox.uiframe.item.AbstractListItemData;

public class MessageDetailDataFactory extends BaseMemListDataFactory {
    private TextInfo messageInfo;

    public MessageDetailDataFactory(Activity caller_activity, Collection exArray) {
        super(caller_activity, exArray);
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        mCallerActivity.setTitle(mCallerActivity.getString(R.string.msg_detail));
    }

    @Override
    public List<AbstractListItemData> readItems() {
        // The base result is discarded and only the list built here is returned, so this screen
        // always shows exactly one row.
        super.readItems();
        List<AbstractListItemData> itemDatas = new ArrayList<>();
        addMessageDetailLayout(itemDatas);
        return itemDatas;
    }

    private void addMessageDetailLayout(List<AbstractListItemData> data) {
        // A new TextInfo replaces the field on every read, so a new row never shares its data
        // object with an earlier one.
        messageInfo = new TextInfo();
        messageInfo.setTitle("标题");
        messageInfo.setTime("2016-10-10 18:18:18");
        messageInfo.setContent("内容");
        data.add(new MessageDetailListItemData(mCallerActivity, messageInfo));
    }
}
