/*
 * Binds recharge records into rows: the amount shown as a credit (e.g. 50 becomes "+50元"), the
 * record type as remark, and the creation date.
 */
package com.belrenex.merchant.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belrenex.merchant.R;
import com.belrenex.merchant.entity.Account;

import java.util.List;

/**
 * 充值记录列表
 */
public class AccountAdapter extends ListItemAdapter<Account> {

	public AccountAdapter(Context context, List<Account> list) {
		super(context, list, R.layout.item_account);
	}

	/**
	 * Every field is set on each call, because rows reuse recycled views.
	 */
	@Override
	protected void bindView(View convertView, Account a, int position) {
		((TextView) convertView.findViewById(R.id.amount_tv)).setText("+" + a.getAmount() + "元");
		((TextView) convertView.findViewById(R.id.remark_tv)).setText(a.getType());
		((TextView) convertView.findViewById(R.id.time_tv)).setText(a.getCreateDate());
	}
}
