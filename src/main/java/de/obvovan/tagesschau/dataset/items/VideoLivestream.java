/*
 * Models a livestream video entry. The three-argument constructor derives a type code from the
 * exact title and parses "HH:mm" start and end strings into hour and minute fields. The getters
 * return those fields raw or as Date values on the current day. The live flag starts false and is
 * set afterwards through either setIsLive overload.
 */
package de.obvovan.tagesschau.dataset.items;

import java.util.Date;

public class VideoLivestream extends Video {

	public static final byte TYPE_EINS_EXTRA = 0;
	public static final byte TYPE_TAGESSCHAU = 1;
	public static final byte TYPE_TAGESTHEMEN = 2;
	public static final byte TYPE_WOCHENSPIEGEL = 3;
	public static final byte TYPE_NACHTMAGAZIN = 4;
	public static final byte TYPE_BERLIN = 5;
	public static final byte TYPE_OTHER = 6;
	public static final byte TYPE_NO_LIVESTREAM  = 7;
	public static final byte TYPE_UNDEFINED = -1;
	
	public static final byte PHASE_PRIOR_BROADCAST = 0;
	public static final byte PHASE_NOW_BROADCAST = 1;
	public static final byte PHASE_POST_BROADCAST = 2;
	public static final byte PHASE_UNDEFINED = -1;
	
	private byte mLivestreamType;
	private boolean mIsLive;
	private int mStartHour;
	private int mStartMinutes;
	private int mEndHour;
	private int mEndMinutes;
	
	/**
	 * Leaves the type and all times at 0, so the type reads as TYPE_EINS_EXTRA.
	 */
	public VideoLivestream () {
		super();
		mType = "stream";
	}

	public VideoLivestream (   String _title,
			String _start,
			String _end
			) {
		
		super("", "", _title, " ", _start, _end, null);
		mType = "stream";
		
		// Titles must match exactly, case included; for example "Tagesschau" falls through to
		// TYPE_OTHER.
		if ( _title.equals("tagesschau") ) {
			mLivestreamType = VideoLivestream.TYPE_TAGESSCHAU;
			
		} else if ( _title.equals("EinsExtra aktuell") ) {
			mLivestreamType = VideoLivestream.TYPE_EINS_EXTRA;
			
		} else if ( _title.equals("tagesthemen") ) {
			mLivestreamType = VideoLivestream.TYPE_TAGESTHEMEN;
			
		} else if ( _title.equals("wochenspiegel") ) {
			mLivestreamType = VideoLivestream.TYPE_WOCHENSPIEGEL;
			
		} else if ( _title.equals("nachtmagazin") ) {
			mLivestreamType = VideoLivestream.TYPE_NACHTMAGAZIN;
			
		} else {
			mLivestreamType = VideoLivestream.TYPE_OTHER;
		}

		mIsLive = false;
		
		if (_start !=null && _end !=null) {
			
			try {
				
				// Strings of two characters or fewer leave all four fields at 0. For "20:15" and
				// "21:45" the split gives hours 20 and 21 and minutes 15 and 45.
				if (_start.length() > 2 && _end.length() > 2) {
					String[] startTime = _start.split(":");
					String[] endTime = _end.split(":");
					
					mStartHour = Integer.parseInt(startTime[0]);
					mStartMinutes = Integer.parseInt(startTime[1]);
					mEndHour = Integer.parseInt(endTime[0]);
					mEndMinutes = Integer.parseInt(endTime[1]);
				}
				
			} catch (Exception e) {
				// A missing ":" (index out of bounds) or a non-number resets all four fields,
				// including those parsed before the failure.
				mStartHour = 0;
				mStartMinutes = 0;
				mEndHour = 0;
				mEndMinutes = 0;
			}
		}	
				
	}
	
	public byte getLivestreamType () {
		return mLivestreamType;
	}
	
	public void setIsLive (String _value) {
		// The check ignores case, so "TRUE" counts as live; a null value throws
		// NullPointerException.
		if (_value.toLowerCase().equals("true")) {
			mIsLive = true;
		} else {
			mIsLive = false;
		}
	}
	
	public void setIsLive (boolean _isLive) {
		mIsLive = _isLive;
	}
	
	public boolean getIsLive () {
		return mIsLive;
	}
	
	public int getStartHour () {
		return mStartHour;
	}
	
	public int getStartMinutes () {
		return mStartMinutes;
	}
	
	public int getEndHour () {
		return mEndHour;
	}
	
	public Date getStartDate () {
		// Takes the current date and time and overwrites hour, minute and second. Milliseconds
		// keep their current value, and an end time past midnight still lands on today.
		Date d = new Date();
		d.setHours(mStartHour);
		d.setMinutes(mStartMinutes);
		d.setSeconds(0);
		
		return d;
	}
	
	public Date getEndDate () {
		Date d = new Date();
		d.setHours(mEndHour);
		d.setMinutes(mEndMinutes);
		d.setSeconds(0);
		
		return d;
	}
	
	public int getEndMinutes () {
		return mEndMinutes;
	}
}
