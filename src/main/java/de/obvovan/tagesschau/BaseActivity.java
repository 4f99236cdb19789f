package de.obvovan.tagesschau;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import de.obvovan.lib.kompost.log.LL;
import de.obvovan.tagesschau.audio.AudioCommandsHandler;
import de.obvovan.tagesschau.audio.AudioMessageHandler;
import de.obvovan.tagesschau.audio.AudioPlayerService;
import de.obvovan.tagesschau.audio.AudioUpdateHandler;
import de.obvovan.tagesschau.dataset.items.Audio;
import de.obvovan.tagesschau.net.TrackerLocator;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.lang.ref.WeakReference;

/**
 * Diese Klasse ist von {@link android.app.Activity} abgeleitet und soll alle alltäglichen
 * Methoden einer Aktivity bereitstellen. Außerdem wird hier der Code zum Player zusammengefasst.
 */
public abstract class BaseActivity extends Activity implements AudioMessageHandler {

    /**
     * A {@link Messenger} for receiving messages from the player service. This
     * {@link Messenger} is handed to the player service to send message to this
     * activity.
     */
    private final Messenger mCommandsHandler = new Messenger(
            new AudioUpdateHandler(this));

    /**
     * A {@link Messenger} for sending messages to the player service. This
     * Messenger is set by this activity's {@link ServiceConnection}.
     */
    private Messenger mMessenger;

    /**
     * Held weakly so this activity does not keep the registered handler alive; get() may return
     * null at any time, so callers must check it.
     */
    protected WeakReference<AudioMessageHandler> mAudioMessageHandler;

    /**
     * Initialized in onCreate() from {@link BaseActivity#trackFirstStart()}.
     * If FALSE activity does not call IOLSession.logEvent in onResume().
     */
    protected boolean mIsAfterFirstStart;

    /**
     * Set as soon as binding is requested, not when the connection arrives, so mMessenger can
     * still be null while this is true.
     */
    private boolean mBoundToService;

    /**
     * URL and title of the audio that is to be sent to the player service.
     */
    private String mAudioUrl, mAudioTitle;

    private Audio mAudio;

    private TrackerLocator mTrackerLocator;

    /**
     * Template method to be implemented in subclasses for recreating an activity on orientation change event.
     * @return TRUE if activity is to be recreated, false otherwise.
     */
    protected abstract boolean recreateOnConfigurationChange();

    /**
     * Template method to be implemented in subclasses for setting the first start flag.
     * @return TRUE if the first onResume() is to log a view event, FALSE otherwise.
     */
    protected abstract boolean trackFirstStart();

    /**
     * {@link ServiceConnection} between this activity and the player service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        /**
         * Called when connected to the player service. The service's
         * {@link Messenger} is created, this activity registers itself as a client
         * and the pending audio (if any) is sent to the player.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMessenger = new Messenger(service);

            // The player service gets the handler so it can send messages to
            // the activity
            Message msg = Message.obtain(null, AudioCommandsHandler.COMMAND_CLIENT_REGISTER);
            // This message registers this activity as a client; replyTo tells the service where to
            // send updates back.
            msg.replyTo = mCommandsHandler;
            sendMessage(msg);

            // Audio requested through playAudio before the connection existed is sent now.
            sendStartAudioCommand();
        }

        /**
         * Called when the connection to the player service is lost.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMessenger = null;
        }
    };

    /**
     * Called when the activity is first created. Instantiates {@link TrackerLocator},
     * checks if this {@link BaseActivity} subclasseses are tracking the first start of application and sets a local flag to true / false.
     * @param savedInstanceState The saved instance state bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTrackerLocator = new TrackerLocator(this);
        mIsAfterFirstStart = trackFirstStart();
    }

    /**
     * Called when the activity is starting. Notifies {@link de.infonline.lib.IOLSession} if tracking
     * is enabled and binds to the player service.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if (mTrackerLocator.isTrackingEnabled()) {
            IOLSession.onActivityStart();
        }

        bindService();
    }

    /**
     * Called when the activity starts interaction with the user. Logs a view event with
     * {@link de.infonline.lib.IOLSession} if the first start flag is set and tracking is enabled.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // The first resume logs only if the subclass opted in through trackFirstStart; every later
        // resume always logs because the flag is set to true below.
        if (mIsAfterFirstStart && mTrackerLocator.isTrackingEnabled()) {
            IOLSession.logEvent(IOLEventType.ViewAppeared, "ViewNat", null);
        }
        mIsAfterFirstStart = true;
    }

    /**
     * Called after the configuration (orientation, language) of an activity changes.
     * The change is tracked with the tracking lib as an orientation change
     * and additionally the {@link android.app.Activity#recreate()} method is called if {@link #recreateOnConfigurationChange} returns TRUE.
     * @param newConfig The new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (mTrackerLocator.isTrackingEnabled()) {
            IOLSession.logEvent(IOLEventType.DeviceOrientationChanged, "Rotate", null);

        }

        // recreate() is requested before super.onConfigurationChanged runs; the tracking event is
        // logged once either way.
        if (recreateOnConfigurationChange()) {
            recreate();
        }

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called when the activity is no longer visible to the user. This function
     * also unregisters from the player service and unbinds from it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mTrackerLocator.isTrackingEnabled()) {
            IOLSession.onActivityStop();
        }

        unbindService();
    }

    /**
     * Callback for {@link AudioUpdateHandler} which sends all messages to
     * sub-classes.
     *
     * @param msg the messages.
     */
    @Override
    public void handleMessage(Message msg) {
        // Messages are dropped entirely while no handler was ever set, and unlisted what codes are
        // ignored.
        if (mAudioMessageHandler != null) {
            AudioMessageHandler audioMessageHandler = mAudioMessageHandler.get();
            switch (msg.what) {
                case AudioUpdateHandler.COMMAND_CLIENT_START:
                case AudioUpdateHandler.COMMAND_CLIENT_UPDATE:
                case AudioUpdateHandler.COMMAND_CLIENT_AUDIO:
                case AudioUpdateHandler.COMMAND_CLIENT_PLAYPAUSE:
                    if (audioMessageHandler != null) {
                        audioMessageHandler.handleMessage(msg);
                    }
                    break;
                case AudioUpdateHandler.COMMAND_CLIENT_STOP:
                    // For this message the activity unbinds first and forwards afterwards, so the
                    // handler sees the message once this activity has let go of the service.
                    unbindService();
                    if (audioMessageHandler != null) {
                        audioMessageHandler.handleMessage(msg);
                    }
                    break;
            }
        }
    }

    /**
     * Sets the {@link AudioMessageHandler}.
     *
     * @param audioMessageHandler The handler for player messages.
     */
    public void setAudioMessageHandler(AudioMessageHandler audioMessageHandler) {
        mAudioMessageHandler = new WeakReference<AudioMessageHandler>(audioMessageHandler);
    }

    /**
     * Starts the player and plays the {@link Audio} at the given url.
     *
     * @param audio The audio object to play.
     */
    public void playAudio(Audio audio) {
        String url = audio.getMediaByKey("mp3");
        String title = audio.getHeadline();

        // Requires a non-empty title and a url longer than two characters; otherwise the call is
        // ignored and any pending audio is left as it was.
        if (!TextUtils.isEmpty(url) && url.length() > 2 && !TextUtils.isEmpty(title)) {
            mAudio = audio;
            mAudioUrl = url;
            mAudioTitle = title;
            // When not connected yet, the start command is sent later from onServiceConnected.
            if (mMessenger != null) {
                sendStartAudioCommand();
            } else if (!mBoundToService) {
                bindService();
            }
        }
    }

    /**
     * Stops the audio player.
     */
    public void stopAudio() {
        sendMessage(Message.obtain(null, AudioCommandsHandler.COMMAND_STOP));
    }

    /**
     * Starts or pauses the audio player.
     *
     * @param start Indicates if the player should be started or paused.
     */
    public void playPauseAudio(boolean start) {
        sendMessage(Message.obtain(null,
                start ? AudioCommandsHandler.COMMAND_PLAY : AudioCommandsHandler.COMMAND_PAUSE));
    }

    /**
     * Requests the current audio item.
     */
    public void requestAudioFromService() {
        sendMessage(Message.obtain(null, AudioCommandsHandler.COMMAND_AUDIO_REQUEST));
    }

    /**
     * Binds to the audio player service.
     */
    private void bindService() {
        Intent serviceIntent = new Intent(getApplicationContext(),
                AudioPlayerService.class);
        // Start the service, so it doesn't get destroyed when this fragmentActivity is
        // unbinded.
        startService(serviceIntent);
        // Bind to the player service.
        bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
        mBoundToService = true;
    }

    /**
     * Unbinds the audio player service.
     */
    private void unbindService() {
        if (mBoundToService) {
            // This message unregisters this client; it must go out before unbindService while the
            // messenger is still usable.
            Message msg = Message.obtain(null, AudioCommandsHandler.COMMAND_CLIENT_UNREGISTER);
            msg.replyTo = mCommandsHandler;
            sendMessage(msg);
            // Tear down the connection
            unbindService(mConnection);
            mBoundToService = false;
            mMessenger = null;
        }
    }

    /**
     * Sends a message to the audio player service.
     *
     * @param msg The message to send to the player.
     */
    private void sendMessage(Message msg) {
        // Messages are silently dropped while not connected, and a RemoteException is only logged.
        if (mMessenger != null) {
            try {
                mMessenger.send(msg);
            } catch (RemoteException e) {
                LL.error("Can't send message to audio player service: \"" + msg.toString() + "\"", e);
            }
        }
    }

    /**
     * Sends the {@link Audio} object and starts the playback.
     */
    private void sendStartAudioCommand() {
        // Only a pending request passes this check, because url and title are cleared once sent.
        if (!TextUtils.isEmpty(mAudioUrl) && !TextUtils.isEmpty(mAudioTitle)) {
            // Sent in this order: the audio object (8), url (4) and title (5) before the start
            // command (0).
            sendMessage(Message.obtain(null, AudioCommandsHandler.COMMAND_AUDIO, mAudio));
            sendMessage(Message.obtain(null, AudioCommandsHandler.COMMAND_URL, mAudioUrl));
            sendMessage(Message.obtain(null, AudioCommandsHandler.COMMAND_TITLE, mAudioTitle));
            sendMessage(Message.obtain(null, AudioCommandsHandler.COMMAND_START));

            // prevent multiple triggering of start player command of the service
            mAudioUrl = null;
            mAudioTitle = null;
        }
    }

}
