/*
 * Process-wide registry of open activities, built lazily as a singleton. Callers add activities,
 * and the finish methods remove and finish them, either one at a time, by exact class, or all at
 * once.
 */
package com.selsavan.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * 页面栈，用于一次关闭多个页面。
 */
public class AppManager {
	private static AppManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Only the finish methods here remove entries, so an activity finished some other way
		// stays in the stack.
		activityStack.add(activity);
	}

	/** 移出栈并关闭 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/** 关闭栈里所有该类的页面 */
	public void finishActivity(Class<?> cls) {
		// The loop runs over a copy because finishActivity removes from the stack, which would
		// break iteration over the stack itself. Only the exact class matches; subclasses do not.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			finishActivity(activity);
		}
	}
}
