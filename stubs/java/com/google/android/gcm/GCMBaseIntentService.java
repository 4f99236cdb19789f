/*
 * Stand-in for the GCM client helper library's GCMBaseIntentService (com.google.android.gcm): an
 * IntentService that hands the intents GCMRegistrar starts on to the callbacks the app overrides.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... _senderIds) {
		super("GCMIntentService-" + (_senderIds != null ? TextUtils.join(",", _senderIds) : ""));
	}

	protected abstract void onRegistered(Context _context, String _registrationId);

	protected abstract void onUnregistered(Context _context, String _registrationId);

	protected abstract void onMessage(Context _context, Intent _intent);

	protected abstract void onError(Context _context, String _errorId);

	/** Public, as in the library, so a run may also hand an intent over directly. */
	@Override
	public final void onHandleIntent(Intent _intent) {
		if (_intent == null) {
			return;
		}
		Context context = getApplicationContext();
		String action = _intent.getAction();
		if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
			onMessage(context, _intent);
		} else if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
			String regId = _intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			String unregistered = _intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
			String error = _intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
			if (regId != null) {
				GCMRegistrar.setRegistrationId(context, regId);
				onRegistered(context, regId);
			} else if (unregistered != null) {
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, unregistered);
			} else if (error != null) {
				onError(context, error);
			}
		}
	}
}
