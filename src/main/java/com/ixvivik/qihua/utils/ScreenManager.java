package com.ixvivik.qihua.utils;

import android.app.Activity;

import com.ixvivik.qihua.notification.screennotice.ScreenNoticeActivity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Stack of the app's live activities. BaseActivity and BaseNewActivity push themselves in
 * onCreate and pop themselves in onDestroy; the pop* methods that take a class finish the matching
 * activities, which then leave the stack through their own onDestroy.
 */
public class ScreenManager {

	private static ScreenManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private ScreenManager() {
	}

	public static synchronized ScreenManager getScreenManager() {
		if (instance == null) {
			instance = new ScreenManager();
		}
		return instance;
	}

	public synchronized void pushActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * Removes the activity from the stack. Called from onDestroy, so it does not finish it.
	 */
	public synchronized void popActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
		}
	}

	/**
	 * Finishes every activity of the class and removes it from the stack.
	 */
	public synchronized void popActivity(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				finishAndRemove(activity);
			}
		}
	}

	/**
	 * The activity on top of the stack (the one created last that is still alive), or null.
	 */
	public synchronized Activity currentActivity() {
		if (activityStack.isEmpty()) {
			return null;
		}
		return activityStack.lastElement();
	}

	/**
	 * The newest live activity of the class, or null.
	 */
	public synchronized Activity getActivity(Class<?> cls) {
		for (int i = activityStack.size() - 1; i >= 0; i--) {
			Activity activity = activityStack.get(i);
			if (activity.getClass().equals(cls)) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * Finishes every activity except those of the class; null finishes them all.
	 */
	public synchronized void popAllActivityExceptOne(Class<?> cls) {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (cls == null || !activity.getClass().equals(cls)) {
				finishAndRemove(activity);
			}
		}
	}

	/**
	 * Closes the lock-screen notice pages.
	 */
	public synchronized void popAllScreenNoticeActivity() {
		popActivity(ScreenNoticeActivity.class);
	}

	private void finishAndRemove(Activity activity) {
		if (!activity.isFinishing()) {
			activity.finish();
		}
		activityStack.remove(activity);
	}
}
