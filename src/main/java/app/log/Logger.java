/*
 * Logging methods that write nothing. Some still do work: they build stack trace strings, or run
 * String.format while enabled is true. bundleToString is the only member whose result a caller can
 * use.
 */
package app.log;

import android.os.Bundle;
import android.util.Log;

import app.util.reflect.BundleReflector;

import java.util.Set;

public class Logger {
	public static final String TAG = "HyLog";
	/**
	 * Public and mutable. Setting it to false makes the formatted methods skip String.format
	 * entirely.
	 */
	public static boolean enabled = true;

	public static void logMessage(String classTag, String message) {
		// Output is disabled; nothing is written.
	}

	public static void logCallStack(String classTag) {
		// The stack trace is built but not written anywhere.
		getStackTraceString(new Exception());
	}

	public static void logTrace(String classTag, String message) {
		// Output is disabled; nothing is written.
	}

	/**
	 * String.format still runs even though nothing is written, so a format string that does not
	 * match args throws an IllegalFormatException to the caller.
	 */
	public static void logFormattedDebug(String classTag, String message, Object... args) {
		if (enabled) {
			String.format(message, args);
		}

	}

	public static void logFormattedInfo(String classTag, String message, Object... args) {
		if (enabled) {
			String.format(message, args);
		}

	}

	public static void logFormattedWarning(String classTag, String message, Object... args) {
		if (enabled) {
			String.format(message, args);
		}

	}

	public static void logFormattedError(String classTag, String message, Object... args) {
		if (enabled) {
			String.format(message, args);
		}

	}

	public static void logSimple(String classTag, String message) {
		// message is used as a format string with no args, so a message such as "50%" makes
		// String.format throw.
		logFormatted(classTag, message);
	}

	public static void logFormatted(String classTag, String formatString, Object... args) {
		if (enabled) {
			String.format(formatString, args);
		}

	}

	public static void logException(String classTag, Throwable e) {
		getStackTraceString(e);
	}

	public static String getStackTraceString(Throwable t) {
		return Log.getStackTraceString(t);
	}

	/**
	 * Returns null for a null bundle. When mParcelledData read through BundleReflector is
	 * non-null, entries are listed one by one with a trailing comma, so keys a=1 and b=x give
	 * "Bundle[a=1,b=x,]". Otherwise the bundle's own toString is used.
	 */
	public static String bundleToString(Bundle bundle) {
		if (bundle == null) {
			return null;
		} else if (BundleReflector.on(bundle).field("mParcelledData") != null) {
			Set<String> ks = bundle.keySet();
			StringBuilder builder = new StringBuilder();
			builder.append("Bundle[");
			if (ks != null) {
				for (String key : ks) {
					builder.append(key).append("=").append(bundle.get(key)).append(",");
				}
			}

			builder.append("]");
			return builder.toString();
		} else {
			return bundle.toString();
		}
	}
}
