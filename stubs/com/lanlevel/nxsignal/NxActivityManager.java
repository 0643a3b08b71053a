// Stand-in for the analytics SDK's activity tracker: it logs the resumed activity.
package com.lanlevel.nxsignal;

import android.app.Activity;

import com.lanlevel.nxsignal.logging.NxLogger;

public class NxActivityManager {

	private static NxActivityManager instance;

	public static synchronized NxActivityManager getInstance() {
		if (instance == null) {
			instance = new NxActivityManager();
		}
		return instance;
	}

	public void onResumeUpdate(Activity activity) {
		NxLogger.verbose("NxActivityManager", "Resumed: %s", activity.getClass().getName());
	}
}
