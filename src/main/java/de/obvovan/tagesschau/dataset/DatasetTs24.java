package de.obvovan.tagesschau.dataset;

import de.obvovan.tagesschau.dataset.items.Broadcast;
import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.dataset.items.Story;
import de.obvovan.tagesschau.dataset.items.Video;
import de.obvovan.tagesschau.dataset.items.VideoLivestream;

import java.util.ArrayList;

/**
 *	This class represents the livestream container at Tagesschau24.
 *  Additionally it holds ressort videos, videos and broadcasts.
 */
public class DatasetTs24 extends DatasetBasic {
	
	/**
	 * Null until setTsHundredSecVideo is called, and getTsHundredSecVideo passes that null on.
	 */
	private Video mTsHundredSec;
	private String mArchiveSevenDaysURL;
	/**
	 * The initial capacities of 2 and 6 are only sizing hints, and the lists grow past them.
	 */
	private ArrayList<VideoLivestream> mLivestreamList = new ArrayList<VideoLivestream>(2);
	private ArrayList<Content> mRessorts = new ArrayList<Content>(6);
	private ArrayList<Video> mVideos = new ArrayList<Video>();
	private ArrayList<Content> mBroadcasts = new ArrayList<Content>(6);
	/**
	 * This flag is only ever set to true by addVideo and is never reset. It stays true even if the
	 * matching video is later removed through the list returned by getVideos.
	 */
	private boolean mTs100VideoinVideoList = false;
	
	/**
	 * Sets a "Tagesschau hundert Sekunden" video representation.
	 * 
	 * @param _v	The video
	 */
	public void setTsHundredSecVideo(Video _v){
		mTsHundredSec = _v;
	}
	
	/**
	 * Returns a "Tagesschau hundert Sekunden" video representation.
	 * If no "Tagesschau hundert Sekunden" video was set it will be null.
	 * 
	 * @return 	"Tagesschau hundert Sekunden" video
	 */
	public Video getTsHundredSecVideo(){
		return mTsHundredSec;
	}
	
	/**
	 * Sets the URL of the sieben tage archive.
	 * 
	 * @param _url 	URL to the archive
	 */
	public void setArchiveSevenDaysURL(String _url){
		mArchiveSevenDaysURL = _url;
	}
	
	/**
	 * Returns the URL of the sieben tage Archiv.
	 * 
	 * @return 	URL to the archive
	 */
	public String getArchiveSevenDaysURL(){
		return mArchiveSevenDaysURL;
	}
	
	/**
	 * Sets a livestream list to this dataset.
	 * 
	 * @param _list 	List of livestreams
	 */
	public void setLivestreamList(ArrayList<VideoLivestream> _list){
		// Null is accepted here, and getHasLivestream tolerates it, but addLivestream needs a
		// non-null list.
		mLivestreamList = _list;
	}
	
	/**
	 * Adds a livestream to the livestream list of this dataset.
	 * 
	 * @param _stream 	Livestream, which should added to the list
	 */
	public void addLivestream(VideoLivestream _stream){
		if(_stream != null){
			mLivestreamList.add(_stream);
		}
	}
	
	/**
	 * Checks if there are one or more livestreams in this dataset.
	 * 
	 * @return 	True, if at least one stream
	 * 			False, if no stream
	 */
	public boolean getHasLivestream(){
		return (mLivestreamList != null && mLivestreamList.size() > 0);
	}
	
	/**
	 * Returns the list of livestreams.
	 * 
	 * @return 	List of streams
	 */
	public ArrayList<VideoLivestream> getLivestreams(){
		// This returns the stored list itself, so changes made by the caller show up in this
		// dataset.
		return mLivestreamList;
	}
	
	/*
	 * 
	 * RESSORTS
	 * 
	 */
	
	/**
	 * Adds a ressort-video to the end of the ressort list.
	 * 
	 * @param _v 	Video, which should be added
	 */
	public void addRessortVideo(Video _v){
		if(_v != null){
			mRessorts.add(_v);
		}
	}
	
	/**
	 * Returns the list of ressort videos.
	 * 
	 * @return 	List of ressorts
	 */
	public ArrayList<Content> getRessortContent(){
		return mRessorts;
	}
	
	/**
	 * Checks if this dataset has ressort-videos.
	 * 
	 * @return 	True, if at least one video
	 * 			False, if no videos
	 */
	public boolean getHasRessortVideos(){
		return mRessorts.size() > 0;
	}
	
	
	/*
	 * 
	 * VIDEOS
	 * 
	 */
	
	/**
	 * Returns true if the list has a video whose headline contains "100 Sekunden".
	 * 
	 * @return 	True, if the headline is in the list
	 */
	public boolean getTsIn100SecInVideoList(){
		return mTs100VideoinVideoList;
	}
	
	/**
	 * Adds a video to the list of video-content.
	 * 
	 * @param _v 	Video, which should be added
	 */
	public void addVideo(Video _v){
		if(_v != null){
			// The headline must not be null here. The match is case sensitive, so "100 sekunden"
			// does not set the flag.
			if(_v.getHeadline().contains("100 Sekunden")){
				mTs100VideoinVideoList = true;
			}
			mVideos.add(_v);
		}
	}
	
	/**
	 * Returns a list of simple videos.
	 * These are videos without broadcasts, teasers or others.
	 * 
	 * @return 	List of "normal" videos
	 */
	public ArrayList<Video> getVideos(){
		return mVideos;
	}
	
	/**
	 * Checks if the dataset contains videos.
	 * 
	 * @return 	True, if at least one video is in this dataset
	 * 			False, if there are no videos
	 */
	public boolean getHasVideos(){
		return mVideos.size() > 0;
	}
	
	
	/*
	 * 
	 * BROADCASTS
	 * 
	 */
	
	/**
	 * Adds a broadcast to the list of broadcasts, but only if no other broadcasts with the same
	 * headline are already in the list at the same time.
	 * 
	 * @param _b 	Broadcast, which should be added
	 */
	public void addBroadcast(Broadcast _b){
		if(_b != null){
			boolean found = false;
			// This is a linear scan on every add, so n broadcasts cost about n²/2 headline
			// comparisons. Every stored headline must be non-null because equals is called on it.
			for(int i = 0; i < mBroadcasts.size(); i++){
				if(mBroadcasts.get(i).getHeadline().equals(_b.getHeadline())){
					found = true;
					break;
				}
			}
			
			// The first broadcast with a given headline wins. Later ones with the same headline
			// are dropped, even if their other data differs.
			if(!found){
				mBroadcasts.add(_b);
			}
		}
	}
	
	/**
	 * Returns a list of Broadcast-Content.
	 * 
	 * @return 	List of broadcasts
	 */
	public ArrayList<Content> getBroadcastContent(){
		return mBroadcasts;
	}
	
	/**
	 * Checks if the dataset contains broadcasts.
	 * 
	 * @return 	True, if there are broadcasts
	 * 			False, if there are none
	 */
	public boolean getHasBroadcasts(){
		return mBroadcasts.size() > 0;
	}

	/**
	 * This returns null rather than an empty list, so callers must check for null.
	 */
	@Override
	public ArrayList<Story> getAllContainedStories() {
		// There are no stories
		return null;
	}

	
}
