/*
 * Holds the audio entries of a feed in the order they are added, skipping nulls, together with a
 * seven-day archive URL and a feed date string; it contributes no stories.
 */
package de.obvovan.tagesschau.dataset;

import de.obvovan.tagesschau.dataset.items.Audio;
import de.obvovan.tagesschau.dataset.items.Story;

import java.util.ArrayList;

public class DatasetAudio extends DatasetBasic {

	private String 					mArchiveSevenDaysURL;
	private String					mFeedData;
	private ArrayList<Audio> 		mAudioList;

	public DatasetAudio(){
		mAudioList = new ArrayList<Audio>(15);
	}
	
	public void setArchiveSevenDaysURL(final String _url){
		mArchiveSevenDaysURL = _url;
	}
	
	public String getArchiveSevenDaysURL(){
		return mArchiveSevenDaysURL;
	}
	
	public void setAudioList(final ArrayList<Audio> _list){
		mAudioList = _list;
	}
	
	public void addAudio(final Audio _audio){
		if(_audio != null)
			mAudioList.add(_audio);
	}
	
	/**
	 * Reads mAudioList without a null check; the constructor creates the list, but setAudioList
	 * can replace it with any reference.
	 */
	public boolean getHasAudios(){
		return mAudioList.size() > 0;
	}
	
	public ArrayList<Audio> getAudioList(){
		return mAudioList;
	}	
	
	
	/**
	 * The date is stored as the given string and is not parsed.
	 */
	public void setFeedDate(final String _d){
		mFeedData = _d;
	}
	
	public String getFeedDate(){
		return mFeedData; 
	}
	
	@Override
	public ArrayList<Story> getAllContainedStories() {
		return null;
	}

}
