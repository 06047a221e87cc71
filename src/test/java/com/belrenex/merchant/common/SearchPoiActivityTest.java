/*
 * Walks the address search. Typing a keyword and idling the main looper fills the result list, and
 * clicking a row starts AddressDetail. The test builds that screen from the started intent, edits
 * and confirms the address, then hands its result back to the search screen by hand. The search
 * screen must then finish with RESULT_OK and a SearchEntity holding the picked name, city, edited
 * address and coordinates. A keyword with no matches leaves the list empty.
 */
package com.belrenex.merchant.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.common.SearchPoiActivity;
import com.belrenex.merchant.activity.order.AddressDetail;
import com.belrenex.merchant.entity.SearchEntity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 13: POI search in the city, pick, confirm the address in AddressDetail, hand it back. */
public class SearchPoiActivityTest extends AppTest {

	@Test
	public void searchPickAndConfirmReturnsTheAddress() {
		SearchPoiActivity s = Robolectric.buildActivity(SearchPoiActivity.class).setup().get();
		type(s, R.id.keyword_et, "万达");
		// Idling runs whatever the keyword change posted, so the list is filled before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = s.findViewById(R.id.address_lv);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		// The row is read through the adapter, so no layout pass is needed.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("江宁万达广场", ((TextView) row.findViewById(R.id.name_tv)).getText().toString());
		list.performItemClick(row, 1, 1);
		Intent detail = shadowOf(s).getNextStartedActivity();
		AddressDetail d = Robolectric.buildActivity(AddressDetail.class, detail).setup().get();
		assertEquals("江宁区竹山路68号", text(d, R.id.address_detail_et));
		type(d, R.id.address_detail_et, "江宁区竹山路68号3楼");
		click(d, R.id.next_btn);
		// Results between separately built activities are not routed automatically, so the detail
		// screen's code and intent are delivered to the search screen here.
		shadowOf(s).receiveResult(detail, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
		assertTrue(d.isFinishing() && s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		SearchEntity e = (SearchEntity) shadowOf(s).getResultIntent().getSerializableExtra("searchEntity");
		assertEquals("江宁万达广场 南京市 江宁区竹山路68号3楼 31.95362,118.84416",
				e.getName() + " " + e.getCity() + " " + e.getAddress() + " " + e.getLat() + "," + e.getLng());
		type(s, R.id.keyword_et, "新街口");
		// The second keyword empties the same list that the first search filled.
		assertEquals(0, list.getCount());
	}
}
