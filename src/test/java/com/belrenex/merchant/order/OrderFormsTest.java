/*
 * Fills the order-add, more-stops and ride-free forms through their views and checks the Order
 * that 下一步 hands to the confirm screens. pick answers a field's address search, fillStop types the
 * delivery contact and ticks goods categories, and photo and record attach a gallery image and a
 * voice recording. noServer points the server property at an unreachable address, so the upload
 * fails and nothing starts. submit and the assert helpers read the Order from the started intent.
 * They check that the last picked address wins, that the photo link serves a 640-wide image and
 * that a deleted recording has no link. The check tests step through the validation toasts in
 * order.
 */
package com.belrenex.merchant.order;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.order.OrderAddActivity;
import com.belrenex.merchant.activity.order.OrderMoreActivity;
import com.belrenex.merchant.activity.order.RideFreeAddActivity;
import com.belrenex.merchant.activity.order.RideFreeSearchActivity;
import com.belrenex.merchant.config.Macro;
import com.belrenex.merchant.entity.Order;
import com.belrenex.merchant.entity.SearchEntity;
import com.belrenex.merchant.entity.ViceOrder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * Jobs 11 (place an order), 12 (more stops) and 20 (ride-free form); the checks of both order
 * forms, a second delivery address replacing the first, failed uploads and deleted recordings.
 */
public class OrderFormsTest extends AppTest {

	/** Picks an address through the field's SearchPoiActivity, which hands back a SearchEntity. */
	private static void pick(Activity a, int field, String name) {
		Intent search = opens(a, field, ".activity.common.SearchPoiActivity");
		// Each pick has the name as title, the name plus 1号 as address and fixed coordinates, so
		// picks differ only by name.
		shadowOf(a).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("searchEntity",
				new SearchEntity("", name, "南京市", name + "1号", 32.05, 118.78)));
	}

	/**
	 * Walks the view tree depth first and clicks every CheckBox whose text is one of labels; the
	 * click toggles the box.
	 */
	private static void tick(ViewGroup g, String... labels) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof ViewGroup) {
				tick((ViewGroup) v, labels);
			} else if (v instanceof CheckBox && Arrays.asList(labels).contains(((CheckBox) v).getText())) {
				v.performClick();
			}
		}
	}

	/** Fills the delivery contact and goods and ticks the given categories. */
	private static void fillStop(Activity a, String name, String describe, String... cates) {
		type(a, R.id.song_name_tv, name);
		type(a, R.id.song_phone_tv, "13600000001");
		// The delivery time is typed only where the form has that field.
		if (a.findViewById(R.id.song_time_tv) != null) {
			type(a, R.id.song_time_tv, "14:00");
		}
		type(a, R.id.describe_tv, describe);
		tick(a.findViewById(R.id.goods_cates_ll), cates);
	}

	/** Picks an 800 wide photo from the gallery, whose row has its path in the _data column. */
	private static void photo(Activity a) throws Exception {
		click(a, R.id.add_vice_iv);
		// Item 1 of the photo dialog is taken as the gallery choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		gallery(a, shadowOf(a).getNextStartedActivity(), 800);
	}

	/** Holds 按下说话 for three seconds; the recording's file then holds these bytes. */
	private static void record(Activity a, byte[] sound) throws Exception {
		View button = a.findViewById(R.id.record_btn);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The button is held 3.1 seconds of real time, not looper time.
		Thread.sleep(3100);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		// The recording's file name is read from the activity's voiceName field, and known bytes
		// are written under it so the uploaded sound can be compared later.
		Files.write(Paths.get(Macro.SOUND_FOLDER, ReflectionHelpers.<String>getField(a, "voiceName")), sound);
	}

	/** With the backend out of reach 下一步 gets no upload token: the form says so and stays. */
	private static void noServer(Activity a) {
		String live = System.getProperty("merchant.server");
		System.setProperty("merchant.server", unreachable());
		click(a, R.id.next_btn);
		waitForToast("上传失败，请重试");
		// The live server address is restored before the form is checked, so later uploads reach
		// the server.
		System.setProperty("merchant.server", live);
		// No started activity means the form stayed put after the failed upload.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Presses 下一步 and returns the order handed to the confirm screen. */
	private static Order submit(Activity a, String screen) {
		return (Order) opens(a, R.id.next_btn, screen).getSerializableExtra("order");
	}

	/** The stop's photo link serves the uploaded photo. */
	private static void assertPhoto(ViceOrder stop) throws Exception {
		byte[] jpeg = new URL(stop.getGoodsImgs()).openStream().readAllBytes();
		// The 800-wide pick comes back 640 wide, so the photo is scaled down before it is served.
		assertEquals(640, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
	}

	/** The one stop carries the last picked address and the ticked boxes, and its photo. */
	private static void assertStop(Order o, String title, String cates) throws Exception {
		assertEquals(1, o.getViceList().size());
		ViceOrder stop = o.getViceList().get(0);
		assertEquals(title + " " + cates, stop.getReciveTitle() + " " + stop.getCategory());
		assertPhoto(stop);
	}

	@Test
	public void placesOrderWithPhoto() throws Exception {
		merchant(0).put("business", "家具,家电,建材,日用品,灯具,其他");
		loginMerchant();
		OrderAddActivity a = Robolectric.buildActivity(OrderAddActivity.class).setup().get();
		pick(a, R.id.qu_address_tv, "新街口");
		pick(a, R.id.song_address_tv, "夫子庙");
		// A second delivery pick replaces the first; assertStop expects 南京南站 as the one stop.
		pick(a, R.id.song_address_tv, "南京南站");
		type(a, R.id.qu_time_tv, "2030-01-05 10:00");
		fillStop(a, "陈先生", "沙发一套", "家电", "灯具");
		photo(a);
		noServer(a);
		// The retry after the failed upload succeeds with the photo still attached.
		Order o = submit(a, ".activity.order.OrderComfirmActivity");
		// The pickup contact and phone were never typed in this test, so the form filled them
		// itself.
		assertEquals("新街口 张三 13800000000", o.getQuTitle() + " " + o.getQuConnect() + " " + o.getQuPhone());
		assertStop(o, "南京南站", "家电,灯具");
	}

	@Test
	public void moreStopsGoToConfirmAndItsOkClosesAll() throws Exception {
		loginMerchant();
		OrderAddActivity a = Robolectric.buildActivity(OrderAddActivity.class).setup().get();
		pick(a, R.id.song_address_tv, "夫子庙");
		type(a, R.id.qu_time_tv, "2030-01-05 10:00");
		fillStop(a, "陈先生", "沙发一套", "家具");
		photo(a);
		Intent toMore = opens(a, R.id.more_btn, ".activity.order.OrderMoreActivity");
		OrderMoreActivity m1 = Robolectric.buildActivity(OrderMoreActivity.class, toMore).setup().get();
		pick(m1, R.id.song_address_tv, "河西万达广场");
		fillStop(m1, "周先生", "瓷砖", "建材", "日用品");
		click(m1, R.id.more_btn);
		// A description of 瓷砖 is shorter than ten characters, so 添加更多 is refused with this toast.
		assertEquals("请输入至少10个字的货物描述", ShadowToast.getTextOfLatestToast());
		type(m1, R.id.describe_tv, "瓷砖二十箱和洗衣机一台");
		Intent toMore2 = opens(m1, R.id.more_btn, ".activity.order.OrderMoreActivity");
		OrderMoreActivity m2 = Robolectric.buildActivity(OrderMoreActivity.class, toMore2).setup().get();
		// back, then 添加更多 again: the stop is not added twice
		click(m2, R.id.back_btn);
		toMore2 = opens(m1, R.id.more_btn, ".activity.order.OrderMoreActivity");
		m2 = Robolectric.buildActivity(OrderMoreActivity.class, toMore2).setup().get();
		pick(m2, R.id.song_address_tv, "江宁万达广场");
		fillStop(m2, "吴女士", "餐具十套以及衣柜一个", "家电");
		Intent confirm = opens(m2, R.id.next_btn, ".activity.order.OrderComfirmActivity");
		Order order = (Order) confirm.getSerializableExtra("order");
		// The first stop's photo survives the trip through both more-stops screens.
		assertPhoto(order.getViceList().get(0));
		StringBuilder stops = new StringBuilder();
		for (ViceOrder v : order.getViceList()) {
			stops.append(v.getReciveTitle()).append(' ').append(v.getCategory()).append(';');
		}
		// Three stops in picking order, with none of them repeated after the back-and-reopen.
		assertEquals("夫子庙 家具;河西万达广场 建材,日用品;江宁万达广场 家电;", stops.toString());
		// Feeding RESULT_OK back down the chain closes each screen in turn, from the last one to
		// the first.
		shadowOf(m2).receiveResult(confirm, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(m2).getResultCode());
		shadowOf(m1).receiveResult(toMore2, Activity.RESULT_OK, null);
		assertEquals(Activity.RESULT_OK, shadowOf(m1).getResultCode());
		shadowOf(a).receiveResult(toMore, Activity.RESULT_OK, null);
		assertTrue(m2.isFinishing() && m1.isFinishing() && a.isFinishing());
	}

	@Test
	public void rideFreeOrderWithPhoto() throws Exception {
		loginMerchant();
		RideFreeSearchActivity s = Robolectric.buildActivity(RideFreeSearchActivity.class).setup().get();
		pick(s, R.id.end_ll, "仙林大学城");
		Intent toAdd = opens(s, R.id.search_btn, ".activity.order.RideFreeAddActivity");
		RideFreeAddActivity a = Robolectric.buildActivity(RideFreeAddActivity.class, toAdd).setup().get();
		pick(a, R.id.song_address_tv, "南京大学仙林校区");
		fillStop(a, "刘女士", "冰箱", "家具", "日用品");
		photo(a);
		noServer(a);
		Order o = submit(a, ".activity.order.RideFreeComfirmActivity");
		// The ride-free order's useTime is the one the search screen passed to the add form.
		assertEquals("新街口家居广场 张三 " + toAdd.getStringExtra("useTime"),
				o.getQuTitle() + " " + o.getQuConnect() + " " + o.getUseTime());
		assertStop(o, "南京大学仙林校区", "家具,日用品");
	}

	/** A recording goes with the order; deleted, it is neither linked nor does it hold back 下一步. */
	private static void recordThenDelete(Activity a, String screen) throws Exception {
		pick(a, R.id.qu_address_tv, "新街口");
		pick(a, R.id.song_address_tv, "夫子庙");
		type(a, R.id.qu_time_tv, "2030-01-05 10:00");
		fillStop(a, "陈先生", "沙发一套");
		record(a, new byte[] { 1, 2, 3 });
		String sound = submit(a, screen).getViceList().get(0).getSoundUrl();
		// The sound link serves exactly the bytes written in record.
		assertArrayEquals(new byte[] { 1, 2, 3 }, new URL(sound).openStream().readAllBytes());
		click(a, R.id.sound_del_iv);
		// After deletion the same form submits again, now without a sound link.
		assertNull(submit(a, screen).getViceList().get(0).getSoundUrl());
	}

	@Test
	public void deletedRecordingIsNotSent() throws Exception {
		loginMerchant();
		recordThenDelete(Robolectric.buildActivity(OrderAddActivity.class).setup().get(),
				".activity.order.OrderComfirmActivity");
		recordThenDelete(Robolectric.buildActivity(RideFreeAddActivity.class,
				new Intent().putExtra("useTime", "2030-01-05")).setup().get(), ".activity.order.RideFreeComfirmActivity");
	}

	private static void next(Activity a, String toast) {
		click(a, R.id.next_btn);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderAddChecks() {
		// Blanking poiLat is what makes the first check fail on the pickup address.
		merchant(0).put("poiLat", "");
		loginMerchant();
		OrderAddActivity a = Robolectric.buildActivity(OrderAddActivity.class).setup().get();
		next(a, "请输入取货地址");
		pick(a, R.id.qu_address_tv, "新街口");
		next(a, "请输入收货地址");
		pick(a, R.id.song_address_tv, "夫子庙");
		// Until a pickup time is typed, the pickup information counts as incomplete.
		next(a, "请输入完整的取货信息");
		type(a, R.id.qu_time_tv, "2030-01-05 10:00");
		// 12800000000 has eleven digits but is still rejected as a phone number.
		type(a, R.id.qu_phone_tv, "12800000000");
		next(a, "请输入正确的手机号");
		type(a, R.id.qu_phone_tv, "13800000000");
		next(a, "请输入完整的送货信息");
		// None of the failed checks starts the confirm screen.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** RideFreeSearchActivity sends no "start" when the merchant has no POI. */
	@Test
	public void rideFreeChecks() {
		loginMerchant();
		RideFreeAddActivity a = Robolectric.buildActivity(RideFreeAddActivity.class,
				new Intent().putExtra("useTime", "2030-01-05")).setup().get();
		next(a, "请输入取货地址");
		pick(a, R.id.qu_address_tv, "新街口");
		next(a, "请输入收货地址");
		pick(a, R.id.song_address_tv, "夫子庙");
		// Emptying the pickup name is enough to make the pickup information incomplete.
		type(a, R.id.qu_name_tv, "");
		next(a, "请输入完整的取货信息");
		type(a, R.id.qu_name_tv, "张三");
		// A ten-digit number is rejected by the same phone check.
		type(a, R.id.qu_phone_tv, "1380000000");
		next(a, "请输入正确的手机号");
		type(a, R.id.qu_phone_tv, "13800000000");
		next(a, "请输入完整的送货信息");
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
