package de.obvovan.tagesschau.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Tells whether the device is online and over which kind of link.
 */
public final class NetworkUtils {

	public static final byte TYPE_NONE = 0;
	public static final byte TYPE_MOBILE = 1;
	public static final byte TYPE_WIFI = 2;
	public static final byte TYPE_MOBILE_FAST = 5;

	private NetworkUtils() {
	}

	public static boolean isOnline(Context _c) {
		NetworkInfo info = ((ConnectivityManager) _c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Returns {@link #TYPE_WIFI} for Wi-Fi and Ethernet, {@link #TYPE_MOBILE_FAST} for an LTE link,
	 * {@link #TYPE_MOBILE} for another mobile link and {@link #TYPE_NONE} offline.
	 */
	public static byte getCurrentNetworkType(Context _c) {
		NetworkInfo info = ((ConnectivityManager) _c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return TYPE_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
			return TYPE_WIFI;
		}
		if (info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
			return TYPE_MOBILE_FAST;
		}
		return TYPE_MOBILE;
	}
}
