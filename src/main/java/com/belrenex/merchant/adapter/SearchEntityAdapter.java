package com.belrenex.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrenex.merchant.R;
import com.belrenex.merchant.entity.SearchEntity;

import java.util.List;

/**
 * 地址搜索结果列表
 */
public class SearchEntityAdapter extends BaseAdapter {

	private Context context;
	private List<SearchEntity> list;

	public SearchEntityAdapter(Context context, List<SearchEntity> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 刷新列表
	 */
	public void refreshAdapter(List<SearchEntity> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_entity, parent, false);
		}
		SearchEntity e = list.get(position);
		((TextView) convertView.findViewById(R.id.name_tv)).setText(e.getName());
		((TextView) convertView.findViewById(R.id.address_tv)).setText(e.getAddress());
		return convertView;
	}
}
