/*
 * Shows a loading dialog. One ProgressDialog is created on first use and reused, and each show
 * updates its message.
 */
package com.belrenex.merchant.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载等待框
 */
public class LodingWaitUtil {

	private final Context context;
	private ProgressDialog dialog;

	public LodingWaitUtil(Context context) {
		this.context = context;
	}

	public void showAlertDialog() {
		showAlertDialog("加载中...");
	}

	public void showAlertDialog(String text) {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
		}
		dialog.setMessage(text);
		dialog.show();
	}

	public void cancelAlertDialog() {
		if (dialog != null) {
			// Dismissing keeps the instance, so the next showAlertDialog reuses it.
			dialog.dismiss();
		}
	}
}
