/*
 * Binds orders into rows and routes row, pay and finish taps back to the order tab fragment by
 * position. Status codes become text, delivery points are listed one per line, and the pay and
 * finish buttons appear only for orders in the matching state. refreshAdapter also writes the
 * order count and the total into the fragment's footer.
 */
package com.belrenex.merchant.adapter;

import android.view.View;
import android.widget.TextView;

import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.tab.TabOrderFragment;
import com.belrenex.merchant.entity.Order;
import com.belrenex.merchant.entity.ViceOrder;

import java.util.List;

/**
 * 订单列表：每行一个订单，待付款可付款，待确认可确认完成；合计单数和金额显示在订单页底部
 */
public class OrderListItemAdapter extends ListItemAdapter<Order> {

	private final TabOrderFragment fragment;

	public OrderListItemAdapter(TabOrderFragment fragment, List<Order> list, int count, double amount) {
		super(fragment.getActivity(), list, R.layout.item_order_list);
		this.fragment = fragment;
	}

	/**
	 * 刷新列表和合计（订单页的视图还未建好时只刷新列表）
	 */
	public void refreshAdapter(List<Order> list, int count, double amount) {
		refreshAdapter(list);
		View v = fragment.getView();
		// The footer shows the total with two decimals, e.g. 3 orders totalling 12.5 show "共3单"
		// and "合计：￥12.50".
		if (v != null) {
			((TextView) v.findViewById(R.id.total_num_tv)).setText("共" + count + "单");
			((TextView) v.findViewById(R.id.total_money_tv)).setText("合计：￥" + String.format("%.2f", amount));
		}
	}

	/**
	 * 订单状态文字，与订单详情一致
	 */
	private static String statusText(String status) {
		// String.valueOf turns a null status into "null", which falls to the default and shows
		// empty text, as "1" or any unknown code does.
		switch (String.valueOf(status)) {
		case "0":
			return "订单取消";
		case "2":
			return "待付款";
		case "3":
			return "待分配司机";
		case "4":
			return "待接单";
		case "5":
			return "已接单";
		case "6":
			return "正在服务";
		case "7":
			return "待确认";
		case "8":
			return "等待审核";
		case "9":
			return "订单结束";
		default:
			return "";
		}
	}

	@Override
	protected void bindView(View convertView, Order o, final int position) {
		((TextView) convertView.findViewById(R.id.order_num_tv)).setText("订单号：" + o.getOrderNum());
		((TextView) convertView.findViewById(R.id.status_tv)).setText(statusText(o.getStatus()));
		((TextView) convertView.findViewById(R.id.qu_tv)).setText("取：" + o.getQuTitle());
		// 送货点逐行列出；没有状态为0的副单时才可确认完成（同订单详情）
		StringBuilder song = new StringBuilder();
		// Finish shows only for status "7" with no vice order in status "0". For example, status
		// "7" with vice statuses "1" and "0" hides it.
		boolean finishable = "7".equals(o.getStatus());
		for (int i = 0; i < o.getViceList().size(); i++) {
			ViceOrder vice = o.getViceList().get(i);
			// Lines are numbered from 1 and joined by newlines, e.g. two stops give "送1：A" then
			// "送2：B".
			song.append(i == 0 ? "" : "\n").append("送").append(i + 1).append("：").append(vice.getReciveTitle());
			if ("0".equals(vice.getStatus()))
				finishable = false;
		}
		((TextView) convertView.findViewById(R.id.song_tv)).setText(song);
		((TextView) convertView.findViewById(R.id.use_time_tv)).setText("用车时间：" + o.getUseTime());
		((TextView) convertView.findViewById(R.id.amount_tv)).setText("￥" + o.getAmount());

		View payBtn = convertView.findViewById(R.id.pay_btn);
		payBtn.setVisibility("2".equals(o.getStatus()) ? View.VISIBLE : View.GONE);
		// Listeners are set on every bind, because a recycled row would otherwise keep the
		// previous order's position.
		payBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.pay(position);
			}
		});
		View finishBtn = convertView.findViewById(R.id.finish_btn);
		finishBtn.setVisibility(finishable ? View.VISIBLE : View.GONE);
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.comfirmFinish(position);
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fragment.onItemClick(position);
			}
		});
	}
}
