/*
 * Checks the home screen in two hosts, the home tab of MainActivity and IndexActivity. banner
 * waits until the sliding view holds one page per title and compares each caption in order.
 * hotline taps the service button, confirms the dialog and expects a dial intent to the service
 * number. The second test edits Macro.merchant's status in place to reach the under-review
 * refusals.
 */
package com.belrenex.merchant.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.IndexActivity;
import com.belrenex.merchant.activity.MainActivity;
import com.belrenex.merchant.config.Macro;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 7 (home tab in MainActivity) and 31 (legacy IndexActivity). */
public class HomeTest extends AppTest {

	/** Waits for the banner's pages and returns their box; titles must match. */
	private static ViewGroup banner(Activity a, String... titles) {
		// Pages live in the first child of the sliding view, so counts and captions are read
		// there.
		ViewGroup box = (ViewGroup) ((ViewGroup) a.findViewById(R.id.mAbSlidingPlayView)).getChildAt(0);
		waitFor(() -> box.getChildCount() == titles.length);
		for (int i = 0; i < titles.length; i++)
			assertEquals(titles[i], ((TextView) box.getChildAt(i).findViewById(R.id.mPlayText)).getText().toString());
		return box;
	}

	private static void hotline(Activity a) {
		click(a, R.id.kefu_fbtn);
		confirm("确定拨打电话" + Macro.KEFU_PHONE);
		Intent dial = waitForStarted(a);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + Macro.KEFU_PHONE, dial.getDataString());
	}

	@Test
	public void certifiedMerchantHome() {
		loginMerchant();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Page index 1 is clicked, so the web screen must carry that page's URL and title.
		banner(main, "新用户代金券", "顺风单上线").getChildAt(1).performClick();
		Intent web = waitForStarted(main);
		assertEquals(".activity.common.WebViewActivity", web.getComponent().getShortClassName());
		assertEquals("http://www.merchant-site.example/m/article-4.html", web.getStringExtra("url"));
		assertEquals("顺风单上线", web.getStringExtra("title"));
		opens(main, R.id.home_order_btn, ".activity.order.OrderAddActivity");
		opens(main, R.id.home_goods_btn, ".activity.order.RideFreeSearchActivity");
		opens(main, R.id.home_recharge_btn, ".activity.user.RechargeActivity");
		opens(main, R.id.message_ib, ".activity.user.MessageActivity");
		hotline(main);
	}

	@Test
	public void uncertifiedOrUnderReviewMayNotOrder() {
		login("13900000000", "654321");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(main, R.id.home_order_btn);
		assertEquals("您还没有认证，请前往个人中心认证", ShadowToast.getTextOfLatestToast());
		// Status "2" on the shared merchant switches the same screen to the under-review message
		// without a new login.
		Macro.merchant.setStatus("2");
		click(main, R.id.home_order_btn);
		assertEquals("您的商户认证正在审核，审核通过后即可下单", ShadowToast.getTextOfLatestToast());
		click(main, R.id.home_goods_btn);
		assertEquals("您的还没有经过审核，审核通过后即可下单", ShadowToast.getTextOfLatestToast());
		// Every refusal above is a toast only; no screen may have been started.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void legacyIndex() {
		// No login here: the legacy screen opens without one.
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		banner(index, "大件同城配送", "商户认证指南");
		// Flags "0" and "2" both go to MainActivity, and "1" goes to the pay demo screen.
		assertEquals("0", opens(index, R.id.home_order_btn, ".activity.MainActivity").getStringExtra("flag"));
		assertEquals("1", opens(index, R.id.home_goods_btn, ".activity.common.PayDemoActivity").getStringExtra("flag"));
		assertEquals("2", opens(index, R.id.home_btn_me, ".activity.MainActivity").getStringExtra("flag"));
		hotline(index);
		// One back press does not leave; it only shows the press-again toast.
		index.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
	}
}
