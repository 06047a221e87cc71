/*
 * Takes a not-certified account through the certification form: two categories from a multi-choice
 * dialog, a name, a logo from the camera and a licence from the gallery, then submit. The first
 * submit uses an upload manager built while merchant.server pointed at an unreachable host, and it
 * must leave the merchant's status as it was. Putting the saved manager back lets the retry
 * succeed. Media is registered as the "media" provider, and its call hands back its argument as a
 * file URI. The end checks the stored merchant and the image widths that MerchantInfoActivity and
 * DragImageActivity show.
 */
package com.belrenex.merchant.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.common.DragImageActivity;
import com.belrenex.merchant.activity.user.CompleteActivity;
import com.belrenex.merchant.activity.user.MerchantInfoActivity;
import com.belrenex.merchant.config.DConfig;
import com.qiniu.android.storage.UploadManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Job 27: certification with two images (camera and gallery) and categories. */
public class CompleteActivityTest extends AppTest {

	/** The device's media store: it scans the camera's file as itself. */
	public static class Media extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			// arg is taken as a file path, so the camera's output file comes back as itself under
			// EXTRA_STREAM.
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	private static Intent pick(CompleteActivity a, int button, int source) {
		click(a, button);
		// The source button is found in the latest alert dialog, which must be the chooser the
		// click just opened.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(source).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void submitsBothImagesAndCategories() throws Exception {
		login("13900000000", "654321");
		CompleteActivity a = Robolectric.buildActivity(CompleteActivity.class).setup().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		click(a, R.id.cates_et);
		AlertDialog cats = ShadowAlertDialog.getLatestAlertDialog();
		ListView l = cats.getListView();
		for (int i : new int[] { 2, 0 })
			l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
		cats.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the dialog's posted work, so the field is filled before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("家具,建材", text(a, R.id.cates_et));
		type(a, R.id.name_et, "李四建材");
		click(a, R.id.next_btn);
		// The name and categories alone are refused while no image is chosen.
		waitForToast("请选择图片上传");

		Robolectric.buildContentProvider(Media.class).create("media");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent camera = pick(a, R.id.logo_btn, R.id.camera_camera);
		// An 800-pixel-wide JPEG is written where the camera was told to save, before its result
		// is delivered.
		jpeg(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), 800);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		Intent gallery = pick(a, R.id.imgs_btn, R.id.camera_phone);
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		gallery(a, gallery, 300);
		// the storage host is down for one try: nothing is certified, the next try is
		UploadManager uploads = ReflectionHelpers.getField(a, "uploadManager");
		String api = System.getProperty("merchant.server");
		System.setProperty("merchant.server", unreachable());
		// The upload config is read while the property names the unreachable host; the property is
		// set back at once for the other requests.
		ReflectionHelpers.setField(a, "uploadManager", new UploadManager(DConfig.getUploadConfig()));
		System.setProperty("merchant.server", api);
		click(a, R.id.next_btn);
		waitForToast("上传失败，请重试");
		// Merchant index 1 keeps status "1" after the failed upload.
		assertEquals("1", merchant(1).getString("status"));
		ReflectionHelpers.setField(a, "uploadManager", uploads);
		click(a, R.id.next_btn);
		waitForToast("提交成功，请等待审核");

		JSONObject m = merchant(1);
		assertEquals("2", m.getString("status"));
		assertEquals("李四建材", m.getString("brand"));
		assertEquals("家具,建材", m.getString("business"));
		// There are two uploads in all, so the failed try stored none.
		assertEquals(2, server.store.getJSONObject("uploads").size());
		assertTrue(a.isFinishing());

		// the licence (gallery, 300 wide) is shown under 营业执照, the logo (camera, 640 wide) under 门头照片
		login("13900000000", "654321");
		MerchantInfoActivity info = Robolectric.buildActivity(MerchantInfoActivity.class).setup().get();
		waitFor(() -> shownWidth(info, R.id.vehicle_driving_licence_tv) == 300);
		// The 800-wide camera image is shown at 640, and the 300-wide gallery image at its own
		// width.
		waitFor(() -> shownWidth(info, R.id.driving_licence_tv) == 640);
		Intent image = opens(info, R.id.vehicle_driving_licence_tv, ".activity.common.DragImageActivity");
		assertEquals(m.getString("logo"), image.getStringExtra("imageUrl"));
		DragImageActivity licence = Robolectric.buildActivity(DragImageActivity.class, image).setup().get();
		// The full-size viewer shows the same 300-wide image.
		waitFor(() -> shownWidth(licence, R.id.image_iv) == 300);
		image = opens(info, R.id.driving_licence_tv, ".activity.common.DragImageActivity");
		assertEquals(m.getString("imgs"), image.getStringExtra("imageUrl"));
	}
}
