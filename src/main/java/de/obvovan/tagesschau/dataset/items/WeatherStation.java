/*
 * Plain holder for one weather station's readings, all kept as strings except a numeric station
 * id. Sunrise, sunset and last-refresh values are stored raw. A shared private helper converts
 * them on demand: it parses an RFC 3339 timestamp and formats it in the default time zone.
 */
package de.obvovan.tagesschau.dataset.items;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WeatherStation {
	
	/**
	 * Most fields start as a single space. Icon URL, last refresh, sunset and sunrise start as
	 * null, which the date helpers turn into " ".
	 */
	private String
		mLat = " ", 
		mLon = " ",
		mName = " ",
		mIconURL, 
		mTemperature = " ", 
		mTextShort = " ",
		mLastRefreshed,
		mAtmosphericPressure = " ",
		mWindDirection = " ",
		mWindForce = " ",
		mHumidity = " ",
		mSunshineDuration = " ",
		mSunSet, 
		mSunRise;
	
	private int mStationId;
	
	public WeatherStation () {
		
	}
	
	public void setSundRise(String _time) {
		mSunRise = _time;
	}
	
	public String getSunRise() {
		return mSunRise;
	}
	
	public String getSunRiseDateString() {
		return getDateString(mSunRise, "HH:mm ' Uhr'");
	}
	
	public void setSundSet(String _time) {
		mSunSet = _time;
	}
	
	public String getSunSet() {
		return mSunSet;
	}
	
	public String getSunSetDateString() {
		return getDateString(mSunSet, "HH:mm ' Uhr'");
	}
	
	public void setAtmosphericPressure(String _pressure) {
		mAtmosphericPressure = _pressure;
	}
	
	public String getAtmosphericPressure() {
		return mAtmosphericPressure;
	}
	
	public void setHumidity(String _humidity) {
		mHumidity = _humidity;
	}
	
	public String getHumidity() {
		return mHumidity;
	}
	
	public void setWindDirection(String _direction) {
		mWindDirection = _direction;
	}
	
	public String getWindDirection() {
		return mWindDirection;
	}
	
	public void setWindForce(String _force) {
		mWindForce = _force;
	}
	
	public String getWindForce() {
		return mWindForce;
	}
	
	public void setSunshineDuration(String _duration) {
		mSunshineDuration = _duration;
	}
	
	public String getSunshineDuration() {
		return mSunshineDuration;
	}
	
	/**
	 * An id that does not parse, or null, keeps the previous value, which is 0 unless set before.
	 */
	public void setStationId (String _id) {
		
		try {
			mStationId = Integer.parseInt(_id);
		} catch (Exception e) {
			
		}
		
	}
	
	public int getStationId () {
		return mStationId;
	}
	
	public String getName() {
		return mName;
	}
	
	public void setName (String _name) {
		mName = _name;
	}
	
	public String getLat () {
		return mLat;
	}
	
	public void setLat (String _lat) {
		mLat = _lat;
	}
	
	public String getLon () {
		return mLon;
	}
	
	public void setLon (String _lon) {
		mLon = _lon;
	}
	
	public String getIconURL () {
		return mIconURL;
	}
	
	public void setIconURL (String _iconURL) {
		mIconURL = _iconURL;
	}
	
	public String getTemperature () {
		return mTemperature;
	}
	
	public void setTemperature (String _temperature) {
		mTemperature = _temperature;
	}
	
	public String getTextShort () {
		return mTextShort;
	}
	
	public void setTextShort (String _textShort) {
		// Null is ignored, keeping the previous text.
		if ( _textShort != null)
			mTextShort = _textShort;
	}
	
	public String getLastRefreshed () {
		return mLastRefreshed;
	}
	
	public String getDateString () {
		// Formats the last-refresh time as day, month, year and time of day.
		return getDateString(mLastRefreshed, "dd.MM.yyyy',' HH:mm ' Uhr'");
	}
	
	/**
	 * Returns " " when the time is null, has no offset ('Z', '+' or '-' after the 'T'), already
	 * contains a ".", or fails to parse.
	 */
	private String getDateString(String _time, String _format) {
		SimpleDateFormat format = new SimpleDateFormat(_format);
		
		if ( _time == null ) {
			return " ";
		}
		
		try {
			// Everything from the offset on is kept, and ".000" is put in front of it.
			int offset = Math.max(_time.indexOf('Z'), Math.max(_time.indexOf('+'), _time.indexOf('-', _time.indexOf('T'))));
			// Example: for "…T06:12:00+02:00" the '+' marks the offset. The text before it gets
			// ".000", and the offset is appended again, giving "…T06:12:00.000+02:00".
			if (offset > 0 && !_time.contains(".")) {
				// insert milliseconds before the time zone offset
				String endTimeZone = _time.substring(offset);			
				String startTime = _time.substring(0, offset);
				startTime += ".000" + endTimeZone;
				
				Time timeFormat = new Time();
				timeFormat.parse3339(startTime);
				// normalize(false) yields epoch milliseconds, so the formatted time is in the
				// SimpleDateFormat's default time zone, not in the offset written in the string.
				return format.format(new Date(timeFormat.normalize(false)));
			}
		} catch (Exception e) {}
		
		return " ";

	}
	
	public void setLastRefreshed (String _lastRefreshed) {
		mLastRefreshed = _lastRefreshed;
	}
}
