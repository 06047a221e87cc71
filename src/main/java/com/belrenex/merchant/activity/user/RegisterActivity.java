/*
 * Registers a merchant with a mobile number, a password and an SMS code. Sending a code records
 * the mobile and, on success, marks the code as sent and starts a 60-second countdown that blocks
 * resending. Registering checks locally that a code was sent for this same mobile before posting,
 * and the server checks the code itself.
 */
package com.belrenex.merchant.activity.user;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.view.ioc.AbIocView;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.R;
import com.belrenex.merchant.config.DConfig;
import com.belrenex.merchant.utils.CommonUtil;
import com.belrenex.merchant.utils.StringUtils;

import org.json.JSONObject;

/**
 * 商户注册
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	@AbIocView(id = R.id.title)			private TextView titleTv;
	@AbIocView(id = R.id.mobile_et)		private EditText mobileEt;
	@AbIocView(id = R.id.password_et)	private EditText passwordEt;
	@AbIocView(id = R.id.checkcode_et)	private EditText checkcodeEt;
	@AbIocView(id = R.id.send_code_btn)	private Button sendCodeBtn;

	private String checkCode = null;		//验证码发送成功后不为 null，验证码由服务器校验
	private String checkCodeMobile = null;	//发送验证码时的手机号

	/** 验证码倒计时 */
	private final CountDownTimer time = new CountDownTimer(60000, 1000) {

		@Override
		public void onFinish() {
			sendCodeBtn.setText("重新验证");
			sendCodeBtn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			sendCodeBtn.setClickable(false);
			sendCodeBtn.setText(millisUntilFinished / 1000 + "秒");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		titleTv.setText("注册");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.submit_btn:
			sendRequestRegister();
			break;
		case R.id.send_code_btn:
			sendRequestGetCheckCode();
			break;
		default:
			break;
		}
	}

	/**
	 * 注册
	 */
	private void sendRequestRegister() {
		String mobile = String.valueOf(mobileEt.getText()).trim();
		String password = String.valueOf(passwordEt.getText()).trim();
		String input_checkcode = String.valueOf(checkcodeEt.getText()).trim();
		// Checks run in order and stop at the first failure: a valid mobile, a code sent and some
		// code typed, the same mobile as when sending, then a password of at least 6 characters
		// after trimming.
		if (!CommonUtil.isMobile(mobile)) {
			showToast("请输入正确的手机号");
		} else if (checkCode == null || StringUtils.isEmpty(input_checkcode)) {
			showToast("输入的验证码不正确");
		} else if (checkCodeMobile == null || !checkCodeMobile.equals(mobile)) {
			showToast("手机号与发送验证码时的手机不一致");
		} else if (password.length() <= 5) {
			showToast("密码不能为空，且长度大于5");
		} else {
			AbRequestParams aq = DConfig.getAbRequestParams("merchant.register");
			aq.put("loginName", mobile);
			aq.put("password", password);
			aq.put("code", input_checkcode);
			AbHttpUtil.getInstance(this).post(DConfig.getUrl(), aq, new JsonResponseListener() {
				@Override
				protected void onJson(JSONObject jsonObj) {
					// The solution text is shown for success and failure alike.
					showToast(jsonObj.optString("solution"));
					// 注册成功回到登录页
					if (jsonObj.optInt("code") == 100) {
						// Stops the countdown so it does not touch the button after the screen
						// closes.
						time.cancel();
						finish();
					}
				}
			});
		}
	}

	/**
	 * 获取验证码
	 */
	private void sendRequestGetCheckCode() {
		String mobile = String.valueOf(mobileEt.getText()).trim();
		if (!CommonUtil.isMobile(mobile)) {
			showToast("请输入正确的手机号");
			return;
		}
		// Saved before the request returns, so a failed send still changes which mobile
		// registration expects, while checkCode stays as it was.
		checkCodeMobile = mobile;
		AbRequestParams aq = DConfig.getAbRequestParams("common.sendCheckCode");
		aq.put("phone", mobile);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), aq, new JsonResponseListener() {
			@Override
			protected void onJson(JSONObject jsonObj) {
				if (jsonObj.optInt("code") == 100) {
					checkCode = jsonObj.optString("solution");
					showToast("验证码发送成功");
					time.start();
				} else {
					showToast(jsonObj.optString("message"));
				}
			}
		});
	}
}
