package de.obvovan.tagesschau.audio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import de.obvovan.lib.kompost.log.LL;
import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.Splash;
import de.obvovan.tagesschau.dataset.items.Audio;
import de.obvovan.tagesschau.net.TrackerLocator;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

/**
 * Der AudioPlayer Service bedient sich der zwei Klassen AudioUpdateHandler und AudioCommandsHandler.
 *
 * Der AudioCommandsHandler ist der Reciever der Messages vom Client an den Service. Es werden alle Messages ausgelesen und verwaltet,
 * die der Client an den Service schickt.
 * Die wichtigsten sind der COMMAND_START und COMMAND_STOP. Es wird erwartet, dass der Client den Service mit der Audio URL starten will,
 * und dann wird der Service im Hintergrund weiter laufen, bis der Client diesen wieder mit COMMAND_STOP stoppt oder das Audio endet.
 *
 * Play/Pause und Stop können auch über die onStartCommand Methode eingeleitet werden, falls Intents den Service steuern.
 * Intents werden nur in der Notification abgeschickt, die über Play/Pause oder x den Service steuert.
 * Wenn vom Nutzer neue Audios im UI gestartet werden, die zuvor bereits eines abgespielt haben, so muss der Client diese Schritte manuell
 * durchführen:
 * 1. Stop an den Service senden, mit COMMAND_STOP
 * 2. URL an den Service senden, mit COMMAND_URL
 * 3. Start an den Service senden, mit COMMAND_START
 *
 * Ein Start wird nur durchgeführt, wenn die URL nicht null ist und länger als zwei Zeichen.
 *
 * Dem Client wird gesendet:
 * - COMMAND_CLIENT_START, wenn der Player mit dem Abspielen startet
 * - COMMAND_CLIENT_STOP, wenn der Player gestoppt wird
 * - COMMAND_CLIENT_PLAYPAUSE, wenn über die Notification pausiert oder fortgesetzt wird
 * - COMMAND_CLIENT_UPDATE, jede halbe Sekunde die Position des Players während der Wiedergabe
 *
 * Benötigte Variablen für eine zweckmäßige Benutzung:
 * - URL
 * - TITLE
 */

public class AudioPlayerService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		AudioMessageHandler
{
	// Extras
	public static final String EXTRA_AUDIO_PLAYER_SERVICE = "AudioPlayerService.EXTRA";

	// Intent Actions
	private static final String ACTION_PLAYPAUSE = "de.obvovan.tagesschau.audio.ACTION_PLAYPAUSE";
	/**
	 * Both actions arrive only through the notification buttons, via onStartCommand.
	 */
	private static final String ACTION_STOP = "de.obvovan.tagesschau.audio.ACTION_STOP";

	// konstruktive Variablen
	private static final int NOTIFICATION_ID = 123124132;

	// mittelbar nötige Daten
	private Messenger mUpdateMessenger; // setzen und löschen durch Register, Unregister
	private String mUrl; //setzen durch Url Command vom Client
	private String mTitle; //setzen durch den Client
	private Audio mAudio; // setzen durch den Client, absenden durch den Service

	private MediaPlayer mPlayer;

	private TrackerLocator mTrackerLocator;

	// Handler, Messenger, Binder

	private final Messenger mMessenger = new Messenger(new AudioCommandsHandler(this));

	private Handler mHandler = new Handler();
	/**
	 * Update loop, started in onCreate and by each start, stopped in stopService or onDestroy.
	 */
	private Runnable mRunnable = new Runnable() //sendet jede halbe Sekunde Nachricht an Client
	{
		@Override
		public void run()
		{
			if (mPlayer != null && mPlayer.isPlaying())
			{
				// The position is in milliseconds. It is sent only while playing and only if a
				// client is registered.
				sendMessage(Message.obtain(null, AudioUpdateHandler.COMMAND_CLIENT_UPDATE, mPlayer.getCurrentPosition()));
			}
			// Removing before re-posting keeps exactly one pending run, even if the runnable is
			// also posted from elsewhere.
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 500);
		}
	};

	@Override
	public void onCreate()
	{
		super.onCreate();

		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnCompletionListener(this);

		mTrackerLocator = new TrackerLocator(getApplicationContext());

		mHandler.removeCallbacks(mRunnable);
		mHandler.post(mRunnable);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// With START_STICKY the system can restart the service with a null intent, so both the
		// intent and its action are checked.
		if (intent != null && intent.getAction() != null)
		{
			switch (intent.getAction())
			{
				case ACTION_STOP:
					stopService();

					break;
				case ACTION_PLAYPAUSE:
					playPausePlayer();

					// Reports the state after the toggle: true means audio is now playing.
					sendMessage(Message.obtain(null, AudioUpdateHandler.COMMAND_CLIENT_PLAYPAUSE, (mPlayer != null && mPlayer
							.isPlaying() ? true : false)));
					break;
				default:
					break;
			}
		}

		return Service.START_STICKY;
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent)
	{

		// Clients control the service only through this Messenger. Its commands are handled on the
		// main thread by AudioCommandsHandler.
		return mMessenger.getBinder();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mHandler.removeCallbacks(mRunnable);
		if (mPlayer != null)
		{
			mPlayer.release();
			mPlayer = null;
		}
	}

	// Media Player Listener

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// The isPlaying check keeps a second prepare callback from starting playback and logging a
		// play event twice.
		if (mPlayer != null && !mPlayer.isPlaying()) //übertrage zurück an den Client
		{
			trackPlayPauseAudio(IOLEventType.AudioPlay);

			mPlayer.start();

			sendMessage(Message.obtain(null, AudioUpdateHandler.COMMAND_CLIENT_START));
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// Reaching the end is treated like a stop command, so the client also receives
		// COMMAND_CLIENT_STOP.
		stopService();
	}


	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case AudioCommandsHandler.COMMAND_START:
				// The service enters the foreground before the URL is checked. An invalid URL is
				// removed again by stopService.
				startForeground(NOTIFICATION_ID, getNotification(true));

				// The URL needs at least three characters, so "ab" is rejected.
				if (mUrl != null && mUrl.length() > 2)
				{
					try
					{
						if (mPlayer.isPlaying()) // Falls der MediaPlayer noch lief und nun ein Neuer gestartet wird.
						{
							stopPlayer();
						}
						// setDataSource needs the player in its idle state, which the reset
						// restores, also after a paused or finished audio.
						mPlayer.reset();
						mPlayer.setDataSource(mUrl);
						// Returns at once. Playback begins in onPrepared.
						mPlayer.prepareAsync();
						// A service kept by a bound client after a stop needs its update loop again.
						mHandler.removeCallbacks(mRunnable);
						mHandler.post(mRunnable);

					}
					catch (Exception e)
					{
						// Any failure while setting up the source ends the service and shows a
						// toast.
						stopService();
						Toast.makeText(getApplicationContext(), R.string.audio_player_couldnt_start, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					stopService();
					Toast.makeText(getApplicationContext(), R.string.audio_player_invalid_url, Toast.LENGTH_SHORT).show();
				}
				break;
			case AudioCommandsHandler.COMMAND_PLAY:
			case AudioCommandsHandler.COMMAND_PAUSE:
				playPausePlayer();
				break;
			case AudioCommandsHandler.COMMAND_STOP:
				stopService();
				break;
			case AudioCommandsHandler.COMMAND_URL:
				// Non-String or empty values are ignored, and the previous URL is kept.
				if (msg.obj instanceof String)
				{
					final String url = (String) msg.obj;
					if (!TextUtils.isEmpty(url))
					{
						mUrl = url;
					}
				}
				break;
			case AudioCommandsHandler.COMMAND_TITLE:
				if (msg.obj instanceof String)
				{
					final String title = (String) msg.obj;
					if (!TextUtils.isEmpty(title))
					{
						mTitle = title;
					}
				}
				break;
			case AudioCommandsHandler.COMMAND_CLIENT_REGISTER:
				// Only one client is served. A new registration replaces the previous messenger.
				mUpdateMessenger = msg.replyTo;
				break;
			case AudioCommandsHandler.COMMAND_CLIENT_UNREGISTER:
				// Only the registered client unregisters itself; a screen left after the next one
				// registered keeps the new one's updates.
				if (msg.replyTo != null && msg.replyTo.equals(mUpdateMessenger))
				{
					mUpdateMessenger = null;
				}
				break;
			case AudioCommandsHandler.COMMAND_AUDIO:
				if (msg.obj instanceof Audio)
				{
					mAudio = (Audio) msg.obj;
				}
				break;
			case AudioCommandsHandler.COMMAND_AUDIO_REQUEST:
				// Sends a null object if no Audio has been received yet.
				sendMessage(Message.obtain(null, AudioUpdateHandler.COMMAND_CLIENT_AUDIO, mAudio));
				break;
		}
	}

	/**
	 * Order matters here. The stop message must go out before the messenger is cleared, because
	 * sendMessage does nothing once it is null. The player is only reset, not released; release
	 * happens in onDestroy.
	 */
	private void stopService()
	{
		mHandler.removeCallbacks(mRunnable);
		stopPlayer();
		sendMessage(Message.obtain(null, AudioUpdateHandler.COMMAND_CLIENT_STOP));
		mUpdateMessenger = null;
		stopForeground(true);
		stopSelf();
	}

	private void continuePlayer()
	{
		if (mPlayer != null && !mPlayer.isPlaying())
		{
			mPlayer.start();
			trackPlayPauseAudio(IOLEventType.AudioPlay);

		}
	}

	private void pausePlayer()
	{
		if (mPlayer != null && mPlayer.isPlaying())
		{
			mPlayer.pause();
			trackPlayPauseAudio(IOLEventType.AudioPause);

		}
	}

	/**
	 * The notification is rebuilt for the state after the toggle: a paused player gets a pause
	 * button because it is about to play.
	 */
	private void playPausePlayer()
	{
		boolean isPlaying = mPlayer != null && mPlayer.isPlaying();
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_ID, getNotification(!isPlaying));
		if (isPlaying)
		{
			pausePlayer();
		}
		else
		{
			continuePlayer();
		}
	}

	private void stopPlayer()
	{
		if (mPlayer != null)
		{
			try
			{
				if (mPlayer.isPlaying())
				{
					// Logging a pause when a playing stream is stopped keeps each play event
					// paired with a pause event.
					trackPlayPauseAudio(IOLEventType.AudioPause);
				}
				mPlayer.stop();
				mPlayer.reset();
			}
			catch (IllegalStateException e)
			{
				// stop() throws IllegalStateException in states such as idle. The error is logged
				// and the service carries on.
				LL.error("Failed to stop player", e);
			}
		}
	}

	/**
	 * Logs only play and pause events, and only when tracking is enabled.
	 */
	private void trackPlayPauseAudio(IOLEventType iolEventType)
	{
		// tracking
		if (mTrackerLocator != null && mTrackerLocator.isTrackingEnabled() && (iolEventType == IOLEventType.AudioPause || iolEventType ==
				IOLEventType.AudioPlay))
		{
			IOLSession.logEvent(iolEventType, "PlayerAudio", null);
		}
	}

	/**
	 * showPause decides whether the first action offers pause or play.
	 */
	private Notification getNotification(final boolean showPause)
	{
		final String appName = getString(R.string.app_name);
		final NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
		builder.setSmallIcon(R.drawable.ic_notification);
		builder.setContentTitle(appName);
		builder.setContentText(TextUtils.isEmpty(mTitle) ? appName : mTitle);

		final int headerBlue = ContextCompat.getColor(getApplicationContext(), R.color.header_blue);
		builder.setColor(headerBlue);

		final Intent audioPlayerIntent = new Intent(getApplicationContext(), Splash.class);
		audioPlayerIntent.putExtra(EXTRA_AUDIO_PLAYER_SERVICE, true);
		// Tapping the notification opens Splash in a fresh task, with the extra marking that it
		// came from the player.
		audioPlayerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		final PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, audioPlayerIntent, PendingIntent
				.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);

		builder.addAction(createAction(showPause ? R.drawable.ic_notification_pause : R.drawable.ic_notification_play,
				getString(showPause ? R.string.audio_player_pause : R.string.audio_player_play), ACTION_PLAYPAUSE));
		builder.addAction(createAction(R.drawable.ic_notification_close, getString(android.R.string.cancel), ACTION_STOP));

		return builder.build();
	}


	private NotificationCompat.Action createAction(int icon, String title, String intentAction)
	{
		final Intent intent = new Intent(getApplicationContext(), AudioPlayerService.class);
		intent.setAction(intentAction);
		// Both actions share request code 0 but differ in action, so they yield separate
		// PendingIntents.
		final PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent
				.FLAG_UPDATE_CURRENT);

		return new android.support.v4.app.NotificationCompat.Action(icon, title, pendingIntent);
	}

	/**
	 * Messages are dropped silently when no client is registered. A RemoteException from a dead
	 * client is only logged.
	 */
	private void sendMessage(Message message)
	{
		if (mUpdateMessenger != null)
		{
			try
			{
				mUpdateMessenger.send(message);
			}
			catch (RemoteException e)
			{
				LL.error("Can't send message to messenger", e);
			}
		}
	}
}
