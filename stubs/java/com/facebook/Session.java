/*
 * Stand-in for the Facebook Android SDK 3.x's com.facebook.Session, a sign-in service: the members
 * the app calls. No login screen and no network: openActiveSession opens the session at once and
 * reports OPENED to the callback on the main thread; closing reports CLOSED. The session lives in
 * memory only.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class Session {

	private static Session sActiveSession;

	private SessionState mState = SessionState.CREATED;

	private StatusCallback mCallback;

	public interface StatusCallback {
		void call(Session _session, SessionState _state, Exception _exception);
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static Session openActiveSession(Activity _activity, boolean _allowLoginUI, StatusCallback _callback) {
		Session session = new Session();
		session.mCallback = _callback;
		sActiveSession = session;
		session.setState(SessionState.OPENED);
		return session;
	}

	public final boolean isOpened() {
		return mState == SessionState.OPENED;
	}

	public final void closeAndClearTokenInformation() {
		if (sActiveSession == this) {
			sActiveSession = null;
		}
		setState(SessionState.CLOSED);
	}

	/** Nothing is waiting for an activity result: the login happened at once. */
	public final boolean onActivityResult(Activity _activity, int _requestCode, int _resultCode, Intent _data) {
		return false;
	}

	private void setState(final SessionState _state) {
		mState = _state;
		final StatusCallback callback = mCallback;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.call(Session.this, _state, null);
				}
			});
		}
	}
}
