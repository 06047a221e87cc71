package com.belrenex.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrenex.merchant.R;
import com.belrenex.merchant.entity.Account;

import java.util.List;

/**
 * 充值记录列表
 */
public class AccountAdapter extends BaseAdapter {

	private Context context;
	private List<Account> list;

	public AccountAdapter(Context context, List<Account> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 刷新列表
	 */
	public void refreshAdapter(List<Account> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_account, parent, false);
		}
		Account a = list.get(position);
		((TextView) convertView.findViewById(R.id.amount_tv)).setText("+" + a.getAmount() + "元");
		((TextView) convertView.findViewById(R.id.remark_tv)).setText(a.getType());
		((TextView) convertView.findViewById(R.id.time_tv)).setText(a.getCreateDate());
		return convertView;
	}
}
