package de.obvovan.tagesschau.logging;

import android.util.Log;

/**
 * Static wrapper over android.util.Log that passes a message on only when LOG_LEVEL is at least
 * the message's level.
 */
public class Report {

	public static final String TAG = "tagesschau";

	public static final byte LEVEL0 = (byte) 0;
	public static final byte LEVEL1 = (byte) 1;
	public static final byte LEVEL2 = (byte) 2;
	public static final byte LEVEL3 = (byte) 3;

	// only reports with a level <= this variable are passed to the android log system
	// e.g. if LOG_LEVEL is 2, reports of level 0, 1 and 2 are logged
	public static byte LOG_LEVEL = LEVEL0;


	/**
	 * info report to android system log facility by level filter
	 * marking with LEVEL1
	 * @param _text which text should logged
	 */
	public static void i(String _text) {
		i(_text, LEVEL1);
	}

	/**
	 * info report to android system log facility by level filter
	 * @param _text which text should logged
	 * @param _loglevel on which log level should this message be reported
	 */
	public static void i(String _text, byte _loglevel) {
		// With the default LOG_LEVEL of LEVEL0, only messages at level 0 pass. Calls to i(String),
		// which use LEVEL1, are dropped unless LOG_LEVEL is raised.
		if (LOG_LEVEL >= _loglevel) Log.i(TAG, _text);
	}

	/**
	 * marking a warning in the android system log facility by level filter
	 * @param _warning on which warning text should be handled
	 * @param _loglevel on which log level should this message be reported
	 */
	public static void w(String _warning, byte _loglevel) {
		if (LOG_LEVEL >= _loglevel) Log.w(TAG, _warning);
	}

	/**
	 * important error log to android system log facility
	 * marking with LEVEL1
	 * @param _errorString which error text
	 */
	public static void e(String _errorString) {
		// Also uses LEVEL1, so these errors are silent under the default LOG_LEVEL.
		e(_errorString, LEVEL1);
	}

	/**
	 * important error log to android system log facility
	 * marking with LEVEL1
	 * @param _errorString which error text
	 */
	public static void e(String _errorString, Throwable _tr) {
		e(_errorString, _tr, LEVEL1);
	}

	/**
	 * error mark in the android system log facility by level filter
	 * @param _errorString which error text
	 * @param _loglevel on which log level should this message be reported
	 */
	public static void e(String _errorString, byte _loglevel) {
		if (LOG_LEVEL >= _loglevel) Log.e(TAG, _errorString);
	}


	/**
	 * mark an exception in the android system log facility by level filter
	 * @param _errorString which error text
	 * @param _tr stack trace error
	 * @param _loglevel on which log level should this message be reported
	 */
	public static void e(String _errorString, Throwable _tr, byte _loglevel) {
		if (LOG_LEVEL >= _loglevel) Log.e(TAG, _errorString, _tr);
	}
}
