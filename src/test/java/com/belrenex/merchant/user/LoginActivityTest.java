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
import com.belrenex.merchant.utils.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 2: log in; the rules CommonUtil.isMobile and the password length, through the screen's check. */
public class LoginActivityTest extends AppTest {

	private final SharePreferenceUtil prefs = new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "DATA_YIXING");

	private LoginActivity submit(String mobile, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.loginname_et, mobile);
		type(login, R.id.password_et, password);
		click(login, R.id.login_btn);
		return login;
	}

	@Test
	public void rightLoginOpensGuideFirstThenMain() {
		LoginActivity login = submit("13800000000", "123456");
		assertEquals(UserGuideActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
		assertEquals("3", Macro.merchant.getStatus());
		assertEquals("13800000000", prefs.getLoginName());
		assertEquals("123456", prefs.getPassword());
		prefs.setIsFirst(false);
		prefs.setIsSave(false);
		login = submit(" 13800000000 ", "123456");
		assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
	}

	@Test
	public void wrongPasswordShowsServersSolution() {
		LoginActivity login = submit("13800000000", "1234567");
		waitForToast("用户名或密码错误");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(prefs.getisSave());
	}

	@Test
	public void badMobileOrShortPasswordIsRefused() {
		for (String mobile : new String[] { "", "12800000000", "1380000000", "138000000001", "23800000000", "1380000000a" }) {
			refused(mobile, "123456", "请输入正确的手机号");
		}
		// a right mobile (second digit 3 to 9) passes on to the password rule
		for (String password : new String[] { "", "12345", " 12345 " }) {
			refused("19900000000", password, "密码不能为空，且长度大于5");
		}
		refused(" 13300000000 ", "12345", "密码不能为空，且长度大于5");
	}

	private void refused(String mobile, String password, String toast) {
		ShadowToast.reset();
		LoginActivity login = submit(mobile, password);
		assertEquals(mobile + "/" + password, toast, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
