package de.obvovan.tagesschau.dataset;

import android.text.format.Time;

import de.obvovan.tagesschau.dataset.items.City;
import de.obvovan.tagesschau.dataset.items.ImageGallery;
import de.obvovan.tagesschau.dataset.items.Region;
import de.obvovan.tagesschau.dataset.items.Story;
import de.obvovan.tagesschau.dataset.items.Video;
import de.obvovan.tagesschau.dataset.items.WeatherSubTopic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;

/**
 * Dataset containing data of the weather section at tagesschau.de / Wetter
 */
public class DatasetWeather extends DatasetBasic {
	
	private Video mWeatherVideo;
	private String mStationsURL;
	private ImageGallery mWeatherPictures;
	private ImageGallery mRadarGermany;
	private ImageGallery mSatGermany;
	private ImageGallery mWeatherTrend;
	/**
	 * The tracking pixel lists are created on their first add, so their getters return null until
	 * then.
	 */
	private ArrayList<String> mTrackingPixelsGermany;
	private ArrayList<String> mTrackingPixelsEurope;
	private ArrayList<String> mTrackingPixelsTraveling;
	/**
	 * Each text map keeps one value per key, so adding under an existing key replaces the earlier
	 * text.
	 */
	private HashMap<String, String> mWeatherTextGermany = new HashMap<String, String>();
	private HashMap<String, String> mWeatherTextEurope = new HashMap<String, String>();
	private HashMap<String, String> mWeatherTraveling = new HashMap<String, String>();
	private ArrayList<WeatherSubTopic> mPollenList = new ArrayList<WeatherSubTopic>();
	private ArrayList<WeatherSubTopic> mBioList = new ArrayList<WeatherSubTopic>();
	private ArrayList<City> mCities = new ArrayList<City>();
	private ArrayList<Region> mSnowData;
	private ArrayList<Region> mWaterTemp;

	/*
	 * 
	 * WEATHER VIDEO
	 * AND STATION-URL
	 * 
	 */
	
	/**
	 * Sets the weather video of the opening teaser.
	 * 
	 * @param _video 	Weather video
	 */
	public void setWeatherVideo(Video _video){
		mWeatherVideo = _video;
	}
	
	/**
	 * Returns the weather video of the opening teaser at the top.
	 * 
	 * @return 	The video
	 */
	public Video getWeatherVideo(){
		return mWeatherVideo;
	}
	
	/**
	 * Sets the URL for nearby weather stations api call.
	 * This call depends on the current location and returns a weather station in the
	 * near area.
	 * 
	 * @param _url 	The stations URL
	 */
	public void setStationsURL(String _url){
		mStationsURL = _url;
	}
	
	/**
	 * Returns the stations URL.
	 * Depending on the current location it returns near weather stations.
	 * 
	 * @return 	Stations URL
	 */
	public String getStationsURL(){
		return mStationsURL;
	}
	
	/*
	 * 
	 * WEATHER IMAGES
	 * 
	 */
	
	/**
	 * Sets the corresponding weather image gallery to this dataset.
	 * Images in the gallery have big preview for certain weather situations,
	 * thunder, rain, sun, stormy weather ...
	 * 
	 * @param _gallery 	Weather image gallery
	 */
	public void setWeatherPictures(ImageGallery _gallery){
		mWeatherPictures = _gallery;
	}
	
	/**
	 * Returns the weather image gallery.
	 * 
	 * @return 	Gallery with certain weather impression images
	 */
	public ImageGallery getWeatherPictures(){
		return mWeatherPictures;
	}
	
	/**
	 * Sets the weather trend image.
	 * 
	 * @param _gallery 	Weather trend image in an image gallery
	 */
	public void setWeatherTrend(ImageGallery _gallery){
		mWeatherTrend = _gallery;
	}
	
	/**
	 * Returns the weather trend image.
	 * 
	 * @return 	Weather-trend- gallery
	 */
	public ImageGallery getWeatherTrend(){
		return mWeatherTrend;
	}
	
	/**
	 * Sets the radar pictures from germany and gives the gallery its headline.
	 * 
	 * @param _gallery 	Gallery with radar images for whole germany
	 */
	public void setRadarGallery(ImageGallery _gallery){
		if(_gallery != null){
			// This mutates the passed gallery and overwrites any headline it came with. The "\n"
			// splits the headline over two lines.
			_gallery.setHeadline("Aktuelle Regenradar-\nbilder f\u00fcr Deutschland");
		}
		mRadarGermany = _gallery;
	}
	
	/**
	 * Returns the radar pictures for germany.
	 * 
	 * @return 	Gallery with radar images for whole germany
	 */
	public ImageGallery getRadarGallery(){
		return mRadarGermany;
	}
	
	/**
	 * Sets the satellite pictures from germany and gives the gallery its headline.
	 * 
	 * @param _gallery 	Gallery with one or more images
	 */
	public void setSatGallery(ImageGallery _gallery){
		if(_gallery != null){
			_gallery.setHeadline("Aktuelle Satellitenbilder der letzten Stunden");
		}
		mSatGermany = _gallery;
	}
	
	/**
	 * Returns the satellite picture gallery.
	 * 
	 * @return 	Gallery with one or more images
	 */
	public ImageGallery getSatGallery(){
		return mSatGermany;
	}
	
	/*
	 * 
	 * TRACKING PIXELS
	 * 
	 */
	
	public void addTrackingPixelGermany(String pixel){
		if(pixel != null){
			if(mTrackingPixelsGermany == null){
				mTrackingPixelsGermany = new ArrayList<String>(2);
			}
			mTrackingPixelsGermany.add(pixel);
		}
	}
	
	/**
	 * Returns the URLs of the tracking pixels.
	 * 
	 * @return 	The opentracking- and trackingpixel-URls
	 */
	public ArrayList<String> getTrackingPixelsGermany(){
		return mTrackingPixelsGermany;
	}
	
	public void addTrackingPixelEurope(String pixel){
		if(pixel != null){
			if(mTrackingPixelsEurope == null){
				mTrackingPixelsEurope = new ArrayList<String>(2);
			}
			mTrackingPixelsEurope.add(pixel);
		}
	}
	
	/**
	 * Returns the URLs of the tracking pixels.
	 * 
	 * @return 	The opentracking- and trackingpixel-URls
	 */
	public ArrayList<String> getTrackingPixelsEurope(){
		return mTrackingPixelsEurope;
	}

	public void addTrackingPixelTraveling(String pixel){
		if(pixel != null){
			if(mTrackingPixelsTraveling == null){
				mTrackingPixelsTraveling = new ArrayList<String>(2);
			}
			mTrackingPixelsTraveling.add(pixel);
		}
	}
	
	public ArrayList<String> getTrackingPixelsTraveling(){
		return mTrackingPixelsTraveling;
	}
	
	/*
	 * 
	 * WEATHER TEXT
	 * All text containers are divided in three sectors: Europe, Germany, Travel
	 * Values can be read by identifiers.
	 * 
	 */
	
	
	/**
	 * Adds weather text.
	 * All values must be added by adding identifiers.
	 * For weather text at Tagesschau.de that's "de-vs-tt-text" for day temperature,
	 * "de-vs-tn-txt" for night temperature and "de-vs-3t-txt" for three days forecast.
	 * 
	 * @param _key 		The index where the weather text will be added
	 * @param _text		The value, which will be added to the map
	 */
	public void addWeatherTextGermany(String _key, String _text){
		if(_key != null && _text != null){
			// Carriage returns are removed first and then surrounding whitespace is trimmed. So
			// "\r\n" line ends become "\n", and a text of only whitespace is stored as "".
			String helpValue = _text.replaceAll("\r", "").trim();
			while (helpValue.endsWith("\n")) {
				helpValue = helpValue.substring(0, helpValue.lastIndexOf("\n")); // cut down last line-break
			}	
			
			mWeatherTextGermany.put(_key, helpValue);
		}
	}
	
	public boolean getWeatherTextGermanyContains(String _key){
		return _key != null ? mWeatherTextGermany.containsKey(_key) : false;
	}
	
	/**
	 * Returns the weather text for a certain timespan, depending on the given key.
	 * 
	 * @param _key 		Identifier
	 * @return 	String matching to key
	 */
	public String getWeatherTextGermanyByKey(String _key){
		return _key != null ? mWeatherTextGermany.get(_key) : null;
	}
	
	/**
	 * Adds weather text.
	 * All values must be added by adding identifiers.
	 * 
	 * @param _key 		The index where the weather text will be added
	 * @param _text		The value, which will be added to the map
	 */
	public void addWeatherTextEurope(String _key, String _text){
		if(_key != null && _text != null){
			String helpValue = _text.replaceAll("\r", "").trim();
			while (helpValue.endsWith("\n")) {
				helpValue = helpValue.substring(0, helpValue.lastIndexOf("\n")); // cut down last line-break
			}	
			
			mWeatherTextEurope.put(_key, helpValue);
		}
	}
	
	public boolean getWeatherTextEuropeContains(String _key){
		return _key != null ? mWeatherTextEurope.containsKey(_key) : false;
	}
	
	/**
	 * Returns the value for the given identifier.
	 * 
	 * @param _key 		Identifier of the desired weather text-item
	 * @return 	Value for this identifier
	 */
	public String getWeatherTextEuropeByKey(String _key){
		return _key != null ? mWeatherTextEurope.get(_key) : null;
	}
	
	/**
	 * Adds weather-travel item by adding identifier and value.
	 * The tracking term is not added.
	 * 
	 * @param _key 	Name of the subtopic
	 * @param _text	Weather text paragraph
	 */
	public void addWeatherTravel(String _key, String _text){
		// Entries under IDataset.TRACKING_TERM are skipped, so that key never appears among the
		// keys from getWeatherTravelKeys.
		if(_key != null && !_key.equals(IDataset.TRACKING_TERM) && _text != null){					
			// Unlike the Germany and Europe texts, no trim is applied here, so leading and
			// trailing whitespace is kept.
			String helpValue = _text.replaceAll("\r", "");
			
			mWeatherTraveling.put(_key, helpValue);
		}
	}
	
	/**
	 * Checks if a value for the given identifier is in the list.
	 * 
	 * @param _key 		Identifier, which will be checked
	 * @return 	True, if there is a value for the identifier
	 * 			False, if there is no value to this identifier
	 */
	public boolean getWeatherTravelContains(String _key){
		return _key != null ? mWeatherTraveling.containsKey(_key) : false;
	}
	
	/**
	 * Returns the value for the given identifier.
	 * You can use this to get the weather text for a certain day.
	 * Available keys can be requested by getWeatherTravelKeys();
	 * 
	 * @param _key 		Identifier of the desired weather text-item
	 * @return 	Value for this identifier
	 */
	public String getWeatherTravelByKey(String _key){
		return _key != null ? mWeatherTraveling.get(_key) : null;
	}
	
	/**
	 * Returns keys for the travel-weather snippets.
	 * 
	 * @return 	Array of available identifiers in alphabetical order
	 * 			Null, if no keys available
	 */
	public String[] getWeatherTravelKeys(){	
		if(mWeatherTraveling.size() > 0){
			Set<String> set = mWeatherTraveling.keySet();
			// HashMap key order is unspecified, hence the explicit sort. A fresh array is sorted,
			// so the map itself is untouched.
			return sortKeys(set.toArray(new String[set.size()]));
		}
		
		// This returns null, not an empty array, when there are no travel texts.
		return null;
	}
	
	/**
	 * Checks if there are available topics in the travel weather container.
	 * 
	 * @return 	True, if there are weather texts
	 * 			False, if there are no weather texts for travel weather
	 */
	public boolean getHasTravelTopics(){
		return mWeatherTraveling.size() > 0;
	}
	
	/*
	 * 
	 * POLLEN AND BIO
	 * 
	 */

	/**
	 * Adds a subtopic for pollen information to the list of pollen topics.
	 * 
	 * @param _pollen 	Pollen subtopic, which should be added to the list
	 */
	public void addPollenTopic(WeatherSubTopic _pollen){
		if(_pollen != null){
			mPollenList.add(_pollen);
		}
	}
	
	/**
	 * Returns a list of available pollen information.
	 * 
	 * @return 	List of (zero to n) pollen
	 */
	public ArrayList<WeatherSubTopic> getPollenList(){
		return mPollenList;
	}
	
	/**
	 * Adds a bio health-point topic to the list.
	 * 
	 * @param _bio 	Bio topic, which should be added
	 */
	public void addBioTopic(WeatherSubTopic _bio){
		if(_bio != null){
			mBioList.add(_bio);
		}
	}
	
	/**
	 * Returns the list of Bio weather topics.
	 * 
	 * @return 	Zero to n bio weather topics
	 */
	public ArrayList<WeatherSubTopic> getBioList(){
		return mBioList;
	}
	
	/**
	 * Returns true if there are bio topics or pollen topics in this weather container.
	 * 
	 * @return 	True, if there are biotopics
	 * 			False, if there are no biotopics
	 */
	public boolean getHasBioTopics(){
		// This is true if either list is non-empty, so pollen topics alone count as bio topics.
		return mPollenList.size() > 0 || mBioList.size() > 0;
	}
	
	/*
	 * 
	 * CITIES
	 * 
	 */
	

	/**
	 * Adds a city / temperature pair to the list.
	 * 
	 * @param _city 	City which should be added
	 */
	public void addCity(City _city){
		if(_city != null){
			mCities.add(_city);
		}
	}
	
	/**
	 * Returns a list of available city/temperature-weather pairs, sorted by city name.
	 * 
	 * @return 	List of city/temp pairs
	 */
	public ArrayList<City> getCities(){
		// The stored list is sorted in place on every call, so the order of mCities changes as a
		// side effect.
		return sortCities(mCities);
	}
	
	/*
	 * 
	 * SNOW CONDITIONS
	 * 
	 */

	/**
	 * Returns true when there are snow/conditions information available.
	 * 
	 * @return 		True, when there are snow/con.-values
	 * 				false, when there no values available
	 */
	public boolean getHasSnowData(){
		return mSnowData != null && mSnowData.size() > 0;
	}
	
	/**
	 * Returns the list of locations and conditions|snow pairs, sorted by region name.
	 * 
	 * @return 	List of locations with condition and snow information
	 */
	public ArrayList<Region> getSnowDataList(){
		// Null passes through unchanged when no snow list was set, and a set list is reordered in
		// place.
		return sortRegions(mSnowData);
	}
	
	/**
	 * Adds a list of condition and snow regions to this weather dataset.
	 * 
	 * @param _list 	Regions with conditions|snow
	 */
	public void setSnowDataList(ArrayList<Region> _list){
		mSnowData = _list;
	}


	/*
	 * 
	 * WATER TEMPERATURE
	 * 
	 */
	
	/**
	 * Returns true if there are values for water temperature in this dataset.
	 * 
	 * @return 	True, if there are water temps
	 * 			False, if there are no water temps
	 */
	public boolean getHasWaterTemp(){
		return mWaterTemp != null && mWaterTemp.size() > 0;
	}
	
	/**
	 * Setter for water temperatures.
	 * There is a list of regions with their own temperature.
	 * 
	 * @param _list 	The temperature list
	 */
	public void setWaterTempList(ArrayList<Region> _list){
		mWaterTemp = _list;
	}
	
	/**
	 * Returns a list of water temperatures, sorted by region name.
	 * 
	 * @return 	Water temp information
	 */
	public ArrayList<Region> getWaterTempList(){
		return sortRegions(mWaterTemp);
	}


	/*
	 * 
	 * IDATASET-METHODS
	 * 
	 */
	
	@Override
	public ArrayList<Story> getAllContainedStories() {
		return null;
	}
	
	/*
	 * 
	 * HELPER-METHODS
	 * 
	 */

	/**
	 * This method returns a nicer date-string by transforming the raw RFC 3339 date-value
	 * into the layout "dd.MM.yyyy | HH:mm".
	 * If the value can't be transformed, it is returned unchanged.
	 * 
	 * @param _rawDate 	Raw date-string from weather-json
	 * @return 	Transformed date-string
	 */
	public String getDateString(String _rawDate) {
		// A new formatter is made on each call because SimpleDateFormat is not thread safe. Output
		// uses the device's default time zone and locale.
		SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy '|' HH:mm");
		if(_rawDate != null){
			// Any parse failure is swallowed, and _rawDate is then returned as passed.
			try{
				// Values of two characters or fewer are returned unchanged without parsing.
				if(_rawDate.length() > 2){
					// if there is no fractional second value, add ".000" before the offset
					String value = _rawDate;
					// For example, "T14:30:00+02:00" becomes "T14:30:00.000+02:00". The offset
					// starts at the 'Z', '+' or '-' that follows the 'T'.
					if(_rawDate.indexOf('.') == -1){
						int offset = Math.max(_rawDate.indexOf('Z'), Math.max(_rawDate.indexOf('+'), _rawDate.indexOf('-', _rawDate.indexOf('T'))));
						value = _rawDate.substring(0, offset);
						value += ".000" + _rawDate.substring(offset);
					}
					Time date = new Time();
					date.parse3339(value); // using RFC 3339-mask
					// normalize(false) yields epoch milliseconds for the parsed instant, which
					// Date expects.
					_rawDate = formatter.format(new Date(date.normalize(false)));
				}
			}catch(Exception e){}
		}
		
		return _rawDate;
	}
	
	/**
	 * Sorts an array of strings in alphabetical order
	 * 
	 * @param _unsorted 	Array, which should be sorted
	 * @return 		Sorted array
	 */
	private String[] sortKeys(String[] _unsorted){		
		if(_unsorted != null){			
			// This is an exchange sort in place: each outer pass moves the smallest remaining key
			// to position i. compareTo is case sensitive, so uppercase letters sort before
			// lowercase and umlauts sort after "z".
			for(int i = 0; i < _unsorted.length - 1; i++){				
				for(int j = i + 1; j < _unsorted.length; j++){
					if(_unsorted[j].compareTo(_unsorted[i]) < 0){
						String helper = _unsorted[i];
						_unsorted[i] = _unsorted[j];
						_unsorted[j] = helper;
					}
				}
			}
		}		
		
		return _unsorted;
	}
	
	/**
	 * Sorts a list of regions in alphabetical order.
	 * It is coded as bubble sort algorithm.
	 *  
	 * @param _unsorted 	List of objects which should be sorted
	 * @return 		Sorted list
	 */
	private ArrayList<Region> sortRegions(ArrayList<Region> _unsorted){
		// The list is sorted in place. A null entry or null region name throws mid-sort; the
		// exception is swallowed and the partly sorted list is returned.
		try {
			if(_unsorted != null){
				// This makes n passes of adjacent swaps, about n² comparisons. Removing at i and
				// reinserting at i+1 swaps two neighbours. Equal names never swap, so their
				// relative order is kept.
				for(int j = 0; j < _unsorted.size(); j++){
					for(int i = 0; i < _unsorted.size() - 1; i++){
						if( _unsorted.get(i + 1).getRegionName().compareTo(_unsorted.get(i).getRegionName()) < 0){
							Region helper = _unsorted.remove(i);
							_unsorted.add(i + 1, helper);
						}
					}
				}
			}
		} catch (Exception e) {
			// sort error
		}
		
		return _unsorted;
	}
	
	/**
	 * Sorts an unsorted list of cities in alphabetical order.
	 * It is coded as bubble sort algorithm.
	 * 
	 * @param _unsorted 	Unsorted list with cities
	 * @return 		Sorted list
	 */
	private ArrayList<City> sortCities(ArrayList<City> _unsorted){
		// This uses the same in-place adjacent-swap sort as sortRegions, by city name. A null
		// entry or null name throws, and the partly sorted list is returned.
		try {
			if(_unsorted != null){
				for(int j = 0; j < _unsorted.size(); j++){
					for(int i = 0; i < _unsorted.size() - 1; i++){
						if( _unsorted.get(i + 1).getCityName().compareTo(_unsorted.get(i).getCityName()) < 0){
							City helper = _unsorted.remove(i);
							_unsorted.add(i + 1, helper);
						}
					}
				}
			}
		} catch (Exception e) {
			// sort error
		}
		
		return _unsorted;
	}

}
