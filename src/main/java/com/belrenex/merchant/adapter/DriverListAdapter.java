package com.belrenex.merchant.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;
import com.belrenex.merchant.entity.Driver;

import java.util.List;

/**
 * 司机列表（我的司机、司机选择、添加司机）
 */
public class DriverListAdapter extends BaseAdapter {

	private Context context;
	private List<Driver> list;

	public DriverListAdapter(Context context, List<Driver> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 刷新列表
	 */
	public void refreshAdapter(List<Driver> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_driver, parent, false);
		}
		Driver d = list.get(position);
		((TextView) convertView.findViewById(R.id.name_tv)).setText(d.getName());
		((TextView) convertView.findViewById(R.id.mobile_tv)).setText(d.getMobile());
		BaseApplication.mInstance.display(d.getImg() + "?imageView2/1/w/200/h/200/q/100",
				(ImageView) convertView.findViewById(R.id.img_iv), R.drawable.touxiang);
		return convertView;
	}
}
