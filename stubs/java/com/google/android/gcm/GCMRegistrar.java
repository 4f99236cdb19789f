/*
 * Stand-in for the GCM client helper library's GCMRegistrar (com.google.android.gcm): the members
 * the app calls. The push service cannot be had, so a registration id is made here and handed to
 * the app's <package>.GCMIntentService the way the service would hand it over; the id is kept in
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

	/** Makes and stores a new id, then starts the app's GCMIntentService with it. */
	public static void register(Context _context, String... _senderIds) {
		String regId = "local-" + UUID.randomUUID().toString();
		setRegistrationId(_context, regId);
		Intent intent = newServiceIntent(_context, ACTION_REGISTRATION);
		intent.putExtra(EXTRA_REGISTRATION_ID, regId);
		_context.startService(intent);
	}

	/** Forgets the stored id, then starts the app's GCMIntentService with the id given up. */
	public static void unregister(Context _context) {
		String regId = getRegistrationId(_context);
		setRegistrationId(_context, "");
		Intent intent = newServiceIntent(_context, ACTION_REGISTRATION);
		intent.putExtra(EXTRA_UNREGISTERED, regId);
		_context.startService(intent);
	}

	/**
	 * Delivers a push message as the service would: starts the app's GCMIntentService with a
	 * RECEIVE intent carrying _extras (the message's data fields). Returns the intent started.
	 */
	public static Intent deliverMessage(Context _context, Bundle _extras) {
		Intent intent = newServiceIntent(_context, ACTION_RECEIVE);
		if (_extras != null) {
			intent.putExtras(_extras);
		}
		_context.startService(intent);
		return intent;
	}

	static void setRegistrationId(Context _context, String _regId) {
		getPreferences(_context).edit().putString(PROPERTY_REG_ID, _regId).commit();
	}

	private static Intent newServiceIntent(Context _context, String _action) {
		Intent intent = new Intent(_action);
		intent.setClassName(_context.getPackageName(), _context.getPackageName() + ".GCMIntentService");
		return intent;
	}

	private static SharedPreferences getPreferences(Context _context) {
		return _context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
