package com.belrenex.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrenex.merchant.R;
import com.belrenex.merchant.entity.Message;

import java.util.List;

/**
 * 通知消息列表
 */
public class MessageListAdapter extends BaseAdapter {

	private Context context;
	private List<Message> list;

	public MessageListAdapter(Context context, List<Message> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 刷新列表
	 */
	public void refreshAdapter(List<Message> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_message, parent, false);
		}
		Message m = list.get(position);
		((TextView) convertView.findViewById(R.id.title_tv)).setText(m.getTitle());
		((TextView) convertView.findViewById(R.id.time_tv)).setText(m.getCreateDate());
		((TextView) convertView.findViewById(R.id.content_tv)).setText(m.getContent());
		return convertView;
	}
}
