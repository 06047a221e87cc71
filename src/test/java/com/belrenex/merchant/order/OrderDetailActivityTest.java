package com.belrenex.merchant.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.order.OrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 16: the order detail, its pay, finish and call actions, and sendRequestOrderFinish; rule: status texts and buttons. */
public class OrderDetailActivityTest extends AppTest {

	private OrderDetailActivity open(String id, String status) {
		loginMerchant();
		OrderDetailActivity d = Robolectric
				.buildActivity(OrderDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
		waitFor(() -> text(d, R.id.status_tv).equals(status));
		return d;
	}

	private static int shown(OrderDetailActivity d, int id) {
		return d.findViewById(id).getVisibility();
	}

	@Test
	public void statusTextsAndButtons() {
		String[][] cases = { { "1001", "待付款", "pay" }, { "1002", "待接单", "" }, { "1003", "待确认", "finish" },
				{ "1004", "订单结束", "comment" } };
		for (String[] c : cases) {
			OrderDetailActivity d = open(c[0], c[1]);
			assertEquals(c[0], c[2].equals("pay") ? View.VISIBLE : View.GONE, shown(d, R.id.pay_btn));
			assertEquals(c[0], c[2].equals("finish") ? View.VISIBLE : View.GONE, shown(d, R.id.finish_btn));
			assertEquals(c[0], c[2].equals("comment") ? View.VISIBLE : View.GONE, shown(d, R.id.comment_ll));
		}
		OrderDetailActivity d = open("1004", "订单结束");
		assertEquals("师傅很准时，服务好", text(d, R.id.comment_tv));
		assertEquals(R.drawable.star5, shadowOf(d.findViewById(R.id.score_iv).getBackground()).getCreatedFromResId());
	}

	@Test
	public void paysFinishesAndCalls() {
		server.store.getJSONArray("orders").getJSONObject(0).put("paidAmount", 30);
		OrderDetailActivity d = open("1001", "待付款");
		click(d, R.id.pay_btn);
		Intent pay = shadowOf(d).getNextStartedActivity();
		assertEquals("com.belrenex.merchant.activity.common.PayDemoActivity", pay.getComponent().getClassName());
		assertEquals("50.0", pay.getStringExtra("price"));
		click(d, R.id.call_qu_ll);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000000", dial.getDataString());

		d = open("1003", "待确认");
		click(d, R.id.finish_btn);
		Intent finish = shadowOf(d).getNextStartedActivity();
		assertEquals("com.belrenex.merchant.activity.order.OrderFinishActivity", finish.getComponent().getClassName());
		assertEquals("1003", finish.getStringExtra("id"));
		d.sendRequestOrderFinish("1003");
		waitForToast("订单已完成");
		OrderDetailActivity done = d;
		waitFor(() -> text(done, R.id.status_tv).equals("订单结束"));
		assertEquals("9", server.store.getJSONArray("orders").getJSONObject(2).getString("status"));
		d.sendRequestOrderFinish("1003");
		waitForToast("订单已结束");
	}
}
