/*
 * Registers mobile 13700000009: sends a code, is refused a wrong one, then registers with the code
 * read from the server store and logs in. merchant.register gives new merchants status "1", which
 * the last assertion checks.
 */
package com.belrenex.merchant.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.user.RegisterActivity;
import com.belrenex.merchant.config.Macro;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 3: register with a check code; the new account then logs in. */
public class RegisterActivityTest extends AppTest {

	@Test
	public void registersAccountThatLogsIn() {
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(reg, R.id.mobile_et, "13700000009");
		click(reg, R.id.send_code_btn);
		waitForToast("验证码发送成功");
		// the code the person receives by SMS; the server checks it
		String code = server.store.getJSONObject("checkCodes").getString("13700000009");
		type(reg, R.id.password_et, "abc123");
		// Seven digits never match the six-digit code, so merchant.register answers 输入的验证码不正确 and
		// no account is added.
		type(reg, R.id.checkcode_et, code + "1");
		click(reg, R.id.submit_btn);
		waitForToast("输入的验证码不正确");
		type(reg, R.id.checkcode_et, code);
		click(reg, R.id.submit_btn);
		waitForToast("注册成功");
		assertTrue(reg.isFinishing());
		login("13700000009", "abc123");
		assertEquals("13700000009", Macro.merchant.getMobile());
		assertEquals("1", Macro.merchant.getStatus());
	}
}
