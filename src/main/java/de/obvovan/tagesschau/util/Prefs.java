package de.obvovan.tagesschau.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import de.obvovan.lib.kompost.prefs.BasePrefs;

/**
 * Singleton holding the app's preferences.
 */
public final class Prefs extends BasePrefs
{
    private static final String KEY_APP_VERSION_NAME = "app_version_name";
    private static final String KEY_ELECTION_URL = "election_url";

    private static final String CONFIG_FILE = "config_file";

    // is app closed or running: the flag UpdateDialog sets and Splash resets
    private static final String CLOSE_APP = "isAppClose";

    // last handled versionCode of update info
    private static final String LAST_SHOWN_UPDATE_INFO_VERSION = "lsupv";

    // resource names for crash reporter
    private static final String CRASHREPORTER_URL = "crashreporter_url";
    private static final String CRASHREPORTER_JENKINSJOB = "crashreporter_jenkinsjob";
    private static final String CRASHREPORTER_BUILDNR = "crashreporter_buildnr";

    public static final String PUSH_SUBSCRIBE = "push_subscribe";
    public static final String PUSH_UNSUBSCRIBE = "push_unsubscribe";
    public static final String PUSH_ENABLED = "pushSwitch";
    public static final String SHOW_PUSH_DIALOG = "show_push_dialog";

    // VZRT
    private static final String VZRT_ENABLED = "vzrt";
    private static final String VZRT_KEY = "VZRT_KEY_PLACEHOLDER";

    private static Prefs sInstance;

    /**
     * Stores the current versionName on every construction, written at once through commit; a
     * missing package only prints the trace.
     */
    private Prefs(Context _context)
    {
        super(_context);

		PackageManager pm = _context.getPackageManager();
		PackageInfo pi;
		try
		{
			pi = pm.getPackageInfo(_context.getPackageName(), 0);
			mPreferences.edit().putString(KEY_APP_VERSION_NAME, pi.versionName).commit();
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
    }

    /**
     * Creates the instance once; later calls return it and ignore the passed context.
     */
    public static Prefs createInstance(final Context _context)
    {
        if (sInstance == null)
        {
            sInstance = new Prefs(_context);
        }
        return sInstance;
    }

    /**
     * Throws until createInstance has run.
     */
    public static Prefs getInstance()
    {
        if (sInstance == null)
        {
            throw new IllegalStateException("Prefs.getInstance called before Prefs.createInstance");
        }
        return sInstance;
    }

    /**
     * Returns crash-reporter uri target.
     *
     * @param _defaultUri the default value
     * @param _defaultJob the default job name
     *
     * @return the uri of the crash-reporter target
     */
    public String getCrashreporterUri(final String _defaultUri, final String _defaultJob)
    {
        String url = mPreferences.getString(CRASHREPORTER_URL, _defaultUri);
        // A null stored or default url is returned unchanged.
        if (url != null)
        {
            // replaceAll takes a regex; the percent placeholders contain no regex metacharacters,
            // so they match literally. The build number defaults to 1.
            url = url.replaceAll("%%JOBNAME%%", mPreferences.getString(CRASHREPORTER_JENKINSJOB, _defaultJob));
            url = url.replaceAll("%%BUILDNR%%", Integer.toString(mPreferences.getInt(CRASHREPORTER_BUILDNR, 1)));
        }
        return url;
    }

    public String getConfigFile()
    {
        return mPreferences.getString(CONFIG_FILE, null);
    }

    /**
     * Get the information whether or not the app should close.
     *
     * @return true if the app should close, false if not
     */
    public boolean getShouldCloseApp()
    {
        return mPreferences.getBoolean(CLOSE_APP, false);
    }

    /**
     * Sets the information whether or not the app should close.
     *
     * @param _close boolean containing information about should close or not
     */
    public void setShouldCloseApp(final boolean _close)
    {
        mPreferences.edit().putBoolean(CLOSE_APP, _close).commit();
    }

    /**
     * Gets the last handled update info version.
     *
     * @return the last handled update info version or 1 as first default value
     */
    public int getLastHandledUpdateInfoVersion()
    {
        return mPreferences.getInt(LAST_SHOWN_UPDATE_INFO_VERSION, 1);
    }

    /**
     * Sets the last handled update info version.
     *
     * @param _versionCode the update info version code of the last handled update info
     */
    public void setLastHandledUpdateInfoVersion(final int _versionCode)
    {
        mPreferences.edit().putInt(LAST_SHOWN_UPDATE_INFO_VERSION, _versionCode).commit();
    }

	public String getElectionURL()
	{
		return mPreferences.getString(KEY_ELECTION_URL, null);
	}

	public String getAppVersionName()
	{
		return mPreferences.getString(KEY_APP_VERSION_NAME, null);
	}

	public String getPushSubscribeURL(String _token)
	{
		// The stored template receives the token through String.format; a missing template gives
		// an empty string.
		return String.format(mPreferences.getString(PUSH_SUBSCRIBE, ""), _token);
	}

	public String getPushUnSubscribeURL(String _token)
	{
		return String.format(mPreferences.getString(PUSH_UNSUBSCRIBE, ""), _token);
	}

	public boolean isPushEnabled()
	{
		return mPreferences.getBoolean(PUSH_ENABLED, false);
	}

	public void setPushEnabled(final boolean _enabled)
	{
		mPreferences.edit().putBoolean(PUSH_ENABLED, _enabled).commit();
	}

	public boolean getAndSetShowPushRequestDialog()
	{
		// Returns true only while the flag is unset or true, and stores false at once, so later
		// calls return false.
		boolean ret = mPreferences.getBoolean(SHOW_PUSH_DIALOG, true);
		if(ret)
		{
			mPreferences.edit().putBoolean(SHOW_PUSH_DIALOG, false).commit();
		}
		return ret;
	}

	public boolean isVzrtEnabled()
	{
		return mPreferences.getBoolean(VZRT_ENABLED, false);
	}

	public void setVzrtEnabled(boolean enabled)
	{
		mPreferences.edit().putBoolean(VZRT_ENABLED, enabled).commit();
	}

	/**
	 * Get the VZRT key.
	 *
	 * @return the vzrt key is returned
	 */
	public static String getVzrtKey()
	{
		// Returns the constant, not a stored preference, so setVzrtEnabled does not affect it.
		return VZRT_KEY;
	}
}
