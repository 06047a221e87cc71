/*
 * Drives three driver screens under Robolectric and checks each ListView by joining its rows'
 * driver names. Where the server's store changes, the test also reads its myDrivers array. Adding
 * a driver goes through a keyword search, a tap, a confirm dialog and a toast. Deleting goes
 * through a long press on a list of twelve.
 */
package com.belrenex.merchant.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.user.AddDriverActivity;
import com.belrenex.merchant.activity.user.DriverListActivity;
import com.belrenex.merchant.activity.user.MDriverListActivity;
import com.belrenex.merchant.entity.Driver;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 23 (find and add a driver), 24 (delete one of my drivers), 25 (driver list, mine and all). */
public class DriversTest extends AppTest {

	/**
	 * Joins every adapter row's name with single spaces, so five rows give "王师傅 赵师傅 孙师傅 周师傅 吴师傅"
	 * and an empty list gives an empty string. Each row must be a Driver or the cast throws.
	 */
	private static String names(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.driverListView);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s.append(((Driver) list.getAdapter().getItem(i)).getName()).append(' ');
		return s.toString().trim();
	}

	/**
	 * Hands waitFor a lambda that rebuilds the joined names on each check, so the comparison
	 * follows later adapter changes rather than a snapshot.
	 */
	private static void shows(Activity a, String names) {
		waitFor(() -> names(a).equals(names));
	}

	/**
	 * Serializes the store's myDrivers array so a test can search the text for a pair such as
	 * "driverId":"103".
	 */
	private String myDrivers() {
		return JSON.toJSONString(server.store.getJSONArray("myDrivers"));
	}

	@Test
	public void findsAndAddsDriverOnce() {
		loginMerchant();
		AddDriverActivity a = Robolectric.buildActivity(AddDriverActivity.class).setup().get();
		// With no keyword the add screen lists every driver before any search.
		shows(a, "王师傅 赵师傅 孙师傅 周师傅 吴师傅");
		type(a, R.id.keyword_et, "孙");
		click(a, R.id.search_tv);
		// before the reply comes, the list view is told its rows are gone
		ListView list = (ListView) a.findViewById(R.id.driverListView);
		assertEquals(0, list.getCount());
		// Only names containing 孙 remain, matching merchant.drivers' substring filter on name.
		shows(a, "孙师傅");
		list.performItemClick(null, 0, 0);
		confirm("是否添加该司机为您的司机？");
		waitForToast("添加成功");
		assertTrue(myDrivers().contains("\"driverId\":\"103\""));
		// The same row is added a second time; merchant.addDriver answers code 102 for a pair
		// already in myDrivers, so the array's size stays at three.
		list.performItemClick(null, 0, 0);
		confirm("是否添加该司机为您的司机？");
		waitForToast("您已添加过该司机");
		assertEquals(3, server.store.getJSONArray("myDrivers").size());
	}

	/** All twelve of my drivers are listed, and the twelfth can be deleted. */
	@Test
	public void deletesMyDriverOnLongPress() {
		// Adds ten drivers with ids "21" to "210" and links each to merchant 1. Together with the
		// ones already held that makes twelve, and merchant.myDrivers does not page, so all arrive
		// in one reply.
		for (int i = 1; i <= 10; i++) {
			server.store.getJSONArray("drivers").add(new JSONObject().fluentPut("id", "2" + i)
					.fluentPut("name", "司机" + i).fluentPut("img", "").fluentPut("balance", "0.00"));
			server.store.getJSONArray("myDrivers").add(new JSONObject().fluentPut("merchantId", 1).fluentPut("driverId", "2" + i));
		}
		loginMerchant();
		MDriverListActivity a = Robolectric.buildActivity(MDriverListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.driverListView);
		waitFor(() -> list.getAdapter().getCount() == 12);
		// Position 11 is the twelfth row. The list follows the drivers array's order, so this is
		// the last one added, driver 210, whose link must then be gone.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 11, 11);
		confirm("是否删除该司机？");
		waitForToast("删除成功");
		waitFor(() -> list.getAdapter().getCount() == 11);
		assertTrue(!myDrivers().contains("\"210\""));
	}

	@Test
	public void listsMyDriversThenAll() {
		loginMerchant();
		DriverListActivity a = Robolectric.buildActivity(DriverListActivity.class).setup().get();
		// The first tab lists only this merchant's drivers; right_rb switches to all drivers and
		// left_rb back again.
		shows(a, "王师傅 赵师傅");
		click(a, R.id.right_rb);
		shows(a, "王师傅 赵师傅 孙师傅 周师傅 吴师傅");
		click(a, R.id.left_rb);
		shows(a, "王师傅 赵师傅");
	}
}
