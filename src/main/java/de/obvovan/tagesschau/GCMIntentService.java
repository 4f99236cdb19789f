/*
 * Turns GCM push messages into status-bar notifications and ties the device's registration id to
 * the breaking-news subscription. onMessage reads the "tagesschau" extra. If it is present, it
 * posts a notification whose tap opens Splash, carrying the push flags and, when the push has
 * "details", that value with the message. onRegistered subscribes the new registration id only
 * while push is enabled in Prefs. Errors and unregistration are only logged.
 */
package de.obvovan.tagesschau;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gcm.GCMBaseIntentService;

import de.obvovan.lib.kompost.log.LL;
import de.obvovan.tagesschau.push.GCMUtil;
import de.obvovan.tagesschau.util.Prefs;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * These keys name the extras put on the Intent that opens Splash when a notification is
	 * tapped.
	 */
	public static final String KEY_PUSH = "keyPush";
	public static final String KEY_NOTE_ID = "keyNoteId";
	public static final String KEY_PUSH_MESSAGE = "keyPushMessage";
	public static final String KEY_PUSH_URL = "keyPushUrl";
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final String PUSH_NOTIFICATION_DETAILS = "details";

	public GCMIntentService() {
		super(SENDER_ID);
	}

	@Override
	protected void onError(Context _c, String _errorCode) {
		LL.error("Push error " + _errorCode);
	}

	@Override
	protected void onMessage(Context _c, Intent _intent) {
		Bundle bundle = _intent.getExtras();
		// A push without this extra is dropped without a notification.
		String message = bundle.getString("tagesschau");
		if (message != null) {

			// The notification id comes from the message ("from" is the sender id, the same String
			// for every push), so each new message gets its own notification and a repeated one
			// replaces its copy.
			int id = message.hashCode();
			NotificationCompat.Builder builder = new NotificationCompat.Builder(_c);
			builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
			builder.setContentTitle("Eilmeldung");
			builder.setContentText(message);
			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
			builder.setTicker(message);
			builder.setSmallIcon(R.drawable.ic_notification);
			builder.setAutoCancel(true);

			Intent resultIntent = new Intent(this, Splash.class);
			resultIntent.putExtra(KEY_PUSH, true);
			// The note id is always 0 here.
			resultIntent.putExtra(KEY_NOTE_ID, 0);
			// URL and message extras are added only when the push carries "details"; otherwise
			// Splash gets just the push flag and note id.
			if (bundle.containsKey(PUSH_NOTIFICATION_DETAILS)) {
				resultIntent.putExtra(KEY_PUSH_URL, bundle.getString(PUSH_NOTIFICATION_DETAILS));
				resultIntent.putExtra(KEY_PUSH_MESSAGE, message);
			}

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
			// Adds the parent activities declared for Splash, so Back from the opened screen
			// follows that hierarchy instead of leaving the app.
			stackBuilder.addParentStack(Splash.class);
			stackBuilder.addNextIntent(resultIntent);
			// The notification's id is the request code, so each notification keeps the extras of
			// its own message.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(resultPendingIntent);

			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Notifying with an id already shown replaces that notification instead of adding a
			// second one.
			mNotificationManager.notify(id, builder.build());
		}
	}

	@Override
	protected void onRegistered(Context _c, String _regId) {
		// Registration alone does not subscribe: the stored push setting must be on.
		if (Prefs.createInstance(getApplicationContext()).isPushEnabled()) {
			GCMUtil.subscribeBreakingNews(getApplicationContext(), _regId);
		}
	}

	@Override
	protected void onUnregistered(Context _c, String _regId) {
		LL.info("Push unregisterd " + _regId);
	}
}
