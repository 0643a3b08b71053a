// Stand-in for the analytics SDK's activity tracker: it records the resumed activity.
package com.lanlevel.nxsignal;

import android.app.Activity;

import com.lanlevel.nxsignal.logging.NxLogger;

import java.lang.ref.WeakReference;

public class NxActivityManager {

	private static NxActivityManager instance;
	private WeakReference<Activity> resumedActivity;

	public static synchronized NxActivityManager getInstance() {
		if (instance == null) {
			instance = new NxActivityManager();
		}
		return instance;
	}

	public void onResumeUpdate(Activity activity) {
		resumedActivity = new WeakReference<Activity>(activity);
		NxLogger.verbose("NxActivityManager", "Resumed: %s", activity.getClass().getName());
	}
}
