// Stand-in for the Alipay SDK's PayTask, written for this app: there is no billing service here, so it ALWAYS answers unpaid (user cancelled).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * 支付宝支付（替身）：总是返回用户取消，不会支付成功
 */
public class PayTask {

	public PayTask(Activity activity) {
	}

	/** 发起支付，须在子线程调用；总是返回 resultStatus 6001（用户取消） */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
