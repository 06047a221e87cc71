/*
 * Holds app-wide state: the singleton set in onCreate, the current merchant in a static field, and
 * a three-thread pool that downloads images. display shows a placeholder, fetches the bitmap off
 * the main thread, then posts it back to the main thread.
 */
package com.belrenex.merchant;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.belrenex.merchant.entity.Merchant;

/**
 * 应用：当前商户、网络图片加载
 */
public class BaseApplication extends Application {

	public static BaseApplication mInstance;

	private static Merchant merchant;

	private final ExecutorService imageExecutor = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static Merchant getMerchant() {
		return merchant;
	}

	public static void setMerchant(Merchant m) {
		merchant = m;
	}

	/** 先显示默认图，后台加载网络图片，加载成功且控件仍对应该地址时显示 */
	public void display(final String url, final ImageView imageView, int defaultResId) {
		imageView.setImageResource(defaultResId);
		// The tag records which address this view last asked for, so a recycled list row that was
		// reassigned before the download ends will not get the old picture.
		imageView.setTag(url);
		imageExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap load(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Waits at most 10 s to connect and 15 s to read. Any failure, including a body that
			// does not decode, yields null and the placeholder stays.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
