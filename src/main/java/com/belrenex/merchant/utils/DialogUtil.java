/*
 * Shows a confirm dialog, a photo-source chooser and a dial confirmation for one context. Before
 * showing a new dialog it dismisses the previous one it created, so at most one of its dialogs is
 * open at a time. callPhone is built on comfirmDialog.
 */
package com.belrenex.merchant.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * 确认框、选图框、拨号（同一时间只显示一个）
 */
public class DialogUtil {

	private final Context context;
	/**
	 * The dialog this helper is currently showing, or null; cancel dismisses it and clears the
	 * field.
	 */
	private AlertDialog dialog;

	public DialogUtil(Context context) {
		this.context = context;
	}

	/** 确认框：确定按钮执行 onConfirm（由调用方关闭），取消按钮关闭 */
	public void comfirmDialog(String message, View.OnClickListener onConfirm) {
		cancel();
		dialog = new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", null).setNegativeButton("取消", null).create();
		dialog.show();
		// getButton only works once the dialog has been shown, so the listener is attached after
		// show. Replacing the button's own listener stops the automatic dismiss, so the dialog
		// stays open until onConfirm calls cancel, while 取消 still closes it.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(onConfirm);
	}

	/** 关闭当前对话框 */
	public void cancel() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/** 选图：拍照或从相册选择 */
	public void showPhotoAlertDialog(final View.OnClickListener cameraListener,
			final View.OnClickListener galleryListener) {
		cancel();
		dialog = new AlertDialog.Builder(context).setTitle("选择图片")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// The callers' listeners take a View, so the chooser's list view is handed
						// to them. Index 0 means camera and anything else means gallery.
						View list = ((AlertDialog) d).getListView();
						if (which == 0) {
							cameraListener.onClick(list);
						} else {
							galleryListener.onClick(list);
						}
					}
				}).setNegativeButton("取消", null).create();
		dialog.show();
	}

	/** 确认后打开拨号界面并填好号码 */
	public void callPhone(final String phone) {
		comfirmDialog("拨打 " + phone + "?", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				// FLAG_ACTIVITY_NEW_TASK lets the dial screen start even when the context is not
				// an activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				// The confirm button no longer dismisses the dialog by itself, so it is closed
				// here after dialing starts.
				cancel();
			}
		});
	}
}
