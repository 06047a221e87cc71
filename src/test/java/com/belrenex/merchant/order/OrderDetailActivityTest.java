/*
 * Checks the order detail screen against the stored orders 1001 to 1004. open starts the screen
 * for an id and waits for the expected status text. statusTextsAndButtons maps each status to
 * which of the pay button, finish button and comment block is visible. paysFinishesAndCalls covers
 * the pay price, the dial confirmation and the hand-off to the finish screen. It also checks that
 * sendRequestOrderFinish ends an order and reports it as already ended on a second call.
 */
package com.belrenex.merchant.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.order.OrderDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 16: the order detail, its pay, finish and call actions, and sendRequestOrderFinish; rule: status texts and buttons. */
public class OrderDetailActivityTest extends AppTest {

	private static OrderDetailActivity open(String id, String status) {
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
		loginMerchant();
		String[][] cases = { { "1001", "待付款", "pay" }, { "1002", "待接单", "" }, { "1003", "待确认", "finish" },
				{ "1004", "订单结束", "comment" } };
		OrderDetailActivity d = null;
		for (String[] c : cases) {
			d = open(c[0], c[1]);
			// The order id is the assertion message, so a failure names its case.
			assertEquals(c[0], c[2].equals("pay") ? View.VISIBLE : View.GONE, shown(d, R.id.pay_btn));
			assertEquals(c[0], c[2].equals("finish") ? View.VISIBLE : View.GONE, shown(d, R.id.finish_btn));
			assertEquals(c[0], c[2].equals("comment") ? View.VISIBLE : View.GONE, shown(d, R.id.comment_ll));
		}
		assertEquals("师傅很准时，服务好", text(d, R.id.comment_tv));
		// The stored score selects the star drawable; this order's comment shows star5.
		assertEquals(R.drawable.star5, shadowOf(d.findViewById(R.id.score_iv).getBackground()).getCreatedFromResId());
		// Index 3 is order 1004; without its comment the block must hide even though the order has
		// ended.
		server.store.getJSONArray("orders").getJSONObject(3).remove("comment");
		d = open("1004", "订单结束");
		assertEquals(View.GONE, shown(d, R.id.comment_ll));
	}

	@Test
	public void paysFinishesAndCalls() {
		server.store.getJSONArray("orders").getJSONObject(0).put("paidAmount", 30);
		loginMerchant();
		OrderDetailActivity d = open("1001", "待付款");
		// With 30 already paid, the pay screen asks for 50.0, the part of the amount still unpaid.
		assertEquals("50.0", opens(d, R.id.pay_btn, ".activity.common.PayDemoActivity").getStringExtra("price"));
		click(d, R.id.call_qu_ll);
		confirm("拨打 13800000000");
		Intent dial = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13800000000", dial.getDataString());

		OrderDetailActivity f = open("1003", "待确认");
		assertEquals("1003", opens(f, R.id.finish_btn, ".activity.order.OrderFinishActivity").getStringExtra("id"));
		f.sendRequestOrderFinish("1003");
		waitForToast("订单已完成");
		waitFor(() -> text(f, R.id.status_tv).equals("订单结束"));
		// Ending the order stores status 9, which the screen shows as 订单结束.
		assertEquals("9", server.store.getJSONArray("orders").getJSONObject(2).getString("status"));
		f.sendRequestOrderFinish("1003");
		// A second finish request on the same order gets a different toast and does not succeed
		// again.
		waitForToast("订单已结束");
	}
}
