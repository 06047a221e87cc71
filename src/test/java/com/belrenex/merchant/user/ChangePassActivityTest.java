/*
 * Drives the change-password form through submit, which types the three fields and taps submit.
 * The first test is refused a wrong current password, then changes it. It expects LoginActivity, a
 * finishing screen, the saved-login flag off and a login with the new password. The second test
 * feeds one broken rule at a time and expects that rule's toast.
 */
package com.belrenex.merchant.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.user.ChangePassActivity;
import com.belrenex.merchant.activity.user.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Job 26: change password (user.setNewPwd); the rules of ChangePassActivity.isValid. */
public class ChangePassActivityTest extends AppTest {

	private ChangePassActivity change;

	private void submit(String current, String newPass, String confirm) {
		type(change, R.id.currentpass_et, current);
		type(change, R.id.newpass_et, newPass);
		type(change, R.id.newpass_confirm_et, confirm);
		click(change, R.id.submit_btn);
	}

	@Test
	public void wrongOldPasswordFailsThenRightOneChangesIt() {
		loginMerchant();
		change = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
		submit("1234567", "abcdef", "abcdef");
		waitForToast("当前密码输入错误，请重新输入！");
		submit("123456", "abcdef", "abcdef");
		waitForToast("修改成功，请重新登录！");
		assertEquals(LoginActivity.class.getName(), waitForStarted(change).getComponent().getClassName());
		assertTrue(change.isFinishing());
		assertFalse(prefs().getisSave());
		// The new password must now be accepted at login.
		login("13800000000", "abcdef");
	}

	@Test
	public void isValidShowsFirstFailedRule() {
		change = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
		refused("", "abcdef", "abcdef", "请输入当前密码！");
		refused("123456", "", "", "请输入新密码！");
		// Five characters fail the length rule; the six of "123456" pass it.
		refused("123456", "12345", "12345", "密码不能为空，且长度大于5");
		refused("123456", "123456", "1234567", "新旧密码一样，请输入新密码！");
		// not trimmed: a space counts toward the length
		refused("123456", " 12345", "12345", "新密码两次输入不一致，请重新输入！");
	}

	private void refused(String current, String newPass, String confirm, String toast) {
		submit(current, newPass, confirm);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// isValid, called again on the same fields, must still refuse them.
		assertFalse(change.isValid());
	}
}
