package de.obvovan.tagesschau.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.thread.TrackerThread;
import de.obvovan.tagesschau.thread.TrackerThreadSingle;

import java.util.ArrayList;

/**
 * Contains a handle for different tracker urls. It is used by the ConnectionHandler.
 *
 */
public class TrackerLocator {

	/**
	 * Contains the application context of the caller.
	 */
	private Context				mContext;

	/**
	 * Contains the default shared preferences of the app.
	 */
	private SharedPreferences	mPreferences;

	/**
	 * Contains the application resources.
	 */
	private Resources mResources;


	private String mCommonURL;
	private String mSpecificURL;

	/**
	 * Creates the tracker locator.
	 *
	 * @param _c
	 *            the current context
	 */
	public TrackerLocator(Context _c) {
		mContext = _c.getApplicationContext();
		mResources = mContext.getResources();
		mPreferences = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);

		mCommonURL = mPreferences.getString("track_url_common", mResources.
				getString(R.string.preferences_key_default_value_tracking_url_common));
		mSpecificURL = mPreferences.getString("track_url_specific", mResources.
				getString(R.string.preferences_key_default_value_tracking_url_specific));
		if (!mSpecificURL.endsWith("/")) {
			mSpecificURL += "/";
		}
	}

	/**
	 * Tracks a complete list of tracking pixels.
	 *
	 * @param _pixels the list of pixels
	 *
	 * @param trackIVWAppeared not evaluated
	 */
	public void trackFromList(ArrayList<String> _pixels, boolean trackIVWAppeared) {
		if (isTrackingEnabled() && _pixels != null) {
			for (int i=0;i < _pixels.size();i++) {
				String pixelstr = _pixels.get(i);

				if (i == (_pixels.size() - 1)) {
					pixelstr += "&amp;ns_st_pr=tagesschau&amp;ns_st_cn=" + 1;

					if (!pixelstr.contains("src=ard-aktuell")) {
						pixelstr += "&amp;src=ard-aktuell";
					}
				}

				(new TrackerThreadSingle(pixelstr)).start();
			}
		}
	}

	/**
	 * Tracks an action with this url. It pings the tracker server with a tracking url pixel.
	 *
	 * @param _url
	 *            the article or overview from the backend
	 */
	public void trackAction(String _url) {
		if (isTrackingEnabled()) {
			if (_url != null) {
				String subURL = _url;
				String pattern = "tagesschau.de/";

				int start = subURL.indexOf(pattern);
				if (start > -1) {
					subURL = subURL.substring(start + pattern.length());
				}

				if (!subURL.startsWith("mobileapp/")) {
					subURL = subURL.replace("api/v1/", "");
					subURL = "mobileapp/" + subURL;
				}

				new TrackerThread(mCommonURL, mSpecificURL, subURL).start();
			}
		}
	}

	/**
	 * Tracks a resource like a image id, video id or so.
	 *
	 * @param _url
	 *            the full url the backend resource
	 */
	public void trackResource(String _url) {
		if (isTrackingEnabled()) {
			if (_url != null) {
				String subURL = null;

				int index = _url.indexOf("/video/");

				if (index > -1) {
					subURL = _url.substring(index + 1);
				} else {
					index = _url.indexOf("/audio/");
					if (index > -1) {
						subURL = _url.substring(index + 1);
					} else {
						index = _url.indexOf("/bilder/");
						if (index > -1) {
							subURL = _url.substring(index + 1);
						}
					}
				}

				if (subURL == null) {
					String pattern = "tagesschau.de/";

					int start = _url.indexOf(pattern);
					if (start > -1) {
						subURL = _url.substring(start + pattern.length());
					}
				}

				new TrackerThread(mCommonURL, mSpecificURL, subURL).start();
			}
		}
	}

	/**
	 * Returns if tracking is enabled for this app.
	 *
	 * @return <code>true</code> tracking is enabled
	 */
	public boolean isTrackingEnabled() {
		boolean globalTrackingEnabled     = mPreferences.getBoolean("tracking_enabled", true);
		boolean trackingEnabledByUser     = mPreferences.getBoolean(mResources.
									getString(R.string.preferences_key_tracking_enabled_by_user), true);

		return (globalTrackingEnabled && trackingEnabledByUser);
	}
}
