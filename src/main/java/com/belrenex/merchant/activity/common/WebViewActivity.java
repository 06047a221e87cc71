/*
 * Loads the page named by the "url" extra into an in-app WebView under the "title" extra; the back
 * button just closes the screen.
 */
package com.belrenex.merchant.activity.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ab.view.ioc.AbIocView;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.R;

/**
 * 网页显示
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	@AbIocView(id = R.id.title)
	private TextView title;
	@AbIocView(id = R.id.web_view)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);
		title.setText(getIntent().getStringExtra("title"));
		// 链接在本页内打开
		webView.setWebViewClient(new WebViewClient());
		// Runs after the client is set, so redirects of this first page also stay in the WebView.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_btn) {
			finish();
		}
	}
}
