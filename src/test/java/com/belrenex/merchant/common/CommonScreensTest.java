/*
 * Exercises the shared screens: pay, web page and image viewer. pay builds PayDemoActivity with a
 * recharge's extras, checks its labels, presses pay, waits until the screen finishes and returns
 * its result code. Without a shadow the Alipay call ends as RESULT_CANCELED. With PaidPayTask
 * installed through @Config it ends as RESULT_OK. The last test only checks that the intent's
 * title reaches the page header and that the url is loaded as given.
 */
package com.belrenex.merchant.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.alipay.sdk.app.PayTask;
import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.common.DragImageActivity;
import com.belrenex.merchant.activity.common.PayDemoActivity;
import com.belrenex.merchant.activity.common.WebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Jobs 29 (DragImageActivity), 34 (pay through the Alipay stand-in), 35 (web page). */
public class CommonScreensTest extends AppTest {

	/** Test-only Alipay that reports the payment made. */
	@Implements(PayTask.class)
	public static class PaidPayTask {
		/**
		 * Replaces PayTask.pay so no SDK code runs, and returns the result string under which the
		 * pay screen reports RESULT_OK.
		 */
		@Implementation
		protected String pay(String orderInfo, boolean isShowPayLoading) {
			return "resultStatus={9000};memo={};result={}";
		}
	}

	/** Opens the pay screen with RechargeActivity's extras, presses pay and returns the result code. */
	private static int pay() {
		Intent in = new Intent().putExtra("pay_type", 2).putExtra("price", "100").putExtra("num", "CZ1")
				.putExtra("name", "账户充值").putExtra("des", "绿斑马账户充值");
		Activity a = Robolectric.buildActivity(PayDemoActivity.class, in).setup().get();
		assertEquals("账户充值", text(a, R.id.name_tv));
		// The price extra "100" is shown with a ￥ prefix and no decimals.
		assertEquals("￥100", text(a, R.id.price_tv));
		click(a, R.id.pay_btn);
		// Waiting for isFinishing makes sure the pay flow has ended before its result code is
		// read.
		waitFor(a::isFinishing);
		return shadowOf(a).getResultCode();
	}

	@Test
	public void payAsShippedIsCancelled() {
		assertEquals(Activity.RESULT_CANCELED, pay());
	}

	@Test
	@Config(shadows = PaidPayTask.class, instrumentedPackages = "com.alipay")
	public void payWithAlipayPaidEndsOk() {
		assertEquals(Activity.RESULT_OK, pay());
	}

	@Test
	public void webPageAndImageShowTheirTitles() {
		String url = "http://www.merchant-site.example/m/article-1.html";
		Activity web = Robolectric.buildActivity(WebViewActivity.class,
				new Intent().putExtra("url", url).putExtra("title", "大件同城配送")).setup().get();
		assertEquals("大件同城配送", text(web, R.id.title));
		// The web view's last loaded URL shows that the url extra is loaded unchanged.
		assertEquals(url, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		Activity image = Robolectric.buildActivity(DragImageActivity.class,
				new Intent().putExtra("title", "营业执照").putExtra("imageUrl", "http://img.example/a.jpg")).setup().get();
		assertEquals("营业执照", text(image, R.id.title));
	}
}
