package de.obvovan.tagesschau.push;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import de.obvovan.tagesschau.task.PushSubscribeTask;
import de.obvovan.tagesschau.task.PushUnsubscribeTask;

public class GCMUtil {

	/**
	 * Returns true only when a new GCM registration was started here; false means a registration
	 * ID already exists.
	 */
	public static boolean registerForGCM(Context context) {
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(context);

		// if already registered, skip registration.
		if (GCMRegistrar.getRegistrationId(context).equals("")) {
			GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID"); // Sender ID
			return true;
		}
		return false;
	}

	public static void unregisterGCM(Context context) {
		// unregister with GCM, but only if there is a GCM registration
		if (!GCMRegistrar.getRegistrationId(context).equals("")) {
			GCMRegistrar.unregister(context);
		}
	}

	public static void subscribeBreakingNews(Context context) {
		subscribeBreakingNews(context, GCMRegistrar.getRegistrationId(context));
	}

	/**
	 * The push-server subscription starts only if a GCM registration already exists. If
	 * registration has just been started, this method sends nothing.
	 */
	public static void subscribeBreakingNews(Context context, String deviceToken) {
		// if already registered, start registration with Push Server.
		if (!GCMUtil.registerForGCM(context)) {
			new PushSubscribeTask(context, deviceToken, null).execute();
		}
	}

	/**
	 * The push-server unsubscribe is started before unregistering from GCM.
	 */
	public static void unsubscribeBreakingNews(Context context) {
		if (!GCMRegistrar.getRegistrationId(context).equals("")) {
			PushUnsubscribeTask unsubscribeTask = new PushUnsubscribeTask(context, null);
			unsubscribeTask.execute();
		}
		GCMUtil.unregisterGCM(context);
	}

}
