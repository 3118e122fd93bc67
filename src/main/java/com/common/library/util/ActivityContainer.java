package com.common.library.util;

import com.smart.gome.base.BaseActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * Stack of the running activities. Every BaseActivity adds itself on create and removes itself on
 * destroy, so exit() can close the whole app.
 */
public class ActivityContainer {

	private static ActivityContainer instance;

	private List<BaseActivity> activityList = new LinkedList<BaseActivity>();

	public static synchronized ActivityContainer getInstance() {
		if (instance == null) {
			instance = new ActivityContainer();
		}
		return instance;
	}

	public static synchronized void setInstance(ActivityContainer container) {
		instance = container;
	}

	public void addActivity(BaseActivity activity) {
		activityList.add(activity);
	}

	public void remove(BaseActivity activity) {
		activityList.remove(activity);
	}

	/**
	 * Finishes every activity on the stack.
	 */
	public void exit() {
		for (BaseActivity activity : new LinkedList<BaseActivity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}

	/**
	 * Finishes every activity except the instances of clazz.
	 */
	public void exit(Class<?> clazz) {
		for (BaseActivity activity : new LinkedList<BaseActivity>(activityList)) {
			if (activity.getClass() != clazz) {
				activity.finish();
				activityList.remove(activity);
			}
		}
	}

	/**
	 * True when an instance of clazz is on the stack.
	 */
	public boolean selectActivity(Class<?> clazz) {
		for (BaseActivity activity : activityList) {
			if (activity.getClass() == clazz) {
				return true;
			}
		}
		return false;
	}
}
