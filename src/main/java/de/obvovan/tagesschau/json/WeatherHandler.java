/*
 * Turns the weather feed's JSON into a DatasetWeather, and a single station's JSON into a
 * WeatherStation. getDatasetWeather walks the optional top-level sections and then the optional
 * parts of "Wetterdata". It copies text, tracking pixels, galleries, cities, regions and
 * sub-topics into the dataset it builds. extractRegions handles the region-to-location maps used
 * for water temperatures and snow depths. Station fields are read by
 * WeatherStationHandler.extractWeatherStation. Every public entry point returns null instead of
 * throwing when input is null or any step fails.
 */
package de.obvovan.tagesschau.json;

import de.obvovan.tagesschau.dataset.DatasetWeather;
import de.obvovan.tagesschau.dataset.items.City;
import de.obvovan.tagesschau.dataset.items.Region;
import de.obvovan.tagesschau.dataset.items.WeatherStation;
import de.obvovan.tagesschau.dataset.items.WeatherSubTopic;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static-only parser; extractVideo and extractImageGallery are not declared here and are reached
 * through the BasicHandler hierarchy.
 */
public class WeatherHandler extends BasicHandler{

	/**
	 * Each section is read only when its key is present, so a sparse feed still yields a dataset
	 * with just those parts filled.
	 */
	public static DatasetWeather getDatasetWeather(JSONObject _json){
		try{
			if(_json != null){
				DatasetWeather dsWeather = new DatasetWeather();
				
				// Tracking
				if(_json.has("TrackingPixels") && !_json.isNull("TrackingPixels")){
					JSONArray trackingPixels = _json.getJSONArray("TrackingPixels");
					for(int i = 0; i < trackingPixels.length(); i++){
						if(!trackingPixels.isNull(i)){
							JSONObject trackingData = trackingPixels.getJSONObject(i);
							// Each non-null pixel entry must carry a "trackingPixel" string; if
							// one lacks it, the exception reaches the outer catch and the whole
							// result becomes null.
							dsWeather.addTrackingPixel(trackingData.getString("trackingPixel"));
						}
					}
				}
				
				// Datum
				if(_json.has("requestDate")){
					// optLong yields 0 when the value is not a number, so a malformed date becomes
					// 0 rather than an error.
					dsWeather.setDatasetDate(_json.optLong("requestDate"));
				}
				
				// Video
				if(_json.has("Video")){
					JSONObject videoObject = _json.getJSONObject("Video");
					// The video may arrive wrapped one level deeper under "video"; unwrapping here
					// lets extractVideo always see the inner object.
					if(videoObject.has("video")){
						videoObject = videoObject.getJSONObject("video");
					}
					dsWeather.setWeatherVideo(extractVideo(videoObject));
				}
				
				// Wetterdata
				if(_json.has("Wetterdata")){
					JSONObject weatherObject = _json.getJSONObject("Wetterdata");
					
					// Wettertrend
					if(weatherObject.has("Wettertrend")){
						dsWeather.setWeatherTrend(extractImageGallery(weatherObject.getJSONObject("Wettertrend")));
					}
					
					// Stationen
					if(weatherObject.has("Wetterstationen")){
						JSONObject stationObject = weatherObject.getJSONObject("Wetterstationen");
						if(stationObject.has("URL")){
							dsWeather.setStationsURL(stationObject.getString("URL"));
						}
					}
					
					// Wetter-Bilder-Gallery
					if(weatherObject.has("Wetter-Bilder-Gallery")){
						dsWeather.setWeatherPictures(extractImageGallery(weatherObject.getJSONObject("Wetter-Bilder-Gallery")));
					}
					
					// Deutschland
					if(weatherObject.has("Deutschland")){
						JSONObject deutschlandObject = weatherObject.getJSONObject("Deutschland");
						// names() returns the keys in whatever order the JSONObject yields them,
						// so the insertion order of texts is not tied to the feed's order.
						JSONArray deutschlandObjectKeys = deutschlandObject.names();
						for(int i = 0; i < deutschlandObjectKeys.length(); i++){
							String key = deutschlandObjectKeys.getString(i);
							// Every other key is taken as a heading mapped to text;
							// {"Heute":"a","Morgen":"b"} adds two German texts.
							if(!key.equals("TrackingPixels")){
								dsWeather.addWeatherTextGermany(key, deutschlandObject.getString(key));
							}
						}
						
						if(deutschlandObject.has("TrackingPixels") && !deutschlandObject.isNull("TrackingPixels")){
							JSONArray trackingPixels = deutschlandObject.getJSONArray("TrackingPixels");
							if(trackingPixels != null){
								for(int i = 0; i < trackingPixels.length(); i++){
									if(!trackingPixels.isNull(i)){
										JSONObject trackingData = trackingPixels.getJSONObject(i);
										dsWeather.addTrackingPixelGermany(trackingData.getString("trackingPixel"));
									}
								}
							}
						}	
					}
					
					// Europa
					if(weatherObject.has("Europa")){
						JSONObject europaObject = weatherObject.getJSONObject("Europa");
						JSONArray europaObjectKeys = europaObject.names();
						for(int i = 0; i < europaObjectKeys.length(); i++){
							String key = europaObjectKeys.getString(i);
							// "Stationen" holds an object of cities and "TrackingPixels" an array,
							// not text; both are parsed separately below.
							if(!key.equals("Stationen") && !key.equals("TrackingPixels")){
								dsWeather.addWeatherTextEurope(key, europaObject.getString(key));
							}
						}
						
						if(europaObject.has("TrackingPixels") && !europaObject.isNull("TrackingPixels")){
							JSONArray trackingPixels = europaObject.getJSONArray("TrackingPixels");
							if(trackingPixels != null){
								for(int i = 0; i < trackingPixels.length(); i++){
									if(!trackingPixels.isNull(i)){
										JSONObject trackingData = trackingPixels.getJSONObject(i);
										dsWeather.addTrackingPixelEurope(trackingData.getString("trackingPixel"));
									}
								}
							}
						}	
						
						// Parsed after the texts and pixels, from the keys that were skipped in
						// the loop above.
						if(europaObject.has("Stationen")){
							JSONObject stationenObject = europaObject.getJSONObject("Stationen");
							JSONArray stationenObjectKeys = stationenObject.names();
							for(int i = 0; i < stationenObjectKeys.length(); i++){
								String key = stationenObjectKeys.getString(i);
								// Each key under "Stationen" is a city name whose value is an
								// object holding "Wetter" and "Temperatur".
								City city = new City(key);
								JSONObject dataObject = stationenObject.getJSONObject(key);
								
								// Wetterkurz
								if(dataObject.has("Wetter") && !dataObject.getString("Wetter").equals("null")){
									city.setWeatherShort(dataObject.getString("Wetter"));
								}else{
									city.setWeatherShort(" ");
								}
								// Temperatur
								if(dataObject.has("Temperatur") && !dataObject.getString("Temperatur").equals("null")){
									city.setTemperature(dataObject.getString("Temperatur"));
								}else{
									city.setTemperature(" ");
								}
								
								dsWeather.addCity(city);
							}
						}					
					}
					
					// Radarbilder
					if(weatherObject.has("Radarbilder")){
						JSONObject radarbilderObject = weatherObject.getJSONObject("Radarbilder");
						if(radarbilderObject.has("Deutschland")){
							dsWeather.setRadarGallery(extractImageGallery(radarbilderObject.getJSONObject("Deutschland")));
						}
					}
					
					// Satellitenbilder
					if(weatherObject.has("Satellitenbilder")){
						JSONObject satellitenbilderObject = weatherObject.getJSONObject("Satellitenbilder");
						// The key must match this literal exactly, including the colon and space,
						// or no satellite gallery is set.
						if(satellitenbilderObject.has("Deutschland: Meteosat 9")){
							dsWeather.setSatGallery(extractImageGallery(satellitenbilderObject.getJSONObject("Deutschland: Meteosat 9")));
						}
					}
					
					// Reisewetter
					if(weatherObject.has("Reisewetter")){
						JSONObject reisewetterObject = weatherObject.getJSONObject("Reisewetter");
						JSONArray reisewetterObjectKeys = reisewetterObject.names();
						for(int i = 0; i < reisewetterObjectKeys.length(); i++){
							String key = reisewetterObjectKeys.getString(i);
							// These keys hold structured region or tracking data parsed below, so
							// they are kept out of the travel texts.
							if(!key.equals("Wassertemperaturen") && !key.equals("Schneehoehen") && !key.equals("TrackingPixels")){
								dsWeather.addWeatherTravel(key, reisewetterObject.getString(key));	
							}							
						}
						
						if(reisewetterObject.has("TrackingPixels") && !reisewetterObject.isNull("TrackingPixels")){
							JSONArray trackingPixels = reisewetterObject.getJSONArray("TrackingPixels");
							if(trackingPixels != null){
								for(int i = 0; i < trackingPixels.length(); i++){
									if(!trackingPixels.isNull(i)){
										JSONObject trackingData = trackingPixels.getJSONObject(i);
										dsWeather.addTrackingPixelTraveling(trackingData.getString("trackingPixel"));
									}
								}
							}
						}	
						
						if(reisewetterObject.has("Wassertemperaturen")){
							JSONObject wassertemperaturenObject = reisewetterObject.getJSONObject("Wassertemperaturen");
							
							// Details are parsed only when the status reads exactly "aktiv"; any
							// other status leaves the water temperature list unset.
							if(wassertemperaturenObject.has("Status") && wassertemperaturenObject.getString("Status").equals("aktiv")){
								if(wassertemperaturenObject.has("Details")){
									dsWeather.setWaterTempList(extractRegions(wassertemperaturenObject.getJSONObject("Details")));
								}
							}
						}
						
						if(reisewetterObject.has("Schneehoehen")){
							JSONObject schneehoehenObject = reisewetterObject.getJSONObject("Schneehoehen");
							
							// Same "aktiv" gate as for water temperatures, here for the snow depth
							// list.
							if(schneehoehenObject.has("Status") && schneehoehenObject.getString("Status").equals("aktiv")){
								if(schneehoehenObject.has("Details")){
									dsWeather.setSnowDataList(extractRegions(schneehoehenObject.getJSONObject("Details")));
								}
							}
						}
					}
					
					// Pollenflug
					if(weatherObject.has("Pollenflug")){
						JSONObject pollenflugObject = weatherObject.getJSONObject("Pollenflug");
						JSONArray pollenflugObjectKeys = pollenflugObject.names();
						for(int i = 0; i < pollenflugObjectKeys.length(); i++){
							String key = pollenflugObjectKeys.getString(i);
							WeatherSubTopic wst = new WeatherSubTopic(key);
							Object subTopicObject = pollenflugObject.get(key);
							// An exact class check: entries that are not JSON objects, such as
							// plain text, are skipped and add no pollen topic.
							if(subTopicObject.getClass() == JSONObject.class){
								JSONObject subTopicData = (JSONObject)subTopicObject;
								// Stand, Tag and BildURL follow the same rule as the city fields:
								// absent or "null" text becomes a single space.
								if(subTopicData.has("Stand") && !subTopicData.getString("Stand").equals("null")){
									wst.setStatus(subTopicData.getString("Stand"));
								}else{
									wst.setStatus(" ");
								}
								if(subTopicData.has("Tag") && !subTopicData.getString("Tag").equals("null")){
									wst.setDay(subTopicData.getString("Tag"));
								}else{
									wst.setDay(" ");
								}
								if(subTopicData.has("BildURL") && !subTopicData.getString("BildURL").equals("null")){
									wst.setURL(subTopicData.getString("BildURL"));
								}else{
									wst.setURL(" ");
								}
								
								if(subTopicData.has("TrackingPixels") && !subTopicData.isNull("TrackingPixels")){
									JSONArray trackingPixels = subTopicData.getJSONArray("TrackingPixels");
									if(trackingPixels != null){
										// The inner index is j because i still drives the loop
										// over sub-topic keys.
										for(int j = 0; j < trackingPixels.length(); j++){
											if(!trackingPixels.isNull(j)){
												JSONObject trackingData = trackingPixels.getJSONObject(j);
												wst.addTrackingPixel(trackingData.getString("trackingPixel"));
											}
										}
									}
								}
								dsWeather.addPollenTopic(wst);
							}
						}
					}
					
					// Biowetter
					if(weatherObject.has("Biowetter")){
						// Parsed exactly like "Pollenflug"; the only difference is that results go
						// to addBioTopic.
						JSONObject biowetterObject = weatherObject.getJSONObject("Biowetter");
						JSONArray biowetterObjectKeys = biowetterObject.names();
						for(int i = 0; i < biowetterObjectKeys.length(); i++){
							String key = biowetterObjectKeys.getString(i);
							WeatherSubTopic wst = new WeatherSubTopic(key);
							Object subTopicObject = biowetterObject.get(key);
							if(subTopicObject.getClass() == JSONObject.class){
								JSONObject subTopicData = (JSONObject)subTopicObject;
								if(subTopicData.has("Stand") && !subTopicData.getString("Stand").equals("null")){
									wst.setStatus(subTopicData.getString("Stand"));
								}else{
									wst.setStatus(" ");
								}
								if(subTopicData.has("Tag") && !subTopicData.getString("Tag").equals("null")){
									wst.setDay(subTopicData.getString("Tag"));
								}else{
									wst.setDay(" ");
								}
								if(subTopicData.has("BildURL") && !subTopicData.getString("BildURL").equals("null")){
									wst.setURL(subTopicData.getString("BildURL"));
								}else{
									wst.setURL(" ");
								}
								
								if(subTopicData.has("TrackingPixels") && !subTopicData.isNull("TrackingPixels")){
									JSONArray trackingPixels = subTopicData.getJSONArray("TrackingPixels");
									if(trackingPixels != null){
										for(int j = 0; j < trackingPixels.length(); j++){
											if(!trackingPixels.isNull(j)){
												JSONObject trackingData = trackingPixels.getJSONObject(j);
												wst.addTrackingPixel(trackingData.getString("trackingPixel"));
											}
										}
									}
								}
								dsWeather.addBioTopic(wst);
							}
						}
					}
				}
				// Reached for any non-null input that parsed without error, even if no section was
				// present.
				return dsWeather;
			}
		}catch (Exception e) {}
		// Reached for null input or after any exception, so partial results are discarded rather
		// than returned.
		return null;
	}
	
	/**
	 * Returns null when there is no "id" or no "Details" object, since ws stays null in the second
	 * case.
	 */
	public static WeatherStation getLocalWeatherData(JSONObject _json){
		try{
			if(_json != null){
				if(_json.has("id")){
					String id = _json.getString("id");
					WeatherStation ws = null;
					
					if(_json.has("Details")){
						JSONObject detailsObject = _json.getJSONObject("Details");
						// Station fields are read by the shared extractor, with the outer "id"
						// passed as the station id.
						ws = WeatherStationHandler.extractWeatherStation(detailsObject, id);
					}
					return ws;
				}
			}
		}catch (Exception e) {}
		return null;
	}
	
	/**
	 * Wird für Wassertemperaturen und Schneedaten verwendet
	 */
	private static ArrayList<Region> extractRegions(JSONObject _json) {
		// Returns null for null input, an object without keys, or any read error;
		// {"Nordsee":{"Sylt":"18","TrackingPixels":[]}} gives one Region "Nordsee" with Sylt
		// mapped to "18".
		if (_json != null){
			try{	
				JSONArray _jsonKeys = _json.names();
				if (_jsonKeys.length() > 0){
					// Capacity equals the key count, which may be one more than needed when a
					// TrackingPixels key is skipped.
					ArrayList<Region> regionList = new ArrayList<Region>(_jsonKeys.length());
					for (int i = 0; i < _jsonKeys.length(); i++){
						String regionName = _jsonKeys.getString(i);
						// nur Regionen weiterverarbeiten
						if(!regionName.equals("TrackingPixels")){
							Region region = new Region(regionName);
							// Regionenname ist der Key, der auf die Standortdaten zeigt
							JSONObject regionObject = _json.getJSONObject(regionName);
							JSONArray locationNames = regionObject.names();
							for (int j = 0; j < locationNames.length(); j++){
								String locationName = locationNames.getString(j);
								// wieder nur Standorte
								if(!locationName.equals("TrackingPixels")){
									// Location values are read as text and stored as name/value
									// pairs on the region.
									String locationValue = regionObject.getString(locationName);
									region.addLocationInfo(locationName, locationValue);
								}
							}
							regionList.add(region);
						}						
					}
					return regionList;
				}
			}catch (Exception e) {}
		}
		return null;
	}
}
