/*
 * Lazily opens the app's private shared preferences once and returns that same object on every
 * later call, and defines the key names stored in it. On that first open it also writes the
 * installed version name under its key.
 */
package de.obvovan.tagesschau.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class Prefs {
    public static final String CLOSE_APP = "isAppClose";
    public static final String IS_FIRST_APPPSTART = "firstAppStart";
    public static final String KEY_APP_VERSION_NAME = "app_version_name";
    public static final String FONT_SIZE_OLD = "font_old";
    public static final String FONT_SIZE_NEW = "font_new";
    public static final String ONLINE = "online";
    public static final String META_CREDS = "creds";
    public static final String META_USER = "user";

    private static SharedPreferences sPreferences;

    private Prefs() {
    }

    public static SharedPreferences getSharedPreferences(Context _c) {
        // A null context before the first successful call yields null; after that the context is
        // ignored and the cached object is reused.
        if (sPreferences == null && _c != null) {
            // The file name is the package name plus "_preferences", the same name Android uses
            // for default preferences.
            sPreferences = _c.getSharedPreferences(_c.getPackageName() + "_preferences", Context.MODE_PRIVATE);

            // Store the current app version name
            PackageManager manager = _c.getPackageManager();
            PackageInfo info = null;
            try {
                info = manager.getPackageInfo(_c.getPackageName(), 0);
                // commit writes synchronously, so the version is stored before the preferences are
                // returned.
                sPreferences.edit().putString(KEY_APP_VERSION_NAME, info.versionName).commit();
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails the version is not stored, but the preferences are
                // still cached and returned.
                e.printStackTrace();
            }
        }

        return sPreferences;
    }
}
