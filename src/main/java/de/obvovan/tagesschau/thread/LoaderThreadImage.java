package de.obvovan.tagesschau.thread;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import de.obvovan.tagesschau.config.ConfigKeys;
import de.obvovan.tagesschau.logging.Report;
import de.obvovan.tagesschau.model.Prefs;
import de.obvovan.tagesschau.util.FlushedInputStream;
import de.obvovan.tagesschau.util.NetworkUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * This thread will load an image from a url specified by it's parameters
 *
 */
public class LoaderThreadImage extends Thread {
    
    /** the url for the image */
    private String mImageURL = null;
    /** handler that will be informed about the result */
    private Handler mHandler = null;
    /** flag for connectivity */
    private boolean mIsOnline = false;
    /** count of out of memory errors */
    private static int exceptionCount = 0;
    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };
    /** credentials for basic auth */
    private String mCreds;
    /** preferences */
    private SharedPreferences mPreferences;
    
    /**
     * Will create a new image loading thread.
     * @param _c                    A reference to the calling context, used to check connectivity.
     * @param _url                  The url of the picture.
     * @param _h                    Handler to show the result to.
     */
    public LoaderThreadImage(Context _c, String _url, Handler _h) {
        mHandler = _h;
        mImageURL = _url;
        // Connectivity is sampled once here, not when run starts.
        mIsOnline = NetworkUtils.isOnline(_c);
        // the backend credentials the config stored, sent with HTTPS loads
        mPreferences = Prefs.getSharedPreferences(_c);
        mCreds = mPreferences.getString(ConfigKeys.AUTH_BACKEND, null);
    }
    
    /**
     * Posts the decoded Bitmap as msg.obj. The handler gets a message only if the load finishes
     * without an exception; a decode that runs out of memory posts null.
     */
    public void run() {
        URL fileUrl = null;
        HttpURLConnection http = null;
        HttpsURLConnection https = null;
        InputStream is = null;
        //load file if device is connected
        try {
            //create url
            fileUrl = new URL(mImageURL);
        } catch (MalformedURLException _e) {
            if (mImageURL != null) {
                Report.i("Error in LoaderThreadImage for url " + mImageURL, Report.LEVEL1);
            }
            _e.printStackTrace();
        }
        try {
            BufferedInputStream bis = null;
            if (mIsOnline) {
                //open a connection to that source
                if ( fileUrl.getProtocol().toLowerCase().equals("https") ) {
                    https = (HttpsURLConnection) fileUrl.openConnection();
                    http = https;
                    //add credentials
                    http.addRequestProperty("Authorization", "Basic " + mCreds);
                }
                else {
                    http = (HttpURLConnection) fileUrl.openConnection();
                }
                http.setDoInput(true);
                http.connect();
                //get the inputstream
                is = http.getInputStream();
            }
            bis = new BufferedInputStream(is, 8192);
            Message msg = mHandler.obtainMessage();
            //image placeholder
            Bitmap b = null;
            try {
                b = BitmapFactory.decodeStream(new FlushedInputStream(is));
            } catch(OutOfMemoryError oome) {
                oome.printStackTrace();
                Report.i("Out of Memory Error in loader thread image", Report.LEVEL2);
                // The counter is static and shared by all image threads. The check runs before the
                // increment, so the 22nd out-of-memory error (count 21 > 20) kills the process.
                synchronized (LoaderThreadImage.class) {
                    if (exceptionCount > 20) {
                        int pid = android.os.Process.myPid();
                        android.os.Process.killProcess(pid);
                    }
                    exceptionCount++;
                }
            }
            msg.obj = b;
            //close the buffer and inputstream
            bis.close();
            is.close();
            mHandler.sendMessage(msg);
        } catch (IOException _e) {
            _e.printStackTrace();
        } catch (Exception _e) {
          _e.printStackTrace();
        } finally {
            // Runs after every load, whether it succeeded or failed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException _e) {
                    _e.printStackTrace();
                }
            }
            if (http != null) {
                http.disconnect();
            }
            System.gc();
        }
    }

}
