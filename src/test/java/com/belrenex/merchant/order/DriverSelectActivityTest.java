/*
 * Checks DriverSelectActivity for a logged-in merchant. The first tab loads two drivers and the
 * right tab loads five. Tapping a row finishes the screen with RESULT_OK and that row's Driver
 * under the driver extra.
 */
package com.belrenex.merchant.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.order.DriverSelectActivity;
import com.belrenex.merchant.entity.Driver;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 15: picking a driver from the my-drivers and all-drivers tabs. */
public class DriverSelectActivityTest extends AppTest {

	/**
	 * Gets the row's view from the adapter, so no layout pass is needed.
	 */
	private static String name(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.name_tv)).getText().toString();
	}

	@Test
	public void tabsListDriversAndTapReturnsTheDriver() {
		loginMerchant();
		DriverSelectActivity a = Robolectric.buildActivity(DriverSelectActivity.class).setup().get();
		ListView list = a.findViewById(R.id.driverListView);
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("王师傅", name(list, 0));
		assertEquals("赵师傅", name(list, 1));
		click(a, R.id.right_rb);
		// Switching tabs refills the same ListView, so the test waits for its adapter count to
		// change from 2 to 5.
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("周师傅", name(list, 3));
		// A null view is enough here, because the pick comes from the position; row 3 of the
		// all-drivers tab is 周师傅, id 104.
		list.performItemClick(null, 3, 3);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Driver d = (Driver) shadowOf(a).getResultIntent().getExtras().getSerializable("driver");
		assertEquals("104", d.getId());
		assertEquals("周师傅", d.getName());
	}
}
