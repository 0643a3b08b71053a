// Stand-in for the analytics SDK's logger: it writes to android.util.Log under the given tag while
// console logging is on and the message's level reaches the set one.
package com.lanlevel.nxsignal.logging;

import android.util.Log;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class NxLogger {

	/** Level names in the order of android.util.Log's priorities, from VERBOSE on. */
	private static final List<String> LEVELS = Arrays.asList("verbose", "debug", "info", "warn", "error");

	private static boolean outputToConsole = true;
	private static int level = Log.VERBOSE;

	/** An unknown or missing level name keeps the current level. */
	public static synchronized void configure(boolean console, String levelName) {
		outputToConsole = console;
		int index = levelName == null ? -1 : LEVELS.indexOf(levelName.toLowerCase(Locale.ROOT));
		if (index >= 0) {
			level = Log.VERBOSE + index;
		}
	}

	public static void verbose(String tag, String format, Object... args) {
		write(Log.VERBOSE, tag, String.format(format, args));
	}

	public static void warn(String tag, String message) {
		write(Log.WARN, tag, message);
	}

	public static void error(String tag, String message) {
		write(Log.ERROR, tag, message);
	}

	private static synchronized void write(int priority, String tag, String message) {
		if (outputToConsole && priority >= level) {
			Log.println(priority, tag, message);
		}
	}
}
