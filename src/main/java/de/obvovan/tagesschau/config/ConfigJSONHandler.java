package de.obvovan.tagesschau.config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handle the parsing from a JSON Object to the local dataset
 * 
 * 
 */
public class ConfigJSONHandler {

    /**
     * Parse the given JSON Object to the local dataset
     * @param _json The JSONObject with data to parse
     * @return The local dataset
     */
	public static DatasetConfig parseConfig(JSONObject _json){
		// Returns null when the root lacks "app_specific_definitions" or when any step throws.
		DatasetConfig rtnDsc = null;
		try{
		    if (_json != null && _json.has("app_specific_definitions")){
		        rtnDsc = new DatasetConfig();
		        
		        JSONObject appSpecificDefinitions = _json.getJSONObject("app_specific_definitions");
		        // getString/getInt/getBoolean keys are required: if one is missing, the whole
		        // result becomes null. The opt* keys default to "", false or 0.
		        rtnDsc.setBaseURLMain(appSpecificDefinitions.getString("url_main"));
		        rtnDsc.setBaseURLWeather(appSpecificDefinitions.getString("url_weather_stations"));
		        rtnDsc.setPushSubscribeUrl(appSpecificDefinitions.getString("push_subscribe"));
		        rtnDsc.setPushUnsubscribeUrl(appSpecificDefinitions.optString("push_unsubscribe"));

		        JSONObject credentials = appSpecificDefinitions.optJSONObject("backend_credentials");
		        if (credentials != null) {
		            // Once the section exists, both "user" and "pw" are required.
		            Credentials backendCredentials = new Credentials(credentials.getString("user"), credentials.getString("pw"));
		            rtnDsc.setBackendCredentials(backendCredentials);
		        }
		        
		        JSONObject logging = appSpecificDefinitions.optJSONObject("logging");
		        if (logging != null) {
		            LogConfig logConfig = new LogConfig();
		            logConfig.setLogSendUrl(logging.getString("log_send_url"));
		            logConfig.setSendLogAfterException(logging.optBoolean("send_log_after_uncaught_exception"));
		            logConfig.setSendLogAfterNumberOfErrors(logging.optInt("send_log_after_number_of_errors"));
		            rtnDsc.setLogging(logConfig);
		        }
                
                JSONObject tracking = appSpecificDefinitions.optJSONObject("tracking");
                if (tracking != null) {
                    TrackConfig trackConfig = new TrackConfig();
                    trackConfig.setTrackUrlCommon(tracking.optString("track_url_common"));
                    trackConfig.setTrackUrlSpecific(tracking.optString("track_url_specific"));
                    // When a tracking section exists, "tracking_enabled" is required. The two URLs
                    // default to "".
                    trackConfig.setTrackingEnabled(tracking.getBoolean("tracking_enabled"));
                    rtnDsc.setTracking(trackConfig);
                }
		        
		        rtnDsc.setTimeServerURL(appSpecificDefinitions.optString("server_timestamp_url"));
		        rtnDsc.setElectionURL(appSpecificDefinitions.optString("election_url"));
		        
		        // These top-level keys drive the update check in ConfigController.handleData and
		        // UpdateDialog.
		        rtnDsc.setCurrentVersionCode(_json.getInt("app_version_available"));
		        rtnDsc.setUpdateType(_json.getInt("update_type"));
		        rtnDsc.setUpdateBridgeAllowed(_json.getBoolean("update_bridge_allowed"));
		        rtnDsc.setUpdateURL(_json.getString("update_url"));
		        
		        // Get the "update_strings" section
		        JSONObject updateStrings = _json.optJSONObject("update_strings");
		        if (updateStrings != null){
		            // Get all keys from the entries, we support multiple update texts, which are
		            // dependent on the current system settings e.g. de_DE
		            JSONArray keys = updateStrings.names();
		            // Each name is a locale key such as de_DE. UpdateDialog only looks up de_DE.
		            if (keys != null){
		                // Iterate loop (multiple update texts)
		                for (int index = 0 ; index < keys.length() ; index ++){
		                    // Check if the key is not null
		                    if (!keys.isNull(index)){
		                        // Read the locale key
		                        String keyUpdateString = keys.getString(index);
		                        // Create new entry for update texts
		                        UpdateTextContainer updateTexts = new UpdateTextContainer();
		                        // Get the value of the key, this is a new object with all the details
		                        JSONObject updateTextsDetails = updateStrings.optJSONObject(keyUpdateString);
		                        // Read details about the update
		                        JSONObject updateTextValues = updateTextsDetails.optJSONObject("alert_update");
		                        // A locale entry whose value is not an object makes
		                        // updateTextsDetails null. The resulting exception drops the whole
		                        // config.
		                        if (updateTextValues != null){
		                            UpdateTextItem updateText = new UpdateTextItem();
		                            updateText.setTitle(updateTextValues.getString("title"));
		                            updateText.setMessage(updateTextValues.getString("message"));
		                            updateText.setButtonPositive(updateTextValues.getString("button1"));
		                            updateText.setButtonNegative(updateTextValues.optString("button2"));
		                            updateTexts.setTextUpdate(updateText);
		                        }
		                        // Read details about the update bridge
                                updateTextValues = updateTextsDetails.optJSONObject("alert_bridge");
                                if (updateTextValues != null){
                                    UpdateTextItem updateText = new UpdateTextItem();
                                    updateText.setTitle(updateTextValues.getString("title"));
                                    updateText.setMessage(updateTextValues.getString("message"));
		                            updateText.setButtonPositive(updateTextValues.getString("button1"));
		                            updateText.setButtonNegative(updateTextValues.optString("button2"));
                                    updateTexts.setTextBridge(updateText);
                                }
		                        // Added even when both texts are absent. A repeated key replaces
		                        // the earlier container.
		                        rtnDsc.addUpdateText(keyUpdateString, updateTexts);
		                    }
		                }
		            }
		        }
		        // Stored last, so only a fully parsed config carries a string that
		        // ConfigController saves and can parse again later.
		        rtnDsc.setConfigString(_json.toString());
		    }
		} catch (JSONException e){
		    // Catch only JSONExceptions
			rtnDsc = null;
		} catch (Exception e){
		    // Catch other exception, e.g. NPE
			rtnDsc = null;
		}
		return rtnDsc;
	}
}
