// Replacement for AndBase's AbSlidingPlayView, written for this app: pages shown one at a time, turned on a timer, with a row of dots.
package com.ab.view.sliding;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播视图：addView 加入页面，startPlay 后定时翻页，底部圆点指示当前页
 */
public class AbSlidingPlayView extends FrameLayout {

	/** 页面点击 */
	public interface AbOnItemClickListener {
		void onClick(int position);
	}

	/** 翻页间隔（毫秒） */
	private static final int PLAY_INTERVAL = 3000;

	private final List<View> pages = new ArrayList<View>();
	private final FrameLayout pageBox;
	private final LinearLayout navLayout;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AbOnItemClickListener itemClickListener;
	private int current;
	private boolean playing;
	private final Runnable playRunnable = new Runnable() {
		@Override
		public void run() {
			if (pages.size() > 1) {
				showPage((current + 1) % pages.size());
			}
			handler.postDelayed(this, PLAY_INTERVAL);
		}
	};

	public AbSlidingPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pageBox = new FrameLayout(context);
		super.addView(pageBox, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		navLayout = new LinearLayout(context);
		navLayout.setOrientation(LinearLayout.HORIZONTAL);
		int pad = dp(6);
		navLayout.setPadding(pad, pad, pad, pad);
		super.addView(navLayout, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	private int dp(int v) {
		return (int) (v * getResources().getDisplayMetrics().density);
	}

	/** 加入一页 */
	@Override
	public void addView(final View page) {
		pages.add(page);
		pageBox.addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		page.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClickListener != null) {
					itemClickListener.onClick(pages.indexOf(v));
				}
			}
		});
		View dot = new View(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
		lp.setMargins(dp(3), 0, dp(3), 0);
		navLayout.addView(dot, lp);
		showPage(current);
	}

	/** 显示第 index 页，更新圆点 */
	private void showPage(int index) {
		current = index;
		for (int i = 0; i < pages.size(); i++) {
			// Pages are shown one at a time by switching their visibility, so the user cannot
			// swipe between them. AndBase's view holds its pages in a ViewPager, which can be
			// dragged by hand.
			pages.get(i).setVisibility(i == index ? VISIBLE : GONE);
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(i == index ? 0xFFFFFFFF : 0x88888888);
			navLayout.getChildAt(i).setBackground(d);
		}
	}

	/** 圆点的水平位置（Gravity.LEFT/CENTER/RIGHT） */
	public void setNavHorizontalGravity(int gravity) {
		LayoutParams lp = (LayoutParams) navLayout.getLayoutParams();
		lp.gravity = Gravity.BOTTOM | (gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
		navLayout.setLayoutParams(lp);
	}

	/** 开始定时翻页 */
	public void startPlay() {
		playing = true;
		handler.removeCallbacks(playRunnable);
		handler.postDelayed(playRunnable, PLAY_INTERVAL);
	}

	public void setOnItemClickListener(AbOnItemClickListener listener) {
		itemClickListener = listener;
	}

	/** 离开窗口时暂停，回来时继续 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (playing) {
			startPlay();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(playRunnable);
		super.onDetachedFromWindow();
	}
}
