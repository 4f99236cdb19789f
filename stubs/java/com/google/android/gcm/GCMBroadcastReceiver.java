/*
 * Stand-in for the GCM client helper library's GCMBroadcastReceiver (com.google.android.gcm): the
 * receiver the manifest declares for the push service's broadcasts. It hands each one on to the
 * app's <package>.GCMIntentService, as the library does.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context _context, Intent _intent) {
		Intent service = new Intent(_intent);
		service.setClassName(_context.getPackageName(), _context.getPackageName() + ".GCMIntentService");
		_context.startService(service);
	}
}
