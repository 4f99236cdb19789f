/*
 * Drives the app through Robolectric to check the poll overlay. Each test starts the app on the
 * shared test content through AppDriver. It then reaches a PollOverlay from an article's
 * related-poll teaser or from the top-news teaser, and reads what the overlay shows as the list of
 * texts on screen. Robolectric only records started activities, so the helpers take the recorded
 * intent and build the overlay themselves. tearDown calls stop on mDriver, which only startApp
 * sets, so every test must start the app.
 */
package de.obvovan.tagesschau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import de.obvovan.tagesschau.listener.PollTeaserClickListener;

/**
 * Polls: an article's poll opens the overlay, a vote is sent, kept and answered with the results,
 * the top-news page's poll teaser opens it too; a closed poll, offline, a failed load.
 */
@RunWith(RobolectricTestRunner.class)
public class PollTest {

    private static final String QUESTION = "Test-Umfrage: Ja oder nein?";

    private AppDriver mDriver;

    @After
    public void tearDown() {
        mDriver.stop();
    }

    @Test
    public void articlePollShowsQuestionChoicesAndOtherPolls() throws Exception {
        Activity poll = openArticlePoll(startApp()).get();
        assertTexts(poll, QUESTION, "Ja", "Nein", "Weiß nicht", "Ergebnis anzeigen", "Alte Test-Umfrage");
        // The spinner must be hidden once the poll has loaded and its choices show.
        assertEquals(View.INVISIBLE, poll.findViewById(R.id.poll_overlay_pb_spinner).getVisibility());
    }

    @Test
    public void voteIsSentKeptAndShownAsBarsThenAlreadyVoted() throws Exception {
        Home home = startApp();
        ActivityController<PollOverlay> controller = openArticlePoll(home);
        Activity poll = controller.get();
        // The first tap sends the vote for the second choice.
        find(poll, "Nein").performClick();
        // A second tap once the vote is sent, before its answer, sends no second vote.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        find(poll, "Ja").performClick();
        // Waits for the new total of 201 votes and for the toast that confirms the sending.
        AppDriver.waitFor(() -> shownTexts(poll).contains("201") && ShadowToast.getTextOfLatestToast() != null);
        AppDriver.idle(1000);
        // The extra second leaves time for a second answer, so a count of one toast shows the
        // second tap sent no vote.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Ihre Antwort wurde erfolgreich übermittelt.", ShadowToast.getTextOfLatestToast());
        // 120, 60 + this vote and 20 votes: the bars follow the percentages.
        assertTexts(poll, "59,7 %", "30,3 %", "10,0 %");
        List<View> bars = bars(poll);
        assertEquals(3, bars.size());
        // The ClipDrawable levels run from 0 to 10000 and follow the rounded percentage shown. 61
        // of 201 is 30.35 %, shown as 30,3 %, so the level is 3030 and not 3035. 120 of 201 gives
        // 5970, and 20 of 201 (9.95 %) gives 1000. The delta of 2 leaves room for rounding.
        assertEquals(5970, ((ClipDrawable) bars.get(0).getBackground()).getLevel(), 2);
        assertEquals(3030, ((ClipDrawable) bars.get(1).getBackground()).getLevel(), 2);
        assertEquals(1000, ((ClipDrawable) bars.get(2).getBackground()).getLevel(), 2);

        // A second visit shows the results at once; a tap on a choice sends nothing.
        controller.pause().stop().destroy();
        // Clears the first vote's toast, so the null check below sees only what the second visit
        // shows.
        ShadowToast.reset();
        Activity again = openArticlePoll(home).get();
        // The total of 201 shows without any new vote, so the kept vote is read back.
        AppDriver.waitFor(() -> shownTexts(again).contains("201"));
        assertTexts(again, "Sie haben bereits abgestimmt.\n\nNicht repräsentativ.", "30,3 %");
        find(again, "Ja").performClick();
        AppDriver.idle(1000);
        // No toast after the tap means the tap on a choice sent nothing.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void topNewsPollTeaserOpensThePoll() throws Exception {
        Home home = startApp();
        assertTexts(home, "Umfrage", QUESTION, "Stimmen Sie ab.");
        find(home, QUESTION).performClick();
        // The teaser's click starts the overlay, and follow() yields the started activity.
        Activity poll = mDriver.follow();
        assertTrue(poll instanceof PollOverlay);
        // The last choice shows only once the poll has loaded.
        AppDriver.waitFor(() -> shownTexts(poll).contains("Weiß nicht"));
        assertTexts(poll, QUESTION, "Alte Test-Umfrage");
    }

    @Test
    public void otherPollThatIsClosedSaysSo() throws Exception {
        ActivityController<PollOverlay> controller = openArticlePoll(startApp());
        Activity poll = controller.get();
        find(poll, "Alte Test-Umfrage").performClick();
        // The overlay is singleTop: the other poll comes to the shown one.
        controller.newIntent(shadowOf(AppDriver.app()).getNextStartedActivity());
        // Both a choice and the old poll's title must show, so the overlay has loaded the other
        // poll and not merely listed it.
        AppDriver.waitFor(() -> shownTexts(poll).contains("Alte Test-Umfrage") && shownTexts(poll).contains("Ja"));
        // The first poll's question now shows among the other polls.
        assertTexts(poll, QUESTION);
        find(poll, "Ja").performClick();
        // The closed poll answers with its results, a total of 40 votes: 75,0 % of 40 is 30 and
        // 25,0 % is 10.
        AppDriver.waitFor(() -> shownTexts(poll).contains("40") && ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Die Umfrage ist bereits geschlossen.", ShadowToast.getTextOfLatestToast());
        assertTexts(poll, "75,0 %", "25,0 %", "0,0 %");
    }

    @Test
    public void offlineShowsTheMessage() throws Exception {
        Home home = startApp();
        // The article is opened while still online, so its poll teaser exists before the network
        // goes away.
        openArticle(home);
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // Taps without waiting for the choices, which never load offline.
        Activity poll = tapArticlePoll(home).get();
        assertTexts(poll, "Keine Internetverbindung. Bitte prüfen Sie Ihre Verbindung.");
        assertEquals(View.INVISIBLE, poll.findViewById(R.id.poll_overlay_pb_spinner).getVisibility());
    }

    @Test
    public void failedLoadStopsTheSpinner() throws Exception {
        Home home = startApp();
        View teaser = new View(home);
        // A bare view carries the poll URL as its tag for the listener, and the server answers
        // that URL without valid poll data.
        teaser.setTag(mDriver.mServer.url() + "api/fehlt.json");
        new PollTeaserClickListener(home).onClick(teaser);
        Activity poll = mDriver.follow();
        AppDriver.waitFor(() -> shownTexts(poll).contains("Es konnten keine gültigen Daten geladen werden."));
        assertEquals(View.INVISIBLE, poll.findViewById(R.id.poll_overlay_pb_spinner).getVisibility());
    }

    private Home startApp() throws Exception {
        mDriver = new AppDriver(AppDriver.TEST_CONTENT);
        return mDriver.startApp();
    }

    /**
     * Returns the controller rather than the activity, so a test can stop and destroy the overlay
     * before a second visit.
     */
    private ActivityController<PollOverlay> openArticlePoll(Home _home) {
        openArticle(_home);
        ActivityController<PollOverlay> controller = tapArticlePoll(_home);
        AppDriver.waitFor(() -> shownTexts(controller.get()).contains("Weiß nicht"));
        return controller;
    }

    /**
     * Opens the first top story, unless it is shown.
     */
    private static void openArticle(Home _home) {
        String first = "Erster Absatz der Testmeldung eins.";
        // Skips the tap when the article already shows, as on a second visit in the same Home.
        if (!shownTexts(_home).contains(first)) {
            AppDriver.waitFor(() -> find(_home, "Testmeldung eins: Rathaus bekommt ein Solardach") != null);
            find(_home, "Testmeldung eins: Rathaus bekommt ein Solardach").performClick();
            // Waits for the first paragraph and for the poll teaser with the question, which
            // tapArticlePoll taps next.
            AppDriver.waitFor(() -> shownTexts(_home).contains(first) && find(_home, QUESTION) != null);
        }
    }

    /**
     * Taps the article's related poll and builds the overlay it starts.
     */
    private static ActivityController<PollOverlay> tapArticlePoll(Home _home) {
        find(_home, QUESTION).performClick();
        // Robolectric records the started intent instead of starting it, and setup() then runs the
        // overlay through create, start and resume.
        Intent next = shadowOf(AppDriver.app()).getNextStartedActivity();
        return Robolectric.buildActivity(PollOverlay.class, next).setup();
    }

    private static List<String> shownTexts(Activity _activity) {
        return AppDriver.texts(_activity);
    }

    private static void assertTexts(Activity _activity, String... _texts) {
        List<String> texts = AppDriver.texts(_activity);
        for (String text : _texts) {
            // The message lists all shown texts, so a failure shows what was on screen.
            assertTrue(text + " in " + texts, texts.contains(text));
        }
    }

    /**
     * The shown result bars, in the order of the choices.
     */
    private static List<View> bars(Activity _activity) {
        List<View> bars = new java.util.ArrayList<View>();
        collectBars(_activity.getWindow().getDecorView(), bars);
        return bars;
    }

    private static void collectBars(View _view, List<View> _bars) {
        // Skips hidden subtrees, so only bars that are on screen count.
        if (_view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (_view.getId() == R.id.poll_choice_result_v_bar) {
            _bars.add(_view);
        }
        // Walks depth-first in child order, which keeps the bars in the order of the choices.
        if (_view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
                collectBars(((ViewGroup) _view).getChildAt(i), _bars);
            }
        }
    }

    /**
     * The tappable view that shows the text, or null.
     */
    private static View find(Activity _activity, String _text) {
        return AppDriver.tappable(_activity.getWindow().getDecorView(), _text);
    }


}
