/*
 * Checks where the launch screen forwards, given what the saved-login preferences hold. launch
 * builds WelcomActivity, advances the main looper three seconds, waits for the next started
 * activity and asserts the launch screen is finishing. It then returns that activity's class name.
 * saved stores a remembered login name and password before launch runs.
 */
package com.belrenex.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.belrenex.merchant.activity.MainActivity;
import com.belrenex.merchant.activity.UserGuideActivity;
import com.belrenex.merchant.activity.WelcomActivity;
import com.belrenex.merchant.activity.user.LoginActivity;
import com.belrenex.merchant.config.Macro;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** Job 1: the launch. Run on its own it is the app's start (see README). */
public class WelcomActivityTest extends AppTest {

	private String launch() {
		WelcomActivity welcome = Robolectric.buildActivity(WelcomActivity.class).setup().get();
		// Idling the looper for three seconds lets delayed posts run before the started intent is
		// looked for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = waitForStarted(welcome);
		assertTrue(welcome.isFinishing());
		System.out.println("WelcomActivity reached " + next.getComponent().getShortClassName());
		return next.getComponent().getClassName();
	}

	private static void saved(String password) {
		prefs().setIsSave(true);
		prefs().setLoginName("13800000000");
		prefs().setPassword(password);
	}

	@Test
	public void withoutSavedLoginOpensLogin() {
		assertEquals(LoginActivity.class.getName(), launch());
	}

	@Test
	public void savedLoginLogsInToGuideFirstThenMain() {
		saved("123456");
		assertEquals(UserGuideActivity.class.getName(), launch());
		assertEquals("13800000000", Macro.merchant.getMobile());
		// Clearing the first-run flag is what turns the second launch from the guide to
		// MainActivity.
		prefs().setIsFirst(false);
		assertEquals(MainActivity.class.getName(), launch());
	}

	@Test
	public void savedLoginWithWrongPasswordOpensLogin() {
		saved("wrong-pass");
		assertEquals(LoginActivity.class.getName(), launch());
	}
}
