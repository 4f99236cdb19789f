package de.obvovan.tagesschau.thread;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * this thread will use a given url and submit another request
 *
 */
public class TrackerThreadSingle extends Thread {

	private String mCalledURL;
	
	public TrackerThreadSingle(String _url) {
		mCalledURL = _url;
	}
	
	@Override
	public void run() {
		try {
			// Sends the request off the caller's thread. URL and I/O failures are only printed,
			// never reported back.
			TrackerThread.sendRequest(mCalledURL);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
