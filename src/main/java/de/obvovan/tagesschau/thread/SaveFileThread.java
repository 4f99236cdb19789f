package de.obvovan.tagesschau.thread;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into an .mp3 on external storage. Reports through the handler with a LOAD_ code
 * in what and, on success, the absolute path in obj.
 */
public class SaveFileThread extends Thread {
	
	/** something failed */
	public static final byte LOAD_ERROR = (byte) 0;
	/** success */
	public static final byte LOAD_SUCCESS = (byte) 1;
	/** error in case of no storage card */
	public static final byte LOAD_NO_STORAGE_CARD = (byte) 2;
	
	/** url where to get the data */
	private String mLinkURL;
	/** filename used to name the target */
	private String mFilename;
	/** handler to report back to */
	private Handler mHandler;
	
	public SaveFileThread(String _url, String _filename, Handler _handler) {
		mLinkURL = _url;
		mFilename = _filename;
		mHandler = _handler;
	}

	@Override
	public void run() {
		HttpURLConnection connection;
		try {
			// A null URL sends no message at all.
			if (mLinkURL != null) {
				URL url = new URL(mLinkURL);
				//try open a url connection
				connection = (HttpURLConnection)url.openConnection();
				// 30-second read timeout; no connect timeout is set.
				connection.setReadTimeout(30000);
				//get the inputstream and open a bufferedinputstream
				BufferedInputStream bis = new BufferedInputStream(connection.getInputStream());
				//output stream for the target file
				FileOutputStream fos = null;
				// Relative to the external storage root.
				String filepathName = "/media/audio/tagesschau";
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					//get the sd-card directory and filename
					File root = Environment.getExternalStorageDirectory();
					if (root.canWrite()) {
						File dir = new File(root + filepathName);
						// mkdirs returns false when the directory already exists, so the exists
						// check accepts it.
						if (dir.mkdirs() || dir.exists()) {
							//create a new filename for the file
							fos = new FileOutputStream(dir + "/" + mFilename + ".mp3");
							filepathName = dir.getAbsolutePath() + "/" + mFilename + ".mp3";
						}
					}
					// fos stays null when the root is not writable or the directory could not be
					// made, which reports LOAD_ERROR.
					if (fos != null) {
						byte[] buffer = new byte[1024];
						int lenghtRead = -1;
						try {
							//read the data
							while ((lenghtRead = bis.read(buffer)) != -1) {
								//save the dataarray to the appropriate location
								fos.write(buffer, 0, lenghtRead);
							}
							fos.flush();
						} catch (Exception e) {
							fos.close();
							bis.close();
							connection.disconnect();
							new File(filepathName).delete();
							throw e;
						}
						fos.close();
		    			Message m = mHandler.obtainMessage();
		    			m.what = LOAD_SUCCESS;
		    			m.obj = filepathName;
		    			mHandler.sendMessage(m);
					} else {
		    			Message m = mHandler.obtainMessage();
		    			m.what = LOAD_ERROR;
		    			mHandler.sendMessage(m);
	
					}
					//close the inputstream
					bis.close();
				} else {
	    			Message m = mHandler.obtainMessage();
	    			m.what = LOAD_NO_STORAGE_CARD;
	    			bis.close();
	    			connection.disconnect();
	    			mHandler.sendMessage(m);
				}
			}
		} catch (Exception e) {
			// Any exception, timeouts included, reports LOAD_ERROR.
			Message m = mHandler.obtainMessage();
			m.what = LOAD_ERROR;
			mHandler.sendMessage(m);
		}
	}

}
