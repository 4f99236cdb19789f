/*
 * Runs one backend load off the UI thread as an AsyncTask and hands the outcome to a
 * ThreadResultListener. A constructor fixes the call kind (a CALL_ constant), a string parameter
 * or a search form, and the auto-reload and ignore-cache flags. doInBackground dispatches on the
 * kind to the matching ConnectionHandler method and wraps its return value in a ThreadResult
 * tagged with the caller's own what code. If any exception is thrown, the result is instead tagged
 * LOAD_FAILED and carries the call kind. onPostExecute passes either result to the listener on the
 * UI thread.
 */
package de.obvovan.tagesschau.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import de.obvovan.tagesschau.net.ConnectionHandler;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Each instance is an AsyncTask, so it runs its load once; a repeat load needs a new instance.
 */
public class LoaderThreadGeneric extends AsyncTask<Void, Void, ThreadResult> {
    
    /** the load failed */
    public static final byte LOAD_FAILED = (byte) -10;
    
    /** getConfig */
    public static final byte CALL_CONFIG = (byte) 1;
    /** index page */
    public static final byte CALL_INDEX = (byte) 2;
    /** single article */
    public static final byte CALL_ARTICLE = (byte) 3;
    /** image gallery */
    public static final byte CALL_IMAGE_GALLERY = (byte) 4;
    /** single audio */
    public static final byte CALL_SINGLE_AUDIO = (byte) 5;
    /** audio index */
    public static final byte CALL_AUDIO_INDEX = (byte) 6;
    /** video index */
    public static final byte CALL_VIDEO_INDEX = (byte) 7;
    /** video archive */
    public static final byte CALL_VIDEO_ARCHIVE = (byte) 8;
    /** feed for one ressort */
    public static final byte CALL_CATEGORY = (byte) 9;
    /** call category regional */
    public static final byte CALL_CATEGORY_REGIONAL = (byte) 10;
    /** feed for one archive */
    public static final byte CALL_ARCHIVE = (byte) 11;
    /** all galleries */
    public static final byte CALL_GALLERIES = (byte) 12;
    /** get server time */
    public static final byte CALL_SERVER_TIME = (byte) 13;
    /** get data for broadcast */
    public static final byte CALL_BROADCASTS = (byte) 14;
    /** call for broadcast archive */
    public static final byte CALL_BROADCAST_ARCHIVE = (byte) 15;
    /** get all ts24 vids */
    public static final byte CALL_VIDEO_TS24 = (byte) 16;
    /** weather */
    public static final byte CALL_WEATHER = (byte) 17;
    /** culture */
    public static final byte CALL_CULTURE = (byte) 18;
    /** call weather stations */
    public static final byte CALL_WEATHER_STATIONS = (byte) 19;
    /** get closest station */
    public static final byte CALL_CLOSEST_WEATHER_STATION = (byte) 20;
    /** impressum */
    public static final byte CALL_IMPRESSUM = (byte) 21;
    /** get polls */
    public static final byte CALL_POLLS = (byte) 22;
    /** get poll result */
    public static final byte CALL_POLL_RESULT = (byte) 23;
    /** get comments for article id */
    public static final byte CALL_ARTICLE_COMMENTS = (byte) 24;
    /** quiz */
    public static final byte CALL_QUIZES = (byte) 25;
    /** status of single quiz */
    public static final byte CALL_SINGLE_QUIZ = (byte) 26;
    /** search */
    public static final byte CALL_SEARCH = (byte) 27;
    /** detail of video id */
    public static final byte CALL_VIDEO_DETAIL = (byte) 28;
    /** call video related */
    public static final byte CALL_VIDEO_RELATED = (byte) 29;
    
    /** where to report to */
    private ThreadResultListener mHandler = null;
    /** type of the call */
    private byte mType;
    /** type to send back to handler */
    private byte mHandlerWhat = (byte) 0;
    /** the parameter */
    private String mParameter;
    /** the connection handler */
    private ConnectionHandler mConHandler = null;
    /** parameter for autoreload */
    private boolean mCausedByAutoReload = false;
    /** parameter for ignoring the cache */
    private boolean mIgnoreCache = false;
    /** form for search */
    private List<NameValuePair> mForm;
    
    /**
     * Shorthand for calls that take no parameter or form. The parameter is null and both flags are
     * false, so for example CALL_INDEX loads with the cache allowed.
     */
    public LoaderThreadGeneric(Context _c, byte _type, ThreadResultListener _h, byte _what) {
    	this(_c, _type, _h, _what, null, false, false);
    }
    
    /**
     * Search constructor. It chains with a null parameter and then stores the form. CALL_SEARCH
     * reads only this form, and with a null form it sets no object.
     */
    public LoaderThreadGeneric(Context _c, byte _type, ThreadResultListener _h, byte _what, boolean _causedByAutoReload, List<NameValuePair> _form, boolean _ignoreCache) {
    	this(_c, _type, _h, _what, null, _causedByAutoReload, _ignoreCache);
    	mForm = _form;
    }
    
    /**
     * Main constructor. _what is the tag the listener receives on success, while _type picks which
     * load runs.
     */
    public LoaderThreadGeneric(Context _c, byte _type, ThreadResultListener _h, byte _what, String _param, boolean _causedByAutoReload, boolean _ignoreCache) {
        //for articles and so on
        this.mType = _type;
        this.mHandler = _h;
        this.mHandlerWhat = _what;
        this.mParameter = _param;
        // The ConnectionHandler is obtained from the context here, on the constructing thread,
        // before any background work starts.
        this.mConHandler = ConnectionHandler.getInstance(_c);
        this.mCausedByAutoReload = _causedByAutoReload;
        this.mIgnoreCache = _ignoreCache;
    }
    
    /**
     * Runs on a worker thread. Most calls that take a parameter run only if it has at least two
     * characters. A null, empty or one-character parameter skips the call but still tags the
     * result with mHandlerWhat, so the listener sees a success with no object set.
     */
    protected ThreadResult doInBackground(Void... _voids) {
        ThreadResult result = new ThreadResult();
        try {
            // Every CALL_ constant from 1 to 29 has a case. Any other value matches no case and
            // falls through to the success tag without an object.
            switch(mType) {
                case CALL_ARTICLE:
                    // The length check rejects null, "" and single-character ids. For example "5"
                    // is skipped and "12" is fetched.
                    if (mParameter != null && mParameter.length() > 1) {
                        result.setObject(mConHandler.getArticle(mParameter));
                    }
                    break;
                case CALL_IMAGE_GALLERY:
                    if (mParameter != null && mParameter.length() > 1) {
                        result.setObject(mConHandler.getImageGallery(mParameter, this.mCausedByAutoReload));
                    }
                    break;
                case CALL_SINGLE_AUDIO:
                    if (mParameter != null && mParameter.length() > 1) {
                        result.setObject(mConHandler.getSingleAudio(mParameter));
                    }
                    break;
                case CALL_GALLERIES:
                    result.setObject(mConHandler.getImageGalleries(this.mCausedByAutoReload));
                    break;
                case CALL_VIDEO_ARCHIVE:
                    // The video archive passes its parameter without the length check, so null
                    // reaches getVideoArchive. The broadcast archive and polls cases below do the
                    // same.
                    result.setObject(mConHandler.getVideoArchive(mParameter, mCausedByAutoReload));
                    break;
                case CALL_INDEX:
                    // The index takes only the ignore-cache flag; the auto-reload flag is not
                    // passed on.
                    result.setObject(mConHandler.getIndex(mIgnoreCache));
                    break;
                case CALL_CONFIG:
                    result.setObject(mConHandler.getConfig());
                    break;
                case CALL_CATEGORY:
                    if (mParameter != null && mParameter.length() > 1) {
                        result.setObject(mConHandler.getCategory(mParameter, mIgnoreCache));
                    }
                    break;
                case CALL_CATEGORY_REGIONAL:
                    if (mParameter != null && mParameter.length() > 1) {
                        // The regional category is the only call here that passes both the
                        // auto-reload and the ignore-cache flag.
                        result.setObject(mConHandler.getCategoryRegional(mParameter, this.mCausedByAutoReload, mIgnoreCache));
                    }
                    break;
                case CALL_ARCHIVE:
                    if (mParameter != null && mParameter.length() > 1) {
                        result.setObject(mConHandler.getArchive(mParameter, this.mCausedByAutoReload));
                    }
                    break;
                case CALL_AUDIO_INDEX:
                    result.setObject(mConHandler.getAudioIndex(mIgnoreCache));
                    break;
                case CALL_SERVER_TIME:
                	if (mParameter != null && mParameter.length() > 1) {
                		result.setObject(mConHandler.getServerTime(mParameter));
                	}
                	break;
                case CALL_BROADCASTS:
                	if (mParameter != null && mParameter.length() > 1) {
                		result.setObject(mConHandler.getBroadcast(mParameter, mCausedByAutoReload));
                	}
                	break;
                case CALL_VIDEO_INDEX:
                	result.setObject(mConHandler.getVideoIndex(mCausedByAutoReload, mIgnoreCache));
                	break;
                case CALL_BROADCAST_ARCHIVE:
                	result.setObject(mConHandler.getBroadcastArchive(mParameter, mCausedByAutoReload));
                	break;
                case CALL_VIDEO_TS24:
                	if (mParameter != null && mParameter.length() > 1) {
                		result.setObject(mConHandler.getVideoTs24(mParameter, mIgnoreCache));
                	}
                	break;
                case CALL_WEATHER:
                	if (mParameter != null && mParameter.length() > 1) {
                		result.setObject(mConHandler.getWeather(mParameter));
                	}
                	break;
                case CALL_CULTURE:
                	result.setObject(mConHandler.getCulture(mIgnoreCache));
                	break;
                case CALL_WEATHER_STATIONS:
                	if (mParameter != null && mParameter.length() > 1) {
                		result.setObject(mConHandler.getWeatherStations(mParameter));
                	}
                	break;
                case CALL_CLOSEST_WEATHER_STATION:
                	if (mParameter != null && mParameter.length() > 1) {
                		result.setObject(mConHandler.getClosestWeatherStation(mParameter));
                	}
                	break;
                case CALL_IMPRESSUM:
                	// A null parameter selects the imprint. Any non-null parameter, even an empty
                	// one, selects the data protection text, and its value is never read.
                	if (mParameter == null) {
	                	result.setObject(mConHandler.getImpressum());
                	}
                	else {
                		//datenschutz
                		result.setObject(mConHandler.getDataProtection());
                	}
                	break;
                case CALL_POLLS:
                	// Polls accept a null parameter, like the archive calls.
                	result.setObject(mConHandler.getPolls(mParameter, mCausedByAutoReload));
                	break;
                case CALL_ARTICLE_COMMENTS:
                	if (mParameter != null && mParameter.length() > 1) {
                		result.setObject(mConHandler.getCommentsForArticle(mParameter, mIgnoreCache));
                	}
                	break;
                case CALL_POLL_RESULT:
                	if (mParameter != null && mParameter.length() > 1) {
                		result.setObject(mConHandler.getPollResult(mParameter, mCausedByAutoReload));
                	}
                	break;
                case CALL_QUIZES:
                	result.setObject(mConHandler.getQuizes(mCausedByAutoReload));
                	break;
                case CALL_SINGLE_QUIZ:
                	if (mParameter != null && mParameter.length() > 1) {
                		result.setObject(mConHandler.getSingleQuiz(mParameter));
                	}
                	break;
                case CALL_SEARCH:
                	// Search reads the form from the search constructor rather than mParameter.
                	if (mForm != null) {
                		result.setObject(mConHandler.getSearchResult(mForm, mCausedByAutoReload));
                	}
                	break;
                case CALL_VIDEO_DETAIL:
                	if (mParameter != null && mParameter.length() > 1) {
                		result.setObject(mConHandler.getVideoDetail(mParameter));
                	}
                	break;
                case CALL_VIDEO_RELATED:
                	if (mParameter != null && mParameter.length() > 1) {
                		result.setObject(mConHandler.getRelatedVideos(mParameter, mIgnoreCache));
                	}
                	break;
            }
            // This line is reached only when the dispatched call returned without throwing.
            // Because the exception handler sets its own tag, the what code is never applied to a
            // failed load.
            result.setType(mHandlerWhat);
            
        }
        catch (Exception e) {
            Message msg = new Message();
            //send the calltype to handler
            result.setObject(mType);
            msg.what = LOAD_FAILED;
            result.setType(LOAD_FAILED);
        }        
        return result;
    }
    
    /**
     * Runs on the UI thread after doInBackground. mHandler comes from the constructor and must be
     * non-null, or this throws.
     */
    @Override
    protected void onPostExecute(ThreadResult result) {
        super.onPostExecute(result);
        mHandler.onResult(result);
    }
}
