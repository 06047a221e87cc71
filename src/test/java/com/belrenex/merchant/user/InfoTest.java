/*
 * Opens the certification and personal info screens for a logged-in merchant and checks the text
 * they show. It also checks the title and imageUrl extras of the DragImageActivity intents that
 * the two image entries start.
 */
package com.belrenex.merchant.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.user.MerchantInfoActivity;
import com.belrenex.merchant.activity.user.PersonalInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 29 (certification info and its images) and 30 (personal info). */
public class InfoTest extends AppTest {

	/**
	 * Prefix of the merchant's image links; the two entries must open logo.jpg and shop.jpg under
	 * it.
	 */
	private static final String IMG = "http://images.shopapp.example/merchant/1/";

	@Test
	public void certificationInfoOpensItsImages() {
		loginMerchant();
		MerchantInfoActivity a = Robolectric.buildActivity(MerchantInfoActivity.class).setup().get();
		assertEquals("南京家居广场", text(a, R.id.merchant_name_tv));
		assertEquals("家具,家电,建材,日用品", text(a, R.id.merchant_cates_tv));
		// The view with id vehicle_driving_licence_tv opens the 营业执照 image, which
		// merchant.certification stores in the logo field. The view driving_licence_tv opens the
		// 门头照片 kept in imgs.
		Intent image = opens(a, R.id.vehicle_driving_licence_tv, ".activity.common.DragImageActivity");
		assertEquals("营业执照", image.getStringExtra("title"));
		assertEquals(IMG + "logo.jpg", image.getStringExtra("imageUrl"));
		image = opens(a, R.id.driving_licence_tv, ".activity.common.DragImageActivity");
		assertEquals("门头照片", image.getStringExtra("title"));
		assertEquals(IMG + "shop.jpg", image.getStringExtra("imageUrl"));
	}

	@Test
	public void personalInfo() {
		loginMerchant();
		PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		assertEquals("张三", text(a, R.id.name_et));
		assertEquals("13800000000", text(a, R.id.tel_tv));
		assertEquals("025-84000000", text(a, R.id.hometel_et));
	}
}
