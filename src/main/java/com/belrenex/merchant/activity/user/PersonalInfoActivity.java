/*
 * Shows the logged-in merchant's name, mobile number and phone number, which are read once from
 * BaseApplication on creation. The back button finishes the screen.
 */
package com.belrenex.merchant.activity.user;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;

public class PersonalInfoActivity extends BaseActivity implements OnClickListener {
	@AbIocView(id = R.id.back_btn)
	private Button back_btn;
	@AbIocView(id = R.id.title)
	private TextView title;
	@AbIocView(id = R.id.name_et)
	private EditText name_et;
	@AbIocView(id = R.id.hometel_et)
	private EditText hometel_et;
	@AbIocView(id = R.id.tel_tv)
	private TextView tel_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info);
		initview();
	}
	private void initview() {
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(this);
		title.setText("个人信息");
		// The merchant is read from BaseApplication with no null check, so one must already be set
		// when this screen opens.
		name_et.setText(BaseApplication.getMerchant().getName());
		tel_tv.setText(BaseApplication.getMerchant().getMobile());
		hometel_et.setText(BaseApplication.getMerchant().getPhone());
	}
	/**
	 * Only the back button is registered with this listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
		    break;

		default:
			break;
		}
	}
}
