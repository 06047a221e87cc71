package com.belrenex.merchant.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.common.SearchPoiActivity;
import com.belrenex.merchant.activity.order.OrderAddActivity;
import com.belrenex.merchant.activity.order.OrderComfirmActivity;
import com.belrenex.merchant.activity.order.OrderMoreActivity;
import com.belrenex.merchant.activity.order.RideFreeAddActivity;
import com.belrenex.merchant.activity.order.RideFreeComfirmActivity;
import com.belrenex.merchant.activity.order.RideFreeSearchActivity;
import com.belrenex.merchant.entity.Order;
import com.belrenex.merchant.entity.SearchEntity;
import com.belrenex.merchant.entity.ViceOrder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Jobs 11 (place an order), 12 (more stops) and 20 (ride-free form); the checks of both order
 * forms, and a second delivery address replacing the first.
 */
public class OrderFormsTest extends AppTest {

	private JSONObject merchant() {
		return server.store.getJSONArray("merchants").getJSONObject(0);
	}

	/** Picks an address through the field's SearchPoiActivity, which hands back a SearchEntity. */
	private static void pick(Activity a, int field, String name) {
		click(a, field);
		Intent search = shadowOf(a).getNextStartedActivity();
		assertEquals(SearchPoiActivity.class.getName(), search.getComponent().getClassName());
		shadowOf(a).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("searchEntity",
				new SearchEntity("", name, "南京市", name + "1号", 32.05, 118.78)));
	}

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
		if (a.findViewById(R.id.song_time_tv) != null) {
			type(a, R.id.song_time_tv, "14:00");
		}
		type(a, R.id.describe_tv, describe);
		tick(a.findViewById(R.id.goods_cates_ll), cates);
	}

	/** Picks a photo from the gallery: the picked row's column 1 is the path of a JPEG. */
	private static void photo(Activity a) throws Exception {
		click(a, R.id.add_vice_iv);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(a).getNextStartedActivity();
		File f = File.createTempFile("goods", ".jpg");
		f.deleteOnExit();
		try (OutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		RoboCursor row = new RoboCursor();
		row.setColumnNames(Arrays.asList("_id", "_data"));
		row.setResults(new Object[][] { { 7, f.getPath() } });
		Uri uri = Uri.parse("content://gallery/images/7");
		shadowOf(a.getContentResolver()).setCursor(uri, row);
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
	}

	private static Order order(Intent next, Class<?> screen) {
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return (Order) next.getSerializableExtra("order");
	}

	/** The one stop carries the last picked address and the ticked boxes; its photo is stored. */
	private void assertStop(Order o, String title, String cates) {
		assertEquals(1, o.getViceList().size());
		ViceOrder stop = o.getViceList().get(0);
		assertEquals(title + " " + cates, stop.getReciveTitle() + " " + stop.getCategory());
		String key = stop.getGoodsImgs().substring("http://cdn.example/".length());
		byte[] jpeg = server.store.getJSONObject("uploads").getObject(key, byte[].class);
		assertEquals(640, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
	}

	@Test
	public void placesOrderWithPhoto() throws Exception {
		merchant().put("business", "家具,家电,建材,日用品,灯具,其他");
		loginMerchant();
		OrderAddActivity a = Robolectric.buildActivity(OrderAddActivity.class).setup().get();
		pick(a, R.id.qu_address_tv, "新街口");
		pick(a, R.id.song_address_tv, "夫子庙");
		pick(a, R.id.song_address_tv, "南京南站");
		type(a, R.id.qu_time_tv, "2030-01-05 10:00");
		fillStop(a, "陈先生", "沙发一套", "家电", "灯具");
		photo(a);
		click(a, R.id.next_btn);
		Order o = order(waitForStarted(a), OrderComfirmActivity.class);
		assertEquals("新街口 张三 13800000000", o.getQuTitle() + " " + o.getQuConnect() + " " + o.getQuPhone());
		assertStop(o, "南京南站", "家电,灯具");
	}

	@Test
	public void moreStopsGoToConfirmAndItsOkClosesAll() {
		loginMerchant();
		OrderAddActivity a = Robolectric.buildActivity(OrderAddActivity.class).setup().get();
		pick(a, R.id.song_address_tv, "夫子庙");
		type(a, R.id.qu_time_tv, "2030-01-05 10:00");
		fillStop(a, "陈先生", "沙发一套", "家具");
		click(a, R.id.more_btn);
		Intent toMore = shadowOf(a).getNextStartedActivity();
		OrderMoreActivity m1 = Robolectric.buildActivity(OrderMoreActivity.class, toMore).setup().get();
		pick(m1, R.id.song_address_tv, "河西万达广场");
		fillStop(m1, "周先生", "瓷砖", "建材", "日用品");
		click(m1, R.id.more_btn);
		assertEquals("请输入至少10个字的货物描述", ShadowToast.getTextOfLatestToast());
		type(m1, R.id.describe_tv, "瓷砖二十箱和洗衣机一台");
		click(m1, R.id.more_btn);
		Intent toMore2 = shadowOf(m1).getNextStartedActivity();
		OrderMoreActivity m2 = Robolectric.buildActivity(OrderMoreActivity.class, toMore2).setup().get();
		pick(m2, R.id.song_address_tv, "江宁万达广场");
		fillStop(m2, "吴女士", "餐具十套以及衣柜一个", "家电");
		click(m2, R.id.next_btn);
		Intent confirm = shadowOf(m2).getNextStartedActivity();
		StringBuilder stops = new StringBuilder();
		for (ViceOrder v : order(confirm, OrderComfirmActivity.class).getViceList()) {
			stops.append(v.getReciveTitle()).append(' ').append(v.getCategory()).append(';');
		}
		assertEquals("夫子庙 家具;河西万达广场 建材,日用品;江宁万达广场 家电;", stops.toString());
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
		click(s, R.id.search_btn);
		Intent toAdd = shadowOf(s).getNextStartedActivity();
		RideFreeAddActivity a = Robolectric.buildActivity(RideFreeAddActivity.class, toAdd).setup().get();
		pick(a, R.id.song_address_tv, "南京大学仙林校区");
		fillStop(a, "刘女士", "冰箱", "家具", "日用品");
		photo(a);
		click(a, R.id.next_btn);
		Order o = order(waitForStarted(a), RideFreeComfirmActivity.class);
		assertEquals("新街口家居广场 张三 " + toAdd.getStringExtra("useTime"),
				o.getQuTitle() + " " + o.getQuConnect() + " " + o.getUseTime());
		assertStop(o, "南京大学仙林校区", "家具,日用品");
	}

	private static void next(Activity a, String toast) {
		click(a, R.id.next_btn);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderAddChecks() {
		merchant().put("poiLat", "");
		loginMerchant();
		OrderAddActivity a = Robolectric.buildActivity(OrderAddActivity.class).setup().get();
		next(a, "请输入取货地址");
		pick(a, R.id.qu_address_tv, "新街口");
		next(a, "请输入收货地址");
		pick(a, R.id.song_address_tv, "夫子庙");
		next(a, "请输入完整的取货信息");
		type(a, R.id.qu_time_tv, "2030-01-05 10:00");
		type(a, R.id.qu_phone_tv, "12800000000");
		next(a, "请输入正确的手机号");
		type(a, R.id.qu_phone_tv, "13800000000");
		next(a, "请输入完整的送货信息");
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
		type(a, R.id.qu_name_tv, "");
		next(a, "请输入完整的取货信息");
		type(a, R.id.qu_name_tv, "张三");
		type(a, R.id.qu_phone_tv, "1380000000");
		next(a, "请输入正确的手机号");
		type(a, R.id.qu_phone_tv, "13800000000");
		next(a, "请输入完整的送货信息");
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
