/*
 * Opens the order result screen for order 1003 as a logged-in merchant, lets its loading dialog
 * close, and checks that the dialog was shown once and that the view-info button passes the same
 * id to the detail screen.
 */
package com.belrenex.merchant.order;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.order.OrderResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Job 18: the order result loads its order once and opens its detail. */
public class OrderResultActivityTest extends AppTest {

	@Test
	public void loadsOnceAndOpensDetail() {
		loginMerchant();
		OrderResultActivity a = Robolectric
				.buildActivity(OrderResultActivity.class, new Intent().putExtra("id", "1003")).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		// Idling first runs any queued work, so a second showing of the same dialog would also be
		// counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(x -> x == progress).count());
		assertEquals("1003", opens(a, R.id.viewinfo_btn, ".activity.order.OrderDetailActivity").getStringExtra("id"));
	}
}
