/*
 * Callback that the audio Handler classes pass each received Message to.
 */
package de.obvovan.tagesschau.audio;

import android.os.Message;

public interface AudioMessageHandler
{
	public void handleMessage(Message msg);
}
