package de.obvovan.tagesschau.audio;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Receives client commands in the service and hands them to a weakly held AudioMessageHandler.
 * Once that handler has been collected, incoming messages are dropped.
 */
public class AudioCommandsHandler extends Handler
{
	public static final int COMMAND_START = 0; // an Prozess senden
	public static final int COMMAND_PLAY = 1;
	public static final int COMMAND_PAUSE = 2;
	public static final int COMMAND_STOP = 3; // an Prozess senden
	public static final int COMMAND_URL = 4;
	public static final int COMMAND_TITLE = 5; // Titel vom Audio
	public static final int COMMAND_CLIENT_REGISTER = 6; // Messenger vom Client an den Prozess senden
	public static final int COMMAND_CLIENT_UNREGISTER = 7;
	public static final int COMMAND_AUDIO = 8; // Audio vom Client an den Prozess senden
	public static final int COMMAND_AUDIO_REQUEST = 9; //Audio vom Prozess an Client, falls Daten im Prozess verloren gehen

	private static WeakReference<AudioMessageHandler> mAudioMessageHandler;

	public AudioCommandsHandler(AudioMessageHandler audioMessageHandler)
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
