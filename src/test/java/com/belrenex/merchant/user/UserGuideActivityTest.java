/*
 * Checks that the guide's enter button is shown only on its last page. Pressing it must clear the
 * first-run flag, start MainActivity and finish the guide.
 */
package com.belrenex.merchant.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.belrenex.merchant.AppTest;
import com.belrenex.merchant.R;
import com.belrenex.merchant.activity.MainActivity;
import com.belrenex.merchant.activity.UserGuideActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 5: the first-run guide; entering from its last page. */
public class UserGuideActivityTest extends AppTest {

	@Test
	public void lastPageRecordsGuideSeenAndOpensMain() {
		UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class).setup().get();
		View enter = guide.findViewById(R.id.enter_btn);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guide_vp);
		assertEquals(View.GONE, enter.getVisibility());
		pages.setCurrentItem(1);
		assertEquals(View.VISIBLE, enter.getVisibility());
		// Going back to page 0 hides the button again, so visibility follows every page change,
		// not only the first.
		pages.setCurrentItem(0);
		assertEquals(View.GONE, enter.getVisibility());
		// Returns to page 1 before clicking, because the button is hidden on the other page.
		pages.setCurrentItem(1);
		click(guide, R.id.enter_btn);
		assertFalse(prefs().getisFirst());
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
