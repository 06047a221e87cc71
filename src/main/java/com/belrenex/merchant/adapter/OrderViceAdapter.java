/*
 * Fills one item_order_vice row per delivery point (ViceOrder) of an order, while ListItemAdapter
 * handles row inflation and the list itself. The main order's status is fixed when the adapter is
 * built and decides, together with each point's own status, whether the row's unfinished mark is
 * shown.
 */
package com.belrenex.merchant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;
import com.belrenex.merchant.entity.ViceOrder;

import java.util.List;

/**
 * 订单详情中的送货点列表
 */
public class OrderViceAdapter extends ListItemAdapter<ViceOrder> {

	/**
	 * Set only by the constructor and never changed here, so every row is judged against the
	 * status given when the adapter was built.
	 */
	private String status;// 主单状态

	public OrderViceAdapter(Context context, List<ViceOrder> list, String status) {
		super(context, list, R.layout.item_order_vice);
		this.status = status;
	}

	/**
	 * position + 1 is evaluated before the string concatenation, so row 0 shows "1", not "01". A
	 * null describe is shown as an empty description.
	 */
	@Override
	protected void bindView(View convertView, ViceOrder vice, int position) {
		((TextView) convertView.findViewById(R.id.point_tv)).setText(position + 1 + "");
		((TextView) convertView.findViewById(R.id.address_tv)).setText(vice.getReciveTitle() + "（" + vice.getReciveAddress() + "）");
		((TextView) convertView.findViewById(R.id.connect_tv)).setText(vice.getReciveName() + "    " + vice.getRecivePhone());
		((TextView) convertView.findViewById(R.id.category_tv)).setText("货物：" + vice.getCategory());
		((TextView) convertView.findViewById(R.id.describe_tv)).setText("描述：" + (vice.getDescribe() == null ? "" : vice.getDescribe()));
		// 待确认的订单里，状态为0的送货点未完成，订单详情因此不显示确认完成
		convertView.findViewById(R.id.vice_status_tv).setVisibility(
				"7".equals(status) && "0".equals(vice.getStatus()) ? View.VISIBLE : View.GONE);
		// The goods image is hidden when goodsImgs is null or empty. Otherwise the whole string is
		// passed as one address to the application's display loader, with img_404 as its third
		// argument. Both branches set visibility, so a reused row view never keeps the state of an
		// earlier item.
		ImageView goodsIv = (ImageView) convertView.findViewById(R.id.goods_iv);
		if (TextUtils.isEmpty(vice.getGoodsImgs())) {
			goodsIv.setVisibility(View.GONE);
		} else {
			goodsIv.setVisibility(View.VISIBLE);
			BaseApplication.mInstance.display(vice.getGoodsImgs(), goodsIv, R.drawable.img_404);
		}
	}
}
