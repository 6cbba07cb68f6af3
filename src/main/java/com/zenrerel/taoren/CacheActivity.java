package com.zenrerel.taoren;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activities of the posting flow (camera, gallery, beauty, video, release), so the flow can be
 * closed as a whole or one screen at a time.
 */
public class CacheActivity {

	public static List<Activity> activityList = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		if (activity != null && !activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/** Removes the activity from the list and finishes it. */
	public static void finishSingleActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		activityList.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/** Finishes every listed activity of this class. */
	public static void finishSingleActivityByClass(Class<?> cls) {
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

	/** Finishes every listed activity. */
	public static void finishActivity() {
		List<Activity> all = new ArrayList<Activity>(activityList);
		activityList.clear();
		for (Activity activity : all) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
