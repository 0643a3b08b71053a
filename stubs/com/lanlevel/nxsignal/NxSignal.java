// Small working replacement for the analytics SDK (not served, and its server cannot be had): it
// builds each event for real; the upload's stand-in writes the event as JSON to the log under
// the tag NxSignal.
package com.lanlevel.nxsignal;

import android.app.Activity;
import android.util.Log;

import com.lanlevel.nxsignal.event.NxSDKGeneratedValues;
import com.lanlevel.nxsignal.logging.NxLogger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NxSignal {

	private static final String TAG = "NxSignal";
	public static final String LAUNCH_EVENT = "launch";

	private static String apiKey;
	private static NxSignalOptions options;
	private static final Map<String, Object> globalDefaultValues = new HashMap<String, Object>();

	public static synchronized void start(Activity activity, String key, NxSignalOptions startOptions) {
		if (apiKey != null && !startOptions.force) {
			NxLogger.warn(TAG, "Already started");
			return;
		}
		apiKey = key;
		options = startOptions;
		setOptions(startOptions);
		if (startOptions.autoTrackLaunchEvents) {
			reportCustomEvent(LAUNCH_EVENT, new HashMap<String, Object>(), null);
		}
	}

	public static void setOptions(NxSignalOptions newOptions) {
		NxLogger.configure(newOptions.outputLoggingToConsole, newOptions.logLevel);
	}

	public static synchronized void setGlobalDefaultValues(Map<String, Object> values) {
		globalDefaultValues.putAll(values);
	}

	public static synchronized void reportCustomEvent(String eventType, Map<String, Object> fields, Object extra) {
		if (apiKey == null) {
			NxLogger.warn(TAG, "Not started; event dropped: " + eventType);
			return;
		}
		JSONObject event = new JSONObject();
		try {
			event.put("event_type", eventType);
			event.put("environment", options.environment);
			event.put("device_uuid", NxSDKGeneratedValues.getInstance().getUUID());
			putAll(event, globalDefaultValues);
			putAll(event, fields);
		} catch (JSONException e) {
			NxLogger.error(TAG, e.getMessage());
			return;
		}
		Log.i(TAG, event.toString());
	}

	private static void putAll(JSONObject event, Map<String, Object> values) throws JSONException {
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			event.put(entry.getKey(), entry.getValue());
		}
	}
}
