/*
 * Walks the find-password screen through four stages: a ten-digit mobile, sending a check code,
 * three refused submits and a successful reset, then a login with the new password. The code is
 * read from the server store's checkCodes, where common.sendCheckCode writes it.
 */
package com.belrenex.merchant.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.user.FindPasswordActivity;
import com.belrenex.merchant.config.Macro;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Job 4: find password by check code; the reset's rules; the new password then logs in. */
public class FindPasswordActivityTest extends AppTest {

	/**
	 * Shared with refused, so the helper types into the same screen the test opened.
	 */
	private FindPasswordActivity find;

	@Test
	public void resetsPasswordThatThenLogsIn() {
		find = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		type(find, R.id.mobile_et, "1390000000");
		click(find, R.id.send_code_btn);
		// The toast is read at once without waiting, so this check is expected to happen on the
		// screen itself.
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		type(find, R.id.mobile_et, "13900000000");
		click(find, R.id.send_code_btn);
		waitForToast("验证码发送成功");
		// the code the person receives by SMS; the app is not told it, the server checks it
		String code = server.store.getJSONObject("checkCodes").getString("13900000000");
		// The screen's own checkCode field stays empty, since sendCheckCode's reply holds only
		// code 100.
		assertEquals("", ReflectionHelpers.getField(find, "checkCode"));
		// Appending "1" makes seven digits, which can never equal the six-digit code made by
		// String.format("%06d").
		refused("13900000000", code + "1", "new-pass", "输入的验证码不正确");
		refused("13800000000", code, "new-pass", "手机号与发送验证码时的手机不一致");
		// " 12345 " is seven characters but five once trimmed, so it is refused only if the length
		// rule checks the trimmed text.
		refused("13900000000", code, " 12345 ", "密码不能为空，且长度大于5");
		// The three refusals left merchant 1's stored password unchanged.
		assertEquals("654321", merchant(1).getString("password"));
		type(find, R.id.password_et, "new-pass");
		click(find, R.id.submit_btn);
		waitForToast("密码修改成功");
		assertTrue(find.isFinishing());
		login("13900000000", "new-pass");
		assertEquals("13900000000", Macro.merchant.getMobile());
	}

	/**
	 * Fills mobile, code and password every time, so one case's values cannot carry into the next,
	 * then waits for the expected toast.
	 */
	private void refused(String mobile, String code, String password, String toast) {
		type(find, R.id.mobile_et, mobile);
		type(find, R.id.checkcode_et, code);
		type(find, R.id.password_et, password);
		click(find, R.id.submit_btn);
		waitForToast(toast);
	}
}
