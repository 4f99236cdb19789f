package de.obvovan.tagesschau.fragments.loader;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import de.obvovan.tagesschau.dataset.DatasetBasic;
import de.obvovan.tagesschau.net.ConnectionHandler;
import de.obvovan.tagesschau.util.NetworkUtils;

/**
 * Runs one backend request off the UI thread for the first usable Bundle and returns a single
 * dataset. Only CALL_INDEX is handled in doInBackground. Any other loader type returns null.
 */
public class FragmentContentLoader extends AsyncTask<Bundle, Integer, DatasetBasic>{
	
	/*
	 * doInBackground can handle more than one element,
	 * but only a single dataset will be returned
	 * 
	 * General parameters
	 */
	public static final String ARGUMENT_URL = "url";
	/**
	 * Read as a boolean and passed to getIndex. When the key is absent, the value is false.
	 */
	public static final String ARGUMENT_CACHE_IGNORE = "ignoreCache";
	/**
	 * Read as a boolean. When the key is absent, the value is false.
	 */
	public static final String ARGUMENT_ERROR_RELOAD = "isErrorReload";
	public static final String ARGUMENT_LABEL = "label";
	/**
	 * Read with getByte, so the value must be stored with putByte. A value of another type reads
	 * as 0, which matches no loader type.
	 */
	public static final String ARGUMENT_LOADER_TYPE = "type";
	//### loader types for allocating callbacks
	public static final byte CALL_INDEX = 1;
	public static final byte CALL_ARTICLE = 2;
	public static final byte CALL_IMAGE_GALLERY = 3;
	public static final byte CALL_SINGLE_AUDIO = 4;
	public static final byte CALL_AUDIO_INDEX = 5;
	public static final byte CALL_VIDEO_INDEX = 6;
	public static final byte CALL_VIDEO_ARCHIVE = 7;
	public static final byte CALL_CATEGORY = 8;
	public static final byte CALL_CATEGORY_REGIONAL = 9;
	public static final byte CALL_ARCHIVE = 10;
	public static final byte CALL_GALLERIES = 11;
	public static final byte CALL_BROADCASTS = 12;
	public static final byte CALL_BROADCAST_ARCHIVE = 13;
	public static final byte CALL_VIDEO_TS24 = 14;
	public static final byte CALL_WEATHER = 15;
	public static final byte CALL_CULTURE = 16;
	/*
	 * gets called when data for weather station overview are received
	 */
	public static final byte CALL_WEATHER_STATIONS = 17;
	public static final byte CALL_CLOSEST_WEATHER_STATION = 18;
	public static final byte CALL_IMPRESSUM = 19;
	/*
	 * gets called when polls received
	 */
	public static final byte CALL_POLLS = 20;
	/*
	 * gets called when result for a single poll is received
	 */
	public static final byte CALL_POLL_RESULT = 21;
	//article comment data
	public static final byte CALL_ARTICLE_COMMENTS = 22;
	/*
	 * gets called when quiz data are received
	 */
	public static final byte CALL_QUIZES = 23;
	/*
	 * gets called when single quiz data are received
	 */
	public static final byte CALL_SINGLE_QUIZ = 24;
	/*
	 * gets called when search data are received
	 */
	public static final byte CALL_SEARCH = 25;
	public static final byte CALL_VIDEO_DETAIL = 26;
	
	/* set while no connection to network is available */
	protected boolean mHasNoConnection;
	
	/* context is needed to check the network state and fetch content */
	private Context mContext;
	
	/* fetches backend content */
	protected ConnectionHandler mBackendConnector;
	
	/* constructor */
	public FragmentContentLoader(Context _context) {
		mContext = _context;
		
		mBackendConnector = ConnectionHandler.getInstance(mContext);
	}
	
	/* Could be used to prevent request to be sent when no network connection is present. */
	@Override
	protected void onPreExecute() {
		// Set on the UI thread before doInBackground starts.
		mHasNoConnection = false;
		
		if (!NetworkUtils.isOnline(mContext)) {
			mHasNoConnection = true;
		}
		
		super.onPreExecute();
	}
	
	
	@Override
	protected DatasetBasic doInBackground(Bundle... _params) {
		if(_params != null){
			// Stays false unless a CALL_INDEX bundle sets it. Each handled case returns at once,
			// so only one bundle's flags ever apply.
			boolean ignoreCache = false;
			
			// Null bundles and bundles without a loader type are skipped. The first bundle with a
			// handled type wins, and later bundles are never read.
			for (int i = 0; i < _params.length; i++) {
				Bundle args = _params[i];
				
				if (args != null && args.containsKey(ARGUMENT_LOADER_TYPE)) {
					// which backend request to run for the loader type
					switch (args.getByte(ARGUMENT_LOADER_TYPE)) {
						case FragmentContentLoader.CALL_INDEX:
							boolean isErrorReload = false;
							if(args.containsKey(ARGUMENT_ERROR_RELOAD)){
								isErrorReload = args.getBoolean(ARGUMENT_ERROR_RELOAD);
							}
							if(args.containsKey(ARGUMENT_CACHE_IGNORE)){
								ignoreCache = args.getBoolean(ARGUMENT_CACHE_IGNORE);
							}
							return mBackendConnector.getIndex(ignoreCache);
					} // end switch
				}
			}
		}
		// Reached when the params are null or empty, or when no bundle has a handled loader type.
		return null;
	}
	
	@Override
	protected void onPostExecute(DatasetBasic _result) {
		super.onPostExecute(_result);
	}
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
}
