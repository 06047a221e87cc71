/*
 * Base for the app's screens. On create it records the screen size and registers with
 * ActivityTack, and on destroy it unregisters. setContentView binds annotated fields right after
 * inflating, so subclasses must call it before touching those fields. JsonResponseListener ties an
 * HTTP request to the shared wait dialog and to toasts, and passes the parsed JSON to the
 * subclass.
 */
package com.belrenex.merchant;

import java.lang.reflect.Field;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.ioc.AbIocView;
import com.belrenex.merchant.utils.LodingWaitUtil;
import com.belrenex.merchant.utils.SharePreferenceUtil;
import com.belrenex.merchant.utils.StringUtils;

import org.json.JSONObject;

/**
 * 界面基类：屏幕尺寸、提示、等待框、控件注入、界面栈
 */
public class BaseActivity extends Activity {

	/** 本地存储（名称 "DATA_YIXING"） */
	protected SharePreferenceUtil spUtil;
	/** 屏幕宽高（像素） */
	public int screenWidth;
	public int screenHeight;

	private final LodingWaitUtil progressDialog = new LodingWaitUtil(this);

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
		// Only fields declared by the concrete subclass are scanned, not inherited ones. An id
		// missing from the layout leaves the field null.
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

	/** 提示（null 显示为 "null"）；七牛上传的网络失败不在主线程回调，故转到主线程显示 */
	public void showToast(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, "" + text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 显示等待框 */
	public void showProgressDialog() {
		progressDialog.showAlertDialog("请稍候...");
	}

	/** 关闭等待框 */
	public void removeProgressDialog() {
		progressDialog.cancelAlertDialog();
	}

	/** 请求回调：请求中显示等待框，失败或出错时提示，非空返回交给 onJson */
	public abstract class JsonResponseListener extends AbStringHttpResponseListener {

		@Override
		public void onStart() {
			showProgressDialog();
		}

		@Override
		public void onSuccess(int statusCode, String content) {
			try {
				Log.i("Get 请求返回成功JSON值: ", content);
				// An empty body skips onJson without a toast. JSON parse errors, and anything
				// onJson throws, become a toast of the exception message.
				if (!StringUtils.isEmpty(content)) {
					onJson(new JSONObject(content));
				}
			} catch (Exception e) {
				showToast(e.getMessage());
			}
		}

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			showToast(error.getMessage());
		}

		@Override
		public void onFinish() {
			// Pairs with onStart, so the dialog shown when the request starts closes once it ends,
			// whether it succeeded or failed.
			removeProgressDialog();
		}

		/** 处理返回的 JSON */
		protected abstract void onJson(JSONObject json) throws Exception;
	}
}
