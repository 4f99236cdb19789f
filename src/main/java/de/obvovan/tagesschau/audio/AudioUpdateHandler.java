package de.obvovan.tagesschau.audio;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Client-side counterpart: receives status messages from the service and passes them to a weakly
 * held AudioMessageHandler. Nothing happens once that handler is gone.
 */
public class AudioUpdateHandler extends Handler
{

	public static final int COMMAND_CLIENT_START = 0; // Ankunft an Client
	public static final int COMMAND_CLIENT_UPDATE = 1; // die Position des MediaPlayers
	public static final int COMMAND_CLIENT_STOP = 2; // Nachricht von Prozess, nach Stop
	public static final int COMMAND_CLIENT_AUDIO = 4; // Audio an Client, falls Daten verloren gehen
	public static final int COMMAND_CLIENT_PLAYPAUSE = 5; // Wiedergabestatus an Client, falls über die Notification gewechselt wird

	// One per activity: each activity's messenger hands the replies to that activity only.
	private WeakReference<AudioMessageHandler> mAudioMessageHandler;

	public AudioUpdateHandler(AudioMessageHandler audioMessageHandler)
	{
		mAudioMessageHandler = new WeakReference<>(audioMessageHandler);
	}

	@Override
	public void handleMessage(Message msg)
	{
		AudioMessageHandler messageHandler = mAudioMessageHandler.get();

		if (messageHandler != null)
		{
			messageHandler.handleMessage(msg);
		}
	}
}
