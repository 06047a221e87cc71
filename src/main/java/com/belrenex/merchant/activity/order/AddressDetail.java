/*
 * Lets the user confirm a picked place. It shows the name and address of the SearchEntity passed
 * in under "searchEntity" and lets the user edit the address. On the next button it returns the
 * same entity, with the edited address, as a RESULT_OK result.
 */
package com.belrenex.merchant.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.R;
import com.belrenex.merchant.entity.SearchEntity;

/**
 * 功能:地址详情
 */
public class AddressDetail extends BaseActivity implements View.OnClickListener {

	@AbIocView(id = R.id.title)
	private TextView title;
	@AbIocView(id = R.id.title_tv)
	private TextView title_tv;
	@AbIocView(id = R.id.address_detail_et)
	private EditText address_detail_et;
	@AbIocView(id = R.id.next_btn)
	private Button next_btn;

	SearchEntity entity;

	private final static int REQUEST_CODE_TODETAIL = 10002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_address_detail);

		initView();
	}

	private void initView() {
		title.setText("地址确认");
		Intent intent = getIntent();

		// Needs a caller that supplies the entity in the extras, as SearchPoiActivity does.
		entity = (SearchEntity) intent.getExtras().getSerializable(
				"searchEntity");
		title_tv.setText(entity.getName());
		address_detail_et.setText(entity.getAddress());
		next_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.back_btn:
			finish();
			break;

		case R.id.next_btn:

			// Only the address is overwritten. The uid, name, city and coordinates keep their
			// searched values.
			entity.setAddress(address_detail_et.getText().toString());
			Intent intent = new Intent();
			intent.putExtra("searchEntity", entity);
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}

	}
}
