package de.obvovan.tagesschau.social.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import de.obvovan.lib.kompost.log.LL;

/**
 * The app's Facebook calls, all made on the SDK's active session: login and logout, the logged-in
 * user for the settings screen and posting an article to the user's feed. Callbacks arrive on the
 * UI thread.
 */
public class FacebookUtil {

	private static final String FEED_PATH = "me/feed";

	private FacebookUtil() {
	}

	/** True while the active session is open. */
	public static boolean isLoggedIn() {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}

	/**
	 * Opens the active session with the login screen for _activity. _callback gets every change
	 * of the session's state; the login screen's result comes back through onActivityResult.
	 */
	public static void login(Activity _activity, Session.StatusCallback _callback) {
		Session.openActiveSession(_activity, true, _callback);
	}

	/** Hands an activity result on to the active session, whatever the request code. */
	public static void onActivityResult(Activity _activity, int _requestCode, int _resultCode, Intent _data) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(_activity, _requestCode, _resultCode, _data);
		}
	}

	/** Asks for the logged-in user; _callback gets a null user when there is none. */
	public static void askMe(Request.GraphUserCallback _callback) {
		Request.newMeRequest(Session.getActiveSession(), _callback).executeAsync();
	}

	/** Closes the active session and forgets its token. */
	public static void logout() {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.closeAndClearTokenInformation();
		}
	}

	/**
	 * Posts a link to the logged-in user's feed. Parameters left null or empty are not sent. The
	 * outcome is only logged.
	 */
	public static void postToFacebook(Activity _activity, String _name, String _caption, String _description,
			String _link, String _picture) {
		Bundle params = new Bundle();
		putIfSet(params, "name", _name);
		putIfSet(params, "caption", _caption);
		putIfSet(params, "description", _description);
		putIfSet(params, "link", _link);
		putIfSet(params, "picture", _picture);

		new Request(Session.getActiveSession(), FEED_PATH, params, HttpMethod.POST, new Request.Callback() {
			@Override
			public void onCompleted(Response _response) {
				LL.info("Facebook feed post: " + _response);
			}
		}).executeAsync();
	}

	private static void putIfSet(Bundle _params, String _key, String _value) {
		if (!TextUtils.isEmpty(_value)) {
			_params.putString(_key, _value);
		}
	}
}
