/*
 * Launch screen that sends the user either through an automatic login or to the login screen. If
 * the "DATA_YIXING" preferences say a login is saved, it posts the stored name and password as
 * "merchant.logon"; on code 100 it stores the session id and Merchant in Macro and
 * BaseApplication, then opens UserGuideActivity on the first run or MainActivity otherwise. A
 * failed login, failed request or missing saved login leads to LoginActivity, the last after a
 * 2-second delay.
 */
package com.belrenex.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.user.LoginActivity;
import com.belrenex.merchant.config.DConfig;
import com.belrenex.merchant.config.Macro;
import com.belrenex.merchant.entity.Merchant;
import com.belrenex.merchant.utils.CommonUtil;
import com.belrenex.merchant.utils.SharePreferenceUtil;
import com.belrenex.merchant.utils.StringUtils;

import org.json.JSONObject;

/**
 * 首页面启动Activity
 * 
 */
public class WelcomActivity extends BaseActivity {

	private SharePreferenceUtil spUtil;
	Intent intent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);

		spUtil = new SharePreferenceUtil(this, "DATA_YIXING");

		if (spUtil.getisSave()) {
			// 发送请求自动登录
			sendRequestLogin();
		} else {
			// 延时跳转登录页面

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The Handler is created in onCreate on the main thread, so this runs on the
					// UI thread 2000 ms later and then closes the welcome screen.
					intent = new Intent(WelcomActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}, 2000); // 2s跳转页面
		}
	}

	/**
	 * 发送post请求验证登陆信息
	 */
	private void sendRequestLogin() {
		// 绑定参数
		AbRequestParams aq = DConfig.getAbRequestParams("merchant.logon");
		aq.put("loginName", spUtil.getLoginName());
		aq.put("password", spUtil.getPassword());

		AbHttpUtil mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.post(DConfig.getUrl(), aq, new AbStringHttpResponseListener() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				super.onSuccess(statusCode, content);
				try {
					if (StringUtils.isEmpty(content)) {
						return;
					}
					JSONObject jsonObj = new JSONObject(content);

					if (jsonObj.optInt("code") == 100) {
						// optString yields an empty string when "sessionId" is absent, and that
						// value is still stored in Macro.sessionId.
						String sessionId = jsonObj.optString("sessionId");
						
						//生成sessionId值	
						Macro.sessionId = sessionId;
						
						// optJSONObject returns null when "user" is absent; that null is passed on
						// to fromJsonToJava.
						JSONObject userObj = jsonObj.optJSONObject("user");
						Merchant merchant = CommonUtil.fromJsonToJava(userObj,Merchant.class);
						
						//保存一份到全局变量中	
						Macro.merchant = merchant;
						
						//保存一份到Application中
						BaseApplication.setMerchant(merchant);
				
						// 启动主页面
						Intent intent = new Intent();
						// The first-run flag from preferences decides between the guide screen and
						// the main screen.
						if(spUtil.getisFirst()){
							intent.setClass(WelcomActivity.this, UserGuideActivity.class);
						}else{
							intent.setClass(WelcomActivity.this, MainActivity.class);
						}
						
						startActivity(intent);
	
					} else {
						showToast(jsonObj.getString("solution"));

						// 启动登陆页面
						Intent intent = new Intent();
						intent.setClass(WelcomActivity.this, LoginActivity.class);
						startActivity(intent);
					}
					// Reached after both code branches; an empty reply returns earlier and an
					// exception skips it, so those cases leave the activity open for onFinish.
					finish();
				} catch (Exception e) {
					showToast(e.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				super.onFailure(statusCode, content, error);

				showToast(error.getMessage());

				// 启动登陆页面
				intent = new Intent(WelcomActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// 回复为空或解析出错时也进入登录页面
				if (!isFinishing()) {
					startActivity(new Intent(WelcomActivity.this, LoginActivity.class));
					finish();
				}
			}
		});

	}
}
