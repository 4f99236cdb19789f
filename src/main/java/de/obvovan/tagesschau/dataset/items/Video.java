/*
 * A video item built on Multimedia with variant key constants, a screen format, a related-videos
 * URL and a broadcast title. The full constructor fills the inherited fields and the media map.
 * The short constructor passes an empty format and source. clone builds a new video from another
 * one through the short constructor and then setters.
 */
package de.obvovan.tagesschau.dataset.items;

import java.util.HashMap;

/**
 * Video Data Item
 */
public class Video extends Multimedia {

	
	public static final String VARIANT_RTSP_HIGH = "rtsp_high";
	
	public static final String VARIANT_RTSP_MED = "rtsp_med";

	public static final String VARIANT_RTSP_LOW = "rtsp_low";

	public static final String VARIANT_HTTP_HIGH = "m3u8_A_high";
	
	public static final String VARIANT_SIZE_SMALL = "h264s"; //small
	
	public static final String VARIANT_SIZE_MEDIUM = "h264m"; //medium
	
	public static final String VARIANT_SIZE_LARGE = "h264l"; //large
	
	public static final String VARIANT_HTTP_NORMAL = "m3u8_A";
	
	/**
	 * Several constants share key strings: the HTTP and tablet keys repeat "m3u8_A" and
	 * "m3u8_A_high", so lookups with any of them reach the same entry.
	 */
	public static final String VARIANT_RTSP_TAB_HIGH = "m3u8_A_high";
	
	public static final String VARIANT_RTSP_TAB_MED = "m3u8_A"; 

	public static final String VARIANT_RTSP_TAB_LOW = "m3u8_A"; 
	
	public static final String VARIANT_HTTP_TAB_HIGH = "m3u8_A_high"; 
	
	public static final String VARIANT_HTTP_TAB_NORMAL = "m3u8_A"; 
	
	public static final String VARIANT_ADAPTIVE = "adaptivestreaming"; 
	

	public static final String VARIANT_PODCAST = "podcastvideo"; 
	public static final String VARIANT_PODCAST_M = "podcastvideom"; 

	
	private String mScreenFormat;
	
	private String mRelatedVideos;
	
	private String mBroadcastTitle;


	public void setBroadcastTitle(String _broadcastTitle) {
		this.mBroadcastTitle = _broadcastTitle;
	}

	public String getBroadcastTitle() {
		return mBroadcastTitle;
	}

	/**
	 * Sets only the type; the other constructors also set up the media map.
	 */
	public Video() {
		mType = "video";
	}
	
	
	/**
	 * Constructor
	 */
	public Video(final String _headline, final String _short, final String _start,
				final String _end) {
		// Passes an empty format and source and a null media map, which the full constructor
		// replaces with a new empty map.
		this("", "", _headline, _short, _start, _end, null);
	}
	
	
	/**
	 * Constructor
	 * 
	 * @param _screenFormat screen format of the video
	 * @param _source from where did the video come from
	 * @param _headline headline of the video
	 * @param _short short title of the video
	 * @param _start startup date
	 * @param _end ending date
	 * @param _medias all medias available
	 */
	public Video(final String _screenFormat, String _source, String _headline, final String _short,
				 final String _start, final String _end, final HashMap<String, String> _medias) {
		mType = "video";
		
		mScreenFormat = _screenFormat;
		mSource = _source;
		mHeadline = _headline;
		mShortTitle = _short;
		mStart = _start;
		mEnd = _end;
		
		// The given map is kept as the same object, not copied, so later changes made through the
		// caller's reference show here.
		if (_medias != null) {
			mMediaData = _medias;
		} else {
			mMediaData = new HashMap<String, String>();
		}
	}
	
	
	public void setScreenFormat(final String _format) {
		mScreenFormat = _format;
	}
	
	public String getScreenFormat() {
		return mScreenFormat;
	}
	
	public String getRelatedVideosURL() {
		return mRelatedVideos;
	}
	
	public void setRelatedVideosURL(final String _relatedVideos) {
		mRelatedVideos = _relatedVideos;
	}

	/**
	 * Clones given video object
	 * 
	 * @param _video video object to be cloned
	 * @return new video object
	 */
	public Video clone(final Video _video) {
		Video video = null;
		
		if (_video != null) {
			video = new Video(_video.getHeadline(), _video.getShortTitle(),
						_video.getStart(), _video.getEnd());
			video.setDate(_video.getDateStringRaw());
			video.setBroadcastDateRaw(_video.getBroadcastDateStringRaw());
			video.setDetailsURL(_video.getDetailsURL());	
			video.setDetailsWebURL(_video.getDetailsWebURL());
			video.setDuration(_video.getDuration());
			video.setEndMilli(_video.getEndMilli());
			video.setStartMilli(_video.getStartMilli());
			video.setScreenFormat(_video.getScreenFormat());
			video.setSource(_video.getSource());
			video.setMediaStorage(_video.getMediaStorage());
		}
		
		return video;
	}
}
