/*
 * Content item of type "station" that only carries a weather station, which stays null unless the
 * second constructor sets it.
 */
package de.obvovan.tagesschau.dataset.items;

public class WeatherContent extends Content {

	private WeatherStation mStation;
	
	public WeatherContent () {
		super();
		mType = "station";			
	}
	
	public WeatherContent (WeatherStation _station) {
		mType = "station";
		mStation = _station;
	}
	
	public WeatherStation getWeatherStation () {
		return mStation;
	}
}
