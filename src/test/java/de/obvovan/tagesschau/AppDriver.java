package de.obvovan.tagesschau;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import de.obvovan.tagesschau.audio.AudioPlayerService;
import de.obvovan.tagesschau.model.Prefs;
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

    public ContentServer mServer;

    public Activity mActivity;

    public AudioPlayerService mAudioService;

    /**
     * Serves the folder and points the app's config, link shortener and community settings at it.
     */
    public AppDriver(File _folder) throws IOException {
        resetStatics();
        mServer = ContentServer.start(_folder);
        // The host binds the app's screens to its audio service.
        mAudioService = Robolectric.buildService(AudioPlayerService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), AudioPlayerService.class),
                mAudioService.onBind(new Intent(app(), AudioPlayerService.class)));
        Prefs.getSharedPreferences(app()).edit()
                .putString(ConnectionHandler.KEY_CONFIG_URL, mServer.url() + "config.json")
                .putString(TinyUrl.KEY_SHORTENER_URL, mServer.url() + "shorten?url=")
                .putString(MetaThread.KEY_META_URL, mServer.url() + "meta/").commit();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The app keeps its settings and connection in static fields; a new run starts without them.
     */
    private static void resetStatics() {
        setStatic(Prefs.class, "sPreferences", null);
        setStatic(de.obvovan.tagesschau.util.Prefs.class, "sInstance", null);
        setStatic(ConnectionHandler.class, "mInstance", null);
        Home.sHandledResortPositions.clear();
        DetailLayer.sMapContent.clear();
        Prefs.getSharedPreferences(app());
        de.obvovan.tagesschau.util.Prefs.createInstance(app());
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
        mActivity = Robolectric.buildActivity(Splash.class, _intent).setup().get();
        waitFor(() -> follow() instanceof Home);
        waitFor(() -> !texts(mActivity).isEmpty());
        idle(500);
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
                mActivity = Robolectric.buildActivity(c, next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return mActivity;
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

    private static void collect(View _view, List<String> _texts) {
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

    public void stop() {
        mServer.stop();
    }
}
