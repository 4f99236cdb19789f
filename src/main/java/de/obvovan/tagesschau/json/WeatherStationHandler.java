/*
 * Builds WeatherStation objects from JSON maps keyed by station id. getDatasetWeatherStations
 * loops over the "Wetterstationen" object and passes each entry to extractWeatherStation.
 * extractWeatherStation copies each optional field as a string. WeatherHandler also calls it for a
 * single station.
 */
package de.obvovan.tagesschau.json;

import de.obvovan.tagesschau.dataset.DatasetWeatherStations;
import de.obvovan.tagesschau.dataset.items.WeatherStation;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherStationHandler {

	/**
	 * Returns null when the input is null, lacks "Wetterstationen", or any step throws.
	 */
	public static DatasetWeatherStations getDatasetWeatherStations(JSONObject _json){
		try{
			if(_json != null){
				if(_json.has("Wetterstationen")){
				DatasetWeatherStations dsws = new DatasetWeatherStations();
				// Date
				if(_json.has("requestDate")){
					// optLong yields 0 if the date is not numeric.
					dsws.setDatasetDate(_json.optLong("requestDate"));
				}
				
				JSONObject data = _json.getJSONObject("Wetterstationen");				
				
				JSONArray keys = data.names();
				// Each key is a station id whose value must be an object; a non-object value
				// throws and makes the whole method return null.
				for(int i = 0; i < keys.length(); i++){
					if(!keys.isNull(i)){
						String stationId = keys.getString(i);
						JSONObject weatherStationObject = data.getJSONObject(stationId);
						// Errors inside extractWeatherStation are caught there and give null for
						// that station, so the loop continues.
						dsws.addWeatherStation(extractWeatherStation(weatherStationObject, stationId));							
					}
				}
				return dsws;
				}
			}
		}catch (Exception e) {}
		return null;
	}
	
	/**
	 * Fields absent from the JSON are simply not set; the station id is always set from the
	 * argument, not read from the JSON.
	 */
	public static WeatherStation extractWeatherStation(JSONObject _json, String _stationId){
		if(_json != null){
			try{
				WeatherStation ws = new WeatherStation();
				ws.setStationId(_stationId);
				
				// Name
				if(_json.has("name")){
					ws.setName(_json.getString("name"));
				}
				
				// lat
				if(_json.has("lat")){
					ws.setLat(_json.getString("lat"));								
				}
				
				// long
				if(_json.has("long")){
					ws.setLon(_json.getString("long"));								
				}	
				
				// icon
				if(_json.has("icon")){
					ws.setIconURL(_json.getString("icon"));				
				}
				
				// temperatur
				if(_json.has("temperatur")){
					ws.setTemperature(_json.getString("temperatur"));
				}
				
				// wetterkurz
				if(_json.has("wetterkurz")){
					ws.setTextShort(_json.getString("wetterkurz"));
				}
				
				// aktualisierung
				if(_json.has("aktualisierung")){
					ws.setLastRefreshed(_json.getString("aktualisierung"));
				}
				
				// luftdruck
				if(_json.has("luftdruck")){
					ws.setAtmosphericPressure(_json.getString("luftdruck"));
				}
				
				// luftfeuchtigkeit
				if(_json.has("luftfeuchtigkeit")){
					ws.setHumidity(_json.getString("luftfeuchtigkeit"));
				}
				
				// sonnenscheindauer
				if(_json.has("sonnenscheindauer")){
					ws.setSunshineDuration(_json.getString("sonnenscheindauer"));
				}
				
				// windstaerke
				if(_json.has("windstaerke")){
					ws.setWindForce(_json.getString("windstaerke"));
				}
				
				// windrichtung
				if(_json.has("windrichtung")){
					ws.setWindDirection(_json.getString("windrichtung"));
				}
				
				// sonnenaufgang
				if(_json.has("sonnenaufgang")){
					ws.setSundRise(_json.getString("sonnenaufgang"));
				}
				
				// sonnenuntergang
				if(_json.has("sonnenuntergang")){
					ws.setSundSet(_json.getString("sonnenuntergang"));
				}

				// Returned even if no field key was present, carrying just the station id.
				return ws;
				
			}catch (Exception e) {}
		}
		return null;
	}
}
