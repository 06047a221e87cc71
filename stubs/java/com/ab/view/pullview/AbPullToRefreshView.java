// Replacement for AndBase's AbPullToRefreshView, written for this app: wraps a list; pull down at its top refreshes, pull up at its end loads more.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的容器（内含一个列表）
 */
public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(AbPullToRefreshView view);
	}

	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private final TextView headerView;
	private final TextView footerView;
	private final int touchSlop;
	/** 触发刷新的拖动距离 */
	private final int pullDistance;
	private float downY;
	private boolean headerRefreshing;
	private boolean footerRefreshing;

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
		headerView = makeTip(context, "正在刷新...");
		footerView = makeTip(context, "正在加载...");
	}

	private TextView makeTip(Context context, String text) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		tv.setPadding(0, pad, 0, pad);
		tv.setTextColor(0xFF666666);
		tv.setVisibility(GONE);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		addView(headerView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	/** 下拉刷新结束，可再次下拉 */
	public void onHeaderRefreshComplete() {
		headerRefreshing = false;
		headerView.setVisibility(GONE);
	}

	/** 加载更多结束，可再次上拉 */
	public void onFooterRefreshComplete() {
		footerRefreshing = false;
		footerView.setVisibility(GONE);
	}

	/** 找到里面的列表 */
	private AdapterView<?> findList() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				return (AdapterView<?>) getChildAt(i);
			}
		}
		return null;
	}

	/** 列表在顶部（没有列表、列表不显示或为空也算） */
	private boolean isAtTop() {
		AdapterView<?> list = findList();
		if (list == null || list.getVisibility() != VISIBLE || list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	/** 列表有内容且已到底部 */
	private boolean isAtEnd() {
		AdapterView<?> list = findList();
		if (list == null || list.getVisibility() != VISIBLE || list.getChildCount() == 0) {
			return false;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	private boolean isRefreshing() {
		return headerRefreshing || footerRefreshing;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (isRefreshing()) {
				return false;
			}
			float dy = ev.getY() - downY;
			return (dy > touchSlop && headerListener != null && isAtTop())
					|| (-dy > touchSlop && footerListener != null && isAtEnd());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			if (isRefreshing()) {
				break;
			}
			float dy = ev.getY() - downY;
			// The refresh starts once the finger has moved pullDistance, and the list does not
			// follow the finger. AndBase's view drags its header along by changing the header's
			// top margin while the finger moves.
			if (dy > pullDistance && headerListener != null && isAtTop()) {
				headerRefreshing = true;
				headerView.setVisibility(VISIBLE);
				headerListener.onHeaderRefresh(this);
			} else if (-dy > pullDistance && footerListener != null && isAtEnd()) {
				footerRefreshing = true;
				footerView.setVisibility(VISIBLE);
				footerListener.onFooterRefresh(this);
			}
			break;
		}
		return true;
	}
}
