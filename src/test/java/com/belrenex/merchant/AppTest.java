package com.belrenex.merchant;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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

	/** Logs in as the app does, through the login screen, and returns to the caller. */
	protected static void login(String mobile, String password) {
		com.belrenex.merchant.activity.user.LoginActivity login = Robolectric
				.buildActivity(com.belrenex.merchant.activity.user.LoginActivity.class).setup().get();
		type(login, R.id.loginname_et, mobile);
		type(login, R.id.password_et, password);
		click(login, R.id.login_btn);
		waitForStarted(login);
	}

	protected static void loginMerchant() {
		login("13800000000", "123456");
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
