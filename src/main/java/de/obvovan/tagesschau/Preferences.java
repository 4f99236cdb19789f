/*
 * Shows the settings screen as a list of preference headers loaded from XML, whose fragments are
 * restricted to three classes. It sets up a custom action bar whose category flipper, labelled
 * "Info", acts as a back control. It also hides the search and refresh menu items. The back key
 * and the home button both close the screen through quitScreen with a fade. Session start, stop
 * and rotation events go to IOLSession only while the TrackerLocator reports tracking as enabled.
 * Activity results are handed on to FacebookUtil.
 */
package de.obvovan.tagesschau;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.obvovan.tagesschau.fragments.PreferenceD2Go;
import de.obvovan.tagesschau.fragments.PreferenceImprint;
import de.obvovan.tagesschau.fragments.PreferenceSettings;
import de.obvovan.tagesschau.net.TrackerLocator;
import de.obvovan.tagesschau.social.facebook.FacebookUtil;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.util.List;

public class Preferences extends PreferenceActivity {
	private TrackerLocator mTrackerLocator;
	private ActionBar mActionBar;

	@Override
	protected void onCreate(final Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		mTrackerLocator = new TrackerLocator(this);

		((TextView) findViewById(R.id.actionbar_custom_tv_category_one)).setText("Info");
		// Tapping the category flipper behaves like the back key, so it also ends in quitScreen.
		findViewById(R.id.actionbar_custom_flipper_category).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View _v) {
				onBackPressed();
			}
		});

		// actionbar
		mActionBar = getActionBar();
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	@Override
	public void onBuildHeaders(final List<Header> _target) {
		loadHeadersFromResource(R.xml.preference_headers, _target);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu _menu) {
		getMenuInflater().inflate(R.menu.actions_default, _menu);
		// Search and refresh from the shared action menu have no use here, so both are hidden; the
		// refresh lookup also tolerates the item being absent.
		_menu.findItem(R.id.action_search).setVisible(false);
		MenuItem item = _menu.findItem(R.id.action_refresh);
		if (item != null) {
			item.setVisible(false);
		}
		return true;
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Drehung protokollieren
		if (mTrackerLocator.isTrackingEnabled()) {
			IOLSession.logEvent(IOLEventType.DeviceOrientationChanged, "Rotate", null);
		}

		// Rebuilds the activity under the new configuration instead of adjusting the existing
		// views in place.
		recreate();

		// Parent aufrufen
		super.onConfigurationChanged(newConfig);

	};

	@Override
	protected void onStart() {
		super.onStart();
		// Session start here and session stop in onStop are guarded by the same tracking check.
		if (mTrackerLocator.isTrackingEnabled()) {
			IOLSession.onActivityStart();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mTrackerLocator.isTrackingEnabled()) {
			IOLSession.onActivityStop();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	};

	@Override
	protected boolean isValidFragment(final String _fragmentName) {
		// PreferenceActivity asks this before instantiating a header's fragment; any class name
		// other than these three is refused.
		return PreferenceD2Go.class.getName().equals(_fragmentName)
				|| PreferenceImprint.class.getName().equals(_fragmentName)
				|| PreferenceSettings.class.getName().equals(_fragmentName);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem _item) {
		switch (_item.getItemId()) {
		case android.R.id.home:
			quitScreen();
			break;
		}
		// Reports every item as handled, including ones not matched above.
		return true;
	}

	@Override
	public void onBackPressed() {
		quitScreen();
	}

	private void quitScreen() {
		finish();
		// Called right after finish() so the fade replaces the default exit transition.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
		// Forwarded after the default handling so FacebookUtil receives the results of activities
		// started from this screen.
		FacebookUtil.onActivityResult(this, _requestCode, _resultCode, _data);
	}

}
