package com.branelin.lqt;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake lock for
 * this service while the service does its work. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {

	/**
	 * Looked up first in the internal cache dir, then in the external one.
	 */
	private static final String nativePlatformOptionFilePath = "nativePlatformOption.txt";
	/**
	 * Every notification posts under this one id, so a new push replaces the previous one instead
	 * of stacking.
	 */
	public static int NOTIFICATION_BAR_ID = 1;

	public static final String TAG = "GCM LQT";
	
	// Drawable resource name of the notification's small icon
	static final String SMALL_ICON = "ic_launcher";

	@TargetApi(3)
	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// The wake lock below is released on every path, including empty extras and non-message
		// types.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			// Only regular messages are handled
			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				Log.i(TAG, "Received GCM: " + extras.toString());
				// Messages sent by Google itself are not processed
				if(isFromGoogle(intent)) {
					Log.i(TAG, "Messsage from google");
				} else if(isRunningForeground(this)) {
					// App is in front: hand the push over to Unity
					SendPushToUnity(this, extras);
					
				} else {
					sendNotification(this, extras);					
				}	
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Routes locally scheduled pushes the same way as remote ones, but skips the Google sender
	 * check.
	 */
	public static void onLocalPush(Context context, Bundle extras) {
		Log.i(TAG, "Received Local Push");

		if(isRunningForeground(context)) {
			// App is in front: hand the push over to Unity
			SendPushToUnity(context, extras);
		} else {
			sendNotification(context, extras);
		}	
	}	
	
	private static void SendPushToUnity(Context context, Bundle extras) {
		if(isEnabledPush(context, GetPushTypeName(extras))) {
			Log.i(TAG, "Sending notification to Unity");
			// Unity receives this through method OnReceiveNotification on the GameObject
			// NPAccount.
			UnityPlayer.UnitySendMessage("NPAccount", "OnReceiveNotification", convertBundleToJsonString(extras));	
		} else {
			Log.i(TAG, "Ignoring notification");			
		}
	}
	
	// Put the message into a notification and post it.
	private static void sendNotification(Context ctx, Bundle extras) {
		if (isEnabledPush(ctx, GetPushTypeName(extras))) {
			Log.i(TAG, "Building notification");
			NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			int curNotiID = NOTIFICATION_BAR_ID;
		
			Intent intent = new Intent(ctx, LQTGameActivity.class);
			String packageName = ctx.getPackageName();
			// The request code equals the notification id. The intent carries no extras, so
			// tapping the notification only opens the activity.
			PendingIntent contentIntent = PendingIntent.getActivity(ctx, curNotiID, intent, 0);
		
			// getIdentifier returns 0 when no drawable named ic_launcher exists.
			int smallIconID = ctx.getResources().getIdentifier(SMALL_ICON, "drawable", packageName);
			// Vibration pattern in ms: wait 0, on 200, off 200, on 400.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(ctx)
				.setSmallIcon(smallIconID)
				.setContentTitle(ctx.getResources().getString(ctx.getResources().getIdentifier("app_name", "string", packageName)))
				.setStyle(new NotificationCompat.BigTextStyle().bigText(extras.getString("message")))
				.setContentText(extras.getString("message"))
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setAutoCancel(true)
				.setVibrate(new long[] { 0, 200, 200, 400 });
		
			// Set Intent
			mBuilder.setContentIntent(contentIntent);
			mNotificationManager.notify(curNotiID, mBuilder.build());
		} else {
			Log.i(TAG, "Ignoring notification");
		}
	}
	
	private static String GetPushTypeName(Bundle extras) {
		/* Meta field holds the push type name, which is looked up in the push option settings file. */
		// Null when the push carries no "meta" key.
		return extras.getString("meta");
	}
	/**
	 * Defaults to enabled. A missing file, a read error, an empty file or unparsable JSON all
	 * return true, and so does a missing key, since getInt then throws JSONException. Only a value
	 * of 0 for the push type disables it.
	 */
	private static boolean isEnabledPush(Context ctx, String pushTypeName) {
		boolean result = true;
		File cacheFile = new File(ctx.getCacheDir(), nativePlatformOptionFilePath);
		if (cacheFile.exists() == false)
		{
			cacheFile = new File(ctx.getExternalCacheDir(), nativePlatformOptionFilePath);
			if (cacheFile.exists() == false)
			{
				Log.i(TAG, "isEnabledPush: Cache file is not exist : " + nativePlatformOptionFilePath);
				return result;
			}
		}	
		
		StringBuilder builder = new StringBuilder();		
		try {			
			BufferedReader reader = new BufferedReader(new FileReader(cacheFile));
			String line;
		    while ((line = reader.readLine()) != null) {
		        // Lines are joined without separators. That is harmless for JSON, which needs no
		        // newlines.
		        builder.append(line);
			}
		    reader.close();
		} catch (FileNotFoundException e) {
			Log.i(TAG, "isEnabledPush: FileNotFoundException:" + e.toString());
			return result;
		} catch (IOException e) {
			Log.i(TAG, "isEnabledPush: IOException:" + e.toString());
			return result;			
		}
		
		try {
			String jsonString = builder.toString();			
			if (jsonString.isEmpty() == true)
			{
				Log.i(TAG, "isEnabledPush: empty");
			}
			else
			{
				JSONObject jsonObject = new JSONObject(jsonString);				
				int enable = jsonObject.getInt(pushTypeName);
				if (enable == 0) {
					result = false;
				}				
			}
		} catch (JSONException e) {
			Log.i(TAG, "isEnabledPush: JSONException:" + e.toString());			
		}		
		return result;
	}
	
	private static String convertBundleToJsonString(Bundle extras) {
		JSONObject jo = new JSONObject();
		
		String msgType = extras.getString("msgType");		
		String senderNPSN = extras.getString("senderNPSN");		
		String message = extras.getString("message");		
		// Missing ints and booleans read as 0 and false. Missing strings are sent as "".
		int notificationID = extras.getInt("notificationID");		
		boolean repeat = extras.getBoolean("repeat");		
		boolean isLocalPush = extras.getBoolean("isLocalPush");
		
		try {
			jo.put("msgType", msgType != null ? msgType : "");
			jo.put("senderNPSN", senderNPSN != null ? senderNPSN : "");
			jo.put("message", message != null ? message : "");
			jo.put("notificationID", notificationID);
			jo.put("repeat", repeat);
			jo.put("isLocalPush", isLocalPush);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jo.toString();	
	}
	

	private static boolean isRunningForeground (Context context){
		// Counts as foreground only when the screen is on and the top activity class is the
		// launcher activity. Any other activity of this app on top, or no task, counts as background.
		return isScreenOn(context) && getMainActivity(context).equals(getTopActivity(context));
	}

	private static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();
	}

	private static String getTopActivityPackageName(Context con) {
		ActivityManager manager = (ActivityManager) con.getSystemService(ACTIVITY_SERVICE);
		// Only the topmost task is requested.
		List<ActivityManager.RunningTaskInfo> runningTask = manager.getRunningTasks(1);

		ActivityManager.RunningTaskInfo info = runningTask.get(0);

		ComponentName topActivity = info.topActivity;

		return topActivity.getPackageName(); 
	}

	private static String getTopActivity( Context con ) {
		ActivityManager manager = (ActivityManager) con.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTask = manager.getRunningTasks(1);
		if (runningTask.isEmpty())
			return null;

		ActivityManager.RunningTaskInfo info = runningTask.get(0);

		ComponentName topActivity = info.topActivity;

		return topActivity.getClassName();
	}

	private static String getMainActivity (Context ctx) {
		String pName = ctx.getPackageName();
		PackageManager pmanager = ctx.getPackageManager();
		Intent launchIntent = pmanager.getLaunchIntentForPackage(pName);
		// Class name of the launcher activity, taken from the package's launch intent.
		return launchIntent.getComponent().getClassName();
	}

	/**
	 * True only when both "CMD" and "from" are present and "from" contains "google".
	 */
	public static boolean isFromGoogle(Intent intent) {
		Bundle extra = intent.getExtras();
		if(extra == null) 
			return false;
		else {
			if(extra.containsKey("CMD") 
					&& extra.containsKey("from"))
					return extra.getString("from").contains("google");
		}

		return false;
	}
	
}
