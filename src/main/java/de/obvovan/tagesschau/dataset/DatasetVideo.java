package de.obvovan.tagesschau.dataset;

import de.obvovan.tagesschau.dataset.items.Broadcast;
import de.obvovan.tagesschau.dataset.items.Story;
import de.obvovan.tagesschau.dataset.items.Video;

import java.util.ArrayList;

/**
 * 	Dataset containing all videos from tagesschau.de / Videowelt
 */
public class DatasetVideo extends DatasetBasic {

	/* Latest broadcast */
	private Broadcast mLatestBroadcast;
	
	/* All videos */
	private ArrayList<Video> mVideos;

	/**
	 * Sets the latest broadcast of tagesschau, tagesthemen or nachtmagazin.
	 * 
	 * @param _broadcast 	The headline of the last broadcast shows which of the three "Sendungen" it is
	 */
	public void setLatestBroadcast(Broadcast _broadcast){
		mLatestBroadcast = _broadcast;
	}
	
	/**
	 * Returns the latest broadcast of the day (tagesschau, tagesthemen or nachtmagazin).
	 * 
	 * @return 	The latest broadcast in this dataset
	 */
	public Broadcast getLatestBroadcast(){
		return mLatestBroadcast;
	}
	
	/**
	 * Adds a video to the list of the other "standard" videos.
	 * 
	 * @param _video 	Video, which should added
	 */
	public void addVideo(Video _video){
		if(_video != null){
			// The list is created lazily, so getVideos returns null until the first non-null video
			// is added. getHasVideos covers both the null and the empty case.
			if(mVideos == null){
				mVideos = new ArrayList<Video>();
			}
			mVideos.add(_video);
		}
	}
	
	/**
	 * Returns the list of all videos, except the latest broadcast.
	 * 
	 * @return 	List of videos, null if none were added
	 */
	public ArrayList<Video> getVideos(){
		return mVideos;
	}
	
	/**
	 * Returns true, if videos are in this dataset.
	 * 
	 * @return 	True, if videos
	 * 			False, if no videos
	 */
	public boolean getHasVideos(){
		return mVideos != null && mVideos.size() > 0;
	}

	/**
	 * This returns null, not an empty list, and callers must handle that.
	 */
	@Override
	public ArrayList<Story> getAllContainedStories() {
		// There are no stories
		return null;
	}

	
}
