/*
 * Tests the two confirm-and-pay screens against the test server's store. order builds the Order
 * the add forms hand over, with one or two stops. open logs the merchant in, starts the screen and
 * waits until the two vouchers have loaded. voucher and driver answer the screens that the voucher
 * and driver rows start. Each test moves the amount, voucher, balance and Alipay boxes, checks the
 * pay tip, presses 下一步 and reads back the last stored order and the merchant's balance.
 */
package com.belrenex.merchant.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.order.OrderComfirmActivity;
import com.belrenex.merchant.activity.order.RideFreeComfirmActivity;
import com.belrenex.merchant.entity.Driver;
import com.belrenex.merchant.entity.Order;
import com.belrenex.merchant.entity.ViceOrder;
import com.belrenex.merchant.entity.Voucher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 14 and 21: confirming and submitting an order and a ride-free order; the payment split and voucher rules. */
public class ComfirmPaymentTest extends AppTest {

	/** The order as OrderAddActivity / RideFreeAddActivity hand it over. */
	private static Order order(String useTime, int stops) {
		Order o = new Order();
		o.setUseTime(useTime);
		o.setQuTitle("新街口家居广场");
		o.setQuAddress("中山路1号");
		o.setQuCity("南京市");
		o.setQuConnect("张三");
		o.setQuPhone("13800000000");
		o.setQuLat(32.041544);
		o.setQuLng(118.784039);
		// Each row holds a stop's title, latitude, longitude and comma-joined categories; stops
		// must be at most 2.
		String[][] s = { { "仙林大学城", "32.105", "118.915", "家具,家电" }, { "南京南站", "31.971", "118.797", "建材" } };
		for (int i = 0; i < stops; i++) {
			ViceOrder v = new ViceOrder();
			v.setReciveTitle(s[i][0]);
			v.setReciveAddress("路" + i);
			v.setReciveCity("南京市");
			v.setReciveLat(Double.valueOf(s[i][1]));
			v.setReciveLng(Double.valueOf(s[i][2]));
			v.setReciveName("收货人" + i);
			v.setRecivePhone("1360000000" + i);
			v.setCategory(s[i][3]);
			o.getViceList().add(v);
		}
		return o;
	}

	private static <T extends Activity> T open(Class<T> c, Order o) {
		loginMerchant();
		T a = Robolectric.buildActivity(c, new Intent().putExtra("order", o)).setup().get();
		// The voucher tip only reads this once the voucher count has come back, so the tests start
		// from a settled screen.
		waitFor(() -> text(a, R.id.voucher_tip_tv).equals("您有2张代金券可使用"));
		return a;
	}

	/** Picks this voucher in the voucher row's VoucherListActivity. */
	private static Intent voucher(Activity a, String id, float amount) {
		// The request intent is returned so callers can check its extras, such as the flag.
		Intent req = opens(a, R.id.sel_voucher_rl, ".activity.account.VoucherListActivity");
		Voucher v = new Voucher();
		v.setId(id);
		v.setAmount(amount);
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("voucher", v));
		return req;
	}

	/** Picks this driver in the driver row's DriverSelectActivity. */
	private static void driver(Activity a, String id, String name) {
		Intent req = opens(a, R.id.sel_driver_rl, ".activity.order.DriverSelectActivity");
		Driver d = new Driver();
		d.setId(id);
		d.setName(name);
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, new Intent().putExtra("driver", d));
	}

	private JSONObject lastOrder() {
		// The newest order is the last entry of the orders array.
		return server.store.getJSONArray("orders").getJSONObject(server.store.getJSONArray("orders").size() - 1);
	}

	private String balance() {
		return merchant(0).getString("balance");
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the order detail for the new order and closes. */
	private void assertDetailOpened(Activity a) {
		Intent detail = waitForStarted(a);
		assertEquals(".activity.order.OrderDetailActivity", detail.getComponent().getShortClassName());
		assertEquals(lastOrder().getString("id"), detail.getStringExtra("id"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void orderWithDriverVoucherAndPartBalanceGoesToAlipay() {
		OrderComfirmActivity a = open(OrderComfirmActivity.class, order("2016-02-01 09:00", 2));
		assertEquals(2, ((ViewGroup) a.findViewById(R.id.song_infos_ll)).getChildCount());
		Intent req = voucher(a, "2", 20);
		// OrderComfirmActivity opens the voucher list with flag "2".
		assertEquals("2", req.getStringExtra("flag"));
		assertEquals("-￥20.0", text(a, R.id.voucher_tip_tv));
		// Worked split: 600 minus the 20 voucher leaves 580; the balance of 500 pays 500 and
		// Alipay the remaining 80.
		type(a, R.id.amount_et, "600");
		click(a, R.id.balance_cb);
		click(a, R.id.alipay_cb);
		assertEquals("余额支付500.00元，支付宝支付80.00元", text(a, R.id.amount_tip_tv));
		click(a, R.id.next_btn);
		assertEquals("请选择司机", toast());
		// Without a driver 下一步 stops at the toast, so the store still holds only its 4 existing
		// orders.
		assertEquals(4, server.store.getJSONArray("orders").size());

		driver(a, "103", "孙师傅");
		assertEquals("孙师傅", text(a, R.id.drivername_tv));
		Intent pay = opens(a, R.id.next_btn, ".activity.common.PayDemoActivity");
		// The price extra is the Alipay share as a float string, 80.0.
		assertEquals("80.0", pay.getStringExtra("price"));
		JSONObject o = lastOrder();
		assertEquals("2", o.getString("orderType"));
		assertEquals("600.00", o.getBigDecimal("amount").toPlainString());
		// paidAmount 520 is 600 minus the 80 left for Alipay, so it counts the voucher and balance
		// parts.
		assertEquals("520.00", o.getBigDecimal("paidAmount").toPlainString());
		assertEquals("2", o.getString("voucherId"));
		assertEquals("103", o.getString("driverId"));
		assertEquals("0", o.getString("payStatus"));
		assertEquals("14", o.getString("distance"));
		assertEquals("2016-02-01 09:00", o.getString("useTime"));
		// The comma-joined category string is posted as a JSON array of its parts.
		assertEquals("[\"家具\",\"家电\"]", o.getJSONArray("viceList").getJSONObject(0).getString("category"));
		assertEquals("南京南站", o.getJSONArray("viceList").getJSONObject(1).getString("reciveTitle"));
		// The balance is taken when the order is stored, before Alipay returns.
		assertEquals("0.00", balance());

		shadowOf(a).receiveResult(pay, Activity.RESULT_CANCELED, null);
		assertEquals("支付取消", toast());
		// Even a cancelled Alipay payment goes on to the order detail and ends this screen with
		// RESULT_OK.
		assertDetailOpened(a);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	/** Balance covers all: Alipay is undone; a voucher bigger than the amount leaves 0 to pay. */
	@Test
	public void orderBalanceCoversAllAndVoucherAboveAmount() {
		OrderComfirmActivity a = open(OrderComfirmActivity.class, order("2016-02-01 09:00", 1));
		type(a, R.id.amount_et, "50");
		click(a, R.id.next_btn);
		assertEquals("请选择支付方式", toast());
		click(a, R.id.alipay_cb);
		assertEquals("支付宝支付50.00元", text(a, R.id.amount_tip_tv));
		click(a, R.id.balance_cb);
		// With 500 in the balance, ticking it for a 50 order unticks Alipay, since the balance
		// covers the whole amount.
		assertEquals("余额足够付款，不需要再选择支付宝", toast());
		assertFalse(((CheckBox) a.findViewById(R.id.alipay_cb)).isChecked());

		voucher(a, "2", 20);
		assertEquals("余额支付30.00元", text(a, R.id.amount_tip_tv));
		type(a, R.id.amount_et, "15");
		// Once the 20 voucher exceeds the amount of 15, nothing is left to pay, so the tip shows
		// 0.00.
		assertEquals("余额支付0.00元", text(a, R.id.amount_tip_tv));
		driver(a, "101", "王师傅");
		click(a, R.id.next_btn);
		waitForToast("余额支付成功");
		assertDetailOpened(a);
		JSONObject o = lastOrder();
		assertEquals("15.00", o.getBigDecimal("paidAmount").toPlainString());
		assertEquals("1", o.getString("payStatus"));
		// The balance pays 0 here, so the merchant keeps 500.00.
		assertEquals("500.00", balance());
	}

	@Test
	public void rideFreeOrderPaidFromBalance() {
		RideFreeComfirmActivity a = open(RideFreeComfirmActivity.class, order("2016-02-01", 1));
		assertEquals("2016-02-01", text(a, R.id.qu_time_tv));
		type(a, R.id.amount_et, "40");
		click(a, R.id.next_btn);
		assertEquals("请选择支付方式", toast());
		click(a, R.id.balance_cb);
		assertEquals("余额支付40.00元", text(a, R.id.amount_tip_tv));
		click(a, R.id.next_btn);
		waitForToast("余额支付成功");
		assertDetailOpened(a);
		JSONObject o = lastOrder();
		assertEquals("3", o.getString("orderType"));
		assertEquals("40.00", o.getBigDecimal("amount").toPlainString());
		assertEquals("仙林大学城", o.getJSONArray("viceList").getJSONObject(0).getString("reciveTitle"));
		// 500 minus the 40 paid from the balance leaves 460.00.
		assertEquals("460.00", balance());
	}

	/** Voucher above the amount, then 不使用; a short balance needs Alipay; balance unticked posts isBalance 0. */
	@Test
	public void rideFreeVoucherDroppedAndBalanceUnticked() {
		RideFreeComfirmActivity a = open(RideFreeComfirmActivity.class, order("2016-02-01", 1));
		voucher(a, "1", 10);
		type(a, R.id.amount_et, "8");
		click(a, R.id.balance_cb);
		// The 10 voucher covers the amount of 8, so the balance part is 0.00.
		assertEquals("余额支付0.00元", text(a, R.id.amount_tip_tv));
		// A result code of 1 drops the voucher, and the tip falls back to the full amount of 8.
		shadowOf(a).receiveResult(opens(a, R.id.sel_voucher_rl, ".activity.account.VoucherListActivity"), 1, null);
		assertEquals("不使用代金券", text(a, R.id.voucher_tip_tv));
		assertEquals("余额支付8.00元", text(a, R.id.amount_tip_tv));
		type(a, R.id.amount_et, "600");
		// The balance part is capped at the 500 available, and the remaining 100 is left unpaid.
		assertEquals("余额支付500.00元", text(a, R.id.amount_tip_tv));
		click(a, R.id.next_btn);
		assertEquals("余额不足，请添加使用支付宝支付", toast());
		click(a, R.id.balance_cb);
		click(a, R.id.alipay_cb);
		assertEquals("支付宝支付600.00元", text(a, R.id.amount_tip_tv));
		Intent pay = opens(a, R.id.next_btn, ".activity.common.PayDemoActivity");
		assertEquals("600.0", pay.getStringExtra("price"));
		JSONObject o = lastOrder();
		// With the balance unticked and no voucher, nothing counts as paid before Alipay, and the
		// balance stays at 500.00.
		assertEquals(0, o.getBigDecimal("paidAmount").signum());
		assertEquals("", o.getString("voucherId"));
		assertEquals("500.00", balance());
	}
}
