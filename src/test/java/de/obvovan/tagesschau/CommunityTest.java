/*
 * Tests the community account end to end: logging in, writing a comment, rating an article, and
 * logging in from the settings. They reuse ArticleTest's helpers to tap texts, wait for them and
 * find views on the article page. A test either starts the app through openArticle, optionally
 * with credentials written to the preferences first, or builds its own driver; tearDown stops
 * whichever driver was made. Dialogs are found by fragment tag through dialog(), and results are
 * checked through ShadowToast and through the comments and votes the server records.
 */
package de.obvovan.tagesschau;

import static de.obvovan.tagesschau.ArticleTest.find;
import static de.obvovan.tagesschau.ArticleTest.page;
import static de.obvovan.tagesschau.ArticleTest.tap;
import static de.obvovan.tagesschau.ArticleTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import de.obvovan.tagesschau.db.DatabaseCore;
import de.obvovan.tagesschau.fragments.PreferenceSettings;
import de.obvovan.tagesschau.model.Prefs;

/**
 * The community account: log in, write a comment, rate an article, log in from the settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public class CommunityTest {

    /**
     * Headline of the first story; tapping it opens the article under test.
     */
    private static final String ONE = "Testmeldung eins: Rathaus bekommt ein Solardach";

    private AppDriver mDriver;

    private Home mHome;

    @After
    public void tearDown() {
        // A test may fail before it creates a driver, so only an existing one is stopped.
        if (mDriver != null) {
            mDriver.stop();
        }
    }

    /** Starts the app (with kept credentials, as a remembered login leaves them) and opens the first story. */
    private void openArticle(boolean _loggedIn) throws Exception {
        mDriver = new AppDriver(AppDriver.TEST_CONTENT);
        // The preferences are written after the driver exists and before startApp, so they are
        // already in place when Home starts.
        if (_loggedIn) {
            // META_CREDS holds "user:password" in Base64, and META_USER holds the user name alone.
            Prefs.getSharedPreferences(AppDriver.app()).edit()
                    .putString(Prefs.META_CREDS, java.util.Base64.getEncoder().encodeToString("leserin:geheim1".getBytes()))
                    .putString(Prefs.META_USER, "leserin").commit();
        }
        mHome = mDriver.startApp();
        tap(mHome, ONE);
        // "Kommentieren" appears once the article page has loaded.
        waitText(mHome, "Kommentieren");
    }

    /** The dialog of the fragment shown under the tag, once it shows. */
    private static Dialog dialog(Activity _activity, String _tag) {
        // Both conditions are needed: the fragment is found by tag before its Dialog exists, and
        // the method returns that Dialog.
        AppDriver.waitFor(() -> _activity.getFragmentManager().findFragmentByTag(_tag) != null
                && ((DialogFragment) _activity.getFragmentManager().findFragmentByTag(_tag)).getDialog() != null);
        return ((DialogFragment) _activity.getFragmentManager().findFragmentByTag(_tag)).getDialog();
    }

    /** Fills the login dialog and taps its button. */
    private static void logIn(Dialog _login, String _user, String _password) {
        ((EditText) _login.findViewById(R.id.article_meta_login_et_username)).setText(_user);
        ((EditText) _login.findViewById(R.id.article_meta_login_et_password)).setText(_password);
        // Only sets the fields and clicks; the caller waits for the toast or the next dialog
        // itself.
        _login.findViewById(R.id.article_meta_login_tv_login).performClick();
    }

    private static void waitToast(String _text) {
        // _text comes first in equals, so a null latest toast simply counts as not yet shown.
        AppDriver.waitFor(() -> _text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void writeAsksForLoginAndRefusesWrongPassword() throws Exception {
        openArticle(false);
        tap(mHome, "Kommentieren");
        Dialog login = dialog(mHome, "MetaLogin");
        // an empty field: its hint, and the request to fill both
        login.findViewById(R.id.article_meta_login_tv_login).performClick();
        // Asserted straight after the click, so the check for empty fields runs without background
        // work.
        assertEquals("Geben Sie Benutzername und Passwort an.", ShadowToast.getTextOfLatestToast());
        assertEquals("Benutzername", ((EditText) login.findViewById(R.id.article_meta_login_et_username)).getHint());
        // register opens the web page
        login.findViewById(R.id.article_meta_login_tv_register).performClick();
        // ArticleTest.started returns the intent started for WebPage; its "url" extra must end in
        // the register path.
        assertTrue(ArticleTest.started(WebPage.class).getStringExtra("url").endsWith("/user/register/"));

        logIn(login, "leserin", "falsch");
        // A wrong password leaves the dialog open.
        waitToast("Login war nicht erfolgreich. Überprüfen Sie Benutzername und Passwort.");
        assertTrue(login.isShowing());
        // closed with back while a try runs: its answer still shows
        int toasts = ShadowToast.shownToastCount();
        List<Runnable> tries = new ArrayList<Runnable>();
        // The AsyncTask's runnable is collected instead of run, so the login attempt is still
        // pending when back closes the dialog.
        ShadowPausedAsyncTask.overrideExecutor(tries::add);
        logIn(login, "leserin", "falsch");
        login.onBackPressed();
        AppDriver.idle(300);
        // Resetting the executor lets later tasks run normally again.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The held attempts run on plain threads only after the dialog is gone.
        tries.forEach(_try -> new Thread(_try).start());
        // Two more toasts have to appear once the held attempt has run.
        AppDriver.waitFor(() -> ShadowToast.shownToastCount() == toasts + 2);
        tap(mHome, "Kommentieren");
        login = dialog(mHome, "MetaLogin");

        // The right password opens the comment overlay in place of the login dialog.
        logIn(login, "leserin", "geheim1");
        dialog(mHome, "MetaCommentOverlay");
        assertTrue(!login.isShowing());
        // not remembered
        assertNull(Prefs.getSharedPreferences(mHome).getString(Prefs.META_CREDS, null));
    }

    @Test
    public void commentIsSentAndListed() throws Exception {
        // With stored credentials, "Kommentieren" goes straight to the comment overlay.
        openArticle(true);
        tap(mHome, "Kommentieren");
        Dialog overlay = dialog(mHome, "MetaCommentOverlay");
        overlay.findViewById(R.id.article_meta_comment_overlay_tv_send).performClick();
        // Sending an empty comment is refused at once with the too-short message.
        assertEquals(mHome.getString(R.string.error_comment_too_short), ShadowToast.getTextOfLatestToast());

        ((EditText) overlay.findViewById(R.id.article_meta_comment_overlay_et_subject)).setText("Mein Titel");
        ((EditText) overlay.findViewById(R.id.article_meta_comment_overlay_et_comment)).setText("Mein erster Kommentar.");
        overlay.findViewById(R.id.article_meta_comment_overlay_tv_send).performClick();
        waitToast("Kommentar wurde erfolgreich gesendet.");
        // The server records each sent comment as a map of form fields; "100" is the article's id
        // in those fields.
        Map<String, String> sent = mDriver.mServer.comments().get(0);
        assertEquals("100", sent.get("nid"));
        assertEquals("leserin", sent.get("user"));
        assertEquals("Mein Titel", sent.get("subject"));

        // the list shows it first
        tap(mHome, "Weitere Kommentare laden");
        waitText(mHome, "Mein erster Kommentar.");
        // The new comment must be listed together with the existing test comment.
        assertTrue(find(page(mHome), "Kommentar von leserin") != null);
        assertTrue(find(page(mHome), "Test-Kommentar eins.") != null);
    }

    @Test
    public void reopenedArticleListsTheNewComment() throws Exception {
        // The comment list is loaded once before writing; after going back and reopening, the
        // reloaded list must contain the new comment.
        openArticle(true);
        tap(mHome, "Weitere Kommentare laden");
        waitText(mHome, "Test-Kommentar eins.");
        tap(mHome, "Kommentieren");
        Dialog overlay = dialog(mHome, "MetaCommentOverlay");
        ((EditText) overlay.findViewById(R.id.article_meta_comment_overlay_et_subject)).setText("Neu");
        ((EditText) overlay.findViewById(R.id.article_meta_comment_overlay_et_comment)).setText("Gleich wieder da.");
        overlay.findViewById(R.id.article_meta_comment_overlay_tv_send).performClick();
        waitToast("Kommentar wurde erfolgreich gesendet.");

        mHome.onBackPressed();
        AppDriver.idle(1000);
        tap(mHome, ONE);
        tap(mHome, "Weitere Kommentare laden");
        waitText(mHome, "Gleich wieder da.");
    }

    @Test
    public void ratingIsSentKeptAndShownOnNextVisit() throws Exception {
        // The rating starts logged out, so "Bewerten" first asks for a login, here with "remember"
        // checked.
        openArticle(false);
        tap(mHome, "Bewerten");
        Dialog login = dialog(mHome, "MetaLogin");
        ((android.widget.CheckBox) login.findViewById(R.id.article_meta_login_cb_remember)).setChecked(true);
        logIn(login, "leserin", "geheim1");
        // After login the rating popup opens as a PopupWindow, found through the application
        // shadow.
        AppDriver.waitFor(() -> shadowOf(AppDriver.app()).getLatestPopupWindow() != null
                && shadowOf(AppDriver.app()).getLatestPopupWindow().isShowing());
        PopupWindow popup = shadowOf(AppDriver.app()).getLatestPopupWindow();
        RatingBar bar = (RatingBar) popup.getContentView().findViewById(R.id.article_meta_rating_popup_rb);
        // the user sets four stars
        bar.setRating(4f);
        // setRating alone reports fromUser as false, so the listener is also called with true, as
        // a touch would.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4f, true);
        waitToast("Bewertung wurde erfolgreich gesendet.");
        assertTrue(!popup.isShowing());
        Map<String, String> sent = mDriver.mServer.metaVotes().get(0);
        assertEquals("100", sent.get("content_id"));
        // Four stars go out as the value "80" for content id "100".
        assertEquals("80", sent.get("value"));
        // The rating is stored in the database under the content id, which the next visit reads.
        AppDriver.waitFor(() -> DatabaseCore.getInstance(mHome).getArticleRatingContains("100"));

        // next visit: the rating shows as given
        mHome.onBackPressed();
        AppDriver.idle(1000);
        tap(mHome, ONE);
        tap(mHome, "Bewerten");
        // The wait needs a new popup, distinct from the first one, that is showing.
        AppDriver.waitFor(() -> shadowOf(AppDriver.app()).getLatestPopupWindow() != popup
                && shadowOf(AppDriver.app()).getLatestPopupWindow().isShowing());
        bar = (RatingBar) shadowOf(AppDriver.app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.article_meta_rating_popup_rb);
        // An indicator bar is read-only: the given rating is shown and cannot be changed.
        assertTrue(bar.isIndicator());
        assertEquals(4f, bar.getRating(), 0.01);
        // Still one vote on the server, so the second visit sent nothing.
        assertEquals(1, mDriver.mServer.metaVotes().size());
    }

    @Test
    public void settingsLoginIsUsedByArticle() throws Exception {
        mDriver = new AppDriver(AppDriver.TEST_CONTENT);
        mHome = mDriver.startApp();
        shadowOf(mHome).clickMenuItem(R.id.action_info);
        // The info menu starts Preferences; the test adds EXTRA_SHOW_FRAGMENT to that intent so
        // the activity it builds opens PreferenceSettings directly.
        Intent intent = ArticleTest.started(Preferences.class);
        intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, PreferenceSettings.class.getName());
        Preferences preferences = Robolectric.buildActivity(Preferences.class, intent).setup().get();
        AppDriver.idle(300);
        PreferenceSettings settings = null;
        // If several PreferenceSettings fragments exist, the last one in the list is used.
        for (Fragment f : preferences.getFragmentManager().getFragments()) {
            if (f instanceof PreferenceSettings) {
                settings = (PreferenceSettings) f;
            }
        }
        CheckBoxPreference entry = (CheckBoxPreference) settings.findPreference("login_meta");
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        // The login entry is clicked by its position in the list, which opens the login dialog
        // tagged with MetaLogin's class name.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == entry) {
                list.performItemClick((View) null, i, i);
            }
        }
        logIn(dialog(preferences, MetaLogin.class.getName()), "testnutzer1", "passwort1");
        // The entry becomes checked once the login succeeds.
        AppDriver.waitFor(entry::isChecked);
        preferences.finish();

        tap(mHome, ONE);
        tap(mHome, "Kommentieren");
        dialog(mHome, "MetaCommentOverlay");
        // The article then opens the comment overlay without a login dialog, so it uses the login
        // made in the settings.
        assertNull(mHome.getFragmentManager().findFragmentByTag("MetaLogin"));
    }
}
