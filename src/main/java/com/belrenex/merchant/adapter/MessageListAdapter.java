/*
 * Binds notification messages into rows showing the title, creation date and content, each reset
 * on every bind.
 */
package com.belrenex.merchant.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belrenex.merchant.R;
import com.belrenex.merchant.entity.Message;

import java.util.List;

/**
 * 通知消息列表
 */
public class MessageListAdapter extends ListItemAdapter<Message> {

	public MessageListAdapter(Context context, List<Message> list) {
		super(context, list, R.layout.item_message);
	}

	@Override
	protected void bindView(View convertView, Message m, int position) {
		((TextView) convertView.findViewById(R.id.title_tv)).setText(m.getTitle());
		((TextView) convertView.findViewById(R.id.time_tv)).setText(m.getCreateDate());
		((TextView) convertView.findViewById(R.id.content_tv)).setText(m.getContent());
	}
}
