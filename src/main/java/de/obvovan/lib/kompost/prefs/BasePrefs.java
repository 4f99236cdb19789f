package de.obvovan.lib.kompost.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of a preferences holder on the app's default preferences file.
 */
public abstract class BasePrefs {

	protected SharedPreferences mPreferences;

	protected BasePrefs(Context _context) {
		mPreferences = _context.getSharedPreferences(_context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}
}
