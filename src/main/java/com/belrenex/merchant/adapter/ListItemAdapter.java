/*
 * Base list adapter. Subclasses give a row layout and fill rows in bindView, while this class
 * handles counting and lookup, and inflates a row only when no recycled view is offered.
 */
package com.belrenex.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器基类：持有列表，每行用同一个布局填充
 */
public abstract class ListItemAdapter<T> extends BaseAdapter {

	private final Context context;
	private List<T> list;
	private final int layoutId;

	public ListItemAdapter(Context context, List<T> list, int layoutId) {
		this.context = context;
		this.list = list;
		this.layoutId = layoutId;
	}

	/**
	 * 刷新列表
	 */
	public void refreshAdapter(List<T> list) {
		// Swaps in the given list by reference, then notifies so the ListView redraws.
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
		// Item ids are row positions, so they are not stable across refreshes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		// Recycled rows keep their old content, so bindView must set every view of the row each
		// time.
		bindView(convertView, list.get(position), position);
		return convertView;
	}

	/**
	 * 填充一行
	 */
	protected abstract void bindView(View convertView, T item, int position);
}
