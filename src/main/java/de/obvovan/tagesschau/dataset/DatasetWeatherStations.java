package de.obvovan.tagesschau.dataset;

import android.location.Location;

import de.obvovan.tagesschau.dataset.items.Story;
import de.obvovan.tagesschau.dataset.items.WeatherStation;

import java.util.ArrayList;

/**
 * Container for weather stations.
 */
public class DatasetWeatherStations extends DatasetBasic {
	
	/**
	 * This field is package-private, so classes in this package can read or replace the list
	 * directly.
	 */
	ArrayList<WeatherStation> mStations = new ArrayList<WeatherStation>();
	
	/**
	 * Adds a weather station to the list.
	 * 
	 * @param _station 	WeatherStation, which should be added to the list
	 */
	public void addWeatherStation(WeatherStation _station){
		if(_station != null){
			mStations.add(_station);
		}
	}
	
	public void setWeatherStationList(ArrayList<WeatherStation> _list){
		// The list is used as given. getWeatherStationById iterates it, so it must not be null.
		mStations = _list;
	}

	/**
	 * Returns the weather station with the stationId from the param.
	 * If the Id from the param is not in this dataset it returns null.
	 * 
	 * @param _id 	WetterOnline stationId from the weather station.
	 * @return 	Weather station with the corresponding stationId
	 */
	public WeatherStation getWeatherStationById(String _id){
		try {
			// Null, blank, non-numeric or out-of-int-range ids throw NumberFormatException and are
			// mapped to null. Surrounding spaces also fail to parse.
			return getWeatherStationById(Integer.parseInt(_id));
		} catch (Exception e) {
			// no integer -> not found
			return null;
		}
	}
	
	/**
	 * Returns the weather station with the stationId from the param.
	 * If the Id from the param is not in this dataset it returns null.
	 * 
	 * @param _id 	WetterOnline stationId from the weather station.
	 * @return 	Weather station with the corresponding stationId
	 */
	public WeatherStation getWeatherStationById(int _id){
		// This is a linear search that returns the first match, so with duplicate ids the later
		// stations are never found.
		for(int i = 0; i < mStations.size(); i++){
			WeatherStation station = mStations.get(i);
			if(station.getStationId() == _id){
				// station found
				return station;
			}
		}
		
		// station not in this dataset
		return null;
	}
	
	/**
	 * Meant to return the nearest weather station; currently always returns null.
	 * 
	 * @param _location 	Current location
	 * @return	Null
	 */
	public WeatherStation getNearbyWeatherStation(Location _location){
		// This is always null regardless of _location, so callers must handle a null station.
		return null;
	}

	@Override
	public ArrayList<Story> getAllContainedStories() {
		return null;
	}
	
}
