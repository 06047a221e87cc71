/*
 * Confirms a delivery order with one pickup and one or more receivers that arrives as an intent
 * extra. The merchant picks a driver and an optional voucher, enters an amount and chooses how to
 * split payment between account balance and Alipay, then submits. initView fills the pickup and
 * receiver views and requests the voucher count. Checkbox clicks, amount edits and voucher results
 * call calculate(false) to refresh the split tip. The next button runs calculate(true), then
 * sendRequest builds the payload through tojson and posts it. A balance-paid response opens the
 * order detail; otherwise pay launches the payment screen, and its result in onActivityResult
 * opens the detail and finishes.
 */
package com.belrenex.merchant.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.account.VoucherListActivity;
import com.belrenex.merchant.activity.common.PayDemoActivity;
import com.belrenex.merchant.config.DConfig;
import com.belrenex.merchant.config.Macro;
import com.belrenex.merchant.entity.Driver;
import com.belrenex.merchant.entity.Order;
import com.belrenex.merchant.entity.ViceOrder;
import com.belrenex.merchant.entity.Voucher;
import com.belrenex.merchant.utils.LodingWaitUtil;
import com.belrenex.merchant.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderComfirmActivity extends BaseActivity implements View.OnClickListener {
	private static final String tag = "----OrderComfirmActivity-----";
	/**
	 * Request codes that onActivityResult switches on to tell the driver picker, payment screen
	 * and voucher list apart.
	 */
	private static final int send_request_songdriver = 1001;
	private static final int PAY = 1002;
	private static final int send_request_selectvoucher = 10231;

	@AbIocView(id = R.id.title)
	private TextView titleTv;
	@AbIocView(id = R.id.sel_driver_rl)
	private RelativeLayout sel_driver_rl;
	@AbIocView(id = R.id.next_btn)
	private Button next_btn;
	@AbIocView(id = R.id.balance_tv)
	private TextView balance_tv;
	@AbIocView(id = R.id.balance_cb)
	private CheckBox balance_cb;
	@AbIocView(id = R.id.alipay_cb)
	private CheckBox alipay_cb;
	@AbIocView(id = R.id.amount_et)
	private EditText amount_et;
	@AbIocView(id = R.id.amount_tip_tv)
	private TextView amount_tip_tv;
	@AbIocView(id = R.id.sel_voucher_rl)
	private RelativeLayout sel_voucher_rl;
	@AbIocView(id = R.id.voucher_tip_tv)
	private TextView voucher_tip_tv;

	@AbIocView(id = R.id.song_infos_ll)
	private LinearLayout song_infos_ll;
	@AbIocView(id = R.id.qu_time_tv)
	private TextView qu_time_tv;
	@AbIocView(id = R.id.qu_connect_tv)
	private TextView qu_connect_tv;
	@AbIocView(id = R.id.qu_address_tv)
	private TextView qu_address_tv;
	@AbIocView(id = R.id.driver_right_iv)
	private ImageView driver_right_iv;
	@AbIocView(id = R.id.drivername_tv)
	private TextView drivername_tv;

	private LodingWaitUtil lodingUtil;
	private Order order;
	/**
	 * Null until the driver picker returns RESULT_OK; calculate(true) refuses to submit while it
	 * is null or has a blank id.
	 */
	Driver driver;

	/**
	 * Order id taken from a successful submission response, later passed to OrderDetailActivity
	 * after payment.
	 */
	String id;
	/**
	 * Null means no voucher applies; set or cleared only by the voucher list result.
	 */
	private Voucher voucher;
	/**
	 * Voucher count from the server; zero hides the voucher row.
	 */
	int vcount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_comfirm_activity);
		initView();
	}

	/**
	 * Looked up by findViewById in initView rather than injected like the fields above.
	 */
	private ImageView driver_iv;

	private void initView() {
		lodingUtil = new LodingWaitUtil(this);
		titleTv.setText("订单确认");
		balance_tv.setText("余额:" + BaseApplication.getMerchant().getBalance()
				+ "元");
		// Requires the launching intent to carry extras with a serializable Order under "order";
		// without extras this line throws a NullPointerException.
		order = (Order) this.getIntent().getExtras().getSerializable("order");

		qu_time_tv.setText(order.getUseTime());

		qu_connect_tv.setText(order.getQuConnect() + "      "
				+ order.getQuPhone());

		qu_address_tv.setText(order.getQuTitle() + "(" + order.getQuAddress()
				+ ")");

		sel_driver_rl.setOnClickListener(this);
		driver_iv = (ImageView) findViewById(R.id.driver_iv);
		next_btn.setOnClickListener(this);
		balance_cb.setOnClickListener(this);
		alipay_cb.setOnClickListener(this);
		sel_voucher_rl.setOnClickListener(this);
		// Every edit recomputes the tip in non-strict mode; clearing the field makes calculate
		// show the enter-amount toast and uncheck both payment boxes.
		amount_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				calculate(false);
			}
		});
		initRecives();
		// The response decides whether the voucher row is shown at all.
		sendRequestVoucherCount();
	}

	/**
	 * Inflates one row per receiver into song_infos_ll, in list order.
	 */
	private void initRecives() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		List<ViceOrder> list = order.getViceList();
		for (int i = 0; i < list.size(); i++) {
			ViceOrder vice = list.get(i);
			LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(
					this.getApplicationContext()).inflate(R.layout.recive_item,
					null);

			TextView point_tv = (TextView) linearLayout
					.findViewById(R.id.point_tv);
			// Evaluated left to right, so index 0 gives 1 + "" and the first receiver is labelled
			// "1".
			point_tv.setText(i + 1 + "");
			TextView song_connect_tv = (TextView) linearLayout
					.findViewById(R.id.song_connect_tv);
			song_connect_tv.setText(vice.getReciveName() + "      "
					+ vice.getRecivePhone());
			TextView song_address_tv = (TextView) linearLayout
					.findViewById(R.id.song_address_tv);
			song_address_tv.setText(vice.getReciveTitle() + "("
					+ vice.getReciveAddress() + ")");
			song_infos_ll.addView(linearLayout, params);
		}
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_btn:
			this.setResult(Activity.RESULT_CANCELED);
			this.finish();
			break;
		case R.id.sel_driver_rl:
			// Replaces the blank Intent created above; the same happens in the voucher case.
			intent = new Intent(this, DriverSelectActivity.class);
			startActivityForResult(intent, send_request_songdriver);
			break;
		case R.id.next_btn:
			// Strict validation must pass before anything is sent, so sendRequest can assume a
			// driver is set.
			if (calculate(true)) {
				sendRequest();
			}

			break;
		case R.id.sel_voucher_rl:
			intent = new Intent(this, VoucherListActivity.class);
			intent.putExtra("flag", "2");
			startActivityForResult(intent, send_request_selectvoucher);
			break;
		case R.id.balance_cb:
			calculate(false);
			break;
		case R.id.alipay_cb:
			calculate(false);
			break;
		}
	}

	/**
	 * With type true, acts as the submit check and reports a missing payment method, missing
	 * balance top-up or missing driver; with false, it only refreshes the tip. Returns true when
	 * the order may be submitted. Blank or unparsable input returns false at once; only the blank
	 * case unchecks both boxes.
	 */
	public boolean calculate(boolean type) {
		// 计算在余额和支付宝金额的分配
		String amountTip = "";
		// 商户余额
		Float balance = Float.parseFloat(BaseApplication.getMerchant()
				.getBalance());
		// 输入的金额
		String temp = amount_et.getText().toString().trim();
		if (!StringUtils.isNotBlank(temp)) {
			this.showToast("请输入订单金额");
			balance_cb.setChecked(false);
			alipay_cb.setChecked(false);
			return false;
		}
		Float amount;
		try {
			amount = Float.parseFloat(temp);
		} catch (Exception e) {
			this.showToast("请输入正确的订单金额");
			return false;
		}
		// 存在代金券，金额要减掉
		if (voucher != null) {
			// The voucher is taken off the entered amount and the result never goes negative:
			// amount 50 with a 20 voucher leaves 30, and with a 60 voucher leaves 0.
			if (amount > voucher.getAmount())
				amount -= voucher.getAmount();
			else
				amount = 0f;
		}
		// 选中余额
		if (balance_cb.isChecked()) {
			// 余额充足,不用支付宝支付
			if (balance >= amount) {
				// Rounded half-up, the tip always shows two decimals.
				amountTip = "余额支付"
						+ new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
						+ "元";
				// Balance alone covers the amount, so Alipay is unchecked even in non-strict mode.
				// The tip is set here because the early return skips the shared update below.
				if (alipay_cb.isChecked()) {
					this.showToast("余额足够付款，不需要再选择支付宝");
					alipay_cb.setChecked(false);
					amount_tip_tv.setText(amountTip);
					return false;
				}
			} else { // 支付宝支付
				// Balance 25 against amount 30 with Alipay checked gives the tip
				// "余额支付25.00元，支付宝支付5.00元".
				amountTip = "余额支付"
						+ new BigDecimal(balance).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
						+ "元";
				if (alipay_cb.isChecked()) {
					amountTip += "，支付宝支付"
							+ new BigDecimal(amount - balance)
									.setScale(2, BigDecimal.ROUND_HALF_UP).toString() + "元";
				} else {
					// In non-strict mode a short balance without Alipay still shows only the
					// balance portion and returns true.
					if (type) {
						this.showToast("余额不足，请添加使用支付宝支付");
						return false;
					}
				}
			}
		} else { // 未选中余额
			if (alipay_cb.isChecked()) {
				amountTip = "支付宝支付"
						+ new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP).toString()
						+ "元";
			} else {
				if (type) {
					this.showToast("请选择支付方式");
					return false;
				}
			}
		}
		// The tip is visible only while at least one payment box is checked.
		if (alipay_cb.isChecked() || balance_cb.isChecked()) {
			amount_tip_tv.setVisibility(View.VISIBLE);
			amount_tip_tv.setText(amountTip);
		} else {
			amount_tip_tv.setVisibility(View.GONE);
		}
		// The driver is checked last, so payment problems are reported first.
		if (type) {
			if (driver == null || !StringUtils.isNotBlank(driver.getId())) {
				this.showToast("请选择司机");
				return false;
			}
		}
		return true;
	}

	/**
	 * Payload that tojson fills and sendRequest serializes; each call puts the same keys, so a
	 * repeated submit overwrites entries rather than adding to them.
	 */
	Map<String, Object> map = new HashMap<String, Object>();

	private void tojson() {
		// Distance is measured straight from the pickup to the first receiver only, so viceList
		// must be non-empty.
		LatLng pt_start = new LatLng(order.getQuLat(), order.getQuLng());
		LatLng pt_end = new LatLng(order.getViceList().get(0).getReciveLat(),
				order.getViceList().get(0).getReciveLng());
		// Meters divided by 1000 gives kilometres, and Math.round sends a whole number: 2600 m
		// becomes 2.6 and is sent as "3".
		Double distance = DistanceUtil.getDistance(pt_start, pt_end) / 1000;
		String useTime = order.getUseTime();
		map.put("useTime", useTime);
		map.put("distance", Math.round(distance) + "");
		map.put("quTitle", order.getQuTitle());
		map.put("quAddress", order.getQuAddress());
		map.put("quLng", order.getQuLng());
		map.put("quLat", order.getQuLat());
		map.put("quConnect", order.getQuConnect());
		map.put("quPhone", order.getQuPhone());
		map.put("remarks", order.getRemarks());

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < order.getViceList().size(); i++) {
			Map<String, String> vice = new HashMap<String, String>();
			vice.put("reciveTitle", order.getViceList().get(i).getReciveTitle());
			vice.put("reciveAddress", order.getViceList().get(i)
					.getReciveAddress());
			// Coordinates are sent as strings, so each receiver's latitude and longitude must be
			// non-null here.
			vice.put("reciveLng", order.getViceList().get(i).getReciveLng()
					.toString());
			vice.put("reciveLat", order.getViceList().get(i).getReciveLat()
					.toString());
			vice.put("reciveName", order.getViceList().get(i).getReciveName());
			vice.put("recivePhone", order.getViceList().get(i).getRecivePhone());
			vice.put("describe", order.getViceList().get(i).getDescribe());
			vice.put("timeSlot", order.getViceList().get(i).getTimeSlot());
			vice.put("category", order.getViceList().get(i).getCategory());

			vice.put("goodsImgs", order.getViceList().get(i).getGoodsImgs());
			vice.put("soundUrl", order.getViceList().get(i).getSoundUrl());

			list.add(vice);
		}
		map.put("viceList", list);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case send_request_songdriver:
			if (resultCode == RESULT_OK) {
				// The picker's result extras must hold a serializable Driver under "driver".
				driver = (Driver) data.getExtras()
						.getSerializable("driver");
				drivername_tv.setText(driver.getName());
				// Loads the driver's image into driver_iv with a fixed query string appended to
				// its URL, passing R.drawable.touxiang as the third argument.
				BaseApplication.mInstance.display(driver.getImg() + "?imageView2/1/w/200/h/200/q/100",
						driver_iv, R.drawable.touxiang);
				// Hiding the arrow marks that a driver has been chosen.
				driver_right_iv.setVisibility(View.GONE);
			}
			break;
		// Whatever the payment outcome, only the toast differs: the order detail for the submitted
		// id is opened and this screen finishes with RESULT_OK.
		case PAY:
			if (resultCode == Activity.RESULT_OK) {
				showToast("支付订单成功");
			} else if (resultCode == Activity.RESULT_CANCELED) {
				showToast("支付取消");
			} else {
				showToast("支付失败");
			}
			Intent intent = new Intent(OrderComfirmActivity.this,
					OrderDetailActivity.class);
			intent.putExtra("id", id);
			startActivity(intent);
			this.setResult(Activity.RESULT_OK);
			this.finish();
			break;
		case send_request_selectvoucher:
			if (resultCode == RESULT_OK) {
				voucher = (Voucher) data.getExtras()
						.getSerializable("voucher");
				voucher_tip_tv.setText("-￥" + voucher.getAmount());
				calculate(false);
			} else if (resultCode == 1) {
				voucher = null;
				voucher_tip_tv.setText("不使用代金券");
				calculate(false);
			}
			break;
		}
	}

	/**
	 * Runs only after calculate(true) succeeds, so driver is non-null. The amount is sent as
	 * typed, before the voucher is subtracted; the server returns the total and the part already
	 * paid.
	 */
	public void sendRequest() {
		tojson();
		AbRequestParams aq = DConfig.getAbRequestParams("order.add");
		aq.put("orderType", "2");
		aq.put("merchantId", "" + BaseApplication.getMerchant().getId());
		aq.put("driverId", driver.getId() + "");
		aq.put("amount", amount_et.getText().toString());
		// isBalance is "1" when balance is used; payType is "1" when Alipay is chosen and "3"
		// otherwise.
		if (balance_cb.isChecked()) {
			aq.put("isBalance", "1");
		} else {
			aq.put("isBalance", "0");
		}
		if (alipay_cb.isChecked()) {
			aq.put("payType", "1");
		} else {
			aq.put("payType", "3");
		}
		if (voucher != null) {
			aq.put("voucherId", voucher.getId());
		}
		aq.put("orderJson", JSON.toJSONString(map));
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), aq,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
						// The loading dialog stays up from onStart until onFinish cancels it, on
						// both success and failure.
						lodingUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								// Code 100 means success with details under "result"; any other
								// code carries a message in "solution" that is shown to the user.
								if (jsonObj.optInt("code") == 100) {
									JSONObject r = jsonObj
											.getJSONObject("result");
									id = r.getString("id");
									String num = r.getString("num");
									String payStatus = r
											.getString("payStatus");
									BigDecimal amount = new BigDecimal(
											r.getString("amount"));
									BigDecimal paidAmount = new BigDecimal(
											r.getString("paidAmount"));
									// payStatus "1" means the balance settled the whole order, so
									// the detail opens at once; any other status sends the
									// remainder to the payment screen.
									if ("1".equals(payStatus)) {
										showToast("余额支付成功");
										Intent intent = new Intent(
												OrderComfirmActivity.this,
												OrderDetailActivity.class);
										intent.putExtra("id", id);
										startActivity(intent);
										OrderComfirmActivity.this
												.setResult(Activity.RESULT_OK);// 交易成功
										OrderComfirmActivity.this.finish();
									} else {
										showToast("提交订单成功，跳转到支付宝支付");
										pay(num, amount, paidAmount);
									}
								} else {
									showToast(jsonObj.getString("solution"));
								}
							}
						} catch (Exception e) {
							 showToast(e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						showToast(error.getMessage());
					}

					@Override
					public void onFinish() {
						super.onFinish();
						lodingUtil.cancelAlertDialog();
					}
				});
	}

	/**
	 * Starts the payment screen for the outstanding amount; its result comes back to
	 * onActivityResult under PAY.
	 */
	public void pay(String num, BigDecimal amount, BigDecimal paidAmount) {
		Intent intent = new Intent(this, PayDemoActivity.class);
		intent.putExtra("pay_type", Macro.PAY_TYPE_ORDER);
		// The price is amount minus paidAmount, rounded half-up to two places and then converted
		// to float. For example, 30.00 minus 25.00 is sent as "5.0", because the float string
		// drops the trailing zero.
		intent.putExtra("price",
				amount.subtract(paidAmount).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue() + "");
		intent.putExtra("num", num);
		intent.putExtra("name", "绿斑马订单支付");
		intent.putExtra("des", "绿斑马订单支付");
		startActivityForResult(intent, PAY);
	}

	// 获取代金券个数
	private void sendRequestVoucherCount() {

		// Asks the server how many vouchers this merchant can use.
		AbRequestParams aq = DConfig.getAbRequestParams("voucher.count");
		aq.put("id", BaseApplication.getMerchant().getId() + "");
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), aq,
				new AbStringHttpResponseListener() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								if (jsonObj.optInt("code") == 100) {
									// On code 100 the count is read from the "solution" field;
									// zero hides the voucher row, and any other value shows it
									// with the count in the tip.
									vcount = jsonObj.getInt("solution");
									if (vcount == 0) {
										sel_voucher_rl
												.setVisibility(View.GONE);
									} else {
										sel_voucher_rl
												.setVisibility(View.VISIBLE);
										voucher_tip_tv.setText("您有" + vcount
												+ "张代金券可使用");
									}
								} else {
									showToast(jsonObj.getString("solution"));
								}
							}
						} catch (Exception e) {
							showToast(e.getMessage());
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						super.onFailure(statusCode, content, error);
						showToast(error.getMessage());
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

}
