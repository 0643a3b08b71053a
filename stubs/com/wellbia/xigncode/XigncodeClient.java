// Stand-in for the anti-cheat engine, which is not rebuilt. Its licence key cannot be checked here,
// so initialize always refuses, whatever key it is given.
package com.wellbia.xigncode;

import android.app.Activity;
import android.util.Log;

public class XigncodeClient {

	private static final String TAG = "XigncodeClient";
	/** Returned by initialize: the licence could not be verified. */
	public static final int E_LICENSE_REFUSED = 0xE0010004;

	private static XigncodeClient instance;

	public static XigncodeClient getInstance() {
		if (instance == null) {
			instance = new XigncodeClient();
		}
		return instance;
	}

	public int initialize(Activity activity, String key, String param, XigncodeClientSystem.Callback callback) {
		Log.w(TAG, "initialize: licence not verified");
		return E_LICENSE_REFUSED;
	}

	public void onPause() {
		Log.i(TAG, "onPause");
	}

	public void onResume() {
		Log.i(TAG, "onResume");
	}

	public void cleanup() {
		Log.i(TAG, "cleanup");
	}
}
