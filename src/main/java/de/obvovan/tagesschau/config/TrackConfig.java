/*
 * Tracking settings from the config's tracking section, which ConfigController copies into the
 * TRACKING_ preference keys.
 */
package de.obvovan.tagesschau.config;

public class TrackConfig {

    private String mTrackUrlCommon;
    private String mTrackUrlSpecific;
    /**
     * Read with getBoolean, so a missing flag makes parseConfig return null for the whole config.
     */
    private boolean mTrackingEnabled;

    public String getTrackUrlCommon() {
        return mTrackUrlCommon;
    }

    public void setTrackUrlCommon(String _trackUrlCommon) {
        this.mTrackUrlCommon = _trackUrlCommon;
    }

    public String getTrackUrlSpecific() {
        return mTrackUrlSpecific;
    }

    public void setTrackUrlSpecific(String _trackUrlSpecific) {
        this.mTrackUrlSpecific = _trackUrlSpecific;
    }

    public boolean isTrackingEnabled() {
        return mTrackingEnabled;
    }

    public void setTrackingEnabled(boolean _trackingEnabled) {
        mTrackingEnabled = _trackingEnabled;
    }

}
