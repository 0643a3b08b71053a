// Stand-in for the analytics SDK's start options (the SDK is not served): the settings NxSignal reads.
package com.lanlevel.nxsignal;

public class NxSignalOptions {

	String environment;
	boolean autoTrackLaunchEvents;
	boolean outputLoggingToConsole;
	boolean force;
	String logLevel;

	public void setEnvironment(String environment) {
		this.environment = environment;
	}

	public void setAutoTrackLaunchEvents(boolean autoTrackLaunchEvents) {
		this.autoTrackLaunchEvents = autoTrackLaunchEvents;
	}

	public void setOutputLoggingToConsole(boolean outputLoggingToConsole) {
		this.outputLoggingToConsole = outputLoggingToConsole;
	}

	/** Starts again even when already started. */
	public void setForce(boolean force) {
		this.force = force;
	}

	public void setLogLevel(String logLevel) {
		this.logLevel = logLevel;
	}
}
