/*
 * Binds drivers into rows with name, mobile and a thumbnail loaded through
 * BaseApplication.display.
 */
package com.belrenex.merchant.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;
import com.belrenex.merchant.entity.Driver;

import java.util.List;

/**
 * 司机列表（我的司机、司机选择、添加司机）
 */
public class DriverListAdapter extends ListItemAdapter<Driver> {

	public DriverListAdapter(Context context, List<Driver> list) {
		super(context, list, R.layout.item_driver);
	}

	@Override
	protected void bindView(View convertView, Driver d, int position) {
		((TextView) convertView.findViewById(R.id.name_tv)).setText(d.getName());
		((TextView) convertView.findViewById(R.id.mobile_tv)).setText(d.getMobile());
		// A fixed processing query is appended to each driver's image address. touxiang shows
		// until the image arrives and stays if it fails, and display's tag check keeps a recycled
		// row from showing a previous driver's picture.
		BaseApplication.mInstance.display(d.getImg() + "?imageView2/1/w/200/h/200/q/100",
				(ImageView) convertView.findViewById(R.id.img_iv), R.drawable.touxiang);
	}
}
