package com.belrenex.merchant;

import java.lang.reflect.Field;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.ab.view.ioc.AbIocView;
import com.belrenex.merchant.utils.SharePreferenceUtil;

/**
 * 界面基类：屏幕尺寸、提示、等待框、控件注入、界面栈
 */
public class BaseActivity extends Activity {

	/** 本地存储（名称 "DATA_YIXING"） */
	protected SharePreferenceUtil spUtil;
	/** 屏幕宽高（像素） */
	public int screenWidth;
	public int screenHeight;

	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		ActivityTack.getInstanse().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		ActivityTack.getInstanse().removeActivity(this);
		super.onDestroy();
	}

	/** 加载布局后把 @AbIocView 标注的字段绑定到对应控件 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		for (Field field : getClass().getDeclaredFields()) {
			AbIocView ioc = field.getAnnotation(AbIocView.class);
			if (ioc != null) {
				try {
					field.setAccessible(true);
					field.set(this, findViewById(ioc.id()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	/** 提示（null 显示为 "null"） */
	public void showToast(String text) {
		Toast.makeText(this, "" + text, Toast.LENGTH_SHORT).show();
	}

	/** 显示等待框 */
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("请稍候...");
		}
		progressDialog.show();
	}

	/** 关闭等待框 */
	public void removeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
