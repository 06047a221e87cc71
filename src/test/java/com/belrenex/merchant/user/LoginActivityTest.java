/*
 * Logs in through LoginActivity's form and checks three things: which screen starts next, what is
 * saved in preferences, and which toast appears when the input or the server refuses. The server's
 * merchant.logon fails with 用户名或密码错误 when the mobile is unknown or the password differs.
 */
package com.belrenex.merchant.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.MainActivity;
import com.belrenex.merchant.activity.UserGuideActivity;
import com.belrenex.merchant.activity.user.LoginActivity;
import com.belrenex.merchant.config.Macro;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 2: log in; the rules CommonUtil.isMobile and the password length, through the screen's check. */
public class LoginActivityTest extends AppTest {

	@Test
	public void rightLoginOpensGuideFirstThenMain() {
		LoginActivity login = signIn("13800000000", "123456");
		assertEquals(UserGuideActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
		assertEquals("3", Macro.merchant.getStatus());
		// A successful first login saved the name and password exactly as typed.
		assertEquals("13800000000", prefs().getLoginName());
		assertEquals("123456", prefs().getPassword());
		// Clearing the first-run and save flags makes the next login start MainActivity instead of
		// the guide. The padded mobile succeeding shows the name is trimmed before its check.
		prefs().setIsFirst(false);
		prefs().setIsSave(false);
		login = signIn(" 13800000000 ", "123456");
		assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsServersSolution() {
		// 1234567 passes the local rules but not the stored password, so the toast is
		// merchant.logon's solution text.
		LoginActivity login = signIn("13800000000", "1234567");
		waitForToast("用户名或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(prefs().getisSave());
	}

	@Test
	public void badMobileOrShortPasswordIsRefused() {
		// Covers six bad mobiles in order: empty, second digit 2, ten digits, twelve digits, first
		// digit 2, and a trailing letter. Each must be refused with the mobile toast, before the
		// password rule.
		for (String mobile : new String[] { "", "12800000000", "1380000000", "138000000001", "23800000000", "1380000000a" }) {
			refused(mobile, "123456", "请输入正确的手机号");
		}
		// a right mobile (second digit 3 to 9) passes on to the password rule, checked trimmed
		refused("19900000000", "12345", "密码不能为空，且长度大于5");
		refused("13300000000", " 12345 ", "密码不能为空，且长度大于5");
	}

	/**
	 * Resets toasts first so the latest toast can only come from this attempt; the mobile/password
	 * pair labels any failing case.
	 */
	private void refused(String mobile, String password, String toast) {
		ShadowToast.reset();
		LoginActivity login = signIn(mobile, password);
		assertEquals(mobile + "/" + password, toast, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
