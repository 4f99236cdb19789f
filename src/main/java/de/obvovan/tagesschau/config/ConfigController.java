package de.obvovan.tagesschau.config;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import de.obvovan.tagesschau.net.ConnectionHandler;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;
import de.obvovan.tagesschau.thread.ThreadResult;
import de.obvovan.tagesschau.thread.ThreadResultListener;
import de.obvovan.tagesschau.util.Base64;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manage an update check. If a newer version is available, the UpdateDialog is shown,
 * which may start an installed update_bridge app or open the market.
 * 
 * In the preferences the config data is stored as raw JSON. Additional values are stored as single keys
 * 
 */
public class ConfigController {

    /** Single instance of the ConfigController */
    private static ConfigController instance = null;
    
    /** Store the shared preferences */
    private SharedPreferences mPreferences;
    
    /** Single instance of the preferences editor */
    private Editor mEditor;
    
    /** The active context to use in this controller */
    private Context mContext;

    /** Refresh interval of 5 hours  */
    private final static long sCheckUpdateRefreshIntervall = 3600000 * 5;
    
    /** Milliseconds of one hour */
    private static final long MillisecondsHour = 3600000; // 60*60*1000
    
    /** Config depending data, contains all needed data for the app */
    public static DatasetConfig sDsConfig = null;
    
    /**
     * Result type passed to the loader and matched in the listener; both places must use the same
     * value.
     */
    private final byte LOAD_COMPLETE_CONFIG = 1;
   
    /** Handle the result from the threaded loaderThreadGeneric */
    private ThreadResultListener mThreadResultListener = new ThreadResultListener() {
        @Override
        public void onResult(ThreadResult _result) {
            switch (_result.getType()) {
                case LOAD_COMPLETE_CONFIG:
                    DatasetConfig dsc = (DatasetConfig) _result.getObject();
                    // A null result means loading or parsing failed. Then nothing is stored, and
                    // "lastConfigCall" stays unchanged, so the next callConfig tries again.
                    if (dsc != null) {
                        // Update base URLs
                        ConnectionHandler.BOTTOM_BASE_URL = dsc.getBaseURLMain();
                        ConnectionHandler.BASE_URL = ConnectionHandler.BOTTOM_BASE_URL + "api/";
                        // These static URLs change at once for the running process; the preference
                        // copies below keep them for later starts.
                        ConnectionHandler.URL_WEATHER_STATIONS = dsc.getBaseURLWeather();
                        mEditor.putString(ConfigKeys.URL_BASE, dsc.getBaseURLMain());
                        mEditor.putString(ConfigKeys.URL_WEATHER_STATIONS, dsc.getBaseURLWeather());
                        // The push URLs, as Splash stores them
                        mEditor.putString("push_subscribe", dsc.getPushSubscribeUrl());
                        mEditor.putString("push_unsubscribe", dsc.getPushUnsubscribeUrl());
                        // Update logging
                        LogConfig logConfig = dsc.getLogging();
                        // Without a logging section, earlier stored log values stay as they were.
                        if (logConfig != null) {
                            mEditor.putString(ConfigKeys.LOG_SEND_URL, logConfig.getLogSendUrl());
                            mEditor.putBoolean(ConfigKeys.SEND_LOG_AFTER_UNCAUGHT_EXCEPTION, logConfig.getSendLogAfterException());
                            mEditor.putInt(ConfigKeys.LOG_SEND_AFTER_NUMBER_OF_ERRORS, logConfig.getSendLogAfterNumberOfErrors());
                        }
                        mEditor.putString(ConfigKeys.TIMESERVER_URL, dsc.getTimeServerURL());
                        mEditor.putString(ConfigKeys.ELECTION_URL, dsc.getElectionURL());
                        // Update tracking URL
                        TrackConfig trackConfig = dsc.getTracking();
                        if (trackConfig != null) {
                            mEditor.putString(ConfigKeys.TRACKING_URL_COMMON, trackConfig.getTrackUrlCommon());
                            mEditor.putString(ConfigKeys.TRACKING_URL_SPECIFIC, trackConfig.getTrackUrlSpecific());
                            mEditor.putBoolean(ConfigKeys.TRACKING_ENABLED, trackConfig.isTrackingEnabled());
                        }
                        // Save entire config into string preference
                        mEditor.putString(ConfigKeys.CONFIG_STRING, dsc.getConfigString());
                        
                        // The stored value is Base64 of "user:secret". Without credentials, an
                        // earlier stored value stays.
                        Credentials crdentials = dsc.getBackendCredentials();
                        if (crdentials != null) {
                            String authString = crdentials.getUser()+":"+crdentials.getSecret();
                            authString = Base64.encodeBytes(authString.getBytes());
                            mEditor.putString(ConfigKeys.AUTH_BACKEND, authString);
                        }
                        // Save current timestamp
                        mEditor.putLong("lastConfigCall", new Date().getTime());
                        // Commit all modifications
                        mEditor.commit();
                        // This assignment must come before handleData(). That way handleData
                        // checks the fresh config instead of parsing the stored string again.
                        sDsConfig = dsc;
                        handleData();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * The default constructor for the ConfigController
     */
    public ConfigController(Context _context){
        this.mContext = _context;
        // UpdateDialog opens the same preferences file name, so LAST_CONFIG_VERSION written there
        // is read here.
        mPreferences = _context.getSharedPreferences(_context.getPackageName() + "_preferences",  Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }
    
    /**
     * Get the single instance of the ConfigController
     * @param _context The current used Context
     * @return A instance of a ConfigController object
     */
    public static synchronized ConfigController getInstance(Context _context) {    
        // Only the context of the first call is kept; later contexts are ignored.
        if (instance == null) {
            instance = new ConfigController(_context);        
        }
        return instance;
    }
    
    
    /** 
     * Get the current global config data set and parses it given from json to the local dataset
     * @return boolean, true if an update is shown or needed. False if nothing update will done.
     */
    public boolean handleData() {
        boolean isUpdateShown = false;
        // Load if is been not parsed
        if (sDsConfig == null) {
            // The stored string is the JSON that parseConfig wrote through setConfigString. A
            // string of 5 characters or fewer is treated as absent.
            String jsonString = mPreferences.getString(ConfigKeys.CONFIG_STRING, "");
            if (jsonString != null && jsonString.length() > 5) {
                try {
                    JSONObject json = new JSONObject(jsonString);
                    // parseConfig returns null for invalid data, so sDsConfig may stay null.
                    sDsConfig = ConfigJSONHandler.parseConfig(json);
                } catch (JSONException e) {
                    // Stored config could not be parsed
                }
            }
        }
        if (sDsConfig != null) {
            try {
                int availableVersion = sDsConfig.getCurrentVersionCode();
                PackageManager manager = mContext.getPackageManager();
                PackageInfo info = manager.getPackageInfo(mContext.getPackageName(),PackageManager.GET_META_DATA);
                int appVersion = info.versionCode;
                // Any failure in this block, including the package lookup, is swallowed and the
                // method returns false.
                if (availableVersion > appVersion){
                    // Only do something when update type is mandatory or optional, i.e. smaller than 3
                    if (sDsConfig.getUpdateType() < 3) {
                        // If update type is mandatory, show it every time when app is started 
                        if (sDsConfig.getUpdateType() == DatasetConfig.UPDATE_MANDATORY 
                                || availableVersion > mPreferences.getInt(ConfigKeys.LAST_CONFIG_VERSION, 0)){
                            // Passed as a static because UpdateDialog reads it in onCreate. It
                            // must be set before startActivity.
                            UpdateDialog.sDsConfig = sDsConfig;
                            Intent updateDialogIntent = new Intent(mContext, UpdateDialog.class);
                            updateDialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(updateDialogIntent);
                            isUpdateShown = true;
                        }
                    }
                }
            } catch (Exception e) {
                // Could not load version names
            }
        }
        return isUpdateShown;
    } 
    
    /**
     * Call the server for new configuration data 
     */
    public void callConfig(){
        long now = new Date().getTime();
        long last = mPreferences.getLong("lastConfigCall", 0);
        // Runs on the first call ever, or when more than 5 h (18,000,000 ms) have passed. Example:
        // last = 0 always loads; a call 4 h after the last one does nothing.
        if (last == 0 || (now - mPreferences.getLong("lastConfigCall", now)) > sCheckUpdateRefreshIntervall){
            LoaderThreadGeneric task = new LoaderThreadGeneric(
                    mContext, LoaderThreadGeneric.CALL_CONFIG,
                    mThreadResultListener, LOAD_COMPLETE_CONFIG);
            task.execute();
        }
    }
    
    /**
     * Get the electionURL as String
     * @return The electionURL as String
     */
    public String getElectionURL() {
        return mPreferences.getString(ConfigKeys.ELECTION_URL, "http://wahl.tagesschau.de");
    }
    
}
