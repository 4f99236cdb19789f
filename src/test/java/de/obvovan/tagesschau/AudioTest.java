/*
 * Robolectric tests that drive the app through AppDriver, tap audio teasers on Home, and check the
 * player service's MediaPlayer, its foreground notification and the teaser slot views. Each test
 * gets a fresh driver and Home from start(), and stop() ends them. tap and press click a view or
 * hand a notification's saved intent to the service, then idle 600 ms so the resulting work runs.
 * player() reads the service's private mPlayer by reflection on every call, so it returns whatever
 * the field holds at that moment. slot, playButton and time all go through find, which walks
 * Home's view tree for the view tagged with that headline's Audio.
 */
package de.obvovan.tagesschau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import de.obvovan.tagesschau.audio.AudioPlayerService;
import de.obvovan.tagesschau.dataset.items.Audio;

/**
 * Background audio: a tapped audio plays in the player service with a notification; the audio
 * page of Home shows the current audio, its progress and state.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {

    /**
     * Headlines as they appear in the test content; slot() matches them exactly against
     * Audio.getHeadline(), so a changed feed text breaks every lookup.
     */
    private static final String FIRST = "Testmeldung eins: Rathaus bekommt ein Solardach";

    private static final String SECOND = "Testaudio zwei: Stadtbücherei öffnet sonntags";

    /**
     * The audio whose correspondent field is expected to read "Testradio".
     */
    private static final String WITHOUT_CORRESPONDENT = "Testaudio drei: Hafenfest ohne Korrespondent";

    /**
     * Serves the test content and exposes the audio service, the server and the current activity
     * controller to the tests.
     */
    private AppDriver mDriver;

    private Home mHome;

    /**
     * The unbind setting comes before startApp so it covers binds made while the app starts; the
     * invalid-state setting comes after, because player() reads the player from the driver's audio
     * service.
     */
    @Before
    public void start() throws Exception {
        // TEST_CONTENT is a directory; the media URL used below is the server's url() plus
        // "media/audio.mp3".
        mDriver = new AppDriver(AppDriver.TEST_CONTENT);
        // As on a device: unbinding does not report a lost connection.
        shadowOf(AppDriver.app()).setUnbindServiceCallsOnServiceDisconnected(false);
        mHome = mDriver.startApp();
        // As a device's player: a call in a wrong state throws or reports an error.
        shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
    }

    @After
    public void stop() {
        mDriver.stop();
    }

    @Test
    public void playsInTheBackgroundWithNotificationButtons() {
        openAudioPage();
        tap(slot(FIRST).findViewById(R.id.audio_teaser_ll_content));
        // The tap only asks the service to play, so the test polls until the shadow player reports
        // playing.
        AppDriver.waitFor(() -> player().isPlaying());

        // The foreground notification carries the headline as EXTRA_TEXT; its first action toggles
        // play and pause, and its second closes.
        Notification n = shadowOf(mDriver.mAudioService).getLastForegroundNotification();
        assertEquals(FIRST, n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Pause", n.actions[0].title);

        // Pause and resume from the notification; the page follows.
        press(n.actions[0].actionIntent);
        assertFalse(player().isPlaying());
        assertFalse(playButton(FIRST).isSelected());
        // The paused notification is read by its id from the NotificationManager rather than from
        // the service's last foreground notification.
        Notification paused = shadowOf(notifications()).getNotification(123124132);
        assertEquals("Abspielen", paused.actions[0].title);
        press(paused.actions[0].actionIntent);
        assertTrue(player().isPlaying());
        assertTrue(playButton(FIRST).isSelected());

        // A tap on the notification opens the app through Splash.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Splash.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra(AudioPlayerService.EXTRA_AUDIO_PLAYER_SERVICE, false));
        // Starting the app from that intent must not interrupt playback, which the next assertion
        // checks.
        assertTrue(mDriver.startApp(tap) instanceof Home);
        assertTrue(player().isPlaying());

        // Close ends the playback and the notification.
        press(n.actions[1].actionIntent);
        assertFalse(player().isPlaying());
        assertTrue(shadowOf(mDriver.mAudioService).isForegroundStopped());
    }

    @Test
    public void audioPageShowsTheCurrentAudioAndPausesIt() {
        // The audio starts from the front page's teaser; the audio page then shows it playing.
        View row = find(mHome.getWindow().getDecorView(), FIRST, R.id.resort_teaser_related_tv);
        tap(row);
        AppDriver.waitFor(() -> player().isPlaying());
        openAudioPage();
        // The overlay is visible only on the slot of the audio that is open.
        AppDriver.waitFor(() -> slot(FIRST).findViewById(R.id.audio_teaser_ll_overlay).getVisibility() == View.VISIBLE);
        // Times read as "m:ss min", for example "0:07 min".
        AppDriver.waitFor(() -> time(FIRST).matches("0:\\d\\d min"));
        String before = time(FIRST);
        // One idle second moves a playing audio's time on; after the pause below, the same wait
        // must leave it unchanged.
        AppDriver.idle(1000);
        assertNotEquals(before, time(FIRST));
        assertTrue(((ProgressBar) slot(FIRST).findViewById(R.id.audio_teaser_pb_timeline)).getProgress() >= 0);
        assertTrue(playButton(FIRST).isSelected());

        tap(playButton(FIRST));
        assertFalse(player().isPlaying());
        assertFalse(playButton(FIRST).isSelected());
        String paused = time(FIRST);
        AppDriver.idle(1000);
        assertEquals(paused, time(FIRST));

        tap(playButton(FIRST));
        assertTrue(player().isPlaying());
        // After resuming, the shown time has to move on from the paused value.
        AppDriver.waitFor(() -> !paused.equals(time(FIRST)));
    }

    @Test
    public void anAudioWithoutCorrespondentShowsItsDurationAndPauses() {
        openAudioPage();
        View slot = slot(WITHOUT_CORRESPONDENT);
        tap(slot.findViewById(R.id.audio_teaser_ll_content));
        AppDriver.waitFor(() -> player().isPlaying());
        // The duration comes from the audio's data, 1:35, formatted like the running time.
        assertEquals("1:35 min", ((TextView) slot.findViewById(R.id.audio_teaser_overlay_detail_tv_duration)).getText().toString());
        assertEquals("Testradio", ((TextView) slot.findViewById(R.id.audio_teaser_overlay_detail_tv_correspondent)).getText().toString());
        tap(playButton(WITHOUT_CORRESPONDENT));
        assertFalse(player().isPlaying());
        tap(playButton(WITHOUT_CORRESPONDENT));
        assertTrue(player().isPlaying());
    }

    @Test
    public void playsASecondAudioAndStops() {
        openAudioPage();
        tap(slot(FIRST).findViewById(R.id.audio_teaser_ll_content));
        AppDriver.waitFor(() -> player().isPlaying());
        // The first audio is paused before the second is chosen, so the switch happens from a
        // paused state.
        tap(playButton(FIRST));
        assertFalse(player().isPlaying());

        // A second audio after a paused first one.
        tap(slot(SECOND).findViewById(R.id.audio_teaser_ll_content));
        AppDriver.waitFor(() -> player().isPlaying());
        assertEquals(SECOND, shadowOf(mDriver.mAudioService).getLastForegroundNotification().extras
                .getString(Notification.EXTRA_TEXT));
        // Switching audios closes the first slot's overlay.
        AppDriver.waitFor(() -> slot(FIRST).findViewById(R.id.audio_teaser_ll_overlay).getVisibility() != View.VISIBLE);

        // A tap on the open audio stops it.
        tap(slot(SECOND).findViewById(R.id.audio_teaser_ll_overlay));
        assertFalse(player().isPlaying());
        // Stopping also takes the service out of the foreground.
        assertTrue(shadowOf(mDriver.mAudioService).isForegroundStopped());
        AppDriver.waitFor(() -> slot(SECOND).findViewById(R.id.audio_teaser_ll_overlay).getVisibility() != View.VISIBLE);

        // After a stop the next audio plays and shows its progress again.
        tap(slot(FIRST).findViewById(R.id.audio_teaser_ll_content));
        // The pattern accepts only 1 to 9 seconds: "0:00" and "0:12" fail, "0:03" passes, so the
        // new audio's time has to start again near zero.
        AppDriver.waitFor(() -> time(FIRST).matches("0:0[1-9] min"));
    }

    @Test
    public void updatesGoOnAfterAnotherScreen() {
        openAudioPage();
        tap(slot(FIRST).findViewById(R.id.audio_teaser_ll_content));
        AppDriver.waitFor(() -> time(FIRST).matches("0:\\d\\d min"));

        // The next page is the election page, which opens in a web page screen; back comes to Home.
        ActivityController<? extends android.app.Activity> home = mDriver.mController;
        ((ViewPager) mHome.findViewById(R.id.pager)).setCurrentItem(8);
        home.pause();
        assertTrue(mDriver.follow() instanceof WebPage);
        ActivityController<? extends android.app.Activity> web = mDriver.mController;
        // Each idle lets the playback run while Home is paused, stopped or coming back.
        AppDriver.idle(500);
        home.stop();
        AppDriver.idle(500);
        web.pause();
        home.restart().resume();
        AppDriver.idle(500);
        web.stop().destroy();
        ((ViewPager) mHome.findViewById(R.id.pager)).setCurrentItem(7);

        // The time must still change after the return, so Home's progress updates run again.
        String before = time(FIRST);
        AppDriver.waitFor(() -> !before.equals(time(FIRST)));
        assertTrue(playButton(FIRST).isSelected());
    }

    @Test
    public void theEndOfTheAudioClosesItsTeaser() {
        // Longer than the up to 3 s of player time a tap's idle runs, so the audio still plays after it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mDriver.mServer.url() + "media/audio.mp3"),
                new ShadowMediaPlayer.MediaInfo(6000, 100));
        openAudioPage();
        tap(slot(FIRST).findViewById(R.id.audio_teaser_ll_content));
        AppDriver.waitFor(() -> player().isPlaying());
        // Polling runs on until playback completes; completion alone must close the overlay, stop
        // the player and leave the foreground.
        AppDriver.waitFor(() -> slot(FIRST).findViewById(R.id.audio_teaser_ll_overlay).getVisibility() != View.VISIBLE);
        assertFalse(player().isPlaying());
        assertTrue(shadowOf(mDriver.mAudioService).isForegroundStopped());
    }

    @Test
    public void anAudioThatCannotStartIsReported() {
        // Setting that URL as the data source now throws this IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(mDriver.mServer.url() + "media/audio.mp3"),
                new IOException("no audio"));
        openAudioPage();
        tap(slot(FIRST).findViewById(R.id.audio_teaser_ll_content));
        // The error shows as a toast, and the service must not stay in the foreground.
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(mHome.getString(R.string.audio_player_couldnt_start), ShadowToast.getTextOfLatestToast());
        assertFalse(player().isPlaying());
        assertTrue(shadowOf(mDriver.mAudioService).isForegroundStopped());
    }

    /** Shows the navigation and taps its "Audio" row. */
    private void openAudioPage() {
        // The tap on the container shows the navigation; row 7 of its list is Audio.
        tap(mHome.findViewById(R.id.navigation_rl_container));
        ListView lv = (ListView) mHome.findViewById(R.id.navigation_lv);
        lv.performItemClick(null, 7, 7);
        // The page loads its teasers after the click, so the helper waits until both slots exist.
        AppDriver.waitFor(() -> slot(FIRST) != null && slot(SECOND) != null);
    }

    private static void tap(View _v) {
        // The 600 ms idle after the click lets the posted work run before the caller asserts.
        _v.performClick();
        AppDriver.idle(600);
    }

    /** A notification button: the system starts the service with its intent. */
    private void press(PendingIntent _button) {
        // Calls onStartCommand directly with flags 0 and start id 1, as the system would deliver
        // the button's intent.
        mDriver.mAudioService.onStartCommand(shadowOf(_button).getSavedIntent(), 0, 1);
        AppDriver.idle(600);
    }

    private MediaPlayer player() {
        try {
            java.lang.reflect.Field f = AudioPlayerService.class.getDeclaredField("mPlayer");
            f.setAccessible(true);
            return (MediaPlayer) f.get(mDriver.mAudioService);
        } catch (ReflectiveOperationException e) {
            // Wrapping the checked exception lets player() be used inside waitFor lambdas without
            // a throws clause.
            throw new IllegalStateException(e);
        }
    }

    private static NotificationManager notifications() {
        return (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The audio page's slot of the audio. */
    private View slot(String _headline) {
        return find(mHome.getWindow().getDecorView(), _headline, R.id.audio_teaser_ll_content);
    }

    private View playButton(String _headline) {
        return slot(_headline).findViewById(R.id.audio_teaser_iv_play);
    }

    private String time(String _headline) {
        return ((TextView) slot(_headline).findViewById(R.id.audio_teaser_tv_time)).getText().toString();
    }

    /** The view tagged with the audio of that headline that holds a view of the given id. */
    private static View find(View _v, String _headline, int _childId) {
        if (_v.getTag() instanceof Audio && _headline.equals(((Audio) _v.getTag()).getHeadline())
                && _v.findViewById(_childId) != null) {
            return _v;
        }
        if (_v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) _v).getChildCount(); i++) {
                View f = find(((ViewGroup) _v).getChildAt(i), _headline, _childId);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
