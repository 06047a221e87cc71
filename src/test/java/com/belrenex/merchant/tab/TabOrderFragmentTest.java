/*
 * Opens MainActivity on its order tab (flag "1") and checks the list the fragment loads from the
 * test server's orders store. The helpers read the adapter directly: ids joins the order ids in
 * adapter order, shown waits for an exact id list, and row builds a row view for a position so its
 * buttons can be checked and clicked. addOrder seeds the store, so tests call it before open,
 * which logs in and builds the activity.
 */
package com.belrenex.merchant.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.MainActivity;
import com.belrenex.merchant.activity.tab.TabOrderFragment;
import com.belrenex.merchant.entity.Order;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 8: the order list tab; rules: its status-tab mapping and its paging. */
public class TabOrderFragmentTest extends AppTest {

	private MainActivity main;
	private TabOrderFragment tab;

	private void open() {
		loginMerchant();
		main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("flag", "1")).setup().get();
		// The tests reach the fragment's view through this field, so open must run before any
		// helper.
		tab = (TabOrderFragment) main.getSupportFragmentManager().findFragmentById(R.id.tab_content);
	}

	private ListView list() {
		return (ListView) tab.getView().findViewById(R.id.orderListView);
	}

	private String ids() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list().getAdapter().getCount(); i++)
			s.append(((Order) list().getAdapter().getItem(i)).getId()).append(' ');
		return s.toString().trim();
	}

	private void shown(String ids) {
		waitFor(() -> ids().equals(ids));
	}

	private View row(int i, int id) {
		// A null recycled view makes the adapter build a new row on each call; id 0 returns the
		// whole row.
		View row = list().getAdapter().getView(i, null, list());
		return id == 0 ? row : row.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) tab.getView().findViewById(id)).getText().toString();
	}

	private void addOrder(int id, String status) {
		// Round-tripping through a JSON string yields a separate copy, so setting id and status
		// leaves stored order index 1 unchanged.
		JSONObject o = JSON.parseObject(server.store.getJSONArray("orders").getJSONObject(1).toJSONString());
		server.store.getJSONArray("orders").add(o.fluentPut("id", "" + id).fluentPut("status", status));
	}

	@Test
	public void listsOrdersAndOpensDetailPayAndFinish() {
		server.store.getJSONArray("orders").getJSONObject(0).put("paidAmount", 20);
		open();
		shown("1004 1003 1002 1001");
		assertEquals("共4单", text(R.id.total_num_tv));
		assertEquals("合计：￥290.00", text(R.id.total_money_tv));
		assertEquals("待确认", ((TextView) row(1, R.id.status_tv)).getText().toString());
		assertEquals(View.GONE, row(0, R.id.pay_btn).getVisibility());
		assertEquals(View.GONE, row(0, R.id.finish_btn).getVisibility());
		row(0, 0).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(".activity.order.OrderDetailActivity", detail.getComponent().getShortClassName());
		assertEquals("1004", detail.getStringExtra("id"));
		assertEquals(View.VISIBLE, row(3, R.id.pay_btn).getVisibility());
		row(3, R.id.pay_btn).performClick();
		Intent pay = shadowOf(main).getNextStartedActivity();
		assertEquals(".activity.common.PayDemoActivity", pay.getComponent().getShortClassName());
		// Row 3 is order 1001; its price extra is a double as text, "60.0".
		assertEquals("60.0", pay.getStringExtra("price"));
		assertEquals(View.VISIBLE, row(1, R.id.finish_btn).getVisibility());
		row(1, R.id.finish_btn).performClick();
		Intent finish = shadowOf(main).getNextStartedActivity();
		assertEquals(".activity.order.OrderFinishActivity", finish.getComponent().getShortClassName());
		assertEquals("1003", finish.getStringExtra("id"));
		// OrderFinishActivity (its own test) ends the order and answers OK
		server.store.getJSONArray("orders").getJSONObject(2).put("status", "9");
		shadowOf(main).receiveResult(finish, Activity.RESULT_OK, null);
		// The count staying at 4 shows that the reload replaces the rows rather than appending
		// them.
		waitFor(() -> list().getAdapter().getCount() == 4
				&& "订单结束".equals(((TextView) row(1, R.id.status_tv)).getText().toString()));
	}

	@Test
	public void eachStatusTabListsItsOrders() {
		// Order 1005 with status 6 gives one status tab an order of its own.
		addOrder(1005, "6");
		open();
		shown("1005 1004 1003 1002 1001");
		int[] tabs = { R.id.left1_rb, R.id.left2_rb, R.id.right2_rb, R.id.right3_rb, R.id.right4_rb, R.id.left0_rb };
		// Each expected id list pairs with the tab at the same index, with the all-orders tab
		// last. The total label must equal the id count, e.g. 共1单 for "1002".
		String[] want = { "1001", "1002", "1005", "1003", "1004", "1005 1004 1003 1002 1001" };
		for (int i = 0; i < tabs.length; i++) {
			tab.getView().findViewById(tabs[i]).performClick();
			shown(want[i]);
			assertEquals("共" + want[i].split(" ").length + "单", text(R.id.total_num_tv));
		}
	}

	@Test
	public void footerAppendsNextPageAndHeaderStartsOver() {
		// Eleven added orders make 15 in all, more than one page of 10.
		for (int i = 0; i < 11; i++)
			addOrder(2000 + i, "4");
		open();
		waitFor(() -> list().getAdapter().getCount() == 10);
		assertEquals("共15单", text(R.id.total_num_tv));
		// The footer pull (true) appends the other 5, and the header pull (false) starts over at
		// 10.
		pull(list(), true);
		waitFor(() -> ids().startsWith("2010 2009") && ids().endsWith("1002 1001"));
		assertEquals(15, list().getAdapter().getCount());
		pull(list(), false);
		waitFor(() -> list().getAdapter().getCount() == 10 && ids().startsWith("2010 2009"));
	}
}
