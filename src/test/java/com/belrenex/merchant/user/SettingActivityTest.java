/*
 * Opens MainActivity and SettingActivity for a logged-in merchant and checks the change-password
 * entry. It then logs out and checks four results: both screens finish, Macro.merchant is cleared,
 * the save flag is off and the saved password is emptied.
 */
package com.belrenex.merchant.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.MainActivity;
import com.belrenex.merchant.activity.user.LoginActivity;
import com.belrenex.merchant.activity.user.SettingActivity;
import com.belrenex.merchant.config.Macro;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 36: settings; the change-password entry, and log out. */
public class SettingActivityTest extends AppTest {

	@Test
	public void changePassEntryAndLogout() {
		loginMerchant();
		// Built only so that its finishing can be checked after logout.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		opens(setting, R.id.change_pass_tv, ".activity.user.ChangePassActivity");
		opens(setting, R.id.logout_btn, ".activity.user.LoginActivity");
		assertTrue(main.isFinishing());
		assertTrue(setting.isFinishing());
		assertNull(Macro.merchant);
		assertFalse(prefs().getisSave());
		assertEquals("", prefs().getPassword());
		// the login screen now waits for the user instead of logging in again
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The login name is still filled in after logout, while the password field is empty like
		// the cleared preference.
		assertEquals("13800000000", text(login, R.id.loginname_et));
		assertEquals("", text(login, R.id.password_et));
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
