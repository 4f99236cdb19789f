package de.obvovan.tagesschau.dataset;

import de.obvovan.tagesschau.dataset.items.Story;
import de.obvovan.tagesschau.interfaces.ITrackable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Abstract basic dml dataset containing all data needed to paint a tab from a Feed context
 */
public abstract class DatasetBasic implements ITrackable {

	/**
	 * Date string when this dataset was created
	 */
	private String 					mDatasetDate;
	
	/**
	 * Date of creation of dataset, counted in milliseconds
	 */
	private long					mDatasetCreationTime;
	
	/**
	 * Tracking pixel to call on story detail open
	 */
	protected ArrayList<String> 			mTrackingPixels;
	
	/**
	 * Basic constructor, sets the creation time and its formatted date string
	 */
	public DatasetBasic(){
		// Pattern "dd.MM.yyyy - HH:mm" in German locale, with a 24-hour clock. The string is built
		// once and reflects only the construction time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy - HH:mm", Locale.GERMANY);
		mDatasetCreationTime = new Date().getTime();
		mDatasetDate =dateFormat.format(mDatasetCreationTime);	
	}
	
	/**
	 * Returns the time this tab was updated as a formated dateString ready to print
	 * @return
	 */
	public String getDatasetDateString(){
		return mDatasetDate;
	}
	
	/**
	 * Returns the creation time in milliseconds, can safely be used to compare times.
	 * @return
	 */
	public long getDatasetCreationTime(){
		return mDatasetCreationTime;
	}
	
	/**
	 * Sets the creation time in milliseconds
	 * @param _time
	 */
	public void setDatasetDate(final long _time){
		// Only the milliseconds change; getDatasetDateString still shows the time of construction.
		mDatasetCreationTime = _time;
	}
	
	/**
	 * Returns this datasets creation time as a date object
	 * @return
	 */
	public Date getDatasetDate(){
		return new Date(mDatasetCreationTime);
	}
	
	/**
	 * Internal tracking pixel to be called on the plain opening of the tab
	 */
	public void addTrackingPixel(final String _pixel){
		if(_pixel != null){
			// Created on the first add, so getTrackingPixels returns null while no pixel was
			// added.
			if(mTrackingPixels == null)
				mTrackingPixels = new ArrayList<String>(2);
			mTrackingPixels.add(_pixel);
		}
	}
	
	/**
	 * Returns the tracking pixels of this tab
	 * @return
	 */
	@Override
	public ArrayList<String> getTrackingPixels(){
		return mTrackingPixels;
	}
	
	/**
	 * Returns all contained stories that can be found per level of object
	 * @return
	 */
	public abstract ArrayList<Story> getAllContainedStories();
	
}
