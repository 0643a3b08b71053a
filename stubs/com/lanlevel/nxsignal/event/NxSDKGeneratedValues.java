// Stand-in for the analytics SDK's generated values: one random device UUID, made once.
package com.lanlevel.nxsignal.event;

import java.util.UUID;

public class NxSDKGeneratedValues {

	private static NxSDKGeneratedValues instance;
	private final String uuid = UUID.randomUUID().toString();

	public static synchronized NxSDKGeneratedValues getInstance() {
		if (instance == null) {
			instance = new NxSDKGeneratedValues();
		}
		return instance;
	}

	public String getUUID() {
		return uuid;
	}
}
