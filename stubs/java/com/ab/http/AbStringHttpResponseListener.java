// Replacement for AndBase's AbStringHttpResponseListener, written for this app: callbacks of AbHttpUtil.post.
package com.ab.http;

/**
 * 字符串响应监听：子类按需重写，默认什么都不做
 */
public class AbStringHttpResponseListener {

	/** 发送前，在调用线程 */
	public void onStart() {
	}

	/** 2xx 响应，在主线程 */
	public void onSuccess(int statusCode, String content) {
	}

	/** 非 2xx 响应或连接错误（statusCode 为 0），在主线程 */
	public void onFailure(int statusCode, String content, Throwable error) {
	}

	/** 请求结束（成功或失败之后），在主线程 */
	public void onFinish() {
	}
}
