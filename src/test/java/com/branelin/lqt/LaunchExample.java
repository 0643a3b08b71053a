/*
 * Runs the app's main paths once and prints what comes back, asserting nothing. It launches the
 * activity, then exercises the capacity check, SDK init, a device id request and a stored URL
 * scheme. It then delivers a single push through the receiver and the service. Last, it prints
 * every log line under the Unity and NxSignal tags, which the UnityPlayer and NxSignal stubs
 * write.
 */
package com.branelin.lqt;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.branelin.Capacity;
import com.lanlevel.bridge.UnityCommunicator;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: Robolectric boots the app from its manifest and launches LQTGameActivity; this then
 * makes Unity's calls and delivers one push, printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the manifest's launcher entry, so the activity starts with
		// the intent it would get on device.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		LQTGameActivity activity = Robolectric.buildActivity(LQTGameActivity.class, launch).setup().get();

		System.out.println("Capacity.SDCard() = " + new Capacity().SDCard() + " MB");
		UnityCommunicator.initSDK(activity, "example-api-key", "dev");
		// The reply to this request goes through UnityPlayer, so it appears among the Unity lines
		// printed at the end.
		UnityCommunicator.handleNativeRequest("{\"message_type\":\"send_nexon_device_id_request\",\"payload\":{}}");
		activity.SaveUrlScheme(new Intent(Intent.ACTION_VIEW, Uri.parse("fwarscheme://external/event?id=1")));
		System.out.println("GetCurrentUrlScheme() = " + activity.GetCurrentUrlScheme());

		// The host's part: the game is the top task, the push arrives and Android runs the service.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, LQTGameActivity.class);
		shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
		// Unlike the pushes in GcmPushTest, this one carries no senderNPSN or notificationID.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.lanlevel.lqt")
				.putExtra("msgType", "friend").putExtra("message", "Your friend sent you a gift"));
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(app).getNextStartedService();
		// Unlike GcmPushTest.deliver, this does not check the service target or the wake lock.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onHandleIntent(started);

		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.tag.equals("Unity") || item.tag.equals("NxSignal")) {
				System.out.println("[" + item.tag + "] " + item.msg);
			}
		}
	}
}
