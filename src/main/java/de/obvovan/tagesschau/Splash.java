/*
 * Shows the splash screen, prepares logging and sound, and then hands over to Home. Offline, it
 * goes straight to Home. Online, it may first send the error log or ask the user to send it. It
 * then starts two loader threads, one for the remote config and one for the server time, whose
 * results arrive in one shared listener. Home starts only once both loads have reported (success
 * or failure) and neither the log dialog nor the update dialog is still open. Whichever of the
 * listener, a dialog button or onResume sees the last of these conditions cleared calls
 * startHomeScreen.
 */
package de.obvovan.tagesschau;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;

import de.obvovan.tagesschau.config.ConfigController;
import de.obvovan.tagesschau.config.Credentials;
import de.obvovan.tagesschau.config.DatasetConfig;
import de.obvovan.tagesschau.config.LogConfig;
import de.obvovan.tagesschau.config.TrackConfig;
import de.obvovan.tagesschau.logging.FileLogger;
import de.obvovan.tagesschau.model.ModelLocator;
import de.obvovan.tagesschau.model.Prefs;
import de.obvovan.tagesschau.net.ConnectionHandler;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;
import de.obvovan.tagesschau.thread.ThreadResult;
import de.obvovan.tagesschau.thread.ThreadResultListener;
import de.obvovan.tagesschau.util.Base64;
import de.obvovan.tagesschau.util.NetworkUtils;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * the Activity to appears right after start app
 */
public class Splash extends Activity {

    /**
     * local time, used as fallback for the server time
     */
    private long mServerTime;

    /**
     * the logger, see {@link de.obvovan.tagesschau.logging.FileLogger}
     */
    private FileLogger mLogger;

    // the listener
    private ThreadResultListener mThreadResultListener;

    // resources from context
    private Resources mResources;

    // short constant for result
    private final byte LOAD_COMPLETE_CONFIG = 1;

    // short constant for result
    private final byte LOAD_COMPLETE_SERVER_TIME = 2;

    // check, if a dialog is started
    private boolean mDialogStarted = false;

    // check, if the update dialog is started
    private boolean mUpdateStarted = false;

    // check, if thread work is done, but splash animation is still active
    private boolean mDoneBuild = false;

    // check, if set the part
    private boolean mDoneConfig = false;

    // check, if set the part
    private boolean mDoneTime = false;

    // check, if the screen is available
    private boolean mIsAlive;


    // error counter, reset on start
    private byte mErrorCounter;

    // sound for the screen
    private SoundPool mSound;

    // mapping the sound
    private HashMap<Integer, Integer> mSoundMap;

    // setting and get preferences
    private SharedPreferences mPreferences;

    // write to perferences
    private SharedPreferences.Editor mEditor;

    // flag passed on to Home to show the home screen
    private boolean mShowHome = false;

    // -----------------------------

    @Override
    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.splash);

        // dim the system bars
        findViewById(R.id.splash_rl_parent).setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        mIsAlive = true;

        // Setup and loading run only on a fresh start; when the activity is recreated from saved
        // state, none of the fields below are initialized and no load is started.
        if (_savedInstanceState == null) {

            mLogger = FileLogger.getInstance(this);
            // One stream at a time on the music stream, so the jingle can't overlap itself.
            mSound = new SoundPool(1, AudioManager.STREAM_MUSIC, 50);
            mSoundMap = new HashMap<Integer, Integer>(1);
            mErrorCounter = 0;
            mResources = getResources();
            mPreferences = Prefs.getSharedPreferences(getApplicationContext());
            mEditor = mPreferences.edit();

            // --- clear all current notification
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Every notification of the app is cleared on each fresh start, not only the one that
            // opened it.
            nm.cancelAll();

            // --- check intent
            Intent intent = getIntent();

            // A push that carries no URL marks Home to call the breaking news; a push with a URL
            // is forwarded to Home in startHomeScreen instead.
            if (intent.getBooleanExtra("keyPush", false)) {
                intent.getIntExtra("keyNoteId", 0);

                if (!intent.hasExtra("keyPushUrl")) {
                    Home.sCallDueBreakingNews = true;
                }
            }

            // prepare sound (if enable in preferences)
            if (mPreferences.getBoolean(
                    mResources.getString(R.string.preferences_key_PLAY_SPLASH_SOUND), true)) {

                // The jingle's sound id is stored under key 0, the only key playSound reads; with
                // the preference off the map stays empty.
                mSoundMap.put(0, mSound.load(this, R.raw.jingle_kurz, 1));
            }

            // reset the app-close flag
            if (mPreferences.getBoolean("isAppClose", false)) {
                // Only written when the flag is set, which saves a commit on a normal start.
                mEditor.putBoolean("isAppClose", false);
                mEditor.commit();
            }

            // Read once here and forwarded unchanged to Home in startHomeScreen.
            mShowHome = intent.getBooleanExtra("package de.obvovan.tagesschau.EXTRA.SH_HOME", false);

            // Offline, neither the log check nor the loads run, and Home starts at once.
            if (NetworkUtils.isOnline(getApplicationContext())) {

                // check first, if an error happens before this start or the configured number of
                // errors is logged - send the log, or show a dialog to ask
                int numberOfErrors = mPreferences.getInt("send_log_after_number_of_errors", 0);
                // Two rules can ask for the log: the previous run ended in an uncaught exception
                // and sending after one is allowed, or a positive error limit has been reached.
                // Example: limit 3 and a logged count of 3 gives true; a limit of 0 turns the
                // count rule off. The limit and the exception switch are written from the log
                // config further below, so a new config takes effect on the next start.
                boolean sendLog = (mPreferences.getBoolean("startedDueToPreviousError", false)
                        && mPreferences.getBoolean("send_log_after_uncaught_exception", true))
                        || (numberOfErrors > 0 && mPreferences.getInt("log_exception_count", 0) >= numberOfErrors);

                // With auto-send enabled the log goes out silently and no dialog blocks the start;
                // otherwise the user is asked.
                if (sendLog && mPreferences.getBoolean(
                        mResources.getString(R.string.preferences_key_log_autosend_to_developers),
                        false)) {
                    mLogger.sendLog(true);
                } else if (sendLog) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this,
                            AlertDialog.THEME_HOLO_DARK);
                    builder.setIconAttribute(android.R.attr.alertDialogIcon);
                    builder.setTitle(mResources.getString(R.string.log_ask_user_dialog_title));
                    builder.setMessage(mResources.getString(R.string.log_ask_user_dialog_text));
                    builder.setPositiveButton(
                            mResources.getString(R.string.log_ask_user_dialog_positiv_button),
                            new DialogInterface.OnClickListener() {

                                // Whichever button is pressed, the dialog flag is cleared. If both
                                // loads already finished while the dialog was open, Home starts
                                // here; otherwise the later load result starts it.
                                @Override
                                public void onClick(DialogInterface _dialog, int _which) {
                                    // send the log
                                    mLogger.sendLog(true);
                                    mDialogStarted = false;

                                    if (mDoneBuild) {
                                        startHomeScreen();
                                    }
                                }
                            });

                    builder.setNegativeButton(
                            mResources.getString(R.string.log_ask_user_dialog_negativ_button),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface _dialog, int _which) {
                                    mDialogStarted = false;

                                    if (mDoneBuild) {
                                        startHomeScreen();
                                    }
                                }
                            });

                    // Not cancelable, so the dialog can only close through one of the two buttons,
                    // which are the only places that clear mDialogStarted.
                    builder.setCancelable(false);
                    builder.create().show();
                    // Set before the loader threads are created below, so no load result can start
                    // Home past the open dialog.
                    mDialogStarted = true;
                }

                // set listener
                mThreadResultListener = new ThreadResultListener() {

                    @Override
                    public void onResult(ThreadResult _result) {

                        // Result types are the values given to each loader as its result code (1
                        // for config, 2 for server time), plus -10 for a failed load.
                        switch (_result.getType()) {
                            case -10:
                                // a failed load carries its call type as the result object
                                byte threadType = (Byte) _result.getObject();

                                // fall back to the local time
                                if (threadType != 1 && threadType == 13) {
                                    // Only for failed call type 13 is the local time stored as the
                                    // fallback.
                                    mServerTime = new Date().getTime();
                                }

                                // the failed load counts as done, so the home screen still starts
                                mDoneConfig |= threadType == LoaderThreadGeneric.CALL_CONFIG;
                                // Each flag is set only for the call type that failed. Example: a
                                // failed config load sets mDoneConfig, and Home still waits for
                                // the time result.
                                mDoneTime |= threadType == LoaderThreadGeneric.CALL_SERVER_TIME;

                                // Whichever result completes the pair triggers the start;
                                // mDoneBuild lets the dialog handlers and onResume start Home
                                // later if a dialog is still open now.
                                if (mDoneConfig && mDoneTime) {
                                    mDoneBuild = true;

                                    // start only if no dialog waits for the user
                                    if (!mDialogStarted && !mUpdateStarted) {
                                        startHomeScreen();
                                    }
                                }
                                break;

                            case LOAD_COMPLETE_CONFIG:

                                DatasetConfig dsConfig = (DatasetConfig) _result.getObject();

                                // A null config stores nothing, but the config step still counts
                                // as done below.
                                if (dsConfig != null) {

                                    // set global url to tagesschau Base-URL
                                    ConnectionHandler.BOTTOM_BASE_URL = dsConfig.getBaseURLMain();
                                    // The API base is the main base URL with "api/" appended: a
                                    // base ending in "/" such as "X/" gives "X/api/". These static
                                    // URLs are shared by all later network calls.
                                    ConnectionHandler.BASE_URL = ConnectionHandler.BOTTOM_BASE_URL + "api/";

                                    // set location-base-url
                                    ConnectionHandler.URL_WEATHER_STATIONS = dsConfig.getBaseURLWeather();

                                    // store the config to preferences
                                    mEditor.putString("base_url", dsConfig.getBaseURLMain());
                                    mEditor.putString("base_url_weather",
                                            dsConfig.getBaseURLWeather());
                                    mEditor.putString("push_subscribe",
                                            dsConfig.getPushSubscribeUrl());
                                    mEditor.putString("push_unsubscribe",
                                            dsConfig.getPushUnsubscribeUrl());

                                    // store log config
                                    LogConfig log = dsConfig.getLogging();

                                    // The log settings are only overwritten when the config has
                                    // them; otherwise the values from earlier runs stay in place.
                                    if (log != null) {
                                        mEditor.putString("log_send_url", log.getLogSendUrl());
                                        mEditor.putBoolean("send_log_after_uncaught_exception",
                                                log.getSendLogAfterException());
                                        mEditor.putInt("send_log_after_number_of_errors",
                                                log.getSendLogAfterNumberOfErrors());
                                    }

                                    // The next start's server-time call reads this key, falling
                                    // back to the resource default when it is missing.
                                    mEditor.putString("timestamp_url", dsConfig.getTimeServerURL());
                                    mEditor.putString("election_url", dsConfig.getElectionURL());

                                    TrackConfig track = dsConfig.getTracking();

                                    if (track != null) {
                                        mEditor.putString("track_url_common",
                                                track.getTrackUrlCommon());
                                        mEditor.putString("track_url_specific",
                                                track.getTrackUrlSpecific());
                                        mEditor.putBoolean("tracking_enabled",
                                                track.isTrackingEnabled());
                                    }

                                    mEditor.putString("last_config", dsConfig.getConfigString());
                                    Credentials creds = dsConfig.getBackendCredentials();

                                    if (creds != null) {
                                        // User and secret are joined with a colon and
                                        // Base64-encoded, the same "user:secret" form as HTTP
                                        // Basic authentication.
                                        String user = creds.mUser + ":" + creds.mSecret;
                                        mEditor.putString("backend_auth", Base64.encodeBytes(
                                                user.getBytes()));
                                    }

                                    // Records when the config was last fetched.
                                    mEditor.putLong("lastConfigCall", new Date().getTime());
                                    // Commit writes synchronously, so the preferences are stored
                                    // before ConfigController handles the data.
                                    mEditor.commit();
                                    // The static field makes the config available to
                                    // ConfigController and other code without passing it around.
                                    ConfigController.sDsConfig = dsConfig;

                                    // handle the config data now; returns whether the update dialog was started
                                    mUpdateStarted = ConfigController.getInstance(
                                            getApplicationContext()).handleData();
                                }

                                // Set whether or not the config was usable, so a bad response
                                // can't hold the splash screen forever.
                                mDoneConfig = true;

                                if (mDoneTime) {
                                    mDoneBuild = true;

                                    // start only if no dialog waits for the user
                                    if (!mDialogStarted && !mUpdateStarted) {
                                        startHomeScreen();
                                    }
                                }

                                break;

                            case LOAD_COMPLETE_SERVER_TIME:

                                try {
                                    // Any exception here, including a failed cast or a JSON error,
                                    // is swallowed, and the time step still counts as done.
                                    JSONObject object = (JSONObject) _result.getObject();

                                    if (object != null) {
                                        if (object.has("time")) {
                                            // The server time is set only when the response has a
                                            // "time" key.
                                            ModelLocator.getInstance()
                                                    .setServerTime(object.getLong("time"));
                                        }
                                    }
                                } catch (Exception ignore) {

                                }

                                mDoneTime = true;

                                // Same completion check as in the config case, seen from the other
                                // side.
                                if (mDoneConfig) {
                                    mDoneBuild = true;

                                    // start only if no dialog waits for the user
                                    if (!mDialogStarted && !mUpdateStarted) {
                                        startHomeScreen();
                                    }
                                }

                                break;
                        }
                    }
                };

                // init the threads, first grab the BaseUrl to call
                new LoaderThreadGeneric(getApplicationContext(), LoaderThreadGeneric.CALL_CONFIG,
                        mThreadResultListener, LOAD_COMPLETE_CONFIG, "", false, false).execute();

                // init the timestamp-call -> to get server time
                new LoaderThreadGeneric(getApplicationContext(), LoaderThreadGeneric.CALL_SERVER_TIME,
                        mThreadResultListener, LOAD_COMPLETE_SERVER_TIME,
                        mPreferences.getString("timestamp_url",
                                mResources.getString(R.string.preferences_default_key_timestamp_url)),
                        false, true).execute();

            } else {
                // device is not connected -> just jump to main home
                startHomeScreen();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // back from the update dialog: a mandatory update closes the app, else go on
        if (mUpdateStarted) {
            // True only after the update dialog was started by ConfigController. Coming back from
            // it either closes the app, when an update is required, or continues to Home if the
            // loads are done and the log dialog is closed.
            mUpdateStarted = false;

            if (de.obvovan.tagesschau.util.Prefs.getInstance().getShouldCloseApp()) {
                finish();
            } else if (mDoneBuild && !mDialogStarted) {
                startHomeScreen();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared so a load result arriving after destruction doesn't start Home or play the
        // jingle.
        mIsAlive = false;

        super.onDestroy();
    }

    private void startHomeScreen() {

        // Runs even when the screen is gone, so the previous-error flag never prompts for the log
        // twice. The "standBy" key is also removed.
        mEditor.putBoolean("startedDueToPreviousError", false);
        mEditor.remove("standBy");
        mEditor.commit();

        // check, if the screen is available
        if (mIsAlive) {
            // The jingle plays just before the switch to Home.
            playSound();

            Intent intent = new Intent(getApplicationContext(), Home.class);
            intent.putExtra("package de.obvovan.tagesschau.EXTRA.SH_HOME", mShowHome);

            Intent getIntent = getIntent();

            // Started from the audio player service, Home opens in a fresh task with the old one
            // cleared. Otherwise an existing Home is brought to the front.
            if (!getIntent.getBooleanExtra("AudioPlayerService.EXTRA", false)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            // Push data is forwarded to Home. The message goes along only when a URL is present.
            intent.putExtra("keyPush", getIntent.getBooleanExtra("keyPush", false));
            if (getIntent.hasExtra("keyPushUrl")) {
                intent.putExtra("keyPushUrl", getIntent.getStringExtra("keyPushUrl"));
                intent.putExtra("keyPushMessage",
                        getIntent.getStringExtra("keyPushMessage"));
            }

            // The push extras are removed from this intent, so a later read of it no longer sees
            // the push.
            getIntent.removeExtra("keyPush");
            getIntent.removeExtra("keyPushUrl");
            getIntent.removeExtra("keyPushMessage");
            getIntent.removeExtra("keyNoteId");
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            // Finishing keeps the splash screen off the back stack.
            finish();
        }
    }

    /**
     * Jingle abspielen
     */
    private void playSound() {

        // play sound if first start or preference set
        if (mPreferences.getBoolean("firstAppStart", true) || mPreferences.getBoolean(
                mResources.getString(R.string.preferences_key_PLAY_SPLASH_SOUND), true)) {

            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            float actualVolume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

            float volume = actualVolume;

            // The stream's current volume index is passed unchanged as both the left and the right
            // volume, with no loop and normal rate.
            mSound.play(mSoundMap.get(0), volume, volume, 1, 0, 1.0f);
            // After the first play, the jingle sounds only while the preference is on.
            mEditor.putBoolean("firstAppStart", false).commit();
        }
    }

    /**
     * Hole die zu spielende Videoqualität ab. Ist in den preferences 'media_quality_manual' gesetzt wird der manuell
     * eingestellte Wert genutzt, andernfalls der default.
     */
    private String getProperVideoQuality() {

        // The default "h264l" applies when manual quality is off or the stored value is none of
        // the three known ones.
        String videoquality = "h264l";

        // wenn Videoqualität manuell eingestellt ist
        if (mPreferences.getBoolean(mResources.getString(R.string.preferences_key_MEDIA_QUALITY_MANUAL), false)) {

            // manuell eigestellte Qualität wird ausgelesen
            String mediaQuality = mPreferences.getString(
                    mResources.getString(R.string.preferences_key_MEDIA_QUALITY_LIST), "low");

            // Manual quality maps low to "h264s", medium to "h264m" and high to "h264l".
            if (mediaQuality.equals("low")) {
                videoquality = "h264s";
            } else if (mediaQuality.equals("medium")) {
                videoquality = "h264m";
            } else if (mediaQuality.equals("high")) {
                videoquality = "h264l";
            }
        }

        return videoquality;
    }
}
