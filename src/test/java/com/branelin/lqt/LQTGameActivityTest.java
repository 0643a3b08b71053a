/*
 * Tests the game activity's Unity-facing methods, starting a fresh LQTGameActivity before each
 * test. The UnityPlayer stub writes every Unity message to the log under "Unity", so messages are
 * read back from there. logs() is also shared with the other test classes for this. Results passed
 * to the account SDK show up under NPAccountForUnity. The tests cover anti-cheat reports, URL
 * scheme storage, sign-in revocation, network checks and clearing notifications.
 */
package com.branelin.lqt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.wellbia.xigncode.XigncodeClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class LQTGameActivityTest {

	private ActivityController<LQTGameActivity> controller;
	private LQTGameActivity activity;

	@Before
	public void launch() {
		// setup() runs create, start, postCreate, resume and visible. So whatever the launch logs,
		// such as the anti-cheat init report, is already present when a test begins.
		controller = Robolectric.buildActivity(LQTGameActivity.class).setup();
		activity = controller.get();
	}

	/** What the app logged under the tag: "Unity" holds each message that reaches Unity. */
	public static List<String> logs(String tag) {
		// Keeps only the message text, in log order. Callers compare whole lists or take the last
		// entry.
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	private NotificationManager postNotification() {
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posts one notification with id 7 and confirms it exists, so a later count of 0 proves it
		// was cleared.
		manager.notify(7, new Notification());
		assertEquals(1, shadowOf(manager).size());
		return manager;
	}

	@Test
	public void launchReportsAntiCheatInitFailureToUnityAndResumeClearsNotifications() {
		int code = XigncodeClient.E_LICENSE_REFUSED;
		// %08x writes the code as eight hex digits and %d writes it in decimal. For 255 the suffix
		// is 000000ff|255, as the next test checks.
		String log = String.format("InitFail|%08x|%d", code, code);
		// The launch is expected to report an init failure with the license-refused code to both
		// GameApp and PatchGUI(Clone).
		assertTrue(logs("Unity").contains("GameApp.OnHackDetected: " + log));
		assertTrue(logs("Unity").contains("PatchGUI(Clone).OnHackDetected: " + log));

		NotificationManager manager = postNotification();
		// Pausing and resuming must clear the notification posted above.
		controller.pause().resume();
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void hackDetectionReachesBothUnityObjects() {
		// Drops the launch's init report, so the list holds only this call's two lines.
		ShadowLog.clear();
		activity.OnHackDetected(255, "SpeedHack");
		assertEquals(Arrays.asList("GameApp.OnHackDetected: SpeedHack|000000ff|255",
				"PatchGUI(Clone).OnHackDetected: SpeedHack|000000ff|255"), logs("Unity"));
		assertEquals(0, activity.SendPacket(new byte[] { 1 }));
	}

	@Test
	public void urlSchemeIsTakenOnceAndReset() {
		// nanoTime keeps the URL different on each run.
		String url = "fwarscheme://external/event?id=" + System.nanoTime();
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Resolving a browsable VIEW intent checks that the manifest routes fwarscheme links to
		// LQTGameActivity.
		ResolveInfo target = activity.getPackageManager().resolveActivity(
				new Intent(link).addCategory(Intent.CATEGORY_BROWSABLE), 0);
		assertEquals(LQTGameActivity.class.getName(), target.activityInfo.name);

		activity.SaveUrlScheme(link);
		assertEquals(url, activity.GetCurrentUrlScheme());
		// Reset returns true and leaves an empty string, not null.
		assertTrue(activity.ResetCurrentUrlScheme());
		assertEquals("", activity.GetCurrentUrlScheme());

		activity.SaveUrlScheme(link);
		// Saving a link with another scheme clears the stored URL rather than keeping the earlier
		// one.
		activity.SaveUrlScheme(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/external")));
		assertEquals("", activity.GetCurrentUrlScheme());
	}

	@Test
	public void revokeAnswersUnityByPlayServicesPresence() {
		// Play services is not installed yet, so the GoogleApiClient stub's connect fails and
		// Unity is expected to get -1 on the named object and method.
		activity.RevokeAccessAndDisconnect("Account", "OnRevoke");
		assertEquals("Account.OnRevoke: -1", logs("Unity").get(logs("Unity").size() - 1));

		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		// Once the package is installed, the stub's connect succeeds.
		shadowOf(activity.getPackageManager()).installPackage(playServices);
		int sent = logs("Unity").size();
		// A cancelled resolution sends nothing. Only RESULT_OK on REQUEST_RESOLVE_ERROR gives the
		// answer 1, and neither result reaches the account SDK's log.
		activity.onActivityResult(activity.REQUEST_RESOLVE_ERROR, Activity.RESULT_CANCELED, null);
		assertEquals(sent, logs("Unity").size());
		activity.onActivityResult(activity.REQUEST_RESOLVE_ERROR, Activity.RESULT_OK, null);
		assertEquals("Account.OnRevoke: 1", logs("Unity").get(logs("Unity").size() - 1));
		assertTrue(logs("NPAccountForUnity").isEmpty());
	}

	/**
	 * Replaces the info for one network type. isAvailable is true either way, so only the
	 * connected state changes.
	 */
	private void setNetwork(ConnectivityManager manager, int type, boolean connected) {
		NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		NetworkInfo.DetailedState detailed = connected ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED;
		shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detailed, type, 0, true, state));
	}

	@Test
	public void networkStateFollowsWifiAndMobile() {
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		setNetwork(manager, ConnectivityManager.TYPE_WIFI, true);
		setNetwork(manager, ConnectivityManager.TYPE_MOBILE, false);
		// Wi-Fi alone counts as internet but not as mobile.
		assertTrue(activity.IsConnectedInternet());
		assertFalse(activity.IsConnectedMobile());

		setNetwork(manager, ConnectivityManager.TYPE_WIFI, false);
		setNetwork(manager, ConnectivityManager.TYPE_MOBILE, true);
		// Mobile alone counts for both.
		assertTrue(activity.IsConnectedInternet());
		assertTrue(activity.IsConnectedMobile());

		setNetwork(manager, ConnectivityManager.TYPE_MOBILE, false);
		// With both down, both checks are false.
		assertFalse(activity.IsConnectedInternet());
		assertFalse(activity.IsConnectedMobile());
	}

	@Test
	public void cancelAllNotificationClearsPostedOnes() {
		NotificationManager manager = postNotification();
		assertTrue(activity.cancelAllNotification());
		assertEquals(0, shadowOf(manager).size());
	}

	@Test
	public void otherResultsReachTheAccountSdk() {
		// 42 is not REQUEST_RESOLVE_ERROR, so the result is expected to be passed on. The log
		// shows resultCode -1, which is RESULT_OK.
		activity.onActivityResult(42, Activity.RESULT_OK, null);
		// Arrays are logged as bracketed lists. A grant result of 0 is PERMISSION_GRANTED.
		activity.onRequestPermissionsResult(3, new String[] { "android.permission.CAMERA" }, new int[] { 0 });
		assertEquals(Arrays.asList("onActivityResult 42 -1 null",
				"onRequestPermissionsResult 3 [android.permission.CAMERA] [0]"), logs("NPAccountForUnity"));
	}
}
