package com.belrenex.merchant.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 6: the main screen's three tabs, by the bottom buttons and by the home tab's "me" button. */
public class MainActivityTest extends AppTest {

	private MainActivity main;

	@Test
	public void switchesTabs() {
		loginMerchant();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shown(0, R.id.tab_home_rb);
		main.findViewById(R.id.tab_order_rb).performClick();
		shown(1, R.id.tab_order_rb);
		main.findViewById(R.id.tab_personal_rb).performClick();
		shown(2, R.id.tab_personal_rb);
		main.findViewById(R.id.tab_home_rb).performClick();
		shown(0, R.id.tab_home_rb);
		click(main, R.id.home_btn_me);
		shown(2, R.id.tab_personal_rb);
	}

	/** Only that tab's own view (home's "me" button, order totals, settings entry) is seen. */
	private void shown(int tab, int button) {
		shadowOf(Looper.getMainLooper()).idle();
		int[] views = { R.id.home_btn_me, R.id.total_num_tv, R.id.setting_ll };
		for (int i = 0; i < 3; i++) {
			View view = main.findViewById(views[i]);
			assertEquals("tab " + i, i == tab, view != null && view.isShown());
		}
		assertEquals(button, ((RadioGroup) main.findViewById(R.id.tab_rg)).getCheckedRadioButtonId());
	}
}
