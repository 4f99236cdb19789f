/*
 * Holds the broadcasts of one type and title together with related broadcast teasers, and
 * contributes no stories. The broadcast list is created by the first addBroadcast, while the
 * related list exists from construction.
 */
package de.obvovan.tagesschau.dataset;

import de.obvovan.tagesschau.dataset.items.Broadcast;
import de.obvovan.tagesschau.dataset.items.BroadcastTeaser;
import de.obvovan.tagesschau.dataset.items.Story;

import java.util.ArrayList;

public class DatasetBroadcast extends DatasetBasic {

	private ArrayList<Broadcast> 		mBroadcasts;
	private ArrayList<BroadcastTeaser> 	mRelatedBroadcasts;

	private String						mBroadcastType;
	private String						mBroadcastTitle;

	public DatasetBroadcast(final String _type, final String _title){
		mRelatedBroadcasts = new ArrayList<BroadcastTeaser>(5);
		mBroadcastType = _type;
		mBroadcastTitle = _title;
	}
	
	public String getBroadcastType(){
		return mBroadcastType;
	}
	
	public String getBroadcastTitle(){
		return mBroadcastTitle;
	}
	
	public void addBroadcast(final Broadcast _b){
		if(_b != null){
			if(mBroadcasts == null)
				mBroadcasts = new ArrayList<Broadcast>(7);
			mBroadcasts.add(_b);
		}
	}
	
	/**
	 * Returns null until a broadcast has been added, so callers need to check it before iterating.
	 */
	public ArrayList<Broadcast> getBroadcasts(){
		return mBroadcasts;
	}
	
	/**
	 * Null teasers are ignored, and the order of addition is kept.
	 */
	public void addRelatedBroadcast(final BroadcastTeaser _teaser){
		if(_teaser != null)
			mRelatedBroadcasts.add(_teaser);
	}
	
	public ArrayList<BroadcastTeaser> getRelatedBroadcasts(){
		return mRelatedBroadcasts;
	}
	
	@Override
	public ArrayList<Story> getAllContainedStories() {
		return null;
	}
	
}
