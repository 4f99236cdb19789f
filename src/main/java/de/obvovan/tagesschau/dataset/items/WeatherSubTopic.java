/*
 * Describes one weather sub-topic by key, URL, day and status, and collects tracking pixel
 * strings.
 */
package de.obvovan.tagesschau.dataset.items;

import java.util.ArrayList;

public class WeatherSubTopic {

	private String mKey;
	private String mURL;
	private String mDay; // heute oder morgen
	private String mStatus;
	
	private ArrayList<String> mTrackingPixels = null;
	
	public WeatherSubTopic (String _key) {
		mKey = _key;
	}
	
	public String getKey () {
		return mKey;
	}
	
	public void setURL (String _url) {
		mURL = _url;
	}
	
	public String getURL () {
		return mURL;
	}
	
	public void setDay (String _day) {
		mDay = _day;
	}
	
	public String getDay () {
		return mDay;
	}
	
	public void setStatus (String _status) {
		mStatus = _status;
	}
	
	public String getStatus () {
		return mStatus;
	}
	
	public String getHeadline () {
		// Only the exact day "Morgen" gives the forecast headline. Any other value gives "Für
		// Heute", and a null day throws NullPointerException.
		return mDay.equals("Morgen") ? "Vorhersage für Morgen" : "Für Heute" ;
	}
	
	public void addTrackingPixel (String pixel) {
		
		if (pixel != null) {
			// The list is created on the first non-null pixel, so getTrackingPixels returns null
			// until then.
			if (this.mTrackingPixels == null) {
				mTrackingPixels = new ArrayList<String>(2);
			}
			
			mTrackingPixels.add(pixel);
		}
	}
	
	public ArrayList<String> getTrackingPixels () {
		return mTrackingPixels;
	}
}
