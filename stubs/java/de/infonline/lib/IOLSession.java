/*
 * Stand-in for the audience-measurement library's session: the members the app calls. It sends
 * nothing; it records the events it is given, while a session is started, so a run can read them.
 */
package de.infonline.lib;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class IOLSession {

	private static final List<String> sEvents = new ArrayList<String>();

	private static String sOfferId;

	private static boolean sStarted;

	private IOLSession() {
	}

	public static void initIOLSession(Context _context, String _offerId, boolean _debug) {
		sOfferId = _offerId;
	}

	public static void startSession() {
		sStarted = sOfferId != null;
	}

	public static synchronized void logEvent(IOLEventType _type, String _code, String _comment) {
		if (sStarted) {
			sEvents.add(_type + ":" + _code);
		}
	}

	public static void onActivityStart() {
	}

	public static void onActivityStop() {
	}

	/** The events logged so far, as "type:code". */
	public static synchronized List<String> getEvents() {
		return new ArrayList<String>(sEvents);
	}
}
