/*
 * Holds one parsed config, filled by ConfigJSONHandler.parseConfig and read by ConfigController
 * and UpdateDialog. ConfigController keeps the current instance in its static sDsConfig and hands
 * it to UpdateDialog before it starts that activity. Fields whose JSON sections are absent, such
 * as logging, tracking and credentials, stay null, zero or false.
 */
package de.obvovan.tagesschau.config;

import java.util.HashMap;

public class DatasetConfig {

    private String mBaseURLMain;
    private String mBaseURLWeather;
    private String mTimeServerURL;
    private String mElectionURL;
    private String mUpdateURL;
    private String mPushSubscribeUrl;
    private String mPushUnsubscribeUrl;
    /**
     * The full JSON text this object came from, stored so that handleData can rebuild the object
     * after a restart.
     */
    private String mConfigString;

    private Credentials mBackendCredentials;

    private LogConfig mLogging;

    private TrackConfig mTracking;

    /**
     * Version code offered by the server; handleData acts only when it is greater than the
     * installed versionCode, e.g. 42 against 41.
     */
    private int mCurrentVersionCode;
    /**
     * Holds the update type as sent. handleData acts only on values below 3, and UpdateDialog
     * makes its dialog cancelable only for UPDATE_OPTIONAL.
     */
    private int mUpdateType;

    public static final int UPDATE_MANDATORY = 1;
    public static final int UPDATE_OPTIONAL = 2;
    public static final int UPDATE_IGNORE = 3;
    /**
     * When true, UpdateDialog looks for an installed package named by the update URL and offers to
     * run it.
     */
    private boolean mUpdateBridgeAllowed;
    
    /**
     * Update texts keyed by locale, such as de_DE; created lazily, so this stays null until a text
     * is added.
     */
    private HashMap<String, UpdateTextContainer> mUpdateTexts;

    public DatasetConfig(){
        
    }
    
    public String getBaseURLMain() {
        return mBaseURLMain;
    }

    public void setBaseURLMain(String _baseURLMain) {
        this.mBaseURLMain = _baseURLMain;
    }

    public String getBaseURLWeather() {
        return mBaseURLWeather;
    }

    public void setBaseURLWeather(String _baseURLWeather) {
        this.mBaseURLWeather = _baseURLWeather;
    }

    public String getUpdateURL() {
        return mUpdateURL;
    }

    public void setUpdateURL(String _updateURL) {
        this.mUpdateURL = _updateURL;
    }

    public void setTimeServerURL(String _url) {
        mTimeServerURL = _url;
    }

    public String getTimeServerURL() {
        return mTimeServerURL;
    }

    public void setConfigString(String _config) {
        mConfigString = _config;
    }

    public String getConfigString() {
        return mConfigString;
    }

    public Credentials getBackendCredentials() {
        return mBackendCredentials;
    }

    public void setBackendCredentials(Credentials _backendCredentials) {
        mBackendCredentials = _backendCredentials;
    }

    public LogConfig getLogging() {
        return mLogging;
    }

    public void setLogging(LogConfig _logging) {
        mLogging = _logging;
    }

    public TrackConfig getTracking() {
        return mTracking;
    }

    public void setTracking(TrackConfig _tracking) {
        this.mTracking = _tracking;
    }

    public int getCurrentVersionCode() {
        return mCurrentVersionCode;
    }

    public void setCurrentVersionCode(int _currentVersionCode) {
        mCurrentVersionCode = _currentVersionCode;
    }

    public int getUpdateType() {
        return mUpdateType;
    }

    public void setUpdateType(int _updateType) {
        mUpdateType = _updateType;
    }

    public boolean isUpdateBridgeAllowed() {
        return mUpdateBridgeAllowed;
    }

    public void setUpdateBridgeAllowed(boolean _updateBridgeAllowed) {
        mUpdateBridgeAllowed = _updateBridgeAllowed;
    }
    
    /**
     * Null keys or containers are ignored, and an existing key is replaced.
     */
    public void addUpdateText(String _key, UpdateTextContainer _container) {
        if (_key != null && _container != null){
            if (mUpdateTexts == null) {
                mUpdateTexts = new HashMap<String, UpdateTextContainer>(1);
            } 
            mUpdateTexts.put(_key, _container);
        }
    }
    
    /**
     * Returns null for a null key, for an absent key, or when no texts were ever added.
     */
    public UpdateTextContainer getUpdateTextByKey(String _key) {
        if (_key != null && mUpdateTexts != null){
            return mUpdateTexts.get(_key);
        } else {
            return null;
        }
    }
    
    public String getElectionURL() {
        return mElectionURL;
    }
    
    public void setElectionURL(String _electionURL) {
        mElectionURL = _electionURL;
    }

    public String getPushSubscribeUrl() {
        return mPushSubscribeUrl;
    }

    public void setPushSubscribeUrl(String _pushSubscribeUrl) {
        mPushSubscribeUrl = _pushSubscribeUrl;
    }

    public String getPushUnsubscribeUrl() {
        return mPushUnsubscribeUrl;
    }

    public void setPushUnsubscribeUrl(String _pushUnsubscribeUrl) {
        mPushUnsubscribeUrl = _pushUnsubscribeUrl;
    }

}
