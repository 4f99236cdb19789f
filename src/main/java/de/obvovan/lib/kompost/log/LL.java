/*
 * Writes messages at verbose, info and error level to Android's log, always under the single tag
 * TAG.
 */
package de.obvovan.lib.kompost.log;

import android.util.Log;

/**
 * The app's log, written under one tag.
 */
public final class LL {

	private static final String TAG = "LL";

	private LL() {
	}

	public static void verbose(String _message) {
		// String.valueOf turns a null message into the text "null".
		Log.v(TAG, String.valueOf(_message));
	}

	public static void info(String _message) {
		Log.i(TAG, String.valueOf(_message));
	}

	public static void error(String _message) {
		Log.e(TAG, String.valueOf(_message));
	}

	public static void error(String _message, Throwable _throwable) {
		Log.e(TAG, String.valueOf(_message), _throwable);
	}
}
