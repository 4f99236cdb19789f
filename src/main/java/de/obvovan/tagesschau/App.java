package de.obvovan.tagesschau;

import android.app.Application;
import android.content.Context;

import de.obvovan.tagesschau.logging.FileLogger;
import de.obvovan.tagesschau.model.Prefs;
import de.obvovan.tagesschau.net.TrackerLocator;
import de.infonline.lib.IOLSession;

public final class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs before the other setup, so preferences are in place before tracking is configured.
        Prefs.getSharedPreferences(this);

        de.obvovan.tagesschau.util.Prefs.createInstance(getApplicationContext());

        IOLSession.initIOLSession(getApplicationContext(), "YOUR_IOL_OFFER_ID", false);
        // The session is always initialized, but only started when tracking is enabled at launch.
        if (new TrackerLocator(this).isTrackingEnabled()) {
            IOLSession.startSession();
        }

        // An uncaught exception is written to the log and marks the next start, which sends the
        // log or asks to; the platform's handler then ends the app as before.
        Thread.setDefaultUncaughtExceptionHandler(new CrashLog(getApplicationContext(), Thread.getDefaultUncaughtExceptionHandler()));
    }

    /**
     * Writes an uncaught exception with {@link FileLogger} and hands it on to the platform's handler.
     */
    private static final class CrashLog implements Thread.UncaughtExceptionHandler {

        private final Context mContext;

        private final Thread.UncaughtExceptionHandler mPlatformHandler;

        CrashLog(Context _context, Thread.UncaughtExceptionHandler _platformHandler) {
            mContext = _context;
            mPlatformHandler = _platformHandler;
        }

        @Override
        public void uncaughtException(Thread _thread, Throwable _e) {
            FileLogger.getInstance(mContext).addToLog(_e, "Thread " + _thread.getName());
            Prefs.getSharedPreferences(mContext).edit().putBoolean("startedDueToPreviousError", true).commit();

            if (mPlatformHandler != null) {
                mPlatformHandler.uncaughtException(_thread, _e);
            }
        }
    }
}
