/*
 * Names of the preference keys under which ConfigController saves the parts of a loaded config and
 * UpdateDialog saves the last offered version.
 */
package de.obvovan.tagesschau.config;

public final class ConfigKeys {

    public static final String TRACKING_ENABLED = "tracking_enabled";

    public static final String TRACKING_URL_COMMON = "track_url_common";
    
    public static final String TRACKING_URL_SPECIFIC = "track_url_specific";

    public static final String LOG_SEND_URL = "log_send_url";

    public static final String SEND_LOG_AFTER_UNCAUGHT_EXCEPTION = "send_log_after_uncaught_exception";

    public static final String LOG_SEND_AFTER_NUMBER_OF_ERRORS = "send_log_after_number_of_errors";

    /**
     * UpdateDialog writes the offered version code here, and handleData shows a non-mandatory
     * update only when a newer version code arrives.
     */
    public static final String LAST_CONFIG_VERSION = "last_config_version";

    public static final String URL_WEATHER_STATIONS = "base_url_weather";

    public static final String URL_BASE = "base_url";

    /**
     * Holds the whole config JSON, which handleData parses again when no config is in memory and
     * the text is longer than five characters.
     */
    public static final String CONFIG_STRING = "last_config";

    public static final String TIMESERVER_URL = "timestamp_url";

    public static final String LOGFILE_NAME = "logfile_name";

    public static final String ELECTION_URL = "election_url";

    public static final String AUTH_BACKEND = "backend_auth";

}
