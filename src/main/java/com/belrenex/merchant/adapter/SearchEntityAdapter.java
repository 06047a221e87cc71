/*
 * Shows address search results as item_search_entity rows, one per SearchEntity, while list
 * handling comes from ListItemAdapter.
 */
package com.belrenex.merchant.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belrenex.merchant.R;
import com.belrenex.merchant.entity.SearchEntity;

import java.util.List;

/**
 * 地址搜索结果列表
 */
public class SearchEntityAdapter extends ListItemAdapter<SearchEntity> {

	public SearchEntityAdapter(Context context, List<SearchEntity> list) {
		super(context, list, R.layout.item_search_entity);
	}

	/**
	 * Only name and address are bound; city and coordinates stay in the entity for whoever handles
	 * the selection.
	 */
	@Override
	protected void bindView(View convertView, SearchEntity e, int position) {
		((TextView) convertView.findViewById(R.id.name_tv)).setText(e.getName());
		((TextView) convertView.findViewById(R.id.address_tv)).setText(e.getAddress());
	}
}
