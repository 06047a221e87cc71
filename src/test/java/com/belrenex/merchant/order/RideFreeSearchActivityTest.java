/*
 * Runs the ride-free search screen against the test server. With the merchant logged in, the start
 * is filled in and a match count of 2 loads. Handing back an end point as the POI search result
 * narrows the count to 1, and the result panel then carries start, end and use time to the add
 * screen. An account without a point gets no panel and a count of 0.
 */
package com.belrenex.merchant.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.order.RideFreeSearchActivity;
import com.belrenex.merchant.entity.SearchEntity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 19: ride-free search, its match count and the way on to RideFreeAddActivity. */
public class RideFreeSearchActivityTest extends AppTest {

	@Test
	public void countFollowsDeliveryPointAndPanelOpensAdd() {
		loginMerchant();
		RideFreeSearchActivity a = Robolectric.buildActivity(RideFreeSearchActivity.class).setup().get();
		waitFor(() -> text(a, R.id.count_tv).equals("2"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.show_result_ll).getVisibility());
		assertEquals(">>点击下单", text(a, R.id.result_tip_tv));
		assertEquals("新街口家居广场(南京市玄武区中山路1号)", text(a, R.id.start_tv));

		Intent req = opens(a, R.id.end_ll, ".activity.common.SearchPoiActivity");
		SearchEntity end = new SearchEntity("p1", "仙林大学城", "南京市", "文苑路1号", 32.105, 118.915);
		// The reply is tied to the request intent the end row started, as a returned search result
		// would be.
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("searchEntity", end));
		assertEquals("仙林大学城(文苑路1号)", text(a, R.id.end_tv));
		waitFor(() -> text(a, R.id.count_tv).equals("1"));

		Intent add = opens(a, R.id.show_result_ll, ".activity.order.RideFreeAddActivity");
		// The start's latitude must arrive unchanged; 1e-9 allows only rounding.
		assertEquals(32.041544, ((SearchEntity) add.getSerializableExtra("start")).getLat(), 1e-9);
		assertEquals("仙林大学城", ((SearchEntity) add.getSerializableExtra("end")).getName());
		assertEquals(text(a, R.id.use_time_tv), add.getStringExtra("useTime"));
	}

	@Test
	public void withoutMerchantPointNoSearchRuns() {
		login("13900000000", "654321");
		RideFreeSearchActivity a = Robolectric.buildActivity(RideFreeSearchActivity.class).setup().get();
		waitFor(() -> true);
		assertEquals(View.GONE, a.findViewById(R.id.show_result_ll).getVisibility());
		assertEquals("0", text(a, R.id.count_tv));
	}
}
