/*
 * Keeps one process-wide list of open activities. Screens register on create and unregister on
 * destroy, and removeAllActivity finishes every registered screen at once.
 */
package com.belrenex.merchant;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;

/**
 * 打开的界面栈
 */
public class ActivityTack {

	private static final ActivityTack instance = new ActivityTack();

	private final List<Activity> activityList = new ArrayList<Activity>();

	private ActivityTack() {
	}

	public static ActivityTack getInstanse() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/** 关闭所有打开的界面 */
	public void removeAllActivity() {
		// Loops over a copy, so removals triggered while finishing cannot disturb the iteration;
		// the list is then emptied outright.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}

	/** 退出程序：关闭所有界面 */
	public void exit() {
		removeAllActivity();
	}
}
