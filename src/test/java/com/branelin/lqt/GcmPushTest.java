/*
 * Drives push handling end to end under Robolectric. Each test sets which activity tops the
 * running task, broadcasts a push, then runs GcmIntentService by hand on the intent the receiver
 * started. Which activity is on top decides the expected outcome. With the game in front, the
 * message reaches Unity, read back through LQTGameActivityTest.logs from the "Unity" tag.
 * Otherwise it becomes a notification. Dropped pushes and local pushes are covered as well.
 */
package com.branelin.lqt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import java.io.File;
import java.io.FileWriter;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GcmPushTest {

	private Application app;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(true);
	}

	/**
	 * Replaces the task list with one task whose top activity is the given class. The tests change
	 * only this to switch between the in-front and behind outcomes.
	 */
	private void topActivity(Class<?> activityClass) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(app, activityClass);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/**
	 * Builds the push with a GCM receive action and category. Its extras carry the fields the
	 * tests later expect in Unity's JSON or the notification. notificationID is put as an int, so
	 * the JSON check reads it back as the number 9.
	 */
	private static Intent push(String message) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.lanlevel.lqt")
				.putExtra("msgType", "friend").putExtra("senderNPSN", "1234").putExtra("message", message)
				.putExtra("notificationID", 9).putExtra("meta", "friend");
	}

	/** Broadcasts the push as the system would and runs the service that the receiver starts. */
	private void deliver(Intent push) {
		// sendBroadcast only queues delivery. Idling the main looper runs
		// GcmBroadcastReceiver.onReceive, which starts the service through startWakefulService.
		app.sendBroadcast(push);
		ShadowLooper.idleMainLooper();
		// Robolectric records started services rather than running them, so the intent is taken
		// from the shadow and checked to target GcmIntentService.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// startWakefulService takes a partial wake lock, so it must be held before the service
		// runs and released once the service has handled the intent.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(wakeLock.isHeld());
		// onHandleIntent is called directly, so the service's work runs synchronously on the test
		// thread.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onHandleIntent(started);
		assertFalse(wakeLock.isHeld());
	}

	@Test
	public void pushInFrontReachesUnity() throws Exception {
		topActivity(LQTGameActivity.class);
		deliver(push("Hi"));
		// The UnityPlayer stub logs each message as "object.method: message", so the first "Unity"
		// line carries the JSON after this prefix.
		String sent = LQTGameActivityTest.logs("Unity").get(0);
		String prefix = "NPAccount.OnReceiveNotification: ";
		assertTrue(sent.startsWith(prefix));
		JSONObject json = new JSONObject(sent.substring(prefix.length()));
		assertEquals("friend", json.getString("msgType"));
		assertEquals("1234", json.getString("senderNPSN"));
		assertEquals("Hi", json.getString("message"));
		assertEquals(9, json.getInt("notificationID"));
		// A remote push is expected to report repeat and isLocalPush as false.
		assertFalse(json.getBoolean("repeat"));
		assertFalse(json.getBoolean("isLocalPush"));
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void pushBehindPostsNotificationThatOpensTheGame() {
		// Any activity other than the game on top counts as behind.
		topActivity(android.app.Activity.class);
		deliver(push("Your base is under attack"));
		Notification notification = shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_BAR_ID);
		assertNotNull(notification);
		assertEquals("LQT", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your base is under attack", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Auto-cancel means the notification is removed when tapped.
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(LQTGameActivity.class.getName(), tap.getComponent().getClassName());
		assertTrue(LQTGameActivityTest.logs("Unity").isEmpty());
	}

	@Test
	public void pushWithNoTaskPostsNotification() {
		// An empty task list also counts as not in front, so a notification is expected.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.<ActivityManager.RunningTaskInfo>emptyList());
		deliver(push("Come back"));
		assertNotNull(shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_BAR_ID));
		assertTrue(LQTGameActivityTest.logs("Unity").isEmpty());
	}

	@Test
	public void disabledTypeGooglePushAndOtherMessageTypesAreDropped() throws Exception {
		topActivity(LQTGameActivity.class);
		// A push with CMD RST from google.com/iid is expected to be dropped. So is one with
		// message_type deleted_messages, which the GoogleCloudMessaging stub returns as the push's
		// type.
		deliver(push("from google").putExtra("CMD", "RST").putExtra("from", "google.com/iid"));
		deliver(push("deleted").putExtra("message_type", "deleted_messages"));
		// friend set to 0 in nativePlatformOption.txt in the cache dir turns that type off. The
		// friend push after it must then reach neither Unity nor the notification bar.
		FileWriter writer = new FileWriter(new File(app.getCacheDir(), "nativePlatformOption.txt"));
		writer.write("{\"friend\":0,\"event\":1}");
		writer.close();
		deliver(push("muted"));
		assertTrue(LQTGameActivityTest.logs("Unity").isEmpty());

		topActivity(android.app.Activity.class);
		deliver(push("muted"));
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void localPushSkipsTheGoogleCheck() {
		// The extras carry the CMD and from markers that drop a remote push, yet onLocalPush is
		// expected to deliver anyway.
		Bundle extras = push("Daily reward").putExtra("CMD", "RST").putExtra("from", "google").getExtras();
		topActivity(LQTGameActivity.class);
		GcmIntentService.onLocalPush(app, extras);
		assertTrue(LQTGameActivityTest.logs("Unity").get(0).contains("Daily reward"));

		topActivity(android.app.Activity.class);
		GcmIntentService.onLocalPush(app, extras);
		// Exactly one notification, because the earlier in-front call posted none.
		assertEquals(1, shadowOf(notifications).size());
	}
}
