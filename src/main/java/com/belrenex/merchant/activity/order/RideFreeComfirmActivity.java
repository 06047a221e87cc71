/*
 * Shows a confirmation screen for a ride order passed in through the intent, where the merchant
 * enters an amount, picks balance and/or Alipay payment and an optional voucher, then creates the
 * order on the server. calculate checks the inputs and refreshes the payment tip; it runs after
 * every amount edit, checkbox tap and voucher change, and in submit mode it decides whether the
 * next button goes ahead. On submit, tojson fills the shared map field from the order, and
 * sendRequest serializes that map into an "order.add" request. The reply either opens
 * OrderDetailActivity when already paid or calls pay, which starts PayDemoActivity for the rest;
 * onActivityResult handles returns from both the voucher list and payment. At startup a
 * voucher-count request decides whether the voucher row is shown.
 */
package com.belrenex.merchant.activity.order;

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
import com.belrenex.merchant.entity.Order;
import com.belrenex.merchant.entity.ViceOrder;
import com.belrenex.merchant.entity.Voucher;
import com.belrenex.merchant.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class RideFreeComfirmActivity extends BaseActivity implements
		View.OnClickListener {

	@AbIocView(id = R.id.title)
	private TextView titleTv;

	@AbIocView(id = R.id.next_btn)
	private Button next_btn;

	@AbIocView(id = R.id.amount_et)
	private EditText amount_et;

	@AbIocView(id = R.id.qu_time_tv)
	private TextView qu_time_tv;
	// 取货联系方式
	@AbIocView(id = R.id.qu_connect_tv)
	private TextView qu_connect_tv;
	// 取货地址
	@AbIocView(id = R.id.qu_address_tv)
	private TextView qu_address_tv;
	@AbIocView(id = R.id.song_infos_ll)
	private LinearLayout song_infos_ll;

	@AbIocView(id = R.id.balance_cb)
	private CheckBox balance_cb;

	@AbIocView(id = R.id.balance_tv)
	private TextView balance_tv;
	@AbIocView(id = R.id.alipay_cb)
	private CheckBox alipay_cb;

	@AbIocView(id = R.id.amount_tip_tv)
	private TextView amount_tip_tv;

	@AbIocView(id = R.id.voucher_tip_tv)
	private TextView voucher_tip_tv;

	@AbIocView(id = R.id.sel_voucher_rl)
	private RelativeLayout sel_voucher_rl;

	/**
	 * Set once in initView from the "order" extra; rendering and tojson both read it, so it must
	 * not be null.
	 */
	private Order order;
	/**
	 * Filled from the create-order reply and later passed to OrderDetailActivity after payment
	 * returns.
	 */
	String id;
	/**
	 * Filled by tojson and serialized by sendRequest; later submits overwrite the same keys in
	 * place.
	 */
	Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Null means no deduction; set or cleared only in onActivityResult.
	 */
	private Voucher voucher;

	/**
	 * Request code for the payment screen, matched in onActivityResult.
	 */
	private final int PAY = 1002;

	private final static String tag = "----OrderComfirmActivity-----";

	private final static int send_request_songdriver = 1001;

	/**
	 * Request code for the voucher list screen, matched in onActivityResult.
	 */
	private final static int send_request_selectvoucher = 10231;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_ridefree_comfirm);
		initView();
	}

	/**
	 * 
	 * 方法描述:初始化控件
	 */
	private void initView() {
		titleTv.setText("订单确认");

		balance_tv.setText("余额:"
				+ BaseApplication.getMerchant().getBalance() + "元");

		// Precondition: the caller must put a Serializable Order under "order"; without extras
		// this throws.
		order = (Order) this.getIntent().getExtras()
				.getSerializable("order");
		Log.i("den", order.toString());
		qu_time_tv.setText(order.getUseTime());
		qu_connect_tv.setText(order.getQuConnect() + "      "
				+ order.getQuPhone());
		qu_address_tv.setText(order.getQuTitle() + "(" + order.getQuAddress()
				+ ")");

		next_btn.setOnClickListener(this);
		balance_cb.setOnClickListener(this);
		alipay_cb.setOnClickListener(this);
		sel_voucher_rl.setOnClickListener(this);
		// Recomputes the tip in non-submit mode after each edit, so clearing the field shows the
		// "enter amount" toast and unchecks both payment boxes.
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
		// The receiver rows need order, so this runs after it is read; the voucher request is
		// asynchronous and updates the row later.
		initRecives();
		sendRequestVoucherCount();
	}

	/*
	 * 依次显示收件方信息
	 */
	private void initRecives() {
		// One params object is shared by every inflated row.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout linearLayout = null;
		List<ViceOrder> list = order.getViceList();
		// One row per receiver, numbered from 1; an empty list adds nothing.
		for (int i = 0; i < list.size(); i++) {
			ViceOrder vice = list.get(i);
			linearLayout = (LinearLayout) LayoutInflater.from(
					getApplicationContext()).inflate(R.layout.recive_item, null);
			TextView point_tv = (TextView) linearLayout
					.findViewById(R.id.point_tv);
			// The int sum is evaluated before the string concat, so i = 0 shows "1".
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

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_btn:
			this.setResult(RESULT_CANCELED);
			this.finish();
			break;

		case R.id.next_btn:
			// Nothing is sent unless calculate(true) passes; tojson must run first because
			// sendRequest serializes map.
			if (calculate(true)) {
				tojson();
				this.sendRequest();
			}
			break;

		case R.id.sel_voucher_rl:
			// 跳转选择代金券
			intent = new Intent(this, VoucherListActivity.class);
			intent.putExtra("flag", "2");
			this.startActivityForResult(intent, send_request_selectvoucher);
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
	 * 
	 * 方法描述:计算支付金额并显示提示
	 * 
	 * @param type
	 *            true表示提交.false表示计算.
	 */
	public boolean calculate(boolean type) {
		// Stays false on every early return below.
		boolean valid = false;
		String amountTip = "";
		// 获取余额
		Float balance = Float.parseFloat(BaseApplication.getMerchant().getBalance());
		String temp = amount_et.getText().toString().trim();
		// 先判断是否填写金额
		if (!StringUtils.isNotBlank(temp)) {
			showToast("请输入订单金额");
			balance_cb.setChecked(false);
			alipay_cb.setChecked(false);
		} else {
			Float amount = null;
			try {
				amount = Float.parseFloat(temp);
			} catch (Exception e) {
				showToast("请输入正确的订单金额");
				// A bad number returns false without changing the checkboxes.
				return valid;
			}

			// 判断是否包含代金券,代金券金额不小于订单金额时按0计算
			if (null != voucher) {
				if (amount > voucher.getAmount()) {
					amount = amount - voucher.getAmount();
				} else {
					amount = 0.00f;
				}

			}

			// 如果使用余额
			if (balance_cb.isChecked()) {
				// 如余额大于订单金额,如果二者都选择,则忽略支付宝支付,余额支付
				if (balance >= amount) {
					amountTip = "余额支付"
							+ new BigDecimal(amount)
									.setScale(2, BigDecimal.ROUND_HALF_UP)
									.toString() + "元";
					// 判断是否选择支付宝,需不需要提示
					if (alipay_cb.isChecked()) {
						showToast("余额足够付款，不需要再选择支付宝");
						alipay_cb.setChecked(false);
						amount_tip_tv.setText(amountTip);
						return valid;
					}

				} else {// 如果余额小于订单金额
					amountTip = "余额支付"
							+ new BigDecimal(balance)
									.setScale(2, BigDecimal.ROUND_HALF_UP)
									.toString() + "元";
					if (alipay_cb.isChecked()) {
						amountTip += "，支付宝支付"
								+ new BigDecimal(amount - balance)
										.setScale(2, BigDecimal.ROUND_HALF_UP)
										.toString() + "元";
					} else {
						// Too little balance without Alipay is rejected only on submit; while
						// editing, the tip just shows the balance part.
						if (type) {
							showToast("余额不足，请添加使用支付宝支付");
							return valid;
						}
					}
				}
			} else {

				// 如果只使用支付宝支付
				// 全部支付宝支付
				if (alipay_cb.isChecked()) {
					// new BigDecimal(float) takes the float's exact binary value, so rounding
					// HALF_UP to 2 places turns 0.1f into "0.10".
					amountTip = "支付宝支付"
							+ new BigDecimal(amount)
									.setScale(2, BigDecimal.ROUND_HALF_UP)
									.toString() + "元";
				} else {
					// 如果都没有选择
					if (type) {
						showToast("请选择支付方式");
						return valid;
					}
				}

			}
			// tip提示
			if (!alipay_cb.isChecked() && !balance_cb.isChecked()) {
				amount_tip_tv.setVisibility(View.GONE);
			} else {
				amount_tip_tv.setVisibility(View.VISIBLE);
				amount_tip_tv.setText(amountTip);
			}
			// Non-submit calls also reach here with no method chosen, but those callers ignore the
			// result.
			valid = true;
		}
		return valid;
	}

	// 将json对象打包
	private void tojson() {
		// 实例化起终点
		LatLng pt_start = new LatLng(order.getQuLat(),
				order.getQuLng());
		// Distance is measured only to the first receiver, so viceList must not be empty or get(0)
		// throws.
		LatLng pt_end = new LatLng(order.getViceList().get(0)
				.getReciveLat(), order.getViceList().get(0)
				.getReciveLng());
		// 计算距离
		Double distance = DistanceUtil.getDistance(pt_start, pt_end) / 1000;

		String useTime = order.getUseTime();

		map.put("useTime", useTime);
		map.put("distance", Math.round(distance) + "");
		map.put("quTitle", order.getQuTitle());
		map.put("quAddress", order.getQuAddress());
		// Pickup coordinates go in as their own objects, while receiver coordinates below are
		// converted with toString and so must not be null.
		map.put("quLng", order.getQuLng());
		map.put("quLat", order.getQuLat());
		map.put("quConnect", order.getQuConnect());
		map.put("quPhone", order.getQuPhone());
		map.put("remarks", order.getRemarks());

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();

		for (int i = 0; i < order.getViceList().size(); i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("reciveTitle", order.getViceList().get(i).getReciveTitle());
			item.put("reciveAddress", order.getViceList().get(i)
					.getReciveAddress());
			item.put("reciveLng",
					order.getViceList().get(i).getReciveLng().toString());
			item.put("reciveLat",
					order.getViceList().get(i).getReciveLat().toString());
			item.put("reciveName", order.getViceList().get(i).getReciveName());
			item.put("recivePhone", order.getViceList().get(i).getRecivePhone());
			item.put("describe", order.getViceList().get(i).getDescribe());
			item.put("category", order.getViceList().get(i).getCategory());
			item.put("goodsImgs", order.getViceList().get(i).getGoodsImgs());
			item.put("soundUrl", order.getViceList().get(i).getSoundUrl());
			list.add(item);
		}

		map.put("viceList", list);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case send_request_selectvoucher:
			if (resultCode == RESULT_OK) {
				this.voucher = (Voucher) data.getExtras().getSerializable(
						"voucher");
				// The receiver's extras must carry the chosen voucher under "voucher".
				voucher_tip_tv.setText("-￥" + voucher.getAmount());
				calculate(false);

			} else if (resultCode == 1) {
				// Result code 1 from the voucher list means "no voucher". It clears the current
				// choice, and the tip is recomputed without a deduction.
				voucher = null;
				voucher_tip_tv.setText("不使用代金券");
				calculate(false);
			}
			break;
		// Whatever the payment result, the order already exists on the server, so the screen
		// always opens its details and finishes with RESULT_OK.
		case PAY:
			if (resultCode == RESULT_OK) {
				showToast("支付订单成功");
			} else if (resultCode == RESULT_CANCELED) {
				showToast("支付取消");
			} else {
				showToast("支付失败");
			}
			// 进入订单详情
			Intent intent1 = new Intent(this, OrderDetailActivity.class);
			intent1.putExtra("id", this.id);
			this.startActivity(intent1);
			this.setResult(RESULT_OK);
			this.finish();
			break;
		}
	}

	/**************************************** 请求 ****************************************/
	/**
	 * 发送请求(创建订单)
	 * 
	 */
	public void sendRequest() {

		AbRequestParams params = null;
		
		
		params = DConfig.getAbRequestParams("order.add");
		
		// Fixed order type "3" for this screen.
		params.put("orderType", "3");
		params.put("merchantId", BaseApplication.getMerchant().getId()+"");
		// The raw typed amount is sent before any voucher deduction; the voucher travels
		// separately as voucherId.
		params.put("amount", this.amount_et.getText().toString());
		// 判断是否使用余额(1为使用,0为不使用)
		if (balance_cb.isChecked()) {
			params.put("isBalance", "1");

		} else {
			params.put("isBalance", "0");
		}

		// 判断是否使用支付宝(1为支付宝)
		if (alipay_cb.isChecked()) {
			params.put("payType", "1");
		} else {
			// "3" is sent when Alipay is unchecked, which after calculate(true) means balance
			// only.
			params.put("payType", "3");
		}

		params.put("orderJson", JSON.toJSONString(map));

		if (voucher != null) {
			params.put("voucherId", voucher.getId());
		}

		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);

		// The progress dialog is shown in onStart and removed in onFinish, whichever of success or
		// failure runs.
		mAbHttpUtil.post(DConfig.getUrl(), params,
				new AbStringHttpResponseListener() {
					@Override
					public void onStart() {
						super.onStart();
						showProgressDialog();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						super.onSuccess(statusCode, content);
						try {
							Log.i("Get 请求返回成功JSON值: ", content);
							if (!StringUtils.isEmpty(content)) {
								JSONObject jsonObj = new JSONObject(content);
								// Code 100 marks success; any other code shows the server's
								// "solution" text.
								if (jsonObj.optInt("code") == 100) {
									JSONObject resultObj = jsonObj
											.getJSONObject("result");
									// Stored in the field so the PAY branch of onActivityResult
									// can open this order's details.
									id = resultObj.getString("id");
									String num = resultObj.getString("num");
									String payStatus = resultObj
											.getString("payStatus");// 支付状态(1为已支付)
									BigDecimal amount = new BigDecimal(
											resultObj.getString("amount"));
									BigDecimal paidAmount = new BigDecimal(
											resultObj.getString("paidAmount"));

									// 已支付则进入订单详情,否则跳转到支付页面
									if ("1".equals(payStatus)) {
										showToast("余额支付成功");
										// 进入订单详情
										Intent intent = new Intent(
												RideFreeComfirmActivity.this,
												OrderDetailActivity.class);
										intent.putExtra("id", id);
										RideFreeComfirmActivity.this
												.startActivity(intent);
										RideFreeComfirmActivity.this
												.setResult(RESULT_OK);
										RideFreeComfirmActivity.this.finish();
									} else {
										showToast("提交订单成功，跳转到支付宝支付");
										// 跳转支付页面
										pay(num, amount,paidAmount);
									}
								} else {
									showToast(jsonObj.getString("solution"));
								}
							}
						} catch (Exception e) {
							// JSON parse errors and missing keys in the reply end up here as a
							// toast.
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
						removeProgressDialog();
					}
				});
	}

	// 调用支付
	public void pay(String num, BigDecimal amount, BigDecimal paidAmount) {
		// 跳转支付页面
		Intent intent = new Intent(this, PayDemoActivity.class);
		intent.putExtra("pay_type", Macro.PAY_TYPE_ORDER);
		// Example: amount 20.00 and paidAmount 15.00 give 5.00, which floatValue plus "" sends as
		// "5.0".
		intent.putExtra("price", (amount.subtract(paidAmount)).setScale(2,
				BigDecimal.ROUND_HALF_UP).floatValue()
				+ "");
		intent.putExtra("num", num);
		intent.putExtra("name", "绿斑马订单支付");
		intent.putExtra("des", "绿斑马订单支付");
		// The result comes back to the PAY branch of onActivityResult.
		this.startActivityForResult(intent, PAY);
	}

	// 请求该商户下可用代金券数量
	int vcount = 0;

	/**
	 * Runs in the background without a progress dialog; it only controls whether the voucher row
	 * is shown.
	 */
	private void sendRequestVoucherCount() {
		AbRequestParams params = null;
		
		
		params = DConfig.getAbRequestParams("voucher.count");

		params.put("id", BaseApplication.getMerchant().getId()+"");

		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);

		mAbHttpUtil.post(DConfig.getUrl(), params,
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
									// On success the count is read from the "solution" field; a
									// count of 0 hides the row so no voucher can be picked.
									vcount = jsonObj.getInt("solution");
									if (vcount == 0) {
										sel_voucher_rl.setVisibility(View.GONE);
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
