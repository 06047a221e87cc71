/*
 * Signs a merchant in by phone number and password, either from the form or automatically from
 * credentials saved in shared preferences. onCreate reads the saved state and may call
 * sendRequestLogin at once, while the login button validates the inputs first. Both paths share
 * the loginName and password fields, which the request reads, so those fields must be set before
 * it is sent. A successful reply stores the session id and merchant for other screens, saves the
 * credentials, and opens either the guide or the main screen.
 */
package com.belrenex.merchant.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.belrenex.merchant.ActivityTack;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.MainActivity;
import com.belrenex.merchant.activity.UserGuideActivity;
import com.belrenex.merchant.config.DConfig;
import com.belrenex.merchant.config.Macro;
import com.belrenex.merchant.entity.Merchant;
import com.belrenex.merchant.utils.CommonUtil;
import com.belrenex.merchant.utils.SharePreferenceUtil;
import com.belrenex.merchant.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Preferences helper that holds the saved login name, password, auto-login flag and first-run
	 * flag.
	 */
	private SharePreferenceUtil spUtil;
	private Context context;
	@AbIocView(id = R.id.loginname_et)
	private EditText loginnameEt;
	@AbIocView(id = R.id.password_et)
	private EditText passwordEt;
	@AbIocView(id = R.id.register_tv)
	private TextView registerTv;
	@AbIocView(id = R.id.forgot_pwd_tv)
	private TextView forgotTv;
	@AbIocView(id = R.id.login_btn)
	private Button loginBtn;
	/**
	 * Starts empty and is overwritten, either from preferences in onCreate or from the input field
	 * when the login button is pressed, before each request.
	 */
	private String loginName = "";
	private String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		spUtil = new SharePreferenceUtil(LoginActivity.this, "DATA_YIXING");
		context = this;
		initView();
		// Read before the flag check so the name can be prefilled even when auto-login is off.
		loginName = spUtil.getLoginName();
		if (spUtil.getisSave()) {
			// 如果是保存状态，跳过登录
			password = spUtil.getPassword();
			// A saved flag with a missing name or password cannot log in, so the flag is cleared
			// and the form is left for manual entry.
			if (loginName != null && password != null) {
				loginnameEt.setText(loginName);
				passwordEt.setText(password);
				Log.i("SharePreferenceUtil", String.valueOf(loginName));
				sendRequestLogin();
			} else {
				spUtil.setIsSave(false);
			}
		} else if (loginName != null) {
			loginnameEt.setText(loginName);
		}
	}

	/**
	 * 初始化
	 */
	private void initView() {
		loginBtn.setOnClickListener(this);
		registerTv.setOnClickListener(this);
		forgotTv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.back_btn:
			LoginActivity.this.setResult(RESULT_CANCELED);
			LoginActivity.this.finish();
			break;
		case R.id.register_tv:
			intent.setClass(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.forgot_pwd_tv:
			intent.setClass(LoginActivity.this, FindPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.login_btn:
			// Trimmed before validation and sending, so spaces around the phone number or password
			// never reach the server.
			loginName = String.valueOf(loginnameEt.getText()).trim();
			password = String.valueOf(passwordEt.getText()).trim();
			if (!CommonUtil.isMobile(loginName)) {
				showToast("请输入正确的手机号");
				break;
			}
			// Requires at least six characters: "12345" has length 5 and is rejected, while
			// "123456" passes.
			if (password.trim().length() <= 5) {
				showToast("密码不能为空，且长度大于5");
				break;
			}
			sendRequestLogin();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 登陆
	 */
	private void sendRequestLogin() {
		AbRequestParams aq = DConfig
				.getAbRequestParams("merchant.logon");
		aq.put("loginName", loginName);
		aq.put("password", password);
		AbHttpUtil.getInstance(this).post(DConfig.getUrl(), aq,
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
								// Only code 100 counts as success; any other code shows the
								// server's "solution" text.
								if (jsonObj.optInt("code") == 100) {
									String sessionId = jsonObj
											.optString("sessionId");
									// Session and merchant are stored globally so later requests
									// can use them, such as the driver list, which reads the
									// merchant id.
									Macro.sessionId = sessionId;
									JSONObject userObj = jsonObj
											.optJSONObject("user");
									Merchant merchant = CommonUtil
											.fromJsonToJava(userObj,
													Merchant.class);
									Macro.merchant = merchant;
									BaseApplication.setMerchant(merchant);
									// Saving the flag and credentials here makes the next launch
									// log in automatically from onCreate.
									spUtil.setIsSave(true);
									spUtil.setLoginName(loginName);
									spUtil.setPassword(password);
									Intent intent = new Intent();
									// On first run the user goes to the guide instead of the main
									// screen.
									if (spUtil.getisFirst()) {
										intent.setClass(LoginActivity.this,
												UserGuideActivity.class);
									} else {
										intent.setClass(LoginActivity.this,
												MainActivity.class);
									}
									startActivity(intent);
								} else {
									showToast(jsonObj.getString("solution"));
								}
							}
						} catch (Exception e) {
							// JSON errors end here, including a reply with a non-100 code and no
							// "solution" field, and are shown as a toast.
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
						// Runs after both success and failure, so the progress dialog opened in
						// onStart is always removed.
						removeProgressDialog();
					}

				});
	}

	/**
	 * 退出
	 */
	private boolean isWaitingExit = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back needs two presses within 3000 ms to exit. The first press shows a hint and sets
		// isWaitingExit, and a one-shot timer clears the flag after 3 s. A second press while the
		// flag is set closes the activities through ActivityTack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isWaitingExit) {
				isWaitingExit = false;
				ActivityTack.getInstanse().exit();
			} else {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				isWaitingExit = true;
				Timer timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						isWaitingExit = false;
						timer.cancel();
					}
				}, 3000);
			}
			// Returning true consumes the back key, so the default handling does not simply finish
			// this activity.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
