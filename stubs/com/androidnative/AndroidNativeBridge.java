// Stand-in for the Android Native plugin's bridge activity: it keeps the running instance.
package com.androidnative;

import android.app.Activity;
import android.os.Bundle;

public class AndroidNativeBridge extends Activity {

	private static AndroidNativeBridge instance;

	public static AndroidNativeBridge GetInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}
}
