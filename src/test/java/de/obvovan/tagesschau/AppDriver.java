package de.obvovan.tagesschau;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import de.obvovan.tagesschau.audio.AudioPlayerService;
import de.obvovan.tagesschau.config.ConfigController;
import de.obvovan.tagesschau.config.UpdateDialog;
import de.obvovan.tagesschau.logging.FileLogger;
import de.obvovan.tagesschau.db.DatabaseCore;
import de.obvovan.tagesschau.model.Prefs;
import de.obvovan.tagesschau.net.CacheManager;
import de.obvovan.tagesschau.net.ConnectionHandler;
import de.obvovan.tagesschau.thread.MetaThread;
import de.obvovan.tagesschau.util.TinyUrl;
import stubs.server.ContentServer;

/**
 * Runs the app as a user would: serves a content folder, starts Splash and follows the activities
 * the app starts, letting the loads finish.
 */
public final class AppDriver {

    public static final File TEST_CONTENT = new File("src/test/resources/testcontent");

    /** The length the host's player gives each served media file (the test videos' "duration"). */
    public static final int MEDIA_MILLIS = 100000;

    public ContentServer mServer;

    public Activity mActivity;

    /** The controller of mActivity, to play the lifecycle when a user leaves or comes back to it. */
    public ActivityController<? extends Activity> mController;

    public AudioPlayerService mAudioService;

    /**
     * twitter4j reads its settings once per class loader, so one stand-in server answers its calls
     * for all runs in it. Test classes may run in several class loaders in turn, so each run points
     * the settings at its own loader's server before twitter4j reads them.
     */
    private static ContentServer sTwitterServer;

    /**
     * Serves the folder and points the app's config, poll host, link shortener and community settings at it.
     */
    public AppDriver(File _folder) throws IOException {
        resetStatics();
        mServer = ContentServer.start(_folder);
        if (sTwitterServer == null) {
            sTwitterServer = ContentServer.start(_folder);
        }
        System.setProperty("twitter4j.oauth.requestTokenURL", sTwitterServer.url() + "oauth/request_token");
        System.setProperty("twitter4j.oauth.authorizationURL", sTwitterServer.url() + "oauth/authorize");
        System.setProperty("twitter4j.oauth.accessTokenURL", sTwitterServer.url() + "oauth/access_token");
        System.setProperty("twitter4j.restBaseURL", sTwitterServer.url() + "1.1/");
        // The host binds the app's screens to its audio service.
        mAudioService = Robolectric.buildService(AudioPlayerService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), AudioPlayerService.class),
                mAudioService.onBind(new Intent(app(), AudioPlayerService.class)));
        Prefs.getSharedPreferences(app()).edit()
                .putString(ConnectionHandler.KEY_CONFIG_URL, mServer.url() + "config.json")
                .putString(ConnectionHandler.KEY_POLL_HOST, mServer.url())
                .putString(TinyUrl.KEY_SHORTENER_URL, mServer.url() + "shorten?url=")
                .putString(MetaThread.KEY_META_URL, mServer.url() + "meta/").commit();
        // The host's media player knows the served media files: mp3 files three minutes long and
        // ready 100 ms after prepare, videos MEDIA_MILLIS long.
        File[] media = new File(_folder, "media").listFiles();
        for (int i = 0; media != null && i < media.length; i++) {
            boolean audio = media[i].getName().endsWith(".mp3");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mServer.url() + "media/" + media[i].getName()),
                    new ShadowMediaPlayer.MediaInfo(audio ? 180000 : MEDIA_MILLIS, audio ? 100 : 200));
        }
    }

    /** The stand-in server twitter4j talks to. */
    public ContentServer twitterServer() {
        return sTwitterServer;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The app keeps its settings and connection in static fields; a new run starts without them.
     */
    static void resetStatics() {
        setStatic(Prefs.class, "sPreferences", null);
        setStatic(de.obvovan.tagesschau.util.Prefs.class, "sInstance", null);
        setStatic(ConnectionHandler.class, "mInstance", null);
        setStatic(de.obvovan.tagesschau.db.DatabaseCore.class, "mInstance", null);
        setStatic(de.obvovan.tagesschau.thread.ImageLoader.class, "sInstance", null);
        setStatic(ConfigController.class, "instance", null);
        ConfigController.sDsConfig = null;
        UpdateDialog.sDsConfig = null;
        setStatic(FileLogger.class, "m_logger", null);
        // A later server may get an earlier one's port: its answers must not come from the cache.
        CacheManager.clearCache();
        dropEarlierCrashHandlers();
        de.obvovan.tagesschau.pageritems.Ts24PagerItem.sTS24URL = null;
        Home.sHandledResortPositions.clear();
        DetailLayer.sMapContent.clear();
        Prefs.getSharedPreferences(app());
        de.obvovan.tagesschau.util.Prefs.createInstance(app());
    }

    /**
     * The JVM runs one app after another: this app's crash handler hands on to the platform's
     * handler, not to the handlers earlier apps installed. The JVM has none; as its threads do
     * without one, the stand-in prints the exception.
     */
    private static void dropEarlierCrashHandlers() {
        try {
            Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
            if (handler == null) {
                return;
            }
            Field f = handler.getClass().getDeclaredField("mPlatformHandler");
            f.setAccessible(true);
            Object next = f.get(handler);
            while (next != null && next.getClass() == handler.getClass()) {
                next = f.get(next);
            }
            f.set(handler, next != null ? next : (Thread.UncaughtExceptionHandler) (_thread, _e) -> {
                System.err.print("Exception in thread \"" + _thread.getName() + "\" ");
                _e.printStackTrace();
            });
        } catch (NoSuchFieldException e) {
            // not the app's handler
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void setStatic(Class<?> _class, String _name, Object _value) {
        try {
            Field f = _class.getDeclaredField(_name);
            f.setAccessible(true);
            f.set(null, _value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts Splash as the launcher does and follows the started activities until Home shows.
     */
    public Home startApp() {
        return startApp(new Intent(app(), Splash.class));
    }

    public Home startApp(Intent _intent) {
        mController = Robolectric.buildActivity(Splash.class, _intent).setup();
        mActivity = mController.get();
        waitFor(() -> follow() instanceof Home);
        String loading = app().getString(R.string.status_loading);
        waitFor(() -> !texts(mActivity).contains(loading));
        return (Home) mActivity;
    }

    /**
     * Builds the next activity the app started, if any, and returns the current one.
     */
    public Activity follow() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                mController = Robolectric.buildActivity(c, next).setup();
                mActivity = mController.get();
                createSurfaces(mActivity.getWindow().getDecorView());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return mActivity;
    }

    /**
     * The host creates the surfaces of a shown screen and tells their holders' callbacks.
     */
    private static void createSurfaces(View _view) {
        if (_view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) _view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (_view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) _view).getChildAt(i));
            }
        }
    }

    /**
     * Runs the main looper while background loads finish, until the condition holds.
     */
    public static void waitFor(BooleanSupplier _condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!_condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            idle(50);
        }
    }

    /**
     * Runs the main looper and delayed posts for the given time.
     */
    public static void idle(long _millis) {
        long end = System.currentTimeMillis() + _millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * The texts of the shown text views of the activity.
     */
    public static List<String> texts(Activity _activity) {
        List<String> texts = new ArrayList<String>();
        collect(_activity.getWindow().getDecorView(), texts);
        return texts;
    }

    static void collect(View _view, List<String> _texts) {
        if (_view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (_view instanceof TextView && ((TextView) _view).getText().length() > 0) {
            _texts.add(((TextView) _view).getText().toString());
        }
        if (_view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
                collect(((ViewGroup) _view).getChildAt(i), _texts);
            }
        }
    }

    /**
     * The view a user taps to reach the shown text: the text view or the nearest parent that
     * reacts to taps; null when the text is not shown.
     */
    static View tappable(View _view, String _text) {
        if (_view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (_view instanceof TextView && ((TextView) _view).getText().toString().equals(_text)) {
            for (View v = _view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v;
                }
            }
        }
        if (_view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) _view).getChildCount(); i++) {
                View v = tappable(((ViewGroup) _view).getChildAt(i), _text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * The first view, depth first, that passes the test, or null.
     */
    static View find(View _root, Predicate<View> _test) {
        if (_test.test(_root)) {
            return _root;
        }
        if (_root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) _root).getChildCount(); i++) {
                View v = find(((ViewGroup) _root).getChildAt(i), _test);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    public void stop() {
        mServer.stop();
    }
}
