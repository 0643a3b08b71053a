// Stand-in for the analytics SDK's JSON helper.
package com.lanlevel.nxsignal.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class NxUtils {

	/** The top-level keys and values; nested objects stay JSONObject. */
	public static Map<String, Object> convertJSONObjectToMap(JSONObject json) {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, json.opt(key));
		}
		return map;
	}
}
