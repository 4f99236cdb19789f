package de.obvovan.tagesschau.thread;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the tracking hits of one action or resource: the common URL and the specific URL with its
 * sub path.
 */
public class TrackerThread extends Thread {

	private String mCommonURL;

	private String mSpecificURL;

	private String mSubURL;

	public TrackerThread(String _commonURL, String _specificURL, String _subURL) {
		mCommonURL = _commonURL;
		mSpecificURL = _specificURL;
		mSubURL = _subURL;
	}

	@Override
	public void run() {
		try {
			if (mCommonURL != null && mCommonURL.length() > 0) {
				sendRequest(mCommonURL);
			}
			if (mSpecificURL != null && mSubURL != null) {
				sendRequest(mSpecificURL + mSubURL);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the given URL and discards the answer.
	 */
	public static void sendRequest(String _url) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(_url.replace("&amp;", "&")).openConnection();
		try {
			InputStream in = con.getInputStream();
			byte[] buffer = new byte[1024];
			while (in.read(buffer) != -1) {
				// discard
			}
			in.close();
		} finally {
			con.disconnect();
		}
	}
}
