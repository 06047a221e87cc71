/*
 * Covers four account screens against the test server's store: recharge records paged by pulls, a
 * coupon redeemed twice, the voucher list in view mode (flag "1") and pick mode (flag "2"), and a
 * recharge sent to the pay screen. Stored values are edited between steps, so each refresh must
 * show what the server now holds. record builds one recharge entry for a merchant with a fixed
 * type and time.
 */
package com.belrenex.merchant.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.BaseApplication;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.account.VoucherListActivity;
import com.belrenex.merchant.activity.user.AccountActivity;
import com.belrenex.merchant.activity.user.CouponActivity;
import com.belrenex.merchant.activity.user.RechargeActivity;
import com.belrenex.merchant.entity.Voucher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 22 (recharge records), 28 (coupon), 32 (vouchers), 33 (recharge). */
public class AccountTest extends AppTest {

	private static JSONObject record(int merchantId, String amount) {
		return new JSONObject().fluentPut("merchantId", merchantId).fluentPut("amount", amount)
				.fluentPut("type", "支付宝充值").fluentPut("createDate", "2016-02-01 10:00:00");
	}

	@Test
	public void rechargeRecordsOfThisMerchantPagedByPulls() {
		JSONArray records = server.store.getJSONArray("recharges");
		// Clearing first leaves 13 records: 12 for merchant 1 and one for merchant 2.
		records.clear();
		records.add(record(1, "30.00"));
		records.add(record(2, "40.00"));
		records.add(record(1, "88.50"));
		for (int i = 0; i < 10; i++)
			records.add(record(1, i + ".00"));
		loginMerchant();
		AccountActivity a = Robolectric.buildActivity(AccountActivity.class).setup().get();
		ListView lv = a.findViewById(R.id.message_lv);
		waitFor(() -> lv.getAdapter().getCount() == 10);
		// Row 1 is 88.50, merchant 1's second record in store order, so merchant 2's 40.00 is left
		// out.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("+88.50元", ((TextView) row.findViewById(R.id.amount_tv)).getText().toString());
		// page 2 fails once (a record the server can't read); the next pull asks for it again
		records.add(new JSONObject());
		pull(lv, true);
		// String.valueOf turns a missing toast into "null", so the check cannot throw before the
		// failure toast appears.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("请求处理失败"));
		records.remove(records.size() - 1);
		pull(lv, true);
		// Ten from the first page plus merchant 1's last 2 records make 12.
		waitFor(() -> lv.getAdapter().getCount() == 12);
		pull(lv, false);
		// The header pull starts over with one page of 10.
		waitFor(() -> lv.getAdapter().getCount() == 10);
	}

	@Test
	public void couponAddsToBalanceOnce() {
		loginMerchant();
		CouponActivity a = Robolectric.buildActivity(CouponActivity.class).setup().get();
		waitFor(() -> text(a, R.id.balance_tv).equals("￥500.00"));
		click(a, R.id.next_btn);
		waitForToast("请输入优惠劵号码！");
		type(a, R.id.coupon_et, "YHQ888");
		click(a, R.id.next_btn);
		// The code adds 50.00, so 500.00 becomes 550.00.
		waitForToast("优惠劵使用成功，余额增加50.00元");
		waitFor(() -> text(a, R.id.balance_tv).equals("￥550.00"));
		click(a, R.id.next_btn);
		waitForToast("该优惠劵已被使用");
		// The refused second use leaves the stored balance at 550.00.
		assertEquals("550.00", merchant(0).getString("balance"));
	}

	private static Activity vouchers(String flag) {
		Activity a = Robolectric.buildActivity(VoucherListActivity.class, new Intent().putExtra("flag", flag))
				.setup().get();
		waitFor(() -> ((ListView) a.findViewById(R.id.voucher_lv)).getAdapter().getCount() == 2);
		return a;
	}

	@Test
	public void vouchersListedAndPicked() {
		loginMerchant();
		Activity a = vouchers("1");
		ListView lv = a.findViewById(R.id.voucher_lv);
		assertEquals(View.GONE, a.findViewById(R.id.no_use_btn).getVisibility());
		// In view mode no item listener runs, so performItemClick returns false.
		assertFalse(lv.performItemClick(null, 0, 0));

		a = vouchers("2");
		((ListView) a.findViewById(R.id.voucher_lv)).performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Voucher v = (Voucher) shadowOf(a).getResultIntent().getSerializableExtra("voucher");
		assertEquals("2", v.getId());
		assertEquals(20f, v.getAmount(), 0);

		a = vouchers("2");
		click(a, R.id.no_use_btn);
		// The no-voucher button answers with code 1, which is neither RESULT_OK nor
		// RESULT_CANCELED, and ends the screen.
		assertEquals(1, shadowOf(a).getResultCode());
		assertEquals(true, a.isFinishing());
	}

	@Test
	public void rechargeGoesToPayAndRefreshesBalance() {
		loginMerchant();
		RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class).setup().get();
		assertEquals("账户余额：500.00元", text(a, R.id.balance_tv));
		click(a, R.id.recharge_btn);
		waitForToast("请输入充值金额");
		assertNull(shadowOf(a).getNextStartedActivity());
		type(a, R.id.amount_et, "100");
		Intent pay = opens(a, R.id.recharge_btn, ".activity.common.PayDemoActivity");
		assertEquals("100", pay.getStringExtra("price"));
		// The 0 default would show that the pay_type extra was missing.
		assertEquals(2, pay.getIntExtra("pay_type", 0));
		shadowOf(a).receiveResult(pay, Activity.RESULT_CANCELED, null);
		waitForToast("支付取消");
		// Changing the store between the two results means 600.00 can only come from the reload
		// after RESULT_OK.
		merchant(0).put("balance", "600.00");
		shadowOf(a).receiveResult(pay, Activity.RESULT_OK, null);
		waitFor(() -> text(a, R.id.balance_tv).equals("账户余额：600.00元"));
		assertEquals("600.00", BaseApplication.getMerchant().getBalance());
	}
}
