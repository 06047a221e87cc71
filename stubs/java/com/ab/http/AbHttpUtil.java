// Replacement for AndBase's AbHttpUtil, written for this app: form POST with HttpURLConnection on a background thread.
package com.ab.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP 请求工具：后台线程发 POST，结果回调在主线程
 */
public class AbHttpUtil {

	private static AbHttpUtil instance;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private AbHttpUtil() {
	}

	public static synchronized AbHttpUtil getInstance(Context context) {
		if (instance == null) {
			instance = new AbHttpUtil();
		}
		return instance;
	}

	/** 无参数 POST */
	public void post(String url, AbStringHttpResponseListener listener) {
		post(url, null, listener);
	}

	/** 表单 POST（UTF-8） */
	public void post(final String url, final AbRequestParams params, final AbStringHttpResponseListener listener) {
		listener.onStart();
		final String body = params == null ? "" : params.getParamString();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				String content = null;
				Throwable error = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					byte[] data = body.getBytes(StandardCharsets.UTF_8);
					conn.setFixedLengthStreamingMode(data.length);
					OutputStream out = conn.getOutputStream();
					out.write(data);
					out.close();
					code = conn.getResponseCode();
					boolean ok = code >= 200 && code < 300;
					content = read(ok ? conn.getInputStream() : conn.getErrorStream());
					if (!ok) {
						error = new IOException("请求失败，状态码：" + code);
					}
				} catch (Throwable e) {
					error = e;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final int statusCode = code;
				final String result = content;
				final Throwable failure = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							listener.onSuccess(statusCode, result);
						} else {
							listener.onFailure(statusCode, result, failure);
						}
						listener.onFinish();
					}
				});
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		try (in) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
