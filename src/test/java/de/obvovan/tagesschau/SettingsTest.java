/*
 * Drives the info screen from the main screen the way a user would and checks what each settings
 * action leaves behind. Each test starts a fresh app on the test content in setUp and stops it in
 * tearDown. The helpers below open the info PreferenceActivity, pick a header by its list
 * position, and find settings entries by their title to read their check state and summary.
 * Results are checked in the shared preferences and the readers the app uses, in the pictures and
 * cache the download screen manages, and in the posts and statuses recorded for the two share
 * services.
 */
package de.obvovan.tagesschau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.facebook.Request;
import com.facebook.Session;

import de.obvovan.tagesschau.fragments.PreferenceSettings;
import de.obvovan.tagesschau.model.Prefs;
import de.obvovan.tagesschau.net.CacheManager;
import de.obvovan.tagesschau.net.TrackerLocator;
import stubs.server.ContentServer;

/**
 * Settings from the main screen's info item: headers, the settings and their readers, imprint,
 * download-to-go, and the facebook and twitter logins and shares through their stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Starts and stops the app and follows started activities; helpers set its mActivity back to
     * mHome before each step that starts from the main screen.
     */
    private AppDriver mDriver;

    /**
     * The main screen returned by startApp; every path into the settings starts here.
     */
    private Home mHome;

    @Before
    public void setUp() throws Exception {
        mDriver = new AppDriver(AppDriver.TEST_CONTENT);
        // Set before startApp so the app sees mounted external storage from its first launch; the
        // download-to-go test reads pictures from the external files directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        mHome = mDriver.startApp();
    }

    @After
    public void tearDown() {
        mDriver.stop();
    }

    @Test
    public void headersOpenTheirScreens() {
        // Header positions 0, 1 and 2 must show these texts in this order, so the index doubles as
        // the header position.
        String[] shows = { "Eilmeldungen empfangen", "Gespeicherte Bilder", "Feedback senden" };
        for (int i = 0; i < shows.length; i++) {
            PreferenceActivity prefs = openInfo();
            assertTrue(AppDriver.texts(prefs).containsAll(List.of("Einstellungen", "Download to go", "Impressum")));
            openHeader(prefs, i);
            assertTrue(AppDriver.texts(prefs).contains(shows[i]));
            prefs.onBackPressed();
            // Back from a header finishes the whole info activity, which is why each round opens a
            // new one.
            assertTrue(prefs.isFinishing());
        }
    }

    @Test
    public void settingsAreKeptWhereTheirReadersLook() {
        // Each click flips one entry away from its default; the last two open the quality list so
        // the dialog's third item (index 2) can be picked.
        PreferenceFragment settings = openSettings();
        click(settings, "Eilmeldungen empfangen");
        click(settings, "Jingle beim Start");
        click(settings, "Nutzungsmessung");
        click(settings, "Fehlerberichte automatisch senden");
        click(settings, "Videoqualität manuell wählen");
        click(settings, "Videoqualität");
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        // Gives the dialog's choice time to be stored before the preferences are read.
        AppDriver.idle(200);

        // Each value is read where the app's own code reads it: push through the util Prefs
        // singleton, tracking through TrackerLocator, the rest straight from the preferences with
        // a default opposite to the expected value, so a missing key fails.
        SharedPreferences p = Prefs.getSharedPreferences(mHome);
        assertTrue(de.obvovan.tagesschau.util.Prefs.getInstance().isPushEnabled());
        assertFalse(p.getBoolean(mHome.getString(R.string.preferences_key_PLAY_SPLASH_SOUND), true));
        assertFalse(new TrackerLocator(mHome).isTrackingEnabled());
        assertTrue(p.getBoolean(mHome.getString(R.string.preferences_key_log_autosend_to_developers), false));
        assertTrue(p.getBoolean(mHome.getString(R.string.preferences_key_MEDIA_QUALITY_MANUAL), false));
        // Item 2 of the quality list is stored as the value high.
        assertEquals("high", p.getString(mHome.getString(R.string.preferences_key_MEDIA_QUALITY_LIST), null));

        // kept: the screen opened again shows the choices
        settings.getActivity().finish();
        // A new activity builds its entries from the stored values, so these checks prove the
        // choices persisted rather than lived in the old screen.
        settings = openSettings();
        assertTrue(checkBox(settings, "Eilmeldungen empfangen").isChecked());
        assertFalse(checkBox(settings, "Jingle beim Start").isChecked());
        assertFalse(checkBox(settings, "Nutzungsmessung").isChecked());
        assertTrue(checkBox(settings, "Videoqualität manuell wählen").isChecked());
        // The summary shows the label for the stored value high.
        assertEquals("Hoch", summary(settings, "Videoqualität"));
        // Twitter was never touched here, so it must still read as logged out.
        assertEquals("Nicht angemeldet", summary(settings, "Twitter"));
    }

    @Test
    public void slideshowEntryOpensTheSlider() {
        click(openSettings(), "Diashow-Intervall");
        // The entry starts a separate slider activity rather than a dialog; follow returns it.
        Activity slider = mDriver.follow();
        assertTrue(slider instanceof PreferenceSlider);
        // The default interval reads as 4 seconds.
        assertTrue(AppDriver.texts(slider).contains("4 Sekunden"));
        SeekBar bar = (SeekBar) slider.findViewById(R.id.preference_slider_sb_seekbar);
        bar.setProgress(6000);
        // setProgress alone fires no touch release, so the stop-tracking callback is called by
        // hand; the test expects label and stored value to change only after it.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertTrue(AppDriver.texts(slider).contains("6 Sekunden"));
        // 6000 is stored as is and shown as 6 seconds.
        assertEquals(6000, Prefs.getSharedPreferences(mHome).getInt(mHome.getString(R.string.preferences_key_SLIDESHOW_DURATION), 0));
    }

    @Test
    public void imprintShowsBothFeedsAndTheContactOpensTheMailChooser() {
        PreferenceActivity prefs = openInfo();
        // Position 2 is the imprint header.
        openHeader(prefs, 2);
        // The imprint fills in after its loads finish; once the privacy text is there, the imprint
        // text and version are expected too.
        AppDriver.waitFor(() -> AppDriver.texts(prefs).contains("Test-Datenschutz."));
        List<String> texts = AppDriver.texts(prefs);
        assertTrue(texts.contains("Test-Impressum."));
        assertTrue(texts.contains("Version 1.8.1"));

        // The contact button starts a chooser wrapping a send intent; the inner intent is unpacked
        // to check the first recipient and that the body carries the version.
        prefs.findViewById(R.id.preference_imprint_bt_contact).performClick();
        Intent chooser = shadowOf(prefs).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@newsroom.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("1.8.1"));
    }

    @Test
    public void imprintOfflineSaysThereIsNoOfflineContent() {
        ConnectivityManager cm = (ConnectivityManager) mHome.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        PreferenceActivity prefs = openInfo();
        // left for the settings before its loads end
        ListView list = prefs.getListView();
        // Opens the imprint and leaves it at once, then visits the settings, so the imprint opened
        // afterwards starts again after an earlier load was left unfinished.
        list.performItemClick(null, 2, list.getItemIdAtPosition(2));
        prefs.onBackPressed();
        openHeader(prefs, 0);
        fragment(prefs, PreferenceSettings.class);
        prefs.onBackPressed();
        openHeader(prefs, 2);
        String message = mHome.getString(R.string.error_status_no_offline_content);
        // With no connection both imprint feeds fail, so the no-offline-content message is
        // expected exactly twice, once per feed.
        AppDriver.waitFor(() -> AppDriver.texts(prefs).stream().filter(message::equals).count() == 2);
        assertFalse(AppDriver.texts(prefs).contains("Test-Impressum."));
    }

    @Test
    public void downloadToGoCountsAndDeletesPicturesAndClearsTheCache() throws Exception {
        // the pictures the main screen showed are kept on the storage
        File dir = mHome.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Waits until the main screen has stored at least one picture, then idles so the cache
        // count has settled.
        AppDriver.waitFor(() -> dir.listFiles().length > 0);
        AppDriver.idle(1000);
        assertTrue(CacheManager.getCacheItemCount() > 0);

        PreferenceActivity prefs = openInfo();
        openHeader(prefs, 1);
        // The expected header text is derived from the directory: three files of 2048, 1024 and
        // 1500 bytes total 4572 bytes, which integer division shows as 4 KB, giving "3 Bilder
        // verfügbar (4 KB)"; one file uses the singular Bild.
        long bytes = 0;
        for (File f : dir.listFiles()) {
            bytes += f.length();
        }
        int count = dir.listFiles().length;
        assertTrue(AppDriver.texts(prefs).contains(count + (count == 1 ? " Bild" : " Bilder") + " verfügbar (" + bytes / 1024 + " KB)"));
        // Tapping the pictures row deletes every file and the header recounts to zero.
        prefs.findViewById(R.id.preference_d2go_header_pictures_tv).performClick();
        assertEquals(0, dir.listFiles().length);
        assertTrue(AppDriver.texts(prefs).contains("0 Bilder verfügbar (0 KB)"));

        // The data cache row is enabled while the cache holds items and turns disabled once
        // clearing empties it.
        View data = prefs.findViewById(R.id.preference_d2go_header_datacache_tv);
        assertTrue(data.isEnabled());
        data.performClick();
        assertEquals(0, CacheManager.getCacheItemCount());
        assertFalse(data.isEnabled());
    }

    @Test
    public void facebookLoginAndShare() {
        // not logged in: the share popup's facebook button leads to the settings
        openSharePopup().findViewById(R.id.article_menu_share_popup_iv_facebook).performClick();
        // Without a session the share button starts the info activity; follow returns it.
        PreferenceActivity prefs = (PreferenceActivity) mDriver.follow();
        openHeader(prefs, 0);
        PreferenceFragment settings = fragment(prefs, PreferenceFragment.class);
        click(settings, "Facebook");
        // Lets the login finish before the check state and summary are read.
        AppDriver.idle(200);
        assertTrue(checkBox(settings, "Facebook").isChecked());
        assertEquals("Angemeldet als " + Request.LOCAL_USER_NAME, summary(settings, "Facebook"));
        prefs.onBackPressed();
        // The info screen was left by back, so the driver is pointed at the main screen again.
        mDriver.mActivity = mHome;

        openSharePopup().findViewById(R.id.article_menu_share_popup_iv_facebook).performClick();
        AppDriver.idle(200);
        List<android.os.Bundle> posts = Request.getExecutedPosts();
        // The last recorded post is the share: it goes to the user's feed with the top story's
        // headline as its name.
        android.os.Bundle post = posts.get(posts.size() - 1);
        assertEquals("me/feed", post.getString("graphPath"));
        assertEquals("Testmeldung eins: Rathaus bekommt ein Solardach", post.getString("name"));

        // logging out in the settings closes the session
        settings = openSettings();
        assertTrue(checkBox(settings, "Facebook").isChecked());
        click(settings, "Facebook");
        assertFalse(checkBox(settings, "Facebook").isChecked());
        // Passes both when no session exists and when one exists but is closed.
        assertFalse(Session.getActiveSession() != null && Session.getActiveSession().isOpened());
    }

    @Test
    public void twitterLoginAndShare() throws Exception {
        PreferenceFragment settings = openSettings();
        click(settings, "Twitter");
        // Login runs in a dialog tagged dlg holding a WebView; the helper completes it.
        authorizeInWebView(settings.getActivity());
        // The login dialog is removed once login ends, so its absence marks completion.
        AppDriver.waitFor(() -> settings.getFragmentManager().findFragmentByTag("dlg") == null);
        assertTrue(checkBox(settings, "Twitter").isChecked());
        assertEquals("Angemeldet als " + ContentServer.TWITTER_USER, summary(settings, "Twitter"));
        settings.getActivity().finish();
        mDriver.mActivity = mHome;

        openSharePopup().findViewById(R.id.article_menu_share_popup_iv_twitter).performClick();
        // Sharing opens a dialog under the same tag dlg, this time on the main screen; the idle
        // lets its contents load before send is tapped.
        AppDriver.waitFor(() -> mHome.getFragmentManager().findFragmentByTag("dlg") != null);
        DialogFragment dlg = (DialogFragment) mHome.getFragmentManager().findFragmentByTag("dlg");
        AppDriver.idle(200);
        dlg.getView().findViewById(R.id.twitter_bt_send).performClick();
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(mHome.getString(R.string.share_status_twitter_success), ShadowToast.getTextOfLatestToast());
        // The driver's server records each status it received; the newest must start with the
        // app's prefix and the headline.
        List<String> tweets = mDriver.twitterServer().statuses();
        assertTrue(tweets.get(tweets.size() - 1).startsWith("Aus der Android App Tagesschau: Testmeldung eins"));
    }

    @Test
    public void twitterLoginFromTheShareButtonAndARepeatedTweet() throws Exception {
        for (int i = 0; i < 2; i++) {
            openSharePopup().findViewById(R.id.article_menu_share_popup_iv_twitter).performClick();
            // Only the first round logs in; the second reuses the stored login and goes straight
            // to the post dialog.
            if (i == 0) {
                authorizeInWebView(mHome);
            }
            AppDriver.waitFor(() -> mHome.getFragmentManager().findFragmentByTag("dlg") != null);
            DialogFragment dlg = (DialogFragment) mHome.getFragmentManager().findFragmentByTag("dlg");
            // Waits for the post layout to show before tapping send.
            AppDriver.waitFor(() -> dlg.getView().findViewById(R.id.twitter_rl_post).getVisibility() == View.VISIBLE);
            dlg.getView().findViewById(R.id.twitter_bt_send).performClick();
            // Waits for the dialog to detach, so the next round's lookup finds the new dialog and
            // not this one.
            AppDriver.waitFor(() -> dlg.getActivity() == null);
        }
        // The same text is sent twice, so the latest toast is the duplicate message while the
        // success toast was shown earlier.
        assertEquals(mHome.getString(R.string.share_status_twitter_duplicate), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast(mHome.getString(R.string.share_status_twitter_success)));
    }

    // --- what a user does on the way ---

    private PreferenceActivity openInfo() {
        mDriver.mActivity = mHome;
        // If an article's detail layer is showing, back closes it first so the info item is
        // clicked on the main list.
        if (mHome.getFragmentManager().findFragmentByTag("layer") instanceof DetailLayer) {
            mHome.onBackPressed();
            AppDriver.idle(500);
        }
        shadowOf(mHome).clickMenuItem(R.id.action_info);
        PreferenceActivity prefs = (PreferenceActivity) mDriver.follow();
        // Lets the header list lay out before the caller taps a row.
        AppDriver.idle(200);
        return prefs;
    }

    /**
     * Taps a header row by position; the tests use 0 for settings, 1 for download to go and 2 for
     * imprint.
     */
    private static void openHeader(PreferenceActivity _prefs, int _position) {
        ListView list = _prefs.getListView();
        list.performItemClick(null, _position, list.getItemIdAtPosition(_position));
        AppDriver.idle(300);
    }

    private PreferenceFragment openSettings() {
        PreferenceActivity prefs = openInfo();
        openHeader(prefs, 0);
        return fragment(prefs, PreferenceFragment.class);
    }

    /**
     * Returns the first attached fragment of the class; fails the test instead of returning null,
     * so a missing screen shows as a clear error.
     */
    private static <T> T fragment(Activity _activity, Class<T> _class) {
        for (Fragment f : _activity.getFragmentManager().getFragments()) {
            if (_class.isInstance(f)) {
                return _class.cast(f);
            }
        }
        throw new AssertionError("no " + _class.getSimpleName());
    }

    /** Taps the entry with the title in the settings' list. */
    private static void click(PreferenceFragment _settings, String _title) {
        // The adapter also holds rows that are not Preferences; only Preference items with an
        // equal title count, and the first match is tapped.
        ListView list = (ListView) _settings.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && _title.equals(String.valueOf(((Preference) item).getTitle()))) {
                list.performItemClick(null, i, adapter.getItemId(i));
                // Lets dialogs or activities the tap starts come up before the caller looks for
                // them.
                AppDriver.idle(200);
                return;
            }
        }
        throw new AssertionError("no entry " + _title);
    }

    /**
     * Same title lookup as click, but returns the entry itself.
     */
    private static Preference entry(PreferenceFragment _settings, String _title) {
        ListAdapter adapter = ((ListView) _settings.getView().findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && _title.equals(String.valueOf(((Preference) item).getTitle()))) {
                return (Preference) item;
            }
        }
        throw new AssertionError("no entry " + _title);
    }

    private static CheckBoxPreference checkBox(PreferenceFragment _settings, String _title) {
        // Fails with a ClassCastException if the title belongs to an entry that is not a checkbox.
        return (CheckBoxPreference) entry(_settings, _title);
    }

    /** The summary the entry's row shows. */
    private static String summary(PreferenceFragment _settings, String _title) {
        Preference entry = entry(_settings, _title);
        // A checkbox row shows summaryOn or summaryOff by its state, so that text is read instead
        // of getSummary; a missing summary comes back as the text null.
        if (entry instanceof CheckBoxPreference) {
            CheckBoxPreference box = (CheckBoxPreference) entry;
            return String.valueOf(box.isChecked() ? box.getSummaryOn() : box.getSummaryOff());
        }
        return String.valueOf(entry.getSummary());
    }

    /** Opens the top story and its share popup; returns the popup's view. */
    private View openSharePopup() {
        mDriver.mActivity = mHome;
        // On the section list the top story's teaser is opened first; with the article already
        // showing this step is skipped.
        if (mHome.getFragmentManager().findFragmentByTag("layer") instanceof ResortLayer) {
            String headline = "Testmeldung eins: Rathaus bekommt ein Solardach";
            AppDriver.waitFor(() -> findText(mHome.getWindow().getDecorView(), headline) != null);
            View teaser = findText(mHome.getWindow().getDecorView(), headline);
            // Walks up from the headline to the nearest view with a click listener; if the
            // headline itself has one, it is used.
            while (!teaser.hasOnClickListeners()) {
                teaser = (View) teaser.getParent();
            }
            teaser.performClick();
            AppDriver.waitFor(() -> mHome.getFragmentManager().findFragmentByTag("layer") instanceof DetailLayer);
            // Gives the article time to load before the share item is clicked.
            AppDriver.idle(1000);
        }
        shadowOf(mHome).clickMenuItem(R.id.action_share);
        // The share item shows a popup window; its content view is read from the application's
        // latest popup.
        View popup = shadowOf(mHome.getApplication()).getLatestPopupWindow().getContentView();
        assertNotNull(popup);
        return popup;
    }

    /**
     * Depth-first search in child order for a TextView whose whole text equals the string; returns
     * null when none matches.
     */
    private static View findText(View _view, String _text) {
        if (_view instanceof android.widget.TextView && _text.equals(((android.widget.TextView) _view).getText().toString())) {
            return _view;
        }
        if (_view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) _view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) _view).getChildAt(i), _text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The login page in the dialog's WebView: the stand-in signs the user in at once and sends the
     * browser on to the app's callback, which the WebView hands to the dialog's client.
     */
    private static void authorizeInWebView(Activity _activity) throws Exception {
        // Waits until the dialog exists, has its view, and its WebView has been told to load a
        // URL, the login page.
        AppDriver.waitFor(() -> {
            DialogFragment d = (DialogFragment) _activity.getFragmentManager().findFragmentByTag("dlg");
            return d != null && d.getView() != null
                    && shadowOf((WebView) d.getView().findViewById(R.id.twitter_wv)).getLastLoadedUrl() != null;
        });
        DialogFragment dlg = (DialogFragment) _activity.getFragmentManager().findFragmentByTag("dlg");
        WebView web = (WebView) dlg.getView().findViewById(R.id.twitter_wv);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // Redirects are not followed so the Location header, the app's callback URL, can be read
        // instead of loaded.
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        page.disconnect();
        // Hands the callback to the dialog's WebViewClient as the WebView would on navigation; the
        // client must claim it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
        AppDriver.idle(200);
    }
}
