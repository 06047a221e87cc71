/*
 * Shows an order's name, description and price from intent extras, and when pay is tapped builds
 * an order string and runs an Alipay PayTask on a worker thread. The SDK's result string is parsed
 * back on the main thread into one of three result codes, then the screen closes.
 */
package com.belrenex.merchant.activity.common;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.alipay.sdk.app.PayTask;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.R;

/**
 * 支付宝支付：结果码 RESULT_OK 成功，RESULT_CANCELED 取消，2 失败
 */
public class PayDemoActivity extends BaseActivity implements View.OnClickListener {

	private static final int RESULT_PAY_FAIL = 2;

	@AbIocView(id = R.id.title)
	private TextView title;
	@AbIocView(id = R.id.name_tv)
	private TextView name_tv;
	@AbIocView(id = R.id.des_tv)
	private TextView des_tv;
	@AbIocView(id = R.id.price_tv)
	private TextView price_tv;

	private String num, name, des, price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_demo_activity);
		num = getIntent().getStringExtra("num");
		name = getIntent().getStringExtra("name");
		des = getIntent().getStringExtra("des");
		price = getIntent().getStringExtra("price");
		title.setText("支付");
		name_tv.setText(name);
		des_tv.setText(des);
		price_tv.setText("￥" + price);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.pay_btn:
			pay();
			break;
		default:
			break;
		}
	}

	/**
	 * 支付宝支付（须在子线程调用，结果交回主线程）
	 */
	private void pay() {
		// Each value is wrapped in quotes in key="value" pairs joined by &, and values are
		// inserted as given.
		final String orderInfo = "out_trade_no=\"" + num + "\"&subject=\"" + name + "\"&body=\""
				+ des + "\"&total_fee=\"" + price + "\"";
		new Thread(new Runnable() {
			@Override
			public void run() {
				// PayTask.pay blocks until the payment UI returns, which is why it runs off the
				// main thread.
				final String result = new PayTask(PayDemoActivity.this).pay(orderInfo, true);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onPayResult(result);
					}
				});
			}
		}).start();
	}

	/**
	 * 结果形如 resultStatus={9000};memo={};result={...}
	 */
	private void onPayResult(String result) {
		String status = "";
		int i = result.indexOf("resultStatus={");
		if (i >= 0) {
			// 14 is the length of "resultStatus={". For "resultStatus={9000};memo={}", i is 0 and
			// the closing brace is at 18, so status is "9000".
			status = result.substring(i + 14, result.indexOf("}", i));
		}
		// 9000 maps to success and 6001 to cancel. Any other status, or none found (status stays
		// ""), gives RESULT_PAY_FAIL.
		if ("9000".equals(status)) {
			setResult(RESULT_OK);
		} else if ("6001".equals(status)) {
			setResult(RESULT_CANCELED);
		} else {
			setResult(RESULT_PAY_FAIL);
		}
		finish();
	}
}
