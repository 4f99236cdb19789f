/*
 * Checks the video player screen opened from the main screen's video teasers, with the media
 * player and network handled by Robolectric's shadows. setUp keeps each MediaPlayer the screen
 * creates in mPlayer and has the media info provider note every data source it is asked about in
 * mUnplayable, so a test can tell which URLs reached a player. Most tests go through open, which
 * starts the app, finds a teaser by id and follows the activity it starts, then wait for playback
 * and check the player's data source, the controls' texts and visibility, and the tracking events.
 */
package de.obvovan.tagesschau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import de.infonline.lib.IOLSession;
import de.obvovan.tagesschau.dataset.items.Broadcast;
import de.obvovan.tagesschau.dataset.items.Video;
import de.obvovan.tagesschau.model.Prefs;

/**
 * The video player, opened from the start page's video teasers on the test content.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private AppDriver mDriver;

    /**
     * Set only by open; the broadcast test keeps its own Home instead.
     */
    private Home mHome;

    /** The player the screen made last. */
    private MediaPlayer mPlayer;

    /** Data sources the screen gave a player that the host has no media for. */
    private final List<DataSource> mUnplayable = new ArrayList<DataSource>();

    @Before
    public void setUp() throws Exception {
        mDriver = new AppDriver(AppDriver.TEST_CONTENT);
        // Each new player overwrites the field, so after next, previous, a related tap or a retry
        // it holds the newest one.
        ShadowMediaPlayer.setCreateListener((_player, _shadow) -> mPlayer = _player);
        // Returning null gives the shadow no media for the source; the source is kept so tests can
        // assert that none reached a player.
        ShadowMediaPlayer.setMediaInfoProvider(_source -> {
            mUnplayable.add(_source);
            return null;
        });
    }

    @After
    public void tearDown() {
        mDriver.stop();
    }

    @Test
    public void playsOnDemandVideoWithControls() {
        VideoPlayerScreen screen = open(R.id.resort_video_teasers_ts100);
        // The on-demand teaser hands the player clip.mp4 under the test server's media path.
        assertEquals(media("clip.mp4"), shadowOf(mPlayer).getDataSource());
        waitPlaying();
        assertEquals("Video", text(screen, R.id.actionbar_custom_tv_category_one));
        // Waits for the elapsed label to move past 00:00, so both labels come from a running clip.
        AppDriver.waitFor(() -> !text(screen, R.id.video_player_controls_progress_tv_timecode).equals("00:00"));
        // The clip is 100 s long; the right label shows what is left of it (whole seconds, cut down).
        int elapsed = seconds(text(screen, R.id.video_player_controls_progress_tv_timecode));
        int remaining = seconds(text(screen, R.id.video_player_controls_progress_tv_timeremaining));
        // Both labels cut to whole seconds: at 12.4 s the left shows 12 and the right 87 (from
        // 87.6), summing to 99; at exactly 12.0 s they sum to 100.
        assertTrue(elapsed + remaining == 99 || elapsed + remaining == 100);

        // Remembers how many events were logged so far, so only the three that the next taps add
        // are compared.
        List<String> events = IOLSession.getEvents();
        screen.findViewById(R.id.video_player_controls_buttons_bt_play).performClick();
        assertFalse(mPlayer.isPlaying());
        screen.findViewById(R.id.video_player_controls_buttons_bt_play).performClick();
        assertTrue(mPlayer.isPlaying());

        // Drags to the middle of the bar, half of MEDIA_MILLIS, which the tracking logs as a
        // forward seek from the early position.
        drag((SeekBar) screen.findViewById(R.id.video_player_controls_progress_sb_progress));
        AppDriver.waitFor(() -> mPlayer.getCurrentPosition() >= AppDriver.MEDIA_MILLIS / 2);
        assertTrue(mPlayer.isPlaying());
        assertEquals(List.of("VideoPause:PlayerVideo", "VideoPlay:PlayerVideo", "VideoSeekForward:PlayerVideo"),
                IOLSession.getEvents().subList(events.size(), events.size() + 3));

        // Next and previous walk the related videos, the playing one first.
        AppDriver.waitFor(() -> screen.findViewById(R.id.video_player_controls_buttons_bt_next).isEnabled());
        screen.findViewById(R.id.video_player_controls_buttons_bt_next).performClick();
        waitPlaying();
        assertEquals("Test-Video A", VideoPlayerScreen.sVideoItem.getHeadline());
        assertTrue(screen.findViewById(R.id.video_player_controls_buttons_bt_prev).isEnabled());
        screen.findViewById(R.id.video_player_controls_buttons_bt_prev).performClick();
        waitPlaying();
        assertEquals("tagesschau in 100 Sekunden", VideoPlayerScreen.sVideoItem.getHeadline());
        // Back on the first video, previous has nothing before it and turns disabled.
        assertFalse(screen.findViewById(R.id.video_player_controls_buttons_bt_prev).isEnabled());
    }

    @Test
    public void tapOnRelatedVideoPlaysIt() {
        VideoPlayerScreen screen = open(R.id.resort_video_teasers_ts100);
        Gallery strip = (Gallery) screen.findViewById(R.id.video_player_screen_gv_related);
        // The related strip lists three videos, the playing one at position 0.
        AppDriver.waitFor(() -> strip.getCount() == 3);
        List<String> headlines = new ArrayList<String>();
        for (int i = 0; i < strip.getCount(); i++) {
            headlines.add(((Video) strip.getItemAtPosition(i)).getHeadline());
        }
        assertEquals(List.of("tagesschau in 100 Sekunden", "Test-Video A", "Test-Video B"), headlines);

        // The panels fade out after a while; a tap on the screen shows them again.
        if (strip.getVisibility() != View.VISIBLE) {
            touch(screen, MotionEvent.ACTION_DOWN);
            touch(screen, MotionEvent.ACTION_UP);
        }
        // More than one child means the second item has a view to tap.
        AppDriver.waitFor(() -> strip.getChildCount() > 1);
        MediaPlayer first = mPlayer;
        // Position of the second visible child; with the strip at its start this is 1, Test-Video
        // A.
        int pos = strip.getFirstVisiblePosition() + 1;
        strip.performItemClick(strip.getChildAt(1), pos, pos);
        waitPlaying();
        // A related video is played on a new player, so the field must have been replaced.
        assertTrue(mPlayer != first);
        assertEquals(headlines.get(pos), VideoPlayerScreen.sVideoItem.getHeadline());
        assertEquals(pos, strip.getSelectedItemPosition());
    }

    @Test
    public void playsLiveStreamWithoutProgressAndRelated() {
        VideoPlayerScreen screen = open(R.id.resort_video_teasers_livestream);
        waitPlaying();
        assertEquals(media("clip.mp4"), shadowOf(mPlayer).getDataSource());
        assertEquals("Livestream", text(screen, R.id.actionbar_custom_tv_category_one));
        // The live stream shows no timeline or related list; next and previous are INVISIBLE,
        // keeping their layout space.
        assertEquals(View.GONE, screen.findViewById(R.id.video_player_controls_ll_progress).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.video_player_screen_gv_related).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.video_player_controls_buttons_bt_next).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.video_player_controls_buttons_bt_prev).getVisibility());
    }

    @Test
    public void broadcastLoadsThenPlaysItsFullVideo() {
        Home home = mDriver.startApp();
        // The broadcast teaser is found by the Broadcast item in its tag.
        View teaser = find(home, _v -> _v.getTag() instanceof Broadcast);
        // The broadcast arrives after the surface is there, as over a real network.
        List<Runnable> loads = new ArrayList<Runnable>();
        // Async tasks started from here are parked in loads instead of running, so the screen
        // opens before the broadcast data has arrived.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        teaser.performClick();
        mDriver.follow();
        AppDriver.idle(500);
        // The broadcast's .json URL does not reach the player.
        assertEquals(List.of(), mUnplayable);
        // No error toast is shown while the load is held back.
        assertNull(ShadowToast.getLatestToast());

        ShadowPausedAsyncTask.overrideExecutor(null);
        // The executor is restored, then each parked task runs on its own thread, so the load ends
        // after the surface exists.
        loads.forEach(_load -> new Thread(_load).start());
        waitPlaying();
        // The player gets the broadcast's full video, not the broadcast itself.
        assertEquals("tagesschau 20:00 Uhr", ((Broadcast) VideoPlayerScreen.sVideoItem).getFullVideo().getHeadline());
        assertEquals(media("clip.mp4"), shadowOf(mPlayer).getDataSource());
        assertEquals(List.of(), mUnplayable);
    }

    @Test
    public void homeButtonReturnsToMainScreen() {
        VideoPlayerScreen screen = open(R.id.resort_video_teasers_ts100);
        waitPlaying();
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        // Home finishes the player and starts nothing, leaving the main screen beneath.
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    /** Without a quality setting the network decides: Wi-Fi plays the best file; the setting wins. */
    @Test
    public void qualitySettingElseNetworkTypePicksFile() {
        // Wi-Fi is set before the screen opens so the first file choice sees it.
        shadowOf((ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        VideoPlayerScreen screen = open(R.id.resort_video_teasers_ts100);
        // Wi-Fi without a manual setting picks the HD file.
        assertEquals(media("clip-hd.mp4"), shadowOf(mPlayer).getDataSource());

        screen.onBackPressed();
        Prefs.getSharedPreferences(AppDriver.app()).edit()
                .putBoolean(screen.getString(R.string.preferences_key_MEDIA_QUALITY_MANUAL), true)
                .putString(screen.getString(R.string.preferences_key_MEDIA_QUALITY_LIST), "low").commit();
        // The app is already running, so the teaser on mHome from open is tapped directly.
        mHome.findViewById(R.id.resort_video_teasers_ts100).performClick();
        mDriver.follow();
        // Manual quality low overrides Wi-Fi and the plain file is chosen.
        assertEquals(media("clip.mp4"), shadowOf(mPlayer).getDataSource());
    }

    /** A failing video is prepared again twice, then the dialog offers a retry. */
    @Test
    public void failingVideoIsRetriedTwiceThenDialog() {
        open(R.id.resort_video_teasers_livestream);
        for (int i = 0; i < 3; i++) {
            // The first error and each of two retries leave the player preparing; the third error
            // ends the retries.
            assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(mPlayer).getState());
            shadowOf(mPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
        // After the third error the player is idle and the dialog is up.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(mPlayer).getState());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The positive button prepares the video again and playback starts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitPlaying();
    }

    /** A launch without a video closes at once, and closing does not fail. */
    @Test
    public void launchWithoutVideoQuits() {
        // The intent carries no video; setup runs the screen through resume, by which point it
        // must already be finishing.
        ActivityController<VideoPlayerScreen> c = Robolectric.buildActivity(VideoPlayerScreen.class,
                new Intent(AppDriver.app(), VideoPlayerScreen.class)).setup();
        assertTrue(c.get().isFinishing());
        // Running the rest of the lifecycle checks that teardown copes with a screen that never
        // got a video.
        c.pause().stop().destroy();
    }

    private VideoPlayerScreen open(int _teaserId) {
        mHome = mDriver.startApp();
        // The tag check skips a view with this id before its teaser data is bound.
        View teaser = find(mHome, _v -> _v.getId() == _teaserId && _v.getTag() != null);
        teaser.performClick();
        Activity a = mDriver.follow();
        assertTrue(a instanceof VideoPlayerScreen);
        return (VideoPlayerScreen) a;
    }

    /**
     * Builds the data source a player gets for a file under the test server's media path.
     */
    private DataSource media(String _name) {
        return DataSource.toDataSource(mDriver.mServer.url() + "media/" + _name);
    }

    private void waitPlaying() {
        AppDriver.waitFor(() -> mPlayer != null && mPlayer.isPlaying());
    }

    private static String text(Activity _a, int _id) {
        return ((TextView) _a.findViewById(_id)).getText().toString();
    }

    /** The first view of the loaded screen that matches. */
    private static View find(Activity _a, java.util.function.Predicate<View> _match) {
        View[] found = new View[1];
        // The one-element array lets the lambda hand the match out; the search repeats until the
        // loaded screen contains one.
        AppDriver.waitFor(() -> (found[0] = find(_a.getWindow().getDecorView(), _match)) != null);
        return found[0];
    }

    /**
     * Depth-first search in child order; returns the first view the predicate accepts, or null.
     */
    private static View find(View _view, java.util.function.Predicate<View> _match) {
        if (_match.test(_view)) {
            return _view;
        }
        if (_view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
                View v = find(((ViewGroup) _view).getChildAt(i), _match);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private static void touch(Activity _a, int _action) {
        long t = SystemClock.uptimeMillis();
        // A down or up event at (100, 100) with no meta state; a down followed by an up makes a
        // tap.
        MotionEvent e = MotionEvent.obtain(t, t, _action, 100, 100, 0);
        _a.onTouchEvent(e);
        // Returns the event to the pool once the screen has handled it.
        e.recycle();
    }

    /** A finger drags the progress bar's thumb to the middle. */
    private static void drag(SeekBar _bar) {
        // Middle of the track inside the padding: width 500 with left padding 20 and right padding
        // 30 gives 20 + 450 / 2 = 245.
        float x = _bar.getPaddingLeft() + (_bar.getWidth() - _bar.getPaddingLeft() - _bar.getPaddingRight()) / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up at the same point form one drag to that position.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, _bar.getHeight() / 2f, 0);
            _bar.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    private static int seconds(String _mmss) {
        // Reads minutes from the first two characters and seconds after the colon: 01:40 gives 1 *
        // 60 + 40 = 100.
        return Integer.parseInt(_mmss.substring(0, 2)) * 60 + Integer.parseInt(_mmss.substring(3));
    }
}
