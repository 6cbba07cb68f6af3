/*
 * Keeps a static registry of open activities so they can be finished one at a time, by exact
 * class, or all at once. Every method locks the class. An activity leaves the list only through
 * these methods.
 */
package com.zenrerel.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开的界面列表，用于退出登录或崩溃时一起关闭。同一个界面只记一次。
 */
public class QueenActivity {

	private static final List<Activity> activityList = new ArrayList<Activity>();

	public static synchronized void addActivity(Activity activity) {
		// contains uses equals, so an activity added twice is stored once; null is ignored.
		if (activity != null && !activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/** 从列表中移除并关闭这个界面 */
	public static synchronized void finishSingleActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		activityList.remove(activity);
		// Skips finish on an activity that is already closing.
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/** 关闭列表里这个类的所有界面 */
	public static synchronized void finishSingleActivityByClass(Class<?> cls) {
		// Matches are collected first because finishSingleActivity removes from activityList,
		// which would break this loop; the class equals check leaves out subclasses.
		List<Activity> found = new ArrayList<Activity>();
		for (Activity activity : activityList) {
			if (activity.getClass().equals(cls)) {
				found.add(activity);
			}
		}
		for (Activity activity : found) {
			finishSingleActivity(activity);
		}
	}

	/** 关闭全部界面 */
	public static synchronized void finishActivity() {
		// Works on a copy and clears the list before finishing anything, so the list is empty
		// afterwards.
		List<Activity> all = new ArrayList<Activity>(activityList);
		activityList.clear();
		for (Activity activity : all) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
