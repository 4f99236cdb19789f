/*
 * Shows a settings screen with four check boxes, one for breaking-news push and three for logins,
 * and keeps each box in step with the real subscription or login state. onCreate builds the screen
 * and restores checked states and "logged in" summaries from stored Meta credentials, the Facebook
 * session and the Twitter login. onPreferenceClick then acts on taps. Push toggles pass through
 * onPreferenceChange first, which vetoes them when offline. Login boxes are unchecked on each tap
 * and are checked again only by the login callbacks or by onTwitterDialogDismiss once a login
 * succeeds.
 */
package de.obvovan.tagesschau.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import de.obvovan.tagesschau.util.NetworkUtils;
import de.obvovan.tagesschau.MetaLogin;
import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.model.Prefs;
import de.obvovan.tagesschau.net.TrackerLocator;
import de.obvovan.tagesschau.push.GCMUtil;
import de.obvovan.tagesschau.social.facebook.FacebookUtil;
import de.obvovan.tagesschau.social.twitter.TwitterDialog;
import de.obvovan.tagesschau.thread.ThreadResult;
import de.obvovan.tagesschau.thread.ThreadResultListener;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

/**
 * Fragment, which lets the user configure the application by his needs. Through
 * their settings push notifications and the Facebook, Twitter and Meta logins
 * are controlled.
 */
public class PreferenceSettings extends PreferenceFragment implements
		Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener,
		TwitterDialog.OnTwitterDialogOverFragmentDismissListener {

	private TrackerLocator mTrackerLocator;
	private Resources mResources;
	private SharedPreferences mPreferences;
	private SharedPreferences.Editor mEditor;
	/**
	 * Passed to MetaLogin.newInstance as its type argument.
	 */
	private static final int LOGIN_TYPE = 0x1267;

	private CheckBoxPreference mCbPush;
	private CheckBoxPreference mCbFacebook;
	private CheckBoxPreference mCbTwitter;
	private CheckBoxPreference mCbMeta;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** Instantiate shared preferences to store the given user settings */
		Context context = getActivity();
		mPreferences = Prefs.getSharedPreferences(context);
		// This editor is used for the Meta logout in onPreferenceClick; the login callback takes
		// its own editor.
		mEditor = mPreferences.edit();
		mResources = context.getResources();

		// Retrieve values
		addPreferencesFromResource(R.xml.preferences_settings);

		// Push
		mCbPush = (CheckBoxPreference) findPreference(getString(R.string.preferences_key_PUSH_ENABLED));
		// Push gets both listeners so a toggle can be vetoed before it is applied; the login boxes
		// only get click handling.
		mCbPush.setOnPreferenceClickListener(this);
		mCbPush.setOnPreferenceChangeListener(this);

		// Facebook
		mCbFacebook = (CheckBoxPreference) findPreference("login_fb");
		mCbFacebook.setOnPreferenceClickListener(this);

		// Twitter
		mCbTwitter = (CheckBoxPreference) findPreference("login_tw");
		mCbTwitter.setOnPreferenceClickListener(this);

		// Meta
		mCbMeta = (CheckBoxPreference) findPreference("login_meta");
		mCbMeta.setOnPreferenceClickListener(this);

		// A stored "creds" entry counts as a remembered Meta login.
		if (mPreferences.contains("creds"))
			showMetaLoginCredentials();

		// if facebook was logged in, get the username from them
		if (FacebookUtil.isLoggedIn()) {
			// The name arrives asynchronously, and the box is checked only when a user comes back,
			// so a failed request leaves the box as the XML defines it.
			FacebookUtil.askMe(new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					if (user != null) {
						mCbFacebook
								.setSummaryOn(mResources.getString(
										R.string.social_state_loggedin,
										user.getName()));
						mCbFacebook.setChecked(true);
					}
				}
			});
		}

		// If twitter was logined set the username to the preferences
		if (TwitterDialog.isLogined(getActivity())) {
			mCbTwitter.setSummaryOn(mResources.getString(
					R.string.social_state_loggedin,
					TwitterDialog.getOauthScreenName(getActivity())));
			mCbTwitter.setChecked(true);
		}
	}

	/**
	 * Sets the "logged in" summary from the stored "user" value, which falls back to an empty name
	 * when the key is missing, and checks the box.
	 */
	private void showMetaLoginCredentials() {

		mCbMeta.setSummaryOn(mResources.getString(
				R.string.social_state_loggedin,
				mPreferences.getString("user", "")));
		mCbMeta.setChecked(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreate and onResume, so the tracker exists by the time onResume
		// reads it.
		mTrackerLocator = new TrackerLocator(activity);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mTrackerLocator.isTrackingEnabled()) {
			IOLSession.logEvent(IOLEventType.ViewAppeared, "ViewNat", null);
		}
	}

	@Override
	public boolean onPreferenceClick(Preference pref) {

		String key = pref.getKey();

		// onPreferenceChange runs before this listener and rejects the toggle when offline, so
		// isChecked holds the new state only in the online branch.
		if (key.equalsIgnoreCase(mCbPush.getKey())) { // Push
			if (NetworkUtils.isOnline(getActivity().getApplicationContext())) {
				if (mCbPush.isChecked()) {
					// Fully qualified because the imported Prefs is the class from the model
					// package, not this one.
					de.obvovan.tagesschau.util.Prefs.createInstance(getActivity()).setPushEnabled(true);

					GCMUtil.subscribeBreakingNews(getActivity()
							.getApplicationContext());
				} else {
					de.obvovan.tagesschau.util.Prefs.createInstance(getActivity()).setPushEnabled(false);

					GCMUtil.unsubscribeBreakingNews(getActivity()
							.getApplicationContext());
				}
			} else {
				// Offline the box keeps its old state, so only the toast tells the user nothing
				// changed.
				Toast.makeText(getActivity(), R.string.push_settings_no_change,
						Toast.LENGTH_SHORT).show();
			}
		}

		// Facebook
		else if (key.equals(mCbFacebook.getKey())) {
			// The tap has already toggled the box; it is reset here and set again only by the
			// session callback, so it never shows checked before a login succeeds.
			mCbFacebook.setChecked(false);
			if (FacebookUtil.isLoggedIn()) {
				FacebookUtil.logout();
				mCbFacebook.setChecked(false);
			} else {
				FacebookUtil.login(getActivity(), new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state,
							Exception exception) {

						// The session state decides the box, so a cancelled or failed login leaves
						// it unchecked.
						mCbFacebook.setChecked(session.isOpened());
						if (session.isOpened()) {
							// If we have an open call show the retrieved
							// username
							FacebookUtil.askMe(new Request.GraphUserCallback() {
								@Override
								public void onCompleted(GraphUser user,
										Response response) {
									if (user != null) {
										mCbFacebook
												.setSummaryOn(mResources
														.getString(
																R.string.social_state_loggedin,
																user.getName()));
									}
								}
							});
						}
					}
				});
			}
		}
		// Twitter
		else if (key.equals(mCbTwitter.getKey())) {
			mCbTwitter.setChecked(false);
			if (TwitterDialog.isLogined(getActivity().getApplicationContext())) {
				TwitterDialog.logout(getActivity().getApplicationContext());
				mCbTwitter.setChecked(false);
			} else {
				// This fragment is passed as the dismiss listener; onTwitterDialogDismiss sets the
				// final state of the box.
				TwitterDialog.login(getActivity(), this);
			}
		}
		// Meta
		else if (key.equals(mCbMeta.getKey())) {
			mCbMeta.setChecked(false);
			// Stored creds mean logged in, so the tap logs out by removing both keys and the box
			// stays unchecked.
			if (mPreferences.contains("creds")) {
				mEditor.remove("creds");
				mEditor.remove("user");
				mEditor.commit();
			} else {

				MetaLogin login = MetaLogin.newInstance(getActivity(), true,
						LOGIN_TYPE, "");
				login.setResultListener(new ThreadResultListener() {
					@Override
					public void onResult(ThreadResult result) {

						if (result.getType() == 0x2a) {

							mCbMeta.setChecked(true);

							Bundle bundle = (Bundle) result.getObject();

							String mMetaUser = bundle.getString("username");
							String mMetaCredentials = bundle
									.getString("credentials");
							boolean remember = bundle.getBoolean("remember");

							SharedPreferences.Editor editor = mPreferences.edit();
							// Without remember, both keys are removed, so showMetaLoginCredentials
							// shows the box checked with an empty name, and the next tap opens the
							// login again because "creds" is missing.
							if (remember) {
								editor.putString("creds", mMetaCredentials);
								editor.putString("user", mMetaUser);
							} else {
								editor.remove("creds");
								editor.remove("user");
							}
							editor.commit();
							showMetaLoginCredentials();
						}

					}
				});
				login.show(getActivity().getFragmentManager(),
						MetaLogin.class.getName());
			}
		}
		// Returning false leaves the click unconsumed.
		return false;
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newValue) {

		// Only the push box registers this listener; any other key would get false and its change
		// would be vetoed.
		boolean state = false;
		String key = pref.getKey();

		if (key.equalsIgnoreCase(mCbPush.getKey())) { // Push
			state = NetworkUtils
					.isOnline(getActivity().getApplicationContext());
		}

		return state;
	}

	@Override
	public void onTwitterDialogDismiss() {
		// Runs for every dismissal, whether the login succeeded or was cancelled, so the login
		// state is read back here instead of being passed in.
		if (TwitterDialog.isLogined(getActivity())) {
			mCbTwitter.setSummaryOn(mResources.getString(
					R.string.social_state_loggedin,
					TwitterDialog.getOauthScreenName(getActivity())));
			mCbTwitter.setChecked(true);
		} else {
			mCbTwitter.setChecked(false);
		}
	}

}
