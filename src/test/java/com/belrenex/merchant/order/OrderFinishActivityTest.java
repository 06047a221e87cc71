/*
 * Finishes order 1003 through OrderFinishActivity. The test sets a 4-star rating, types a comment,
 * presses 下一步, accepts the confirm dialog and waits for the done toast. It then checks that the
 * stored order has status 9 with the score and comment, that the first stored driver has been
 * paid, and that the screen is finishing.
 */
package com.belrenex.merchant.order;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;
import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.order.OrderFinishActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 17: finish and rate an order. */
public class OrderFinishActivityTest extends AppTest {

	@Test
	public void ratesAndEndsOrderPayingDriver() {
		loginMerchant();
		OrderFinishActivity a = Robolectric
				.buildActivity(OrderFinishActivity.class, new Intent().putExtra("id", "1003")).setup().get();
		((RatingBar) a.findViewById(R.id.ratingBar)).setRating(4);
		type(a, R.id.comment_et, "准时送达");
		click(a, R.id.next_btn);
		confirm("是否确认此订单已结束");
		waitForToast("订单已完成");
		JSONObject o = server.store.getJSONArray("orders").getJSONObject(2);
		assertEquals("9", o.getString("status"));
		assertEquals("4", o.getJSONObject("comment").getString("score"));
		assertEquals("准时送达", o.getJSONObject("comment").getString("comment"));
		// Ending the order pays the driver, so the first stored driver's balance reads 100.00
		// afterwards.
		assertEquals("100.00", server.store.getJSONArray("drivers").getJSONObject(0).getString("balance"));
		assertEquals(true, a.isFinishing());
	}
}
