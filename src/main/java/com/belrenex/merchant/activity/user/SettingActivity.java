/*
 * Settings screen that links to password change and handles logout. Logout clears the saved login
 * and the session, finishes every registered screen (this one included), and opens the login
 * screen.
 */
package com.belrenex.merchant.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.belrenex.merchant.ActivityTack;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.R;
import com.belrenex.merchant.config.Macro;
import com.belrenex.merchant.utils.SharePreferenceUtil;

/**
 * 设置：修改密码、退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@AbIocView(id = R.id.title)
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		spUtil = new SharePreferenceUtil(this, "DATA_YIXING");
		title.setText("设置");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.change_pass_tv:
			startActivity(new Intent(this, ChangePassActivity.class));
			break;
		case R.id.logout_btn:
			// 清除保存的登录信息，关闭所有界面后回到登录页
			spUtil.setIsSave(false);
			spUtil.setPassword("");
			Macro.sessionId = null;
			Macro.merchant = null;
			// This activity is in the tack too, so it is finished here. The startActivity call
			// below still runs, because finish does not end the current method.
			ActivityTack.getInstanse().removeAllActivity();
			startActivity(new Intent(this, LoginActivity.class));
			break;
		default:
			break;
		}
	}
}
