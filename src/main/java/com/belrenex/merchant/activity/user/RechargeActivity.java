/*
 * Recharges the merchant's account. It shows the current balance, sends the entered amount to
 * PayDemoActivity, and after a paid result asks the server for the new balance. The refreshed
 * balance is written back to the shared merchant object and to the screen.
 */
package com.belrenex.merchant.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.view.ioc.AbIocView;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.common.PayDemoActivity;
import com.belrenex.merchant.config.DConfig;
import com.belrenex.merchant.config.Macro;
import com.belrenex.merchant.utils.StringUtils;

import org.json.JSONObject;

/**
 * 账户充值
 */
public class RechargeActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code that ties the payment result in onActivityResult to the launch in onClick.
	 */
	private static final int PAY = 1001;

	@AbIocView(id = R.id.title)
	private TextView title;
	@AbIocView(id = R.id.balance_tv)
	private TextView balance_tv;
	@AbIocView(id = R.id.amount_et)
	private EditText amount_et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_activity);
		title.setText("充值");
		balance_tv.setText("账户余额：" + BaseApplication.getMerchant().getBalance() + "元");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.recharge_btn:
			String amount = amount_et.getText().toString().trim();
			// Only emptiness is checked here; the trimmed text goes on as the price.
			if (StringUtils.isEmpty(amount)) {
				showToast("请输入充值金额");
				break;
			}
			Intent intent = new Intent(this, PayDemoActivity.class);
			intent.putExtra("pay_type", Macro.PAY_TYPE_RECHARGE);
			intent.putExtra("price", amount);
			// Gives a distinct order number for each millisecond of launch.
			intent.putExtra("num", "CZ" + System.currentTimeMillis());
			intent.putExtra("name", "账户充值");
			intent.putExtra("des", "绿斑马账户充值");
			startActivityForResult(intent, PAY);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PAY) {
			// PayDemoActivity returns RESULT_OK, RESULT_CANCELED or 2, and 2 and any other code
			// land in the failure branch. Only success triggers a balance refresh.
			if (resultCode == RESULT_OK) {
				showToast("支付订单成功");
				sendRequestBalanceRefresh();
			} else if (resultCode == RESULT_CANCELED) {
				showToast("支付取消");
			} else {
				showToast("支付失败");
			}
		}
	}

	/**
	 * 刷新商户余额（成功时余额在 solution 中）
	 */
	private void sendRequestBalanceRefresh() {
		AbRequestParams aq = DConfig.getAbRequestParams("merchant.refreshBalance");
		aq.put("id", "" + BaseApplication.getMerchant().getId());
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), aq, new JsonResponseListener() {
			@Override
			protected void onJson(JSONObject jsonObj) throws Exception {
				if (jsonObj.optInt("code") == 100) {
					String balance = jsonObj.getString("solution");
					// Updating the shared merchant keeps other screens that read
					// BaseApplication.getMerchant in step with this one.
					BaseApplication.getMerchant().setBalance(balance);
					balance_tv.setText("账户余额：" + balance + "元");
				} else {
					showToast(jsonObj.getString("solution"));
				}
			}
		});
	}
}
