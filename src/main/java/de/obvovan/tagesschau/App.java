package de.obvovan.tagesschau;

import android.app.Application;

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
    }
}
