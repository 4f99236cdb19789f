/*
 * Checks breaking-news pushes end to end in Robolectric. The settings' push check box registers
 * through GCMRegistrar and the test server. A message handed to GCMRegistrar is shown by
 * GCMIntentService as a notification, and the notification's intent starts Splash and then Home
 * with the pushed story. Robolectric runs neither started services nor started activities, so
 * runPushService drains the recorded service intents and calls onHandleIntent directly, and the
 * tests build the recorded activities themselves. setUp gives each test a fresh AppDriver and
 * Home, which tearDown stops.
 */
package de.obvovan.tagesschau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.google.android.gcm.GCMRegistrar;

/**
 * Breaking-news pushes: the settings' switch subscribes and unsubscribes through the push service's
 * stand-in and the backend; a delivered message shows a notification that opens the story.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String MESSAGE = "Eilmeldung: Brücke über den Fluss eröffnet";

    private AppDriver mDriver;

    /**
     * The Home that setUp starts; its application records the activities and services the app
     * starts.
     */
    private Home mHome;

    @Before
    public void setUp() throws Exception {
        mDriver = new AppDriver(AppDriver.TEST_CONTENT);
        mHome = mDriver.startApp();
    }

    @After
    public void tearDown() {
        mDriver.stop();
    }

    @Test
    public void switchOnSubscribesAndOffUnsubscribes() {
        PreferenceFragment settings = openSettings();
        CheckBoxPreference push = pushSwitch(settings);
        tap(settings, push);
        assertTrue(push.isChecked());
        // Runs the registration the switch queued, after which GCMRegistrar holds a non-empty id.
        runPushService();
        String id = GCMRegistrar.getRegistrationId(mHome);
        assertFalse(id.isEmpty());
        // The backend has the id once the test server lists it.
        AppDriver.waitFor(() -> mDriver.mServer.pushIds().contains(id));

        tap(settings, push);
        assertFalse(push.isChecked());
        // Switching off must remove the id from the server's list before the local unregistration
        // is run.
        AppDriver.waitFor(() -> mDriver.mServer.pushIds().isEmpty());
        runPushService();
        // An empty registration id means the app has unregistered.
        assertEquals("", GCMRegistrar.getRegistrationId(mHome));
        assertFalse(de.obvovan.tagesschau.util.Prefs.getInstance().isPushEnabled());
    }

    @Test
    public void offlineTheSwitchRefuses() {
        PreferenceFragment settings = openSettings();
        ConnectivityManager cm = (ConnectivityManager) mHome.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the tap on the switch must leave it unchanged.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(settings, pushSwitch(settings));
        assertFalse(pushSwitch(settings).isChecked());
        // A toast tells the user that the setting could not be changed.
        assertEquals(mHome.getString(R.string.push_settings_no_change), ShadowToast.getTextOfLatestToast());
        // Nothing queued for the push service may register offline.
        runPushService();
        assertEquals("", GCMRegistrar.getRegistrationId(mHome));
        assertFalse(de.obvovan.tagesschau.util.Prefs.getInstance().isPushEnabled());
    }

    @Test
    public void aPushedStoryOpensFromItsNotification() throws Exception {
        // The pushed story's details URL on the test server.
        String url = mDriver.mServer.url() + "api/ausland/artikel-200.json";
        Notification note = deliver(MESSAGE, url);
        assertEquals(MESSAGE, note.extras.getString(Notification.EXTRA_TEXT));

        Home home = tap(note);
        // The pushed story opens in a DetailLayer kept under the tag layer.
        AppDriver.waitFor(() -> home.getFragmentManager().findFragmentByTag("layer") instanceof DetailLayer);
        AppDriver.waitFor(() -> AppDriver.texts(home).contains("Testmeldung zwei: Brücke über den Fluss eröffnet"));
        // the page shown is the pushed story, after the index's breaking news
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        assertEquals(1, pager.getCurrentItem());
        // The page whose left edge equals the pager's scroll is the one on screen; only that page
        // may hold the story's first paragraph, and every other page must not.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            assertEquals(page.getLeft() == pager.getScrollX(), hasText(page, "Erster Absatz der Testmeldung zwei."));
        }
    }

    @Test
    public void aPushWithoutStoryOpensTheBreakingNewsInTheRunningApp() throws Exception {
        // the app runs in the background; the tap starts Splash, which brings the running Home
        // to the front with the push
        deliver(MESSAGE, null).contentIntent.send();
        // Robolectric recorded the start of Splash; building it runs Splash, which in turn starts
        // Home.
        Intent splash = shadowOf(mHome.getApplication()).getNextStartedActivity();
        mDriver.mActivity = Robolectric.buildActivity(Splash.class, splash).setup().get();
        Intent[] next = new Intent[1];
        // The array holds the intent found, because the lambda cannot assign a local variable.
        AppDriver.waitFor(() -> (next[0] = shadowOf(mHome.getApplication()).getNextStartedActivity()) != null);
        assertEquals(Home.class.getName(), next[0].getComponent().getClassName());
        // Delivers the intent to the running mHome instead of building a second Home.
        mHome.onNewIntent(next[0]);

        AppDriver.waitFor(() -> mHome.getFragmentManager().findFragmentByTag("layer") instanceof DetailLayer);
        AppDriver.waitFor(() -> AppDriver.texts(mHome).contains("Erster Absatz der Testmeldung eins."));
        // The breaking-news flag is cleared once the news is shown.
        assertFalse(Home.sCallDueBreakingNews);
    }

    @Test
    public void eachMessageKeepsItsOwnNotification() {
        deliver("Erste Eilmeldung", mDriver.mServer.url() + "api/inland/artikel-100.json");
        Notification second = deliver("Zweite Eilmeldung", mDriver.mServer.url() + "api/ausland/artikel-200.json");
        NotificationManager nm = (NotificationManager) mHome.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(2, shown.size());
        // The order of getAllNotifications is not relied on: the one that is not second, by
        // identity, is the first.
        Notification first = shown.get(0) == second ? shown.get(1) : shown.get(0);
        // each opens its own story
        assertTrue(shadowOf(first.contentIntent).getSavedIntent().getStringExtra("keyPushUrl").endsWith("artikel-100.json"));
        assertTrue(shadowOf(second.contentIntent).getSavedIntent().getStringExtra("keyPushUrl").endsWith("artikel-200.json"));
    }

    // --- the push service's and the user's parts ---

    private static boolean hasText(View _view, String _text) {
        // Searches the view tree depth-first for a TextView with exactly this text.
        if (_view instanceof TextView && _text.equals(((TextView) _view).getText().toString())) {
            return true;
        }
        if (_view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
                if (hasText(((ViewGroup) _view).getChildAt(i), _text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The service delivers a message; the app's push service shows it. Returns the notification. */
    private Notification deliver(String _message, String _url) {
        Bundle data = new Bundle();
        // The sender is the app's own SENDER_ID. The message text and, when given, the story URL
        // go under their keys.
        data.putString("from", GCMIntentService.SENDER_ID);
        data.putString("tagesschau", _message);
        if (_url != null) {
            data.putString("details", _url);
        }
        // GCMRegistrar queues an intent for the app's push service, which runPushService then
        // runs.
        GCMRegistrar.deliverMessage(mHome, data);
        runPushService();
        NotificationManager nm = (NotificationManager) mHome.getSystemService(Context.NOTIFICATION_SERVICE);
        // Picks the notification by its text, since others may already be showing.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (_message.equals(n.extras.getString(Notification.EXTRA_TEXT))) {
                return n;
            }
        }
        throw new AssertionError("no notification " + _message);
    }

    /** Taps the notification: its intent starts the app, which shows Home. */
    private Home tap(Notification _note) throws Exception {
        // Fires the notification's PendingIntent; Robolectric only records the start of Splash it
        // causes.
        _note.contentIntent.send();
        Intent started = shadowOf(mHome.getApplication()).getNextStartedActivity();
        assertEquals(Splash.class.getName(), started.getComponent().getClassName());
        // The recorded Splash intent is handed to the driver, which runs the app from it and
        // returns Home.
        return mDriver.startApp(started);
    }

    /** Runs the intents started for the app's push service, as the system runs an IntentService. */
    private void runPushService() {
        // Lets posted work run first, so the services it starts are recorded.
        AppDriver.idle(100);
        Intent intent;
        // Drains every recorded service start; only GCMIntentService's intents are run, and the
        // others are dropped.
        while ((intent = shadowOf(mHome.getApplication()).getNextStartedService()) != null) {
            if (GCMIntentService.class.getName().equals(intent.getComponent().getClassName())) {
                // onHandleIntent is called on the test's thread, where an IntentService would run
                // it on its worker thread.
                Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
            }
        }
        // Lets the main looper run what the service posted.
        AppDriver.idle(200);
    }

    private PreferenceFragment openSettings() {
        // The info menu item starts the PreferenceActivity, which follow() returns.
        shadowOf(mHome).clickMenuItem(R.id.action_info);
        PreferenceActivity prefs = (PreferenceActivity) mDriver.follow();
        ListView headers = prefs.getListView();
        // Clicking the first header shows its settings fragment.
        headers.performItemClick(null, 0, headers.getItemIdAtPosition(0));
        AppDriver.idle(300);
        // Returns the first attached PreferenceFragment; without one, the settings did not open.
        for (android.app.Fragment f : prefs.getFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragment) {
                return (PreferenceFragment) f;
            }
        }
        throw new AssertionError("no settings");
    }

    private static CheckBoxPreference pushSwitch(PreferenceFragment _settings) {
        // The switch is looked up by its preference key from the resources.
        return (CheckBoxPreference) _settings.findPreference(_settings.getString(R.string.preferences_key_PUSH_ENABLED));
    }

    /** Taps the entry's row in the settings' list. */
    private static void tap(PreferenceFragment _settings, CheckBoxPreference _entry) {
        ListView list = (ListView) _settings.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by the identity of the adapter item with the preference.
            if (list.getAdapter().getItem(i) == _entry) {
                // The row click toggles the CheckBoxPreference the way a user does; setChecked
                // would bypass the preference's change listener.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                AppDriver.idle(200);
                return;
            }
        }
        throw new AssertionError("no row");
    }
}
