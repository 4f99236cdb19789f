/*
 * Shared constants for the dataset classes: broadcast names, content type and attribute strings,
 * weather text keys, category names and a search page size. Because they are interface fields they
 * are implicitly public, static and final, so any class reads them as IDataset.NAME without
 * implementing the interface. DatasetWeather, for example, checks travel weather keys against
 * TRACKING_TERM.
 */
package de.obvovan.tagesschau.dataset;

/**
 * Interface with static (final) constants for all datasets.
 * If a dataset is created the following object types should be kept in mind.
 */
public interface IDataset {

	public static final byte ARRAY_MIN_SIZE = 3;
	
	public static final String BROADCAST_TS 	= "tagesschau";
	public static final String BROADCAST_TT 	= "tagesthemen";
	public static final String BROADCAST_NM 	= "nachtmagazin";
	public static final String BROADCAST_BB 	= "Bericht aus Berlin";
	public static final String BROADCAST_WS 	= "wochenspiegel";
	
	
	public static final String LAST_REFRESHED_TERM 				= "Stand";

	/**
	 * DatasetWeather.addWeatherTravel drops any entry whose key equals this term, so it never
	 * appears in the travel map or in getWeatherTravelKeys.
	 */
	public static final String TRACKING_TERM 					= "TrackingPixels";
	
	public static final String TYPE_STORY						= "story";
	public static final String TYPE_STORY_TEASER				= "storyTeaser";
	public static final String TYPE_BROADCAST 					= "broadcast";
	public static final String TYPE_IMAGE_GALLERY 				= "imagegallery";
	public static final String TYPE_IMAGE					 	= "image";
	public static final String TYPE_VIDEO 						= "video";
	public static final String ATTRIBUTE_DOUBLE_VIDEOTEASER 	= "doublevideoteaser";
	public static final String TYPE_AUDIO 						= "audio";
	public static final String TYPE_POLL 						= "poll";
	public static final String TYPE_BOX 						= "box";
	public static final String ATTRIBUTE_DOUBLE_TEASER 			= "doubleteaser";
	public static final String TYPE_LINK_BOX 					= "link";
	public static final String TYPE_BREAKING_NEWS 				= "breakingnews";
	public static final String TYPE_WEATHER			 			= "weather";
	public static final String TYPE_WEATHER_STATION				= "station";
	public static final String TYPE_STOPPER						= "stopper";
	public static final String TYPE_VIDEO_LIVESTREAM			= "stream";
		
	public static final String WEATHER_EUROPE_VIDEO				= "eu-vs-wo-video";
	public static final String WEATHER_EUROPE_TREND				= "eu-vs-tx";
	public static final String WEATHER_EUROPE_TEASER_IMAGE_URL	= "eu_vs_img";
	public static final String WEATHER_EUROPE_TEMP				= "eu-vs-t";
	public static final String WEATHER_EUROPE_WEEK_FORECAST		= "eu-vs-wo-text";
	public static final String WEATHER_GERMANY_TREND			= "de-vs-tx";
	/**
	 * These three strings equal the identifiers that the addWeatherTextGermany documentation names
	 * for day temperature, night temperature and the three-day forecast. The HashMap lookup in
	 * getWeatherTextGermanyByKey matches keys exactly and case-sensitively, so a caller must pass
	 * the same string, including the differing "text" and "txt" endings.
	 */
	public static final String WEATHER_GERMANY_TEMP_DAY			= "de-vs-tt-text";
	public static final String WEATHER_GERMANY_TEMP_NIGHT		= "de-vs-tn-txt";
	public static final String WEATHER_GERMANY_3DAY_FORECAST	= "de-vs-3t-txt";
	public static final String WEATHER_GERMANY_WIND				= "de-vs-wi";
	
	public static final String CATEGORY_NAME_ALL 			= "Alle Ressorts";
	public static final String CATEGORY_NAME_ABROAD 		= "Ausland";
	public static final String CATEGORY_NAME_ECONOMY 		= "Wirtschaft";
	public static final String CATEGORY_NAME_INLAND 		= "Inland";
	public static final String CATEGORY_NAME_REGION		 	= "Regional";
	
	public static final int SEARCH_PAGE_SIZE 				= 25;
	
}
