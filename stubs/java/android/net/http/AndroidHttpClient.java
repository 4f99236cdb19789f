/*
 * Stand-in for android.net.http.AndroidHttpClient, which Android no longer ships: the members the
 * app calls, handing the work on to Apache httpclient 4.5.
 */
package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient extends DefaultHttpClient {

	private AndroidHttpClient(String _userAgent) {
		HttpProtocolParams.setUserAgent(getParams(), _userAgent);
	}

	public static AndroidHttpClient newInstance(String _userAgent) {
		return new AndroidHttpClient(_userAgent);
	}

	public void close() {
		getConnectionManager().shutdown();
	}
}
