/*
 * Holds app-wide constants and the login state (session id and current merchant) in static fields
 * that other classes read and write. Loading the class creates the photo and sound folders under
 * external storage.
 */
package com.belrenex.merchant.config;

import java.io.File;

import android.os.Environment;

import com.belrenex.merchant.entity.Merchant;

/**
 * 全局常量与登录状态
 */
public class Macro {

	/** 登录会话 */
	public static String sessionId;
	/** 当前登录商户 */
	public static Merchant merchant;

	/** 客服电话 */
	public static final String KEFU_PHONE = "4008001234";
	/** 用户类型：商户 */
	public static final String MERCHANT_USER_TYPE = "2";

	/** 支付类型：订单付款 */
	public static final int PAY_TYPE_ORDER = 1;
	/** 支付类型：账户充值 */
	public static final int PAY_TYPE_RECHARGE = 2;

	/** 应用目录 */
	private static final String APP_FOLDER = Environment.getExternalStorageDirectory() + "/belrenex";
	/** 照片目录（以 / 结尾） */
	public static final String PHOTO_FOLDER = APP_FOLDER + "/photo/";
	/** 录音目录（不以 / 结尾） */
	public static final String SOUND_FOLDER = APP_FOLDER + "/sound";

	static {
		// Runs once, on first use of the class; mkdirs leaves existing folders alone, and its
		// result is not checked.
		new File(PHOTO_FOLDER).mkdirs();
		new File(SOUND_FOLDER).mkdirs();
	}
}
