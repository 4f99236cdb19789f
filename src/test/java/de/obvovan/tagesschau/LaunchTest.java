/*
 * Robolectric tests of what app start does besides opening Home: the update dialog driven by the
 * served config, offering and uploading the crash log, and reloading the config after enough time
 * has passed. Each test builds an AppDriver on its own content copy, made by content(), whose
 * config.json has the texts the test needs replaced. replace() fails if a text to replace is
 * missing, so a config edit cannot miss silently. A crash is simulated on a named thread, after
 * which the logger static is reset. The upload service is then run by hand from the intent the app
 * started.
 */
package de.obvovan.tagesschau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import de.obvovan.tagesschau.config.UpdateDialog;
import de.obvovan.tagesschau.logging.FileLogger;
import de.obvovan.tagesschau.logging.IRemoteUploaderService;
import de.obvovan.tagesschau.logging.UploadService;
import de.obvovan.tagesschau.model.Prefs;
import de.obvovan.tagesschau.net.CacheManager;

/**
 * What the launch does besides opening Home: the update dialog, the crash log, the config refresh.
 * Each test serves its own copy of the test content with the config it needs.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long HOUR = 3600000L;

    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    private AppDriver mDriver;

    @After
    public void stop() {
        mDriver.stop();
    }

    @Test
    public void optionalUpdateAsksAndGoesOnAfterLater() throws Exception {
        // Raises the available version from 7004 to 7005 and changes update_type, so the launch
        // reaches the update dialog with a "Später" button.
        mDriver = new AppDriver(content("\"app_version_available\": 7004", "\"app_version_available\": 7005",
                "\"update_type\": 3", "\"update_type\": 2"));
        ActivityController<Splash> splash = launchUntilUpdateDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Neue Version", shadowOf(dialog).getTitle().toString());
        assertEquals("Eine neue Version ist verfügbar.", shadowOf(dialog).getMessage().toString());

        tap(dialog, DialogInterface.BUTTON_NEGATIVE, "Später");
        // mActivity is the activity the driver followed, here the dialog activity. Declining the
        // update finishes it.
        assertTrue(mDriver.mActivity.isFinishing());
        // Resuming Splash as after the dialog closes lets the launch continue to Home.
        splash.resume();
        AppDriver.waitFor(() -> mDriver.follow() instanceof Home);

        // The same version is not offered again.
        assertTrue(mDriver.startApp() instanceof Home);
    }

    @Test
    public void mandatoryUpdateOpensTheUpdateAndClosesTheApp() throws Exception {
        mDriver = new AppDriver(content("\"app_version_available\": 7004", "\"app_version_available\": 7005",
                "\"update_type\": 3", "\"update_type\": 1"));
        ActivityController<Splash> splash = launchUntilUpdateDialog();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog cannot be cancelled and its "later" button is hidden.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        tap(dialog, DialogInterface.BUTTON_POSITIVE, "Aktualisieren");
        Intent update = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        // The update button opens the server's update page with ACTION_VIEW.
        assertEquals(mDriver.mServer.url() + "web/update.html", update.getDataString());
        splash.resume();
        assertTrue(splash.get().isFinishing());
        // After the update page opens, Splash finishes and starts no further activity.
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    @Test
    public void mandatoryUpdateStaysOnRotation() throws Exception {
        mDriver = new AppDriver(content("\"app_version_available\": 7004", "\"app_version_available\": 7005",
                "\"update_type\": 3", "\"update_type\": 1"));
        launchUntilUpdateDialog();
        // recreate() rebuilds the dialog activity as a rotation does. It must not finish, and the
        // dialog must still show and still not be cancellable.
        mDriver.mController.recreate();
        AppDriver.idle(200);
        assertFalse(mDriver.mController.get().isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void updateWithoutTextsLeavesNoEmptyScreen() throws Exception {
        // Also renames every "de_DE" key to "en_GB". With no texts under the first key, the dialog
        // activity finishes at once and the launch goes on to Home.
        mDriver = new AppDriver(content("\"app_version_available\": 7004", "\"app_version_available\": 7005",
                "\"update_type\": 3", "\"update_type\": 1", "\"de_DE\"", "\"en_GB\""));
        ActivityController<Splash> splash = launchUntilUpdateDialog();
        assertTrue(mDriver.mActivity.isFinishing());
        splash.resume();
        AppDriver.waitFor(() -> mDriver.follow() instanceof Home);
    }

    @Test
    public void startAfterACrashAsksAndSendsTheLog() throws Exception {
        mDriver = new AppDriver(content("\"send_log_after_uncaught_exception\": false",
                "\"send_log_after_uncaught_exception\": true"));
        // A first start sets up the app and its logger before the crash.
        mDriver.startApp();
        crash();

        // A fresh Splash launch after the crash asks whether to send the report.
        Robolectric.buildActivity(Splash.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fehlerbericht senden?", shadowOf(dialog).getTitle().toString());
        // Config and time arrive meanwhile; Home waits for the answer.
        AppDriver.idle(2000);
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());

        tap(dialog, DialogInterface.BUTTON_POSITIVE, "Senden");
        // Sending starts the upload service, which runUpload then runs.
        assertTrue(runUpload());
        AppDriver.waitFor(() -> !mDriver.mServer.logs().isEmpty());
        String log = mDriver.mServer.logs().get(0);
        // Each check passes the log itself as the assertion message, so a failure shows what was
        // sent.
        assertTrue(log, log.contains(";java.lang.IllegalStateException;"));
        assertTrue(log, log.contains(";Testabsturz;Thread Testfaden;"));
        assertTrue(log, log.contains(";1.8.1;"));
        assertTrue(mDriver.follow() instanceof Home);
    }

    @Test
    public void automaticSendingSendsWithoutAsking() throws Exception {
        mDriver = new AppDriver(content("\"send_log_after_uncaught_exception\": false",
                "\"send_log_after_uncaught_exception\": true"));
        mDriver.startApp();
        // With automatic sending on, the start after a crash uploads without a dialog.
        prefs().edit().putBoolean(mDriver.mActivity.getString(R.string.preferences_key_log_autosend_to_developers), true)
                .commit();
        crash();

        mDriver.startApp();
        assertTrue(runUpload());
        AppDriver.waitFor(() -> mDriver.mServer.logs().size() == 1);
        assertTrue(mDriver.mServer.logs().get(0).contains("Testabsturz"));
    }

    @Test
    public void logIsOfferedOnlyFromTheConfiguredNumberOfErrors() throws Exception {
        // The test config sends after 10 errors and not after each crash; here after 2.
        mDriver = new AppDriver(content("\"send_log_after_number_of_errors\": 10", "\"send_log_after_number_of_errors\": 2"));
        mDriver.startApp();
        crash();
        mDriver.startApp();
        // After one crash the count of 2 is not yet reached, so no upload starts.
        assertFalse(runUpload());
        crash();

        // The second crash reaches the count, and the next launch asks.
        Robolectric.buildActivity(Splash.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fehlerbericht senden?", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void configIsLoadedAgainFiveHoursAfterTheLastCall() throws Exception {
        File folder = content();
        mDriver = new AppDriver(folder);
        mDriver.startApp();
        ActivityController<? extends android.app.Activity> home = mDriver.mController;
        // Pausing and stopping Home lets restart().resume() run the return path that decides
        // whether to reload the config.
        home.pause().stop();

        // A changed push path in the served config shows, through the "push_subscribe" preference,
        // whether the config was loaded again.
        replace(new File(folder, "config.json"), "/push/subscribe", "/push/anmelden");
        // Five hours and a minute ago, that is now minus 18,060,000 ms.
        prefs().edit().putLong("lastConfigCall", System.currentTimeMillis() - 5 * HOUR - 60000).commit();
        // The process keeps a loaded config for 4 hours; after 5 it is gone.
        CacheManager.clearCache();
        home.restart().resume();
        AppDriver.waitFor(() -> prefs().getString("push_subscribe", "").contains("/push/anmelden"));
        // A reload also stores a new lastConfigCall within the last minute.
        assertTrue(prefs().getLong("lastConfigCall", 0) > System.currentTimeMillis() - 60000);
    }

    @Test
    public void configIsKeptWithinFiveHours() throws Exception {
        File folder = content();
        mDriver = new AppDriver(folder);
        mDriver.startApp();
        ActivityController<? extends android.app.Activity> home = mDriver.mController;
        home.pause().stop();

        replace(new File(folder, "config.json"), "/push/subscribe", "/push/anmelden");
        // Exactly four hours, 14,400,000 ms, is within the limit. The old path and the same
        // timestamp must both remain.
        long last = System.currentTimeMillis() - 4 * HOUR;
        prefs().edit().putLong("lastConfigCall", last).commit();
        CacheManager.clearCache();
        home.restart().resume();
        AppDriver.idle(2000);
        assertTrue(prefs().getString("push_subscribe", "").contains("/push/subscribe"));
        assertEquals(last, prefs().getLong("lastConfigCall", 0));
    }

    /** Starts Splash as the launcher does and follows it to the update dialog, which covers it. */
    private ActivityController<Splash> launchUntilUpdateDialog() {
        // setup() creates, starts and resumes Splash. Pausing it afterwards lets a test resume it
        // as happens when the dialog closes.
        ActivityController<Splash> splash = Robolectric.buildActivity(Splash.class).setup();
        AppDriver.waitFor(() -> mDriver.follow() instanceof UpdateDialog);
        splash.pause();
        return splash;
    }

    private static void tap(AlertDialog _dialog, int _which, String _label) {
        // Checks the label first, so a test cannot press the wrong button without noticing.
        assertEquals(_label, _dialog.getButton(_which).getText().toString());
        _dialog.getButton(_which).performClick();
        AppDriver.idle(200);
    }

    /** An uncaught exception on a worker thread of the app; it ends the process and its logger. */
    private static void crash() throws InterruptedException {
        Thread t = new Thread(() -> {
            throw new IllegalStateException("Testabsturz");
        }, "Testfaden");
        t.start();
        // join() waits until the thread has died, so the uncaught-exception handling has run
        // before the test goes on.
        t.join();
        // Clearing the static logger makes the next start in this JVM build a new one, as a new
        // process would.
        AppDriver.setStatic(FileLogger.class, "m_logger", null);
    }

    /** Runs the log upload the app started, if it started one: the system finds it by its action. */
    private static boolean runUpload() {
        Intent intent;
        // Each call removes one started intent from the shadow's queue. Intents before the upload
        // one are dropped.
        while ((intent = shadowOf(AppDriver.app()).getNextStartedService()) != null) {
            if (IRemoteUploaderService.class.getName().equals(intent.getAction())) {
                ResolveInfo service = AppDriver.app().getPackageManager().resolveService(intent, 0);
                // The upload intent carries only an action, so this checks that the package
                // manager resolves it to UploadService.
                assertEquals(UploadService.class.getName(), service.serviceInfo.name);
                // Creates the service and delivers the intent with flags 0 and start id 1.
                Robolectric.buildService(UploadService.class, intent).create().startCommand(0, 1);
                return true;
            }
        }
        return false;
    }

    private static SharedPreferences prefs() {
        return Prefs.getSharedPreferences(AppDriver.app());
    }

    /** A copy of the test content whose config.json has each pair of texts replaced. */
    private File content(String... _pairs) throws IOException {
        Path from = AppDriver.TEST_CONTENT.toPath();
        Path to = mTemp.newFolder("content").toPath();
        try (Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    // No replace option is needed, since the target folder was just created empty.
                    Files.copy(p, target);
                }
            }
        }
        File config = to.resolve("config.json").toFile();
        for (int i = 0; i < _pairs.length; i += 2) {
            replace(config, _pairs[i], _pairs[i + 1]);
        }
        return to.toFile();
    }

    private static void replace(File _file, String _from, String _to) throws IOException {
        String text = new String(Files.readAllBytes(_file.toPath()), StandardCharsets.UTF_8);
        // Uses _from as the failure message, so a config text that has changed names itself.
        assertTrue(_from, text.contains(_from));
        Files.write(_file.toPath(), text.replace(_from, _to).getBytes(StandardCharsets.UTF_8));
    }
}
