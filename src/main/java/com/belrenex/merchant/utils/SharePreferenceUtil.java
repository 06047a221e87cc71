/*
 * Wraps a named private SharedPreferences file holding the saved-login flag, the first-run flag,
 * the login name and the password. Every setter commits at once.
 */
package com.belrenex.merchant.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储：记住登录、首次使用
 */
public class SharePreferenceUtil {

	private final SharedPreferences sp;

	public SharePreferenceUtil(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** 是否保存了登录信息 */
	public boolean getisSave() {
		return sp.getBoolean("isSave", false);
	}

	public void setIsSave(boolean isSave) {
		// commit writes synchronously and returns whether it succeeded; that result is ignored
		// here, as in every setter.
		sp.edit().putBoolean("isSave", isSave).commit();
	}

	/** 是否首次使用（看过引导页前为 true） */
	public boolean getisFirst() {
		// Defaults to true, so a fresh install counts as first use until setIsFirst(false) is
		// stored.
		return sp.getBoolean("isFirst", true);
	}

	public void setIsFirst(boolean isFirst) {
		sp.edit().putBoolean("isFirst", isFirst).commit();
	}

	public String getLoginName() {
		// Returns null when nothing has been saved; getPassword behaves the same.
		return sp.getString("loginName", null);
	}

	public void setLoginName(String loginName) {
		sp.edit().putString("loginName", loginName).commit();
	}

	public String getPassword() {
		return sp.getString("password", null);
	}

	public void setPassword(String password) {
		sp.edit().putString("password", password).commit();
	}
}
