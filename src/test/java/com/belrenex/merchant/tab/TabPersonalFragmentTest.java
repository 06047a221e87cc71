/*
 * Checks the personal tab of MainActivity. For the certified merchant it checks the name, status,
 * balance, each row's target, the SMS invite and an avatar upload. For the not-certified account
 * it checks the status text and prompt. It also checks a balance reply that lands after the
 * activity is destroyed; that test points merchant.server at a local HttpServer whose handler
 * holds each request on a latch until teardown is done.
 */
package com.belrenex.merchant.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.MainActivity;
import com.belrenex.merchant.config.Macro;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import com.sun.net.httpserver.HttpServer;

/** Job 9: the personal tab (MainActivity opened with flag "2"). */
public class TabPersonalFragmentTest extends AppTest {

	private static MainActivity personalTab() {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("flag", "2")).setup().get();
	}

	@Test
	public void certifiedMerchantRowsBalanceAndHeadImage() throws Exception {
		loginMerchant();
		JSONObject m = merchant(0);
		// This is set before the tab opens, so the 321.00 shown and copied into BaseApplication's
		// merchant must come from the balance request.
		m.put("balance", "321.00");
		MainActivity main = personalTab();
		assertEquals("南京家居广场", text(main, R.id.name_tv));
		assertEquals("已认证", text(main, R.id.status_tv));
		waitFor(() -> text(main, R.id.amount_tv).equals("321.00元"));
		assertEquals("321.00", BaseApplication.getMerchant().getBalance());

		opens(main, R.id.account_ll, ".activity.user.AccountActivity");
		opens(main, R.id.chongzhi_ll, ".activity.user.RechargeActivity");
		opens(main, R.id.coupon_ll, ".activity.user.CouponActivity");
		opens(main, R.id.driver_ll, ".activity.user.MDriverListActivity");
		opens(main, R.id.add_driver_ll, ".activity.user.AddDriverActivity");
		opens(main, R.id.personal_info_ll, ".activity.user.PersonalInfoActivity");
		opens(main, R.id.identification_ll, ".activity.user.MerchantInfoActivity");
		opens(main, R.id.setting_ll, ".activity.user.SettingActivity");
		opens(main, R.id.right_btn, ".activity.user.MessageActivity");
		assertEquals("1", opens(main, R.id.voucher_ll, ".activity.account.VoucherListActivity").getStringExtra("flag"));
		click(main, R.id.invite_driver_ll);
		Intent sms = waitForStarted(main);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());

		click(main, R.id.avator_iv);
		Intent pick = waitForStarted(main);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// gallery answers the pick with a 300-pixel-wide image, the width checked at the end.
		gallery(main, pick, 300);
		waitForToast("头像设置成功");
		// The stored URL is the server base, a slash and the key, so skipping length + 1
		// characters leaves just the key.
		String key = m.getString("imgs").substring(System.getProperty("merchant.server").length() + 1);
		assertTrue(key, key.startsWith("merchant/1/") && server.store.getJSONObject("uploads").containsKey(key));
		waitFor(() -> shownWidth(main, R.id.avator_iv) == 300);
	}

	@Test
	public void statusTextAndCertificationPrompt() {
		login("13900000000", "654321");
		MainActivity main = personalTab();
		assertEquals("未认证", text(main, R.id.status_tv));
		// The not-certified account is prompted on opening, and confirming leads to
		// CompleteActivity.
		confirm("您还没有认证");
		assertEquals(".activity.user.CompleteActivity", waitForStarted(main).getComponent().getShortClassName());
		Intent complete = opens(main, R.id.identification_ll, ".activity.user.CompleteActivity");
		// The status changes before the result arrives, so the OK result must make the tab re-read
		// the shared merchant.
		Macro.merchant.setStatus("2");
		shadowOf(main).receiveResult(complete, Activity.RESULT_OK, null);
		assertEquals("待审核", text(main, R.id.status_tv));
	}

	/** A balance reply that comes after the user left shows nothing, and the app goes on. */
	@Test
	public void balanceReplyAfterLeavingIsDropped() throws Exception {
		loginMerchant();
		CountDownLatch left = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, which is read back below for the server
		// property.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", ex -> {
			try {
				// The reply waits until the activity has been destroyed.
				left.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			byte[] reply = "{\"code\":101,\"solution\":\"请稍后再试\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		slow.start();
		System.setProperty("merchant.server", "http://127.0.0.1:" + slow.getAddress().getPort());
		ActivityController<MainActivity> tab = Robolectric.buildActivity(MainActivity.class,
				new Intent().putExtra("flag", "2")).setup();
		// The dialog showing right after setup is the one the late reply must close.
		Dialog loading = ShadowDialog.getLatestDialog();
		tab.pause().stop().destroy();
		left.countDown();
		// The late error reply must still close the dialog without stopping the app.
		waitFor(() -> !loading.isShowing());
		slow.stop(0);
	}
}
