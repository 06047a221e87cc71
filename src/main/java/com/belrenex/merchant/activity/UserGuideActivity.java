/*
 * Shows the guide images in a pager, and the enter button appears only while the last page is
 * selected. Tapping it records that the guide was seen, opens the main screen and closes this one.
 */
package com.belrenex.merchant.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ab.view.ioc.AbIocView;
import com.belrenex.merchant.BaseActivity;
import com.belrenex.merchant.R;
import com.belrenex.merchant.utils.SharePreferenceUtil;

/**
 * 首次登录后的引导页
 */
public class UserGuideActivity extends BaseActivity implements View.OnClickListener {

	@AbIocView(id = R.id.guide_vp)
	private ViewPager guideVp;
	@AbIocView(id = R.id.enter_btn)
	private Button enterBtn;

	private int[] guides = { R.drawable.guide_1, R.drawable.guide_2 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_guide_activity);
		// onClick writes through spUtil, so it must be created here.
		spUtil = new SharePreferenceUtil(this, "DATA_YIXING");
		guideVp.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return guides.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(UserGuideActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setImageResource(guides[position]);
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// 最后一页显示“进入”按钮
		guideVp.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With two guides, only position 1 makes the button visible. Its visibility before
				// any page change comes from the layout.
				enterBtn.setVisibility(position == guides.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.enter_btn) {
			// 记录已看过引导
			spUtil.setIsFirst(false);
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}
}
