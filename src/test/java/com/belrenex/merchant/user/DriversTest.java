package com.belrenex.merchant.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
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

	private static String names(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.driverListView);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s.append(((Driver) list.getAdapter().getItem(i)).getName()).append(' ');
		return s.toString().trim();
	}

	private static void shows(Activity a, String names) {
		waitFor(() -> names(a).equals(names));
	}

	private String myDrivers() {
		return JSON.toJSONString(server.store.getJSONArray("myDrivers"));
	}

	@Test
	public void findsAndAddsDriverOnce() {
		loginMerchant();
		AddDriverActivity a = Robolectric.buildActivity(AddDriverActivity.class).setup().get();
		shows(a, "王师傅 赵师傅 孙师傅 周师傅 吴师傅");
		type(a, R.id.keyword_et, "孙");
		click(a, R.id.search_tv);
		shows(a, "孙师傅");
		ListView list = (ListView) a.findViewById(R.id.driverListView);
		list.performItemClick(null, 0, 0);
		confirm("是否添加该司机为您的司机？");
		waitForToast("添加成功");
		assertTrue(myDrivers().contains("\"driverId\":\"103\""));
		list.performItemClick(null, 0, 0);
		confirm("是否添加该司机为您的司机？");
		waitForToast("您已添加过该司机");
		assertEquals(3, server.store.getJSONArray("myDrivers").size());
	}

	@Test
	public void deletesMyDriverOnLongPress() {
		loginMerchant();
		MDriverListActivity a = Robolectric.buildActivity(MDriverListActivity.class).setup().get();
		shows(a, "王师傅 赵师傅");
		ListView list = (ListView) a.findViewById(R.id.driverListView);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		confirm("是否删除该司机？");
		waitForToast("删除成功");
		shows(a, "王师傅");
		assertTrue(!myDrivers().contains("\"102\""));
	}

	@Test
	public void listsMyDriversThenAll() {
		loginMerchant();
		DriverListActivity a = Robolectric.buildActivity(DriverListActivity.class).setup().get();
		shows(a, "王师傅 赵师傅");
		click(a, R.id.right_rb);
		shows(a, "王师傅 赵师傅 孙师傅 周师傅 吴师傅");
		click(a, R.id.left_rb);
		shows(a, "王师傅 赵师傅");
	}
}
