package com.belrenex.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.belrenex.merchant.activity.user.LoginActivity;
import com.belrenex.merchant.utils.SharePreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import backend.MerchantServer;

/**
 * Base of the app's tests: a fresh backend replacement on a free port for each test, with
 * DConfig's server setting pointed at it, and helpers to let the app's HTTP replies arrive.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected MerchantServer server;

	@Before
	public void startServer() {
		server = MerchantServer.start(0);
		System.setProperty("merchant.server", "http://127.0.0.1:" + server.getPort());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The backend's merchant: 0 certified (13800000000), 1 not certified (13900000000). */
	protected JSONObject merchant(int i) {
		return server.store.getJSONArray("merchants").getJSONObject(i);
	}

	/** Runs the main looper until the condition holds; replies come from a background thread. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for a toast with this text. */
	protected static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits until the activity starts another one, and returns that intent. */
	protected static Intent waitForStarted(Activity activity) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Clicks the view, checks the screen it starts (short class name) and returns that intent. */
	protected static Intent opens(Activity activity, int id, String screen) {
		click(activity, id);
		Intent next = waitForStarted(activity);
		assertEquals(screen, next.getComponent().getShortClassName());
		return next;
	}

	/** Fills in the login screen and presses 登录. */
	protected static LoginActivity signIn(String mobile, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.loginname_et, mobile);
		type(login, R.id.password_et, password);
		click(login, R.id.login_btn);
		return login;
	}

	/** Logs in as the app does, through the login screen, and returns to the caller. */
	protected static void login(String mobile, String password) {
		waitForStarted(signIn(mobile, password));
	}

	protected static void loginMerchant() {
		login("13800000000", "123456");
	}

	/** The address of a server that has stopped: nothing answers there. */
	protected static String unreachable() {
		MerchantServer down = MerchantServer.start(0);
		down.stop();
		return "http://127.0.0.1:" + down.getPort();
	}

	/** The app's saved login and first-run flag. */
	protected static SharePreferenceUtil prefs() {
		return new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "DATA_YIXING");
	}

	/** Presses 确定 on the showing alert dialog whose message starts with this text. */
	protected static void confirm(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing()
					&& String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith(message)) {
				((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
				return;
			}
		}
		fail("no dialog: " + message);
	}

	/** A finger pulls the list up at its end (next page) or down at its top (start over). */
	protected static void pull(ListView list, boolean more) {
		// asked far above the top, the last row is laid out with its bottom at the list's bottom
		list.setSelectionFromTop(more ? list.getCount() - 1 : 0, more ? -10000 : 0);
		shadowOf(Looper.getMainLooper()).idle();
		float from = more ? 400 : 50;
		for (int action : new int[] { 0, 2, 1 }) {
			((View) list.getParent()).dispatchTouchEvent(
					MotionEvent.obtain(0, 0, action, 100, action == 0 ? from : 450 - from, 0));
		}
	}

	/** Writes a JPEG this wide and 600 high. */
	protected static void jpeg(String path, int width) throws Exception {
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(width, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/** Answers the gallery request with a JPEG this wide: the picked row's _data column is its path. */
	protected static void gallery(Activity activity, Intent request, int width) throws Exception {
		String path = activity.getCacheDir() + "/picked.jpg";
		jpeg(path, width);
		RoboCursor row = new RoboCursor();
		row.setColumnNames(Arrays.asList("_id", "_display_name", "_data"));
		row.setResults(new Object[][] { { 1, "picked.jpg", path } });
		Uri uri = Uri.parse("content://gallery/images/1");
		shadowOf(activity.getContentResolver()).setCursor(uri, row);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** The width of the picture the image view shows (the placeholders are 64 wide). */
	protected static int shownWidth(Activity activity, int id) {
		Drawable d = ((ImageView) activity.findViewById(id)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		if (!view.performClick()) {
			fail("nothing handles the click");
		}
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
