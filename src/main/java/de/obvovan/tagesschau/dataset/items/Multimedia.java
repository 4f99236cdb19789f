/*
 * Base for timed media content that stores start, end and duration both as raw strings and as
 * milliseconds. It reads and writes the inherited media map by key.
 */
package de.obvovan.tagesschau.dataset.items;

import java.util.HashMap;

public abstract class Multimedia extends Content {

	protected String mStart, mEnd, mDuration;
	/**
	 * Each defaults to 0. Only the start and end values feed the duration getters.
	 */
	protected long mStartMilliseconds, mEndMilliseconds, mDurationMilliseconds; // in milli seconds or 0

	public String getStart() {
		return mStart;
	}

	public void setStartMilli(long _start) {
		mStartMilliseconds = _start;
	}
	
	public long getStartMilli() {
		return mStartMilliseconds;
	}
	
	public void setEndMilli(long _end) {
		mEndMilliseconds = _end;
	}
	
	public long getEndMilli() {
		return mEndMilliseconds;
	}
	
	public String getEnd() {
		return mEnd;
	}

	public String getDuration() {
		return mDuration;
	}

	/**
	 * Computed from end minus start, so it ignores mDuration and mDurationMilliseconds.
	 */
	public long getDurationInMilliseconds() {
		return mEndMilliseconds - mStartMilliseconds;
	}
	
	public int getDurationInSeconds() {
		// Fractions of a second are truncated. For example, 125,900 ms gives 125 seconds.
		return (int)((mEndMilliseconds - mStartMilliseconds) / 1000);
	}
	
	/**
	 * Shows minutes and two-digit seconds. For example, 125 seconds gives 2 minutes and 5 seconds,
	 * which becomes "2:05 min".
	 */
	public String getDurationAsString() {
		String result = "";
		int seconds = getDurationInSeconds();
		int minutes = (seconds / 60);
		int secondsOnly = seconds - (minutes * 60);
		
		String minsString = String.valueOf(minutes);
		String secString = String.valueOf(secondsOnly);
		if(secondsOnly < 10) {
			secString = "0"+secString;
		}
		result = minsString+":"+secString+" min";
		return result;
	}
	
	public void setDuration(String _duration) {
		mDuration = _duration;
	}

	public void addMedia(String _key, String _value) {
		// This works only once a map exists in mMediaData, either inherited or set through
		// setMediaStorage.
		mMediaData.put(_key, _value);
	}

	public void setMediaStorage(HashMap<String, String> _media) {
		// Stores the caller's map as the same reference.
		mMediaData = _media;
	}

	public HashMap<String, String> getMediaStorage() {
		return mMediaData;
	}

	public String getMediaByKey(String _key) {
		if (mMediaData.containsKey(_key)) {
			return mMediaData.get(_key);
		}
		return null;
	}

	public int getMediaEntryCount() {
		return mMediaData.size();
	}

	public boolean getMediaContainsKey(String _key) {
		return mMediaData.containsKey(_key);
	}

}
