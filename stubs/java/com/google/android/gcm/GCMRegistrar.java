/*
 * Stand-in for the GCM client helper library's GCMRegistrar (com.google.android.gcm): the members
 * the app calls. The push service cannot be had, so a registration id is made here and sent to the
 * app the way the service sends it: a broadcast to the app's package, which the app's
 * GCMBroadcastReceiver hands to its <package>.GCMIntentService; the id is kept in
 * SharedPreferences. deliverMessage is this stand-in's own: a run uses it to deliver a push message
 * as the service would.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** The service is always taken as present. */
	public static void checkDevice(Context _context) {
	}

	/** The stored registration id, "" when not registered. */
	public static String getRegistrationId(Context _context) {
		return getPreferences(_context).getString(PROPERTY_REG_ID, "");
	}

	/** Makes and stores a new id, then sends it to the app. */
	public static void register(Context _context, String... _senderIds) {
		String regId = "local-" + UUID.randomUUID().toString();
		setRegistrationId(_context, regId);
		Intent intent = newBroadcast(_context, ACTION_REGISTRATION);
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		send(_context, intent);
	}

	/** Forgets the stored id, then sends the app the id given up. */
	public static void unregister(Context _context) {
		String regId = getRegistrationId(_context);
		setRegistrationId(_context, "");
		Intent intent = newBroadcast(_context, ACTION_REGISTRATION);
		intent.putExtra(EXTRA_UNREGISTERED, regId);
		send(_context, intent);
	}

	/**
	 * Delivers a push message as the service would: sends the app a RECEIVE broadcast carrying
	 * _extras (the message's data fields). Returns the intent sent.
	 */
	public static Intent deliverMessage(Context _context, Bundle _extras) {
		Intent intent = newBroadcast(_context, ACTION_RECEIVE);
		if (_extras != null) {
			intent.putExtras(_extras);
		}
		send(_context, intent);
		return intent;
	}

	static void setRegistrationId(Context _context, String _regId) {
		getPreferences(_context).edit().putString(PROPERTY_REG_ID, _regId).commit();
	}

	private static Intent newBroadcast(Context _context, String _action) {
		Intent intent = new Intent(_action);
		intent.setPackage(_context.getPackageName());
		intent.addCategory(_context.getPackageName());
		return intent;
	}

	/** Only receivers holding the app's C2D_MESSAGE permission get it, as from the service. */
	private static void send(Context _context, Intent _intent) {
		_context.sendBroadcast(_intent, _context.getPackageName() + ".permission.C2D_MESSAGE");
	}

	private static SharedPreferences getPreferences(Context _context) {
		return _context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
