package de.obvovan.tagesschau.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import de.obvovan.tagesschau.config.ConfigJSONHandler;
import de.obvovan.tagesschau.config.DatasetConfig;
import de.obvovan.tagesschau.dataset.DatasetArchive;
import de.obvovan.tagesschau.dataset.DatasetArticle;
import de.obvovan.tagesschau.dataset.DatasetAudio;
import de.obvovan.tagesschau.dataset.DatasetBroadcast;
import de.obvovan.tagesschau.dataset.DatasetCategory;
import de.obvovan.tagesschau.dataset.DatasetCulture;
import de.obvovan.tagesschau.dataset.DatasetImageGalleries;
import de.obvovan.tagesschau.dataset.DatasetIndex;
import de.obvovan.tagesschau.dataset.DatasetPoll;
import de.obvovan.tagesschau.dataset.DatasetPullBreakingNews;
import de.obvovan.tagesschau.dataset.DatasetQuiz;
import de.obvovan.tagesschau.dataset.DatasetRegional;
import de.obvovan.tagesschau.dataset.DatasetRelatedVideos;
import de.obvovan.tagesschau.dataset.DatasetSearch;
import de.obvovan.tagesschau.dataset.DatasetTs24;
import de.obvovan.tagesschau.dataset.DatasetVideo;
import de.obvovan.tagesschau.dataset.DatasetWeather;
import de.obvovan.tagesschau.dataset.DatasetWeatherStations;
import de.obvovan.tagesschau.dataset.items.Audio;
import de.obvovan.tagesschau.dataset.items.Broadcast;
import de.obvovan.tagesschau.dataset.items.Comment;
import de.obvovan.tagesschau.dataset.items.ImageGallery;
import de.obvovan.tagesschau.dataset.items.PollResult;
import de.obvovan.tagesschau.dataset.items.Video;
import de.obvovan.tagesschau.dataset.items.WeatherStation;
import de.obvovan.tagesschau.json.ArchiveHandler;
import de.obvovan.tagesschau.json.ArticleHandler;
import de.obvovan.tagesschau.json.AudioHandler;
import de.obvovan.tagesschau.json.BasicHandler;
import de.obvovan.tagesschau.json.BroadcastArchiveHandler;
import de.obvovan.tagesschau.json.CategoryHandler;
import de.obvovan.tagesschau.json.ImageGalleryHandler;
import de.obvovan.tagesschau.json.IndexHandler;
import de.obvovan.tagesschau.json.PollHandler;
import de.obvovan.tagesschau.json.QuizHandler;
import de.obvovan.tagesschau.json.SearchHandler;
import de.obvovan.tagesschau.json.VideoDetailHandler;
import de.obvovan.tagesschau.json.VideoHandler;
import de.obvovan.tagesschau.json.VideoTs24Handler;
import de.obvovan.tagesschau.json.WeatherHandler;
import de.obvovan.tagesschau.json.WeatherStationHandler;
import de.obvovan.tagesschau.logging.Report;
import de.obvovan.tagesschau.model.Prefs;
import de.obvovan.tagesschau.util.NetworkUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 *
 * Handler to connect Server
 *
 */
public class ConnectionHandler {

	/* Time out for connection in milliseconds. */
	private static final int	TIME_OUT				= 30000;

	/* Time out for sockets in milliseconds. */
	private static final int	SO_TIME_OUT				= 30000;

	/* Contains the singleton instance of this class. */
	private static ConnectionHandler mInstance;

	/* Contains the context given to the handler. */
	private Context				mContext;

	/* Contains the specific tracker handler. */
	private TrackerLocator		mTracker;

	/* Contains the default shared preferences of the app. */
	private SharedPreferences	mPreferences;


	/**
	 * Contains the base url with the index dataset.
	 */
	public static String BOTTOM_BASE_URL = "https://www.tagesschau.de/";

	/**
	 * Contains the base url of the weather land station.
	 */
	public static String URL_WEATHER_STATIONS = "http://wetter.tagesschau.de/api/v1/wetter-stationen.json";

	/**
	 * Contains the api url.
	 */
	public static String BASE_URL = BOTTOM_BASE_URL+"api/";


	/**
	 * Key of the setting that names the config end point; CONFIG_URL is its default.
	 */
	public static final String KEY_CONFIG_URL = "config_url";

	/**
	 * Contains the url for the current config end point.
	 */
	private static final String CONFIG_URL = "https://config.example/tagesschau/tagesschau_android_tablet_1.6.json";

	/**
	 * Contains the articles for imprint.
	 */
	private static final String URL_IMPRESSUM = "impressum/mobileappimpressum100.json";


	private static final String URL_LOCAL_WEATHER = "http://wetter.tagesschau.de/api/v1/wetterstationen/get_wetterstation.php?long=";

	/**
	 * Contains the articles for data protection declaration.
	 */
	private static final String URL_DATAPROTECTION = "hilfe/datenschutzerklaerung100.json";

	private static final String URL_QUIZES = "inland/letztesquiz100.json";

	private static final String URL_SEARCH = "suche2.jsp?searchText=";

	/**
	 * Contains the video index url.
	 */
	private static final String VIDEO_INDEX_URL = "multimedia/multimediaindex2_type-video_maxItems-15.json";

	/**
	 * Contains the audio index url.
	 */
	private static final String AUDIO_INDEX_URL = "multimedia/multimediaindex2_type-audio_maxItems-15.json";

	/**
	 * Contains the video archive url.
	 */
	private static final String VIDEO_ARCHIVE_URL = "multimedia/index-archive_type-video.json";

	/**
	 * Contains the image gallery index url.
	 */
	private static final String IMAGE_GALLERIES_URL = "multimedia/multimediaindex2_type-imagegallery_maxItems-15.json";
	/**
	 * Contains the url for the current list of polls.
	 */
	public static final String URL_POLLS = "letzteumfrage100.json";

	/**
	 * Key of the setting that names the poll host (results here, votes in PollOverlay);
	 * POLL_HOST is its default.
	 */
	public static final String KEY_POLL_HOST = "poll_host";

	public static final String POLL_HOST = "http://umfrage.tagesschau.de/";

	/**
	 * Contains the url prefix to the result of the last poll, below the poll host.
	 */
	private static final String URL_POLL_RESULT = "umfrage/poll_dbdata_json.php?oid=";

	/**
	 * Contains the url for the current list of culture items.
	 */
	public static final String CULTURE_URL = "multimedia/index-archive_type-culture_allDays-true.json";

	/**
	 * Contains the url for breaking news articles.
	 */
	private static final String BREAKING_NEWS_URL = "breakingnews/";

	/**
	 * Contrains the url for the archive of tagesschau 20 broadcasts.
	 */
	private static final String BROADCAST_ARCHIVE_TS20_URL = "multimedia/sendung/letztesendungen100_type-TS2000_week-true.json";

	/**
	 * Returns always the only object of ConnectionHandler in this app. If it wasn't called before the
	 * ConnectionHandler will be created.
	 *
	 * @param _c
	 *            the context to hand over
	 * @return the static singleton handler
	 */
	public static ConnectionHandler getInstance(Context _c) {
		if (mInstance == null) {
			mInstance = new ConnectionHandler(_c);
		}
		return mInstance;
	}

	/**
	 * Creates the global connection handler with a sub tracker locator.
	 *
	 * @param _c
	 *            the current context
	 */
	public ConnectionHandler(Context _c) {
		mContext = _c;
		mTracker = new TrackerLocator(mContext);

		mPreferences = Prefs.getSharedPreferences(mContext);

		BOTTOM_BASE_URL = mPreferences.getString("base_url", BOTTOM_BASE_URL);
		BASE_URL = BOTTOM_BASE_URL + "api/";
		URL_WEATHER_STATIONS = mPreferences.getString("base_url_weather", URL_WEATHER_STATIONS);
	}


	/**
	 * Gets the config of the app.
	 * @return the DatasetConfig object
	 */
	public DatasetConfig getConfig() {

		return ConfigJSONHandler.parseConfig(connect(mPreferences.getString(KEY_CONFIG_URL, CONFIG_URL), (byte) 1, 4*3600000, false));

	}

	/**
	 * Gets the index dataset of the tagesschau.
	 *
	 * @param _ignoreCache
	 *            if <code>true</code> the cache is ignored
	 *
	 * @return the DatasetIndex object
	 */
	public DatasetIndex getIndex(boolean _ignoreCache) {
		DatasetIndex ds = IndexHandler.getDatasetIndex(connect(BASE_URL, (byte) 2, 4 * 3600000, _ignoreCache));

		return ds;
	}

	/**
	 * Gets the breaking news dataset.
	 *
	 * @return the breaking news dataset
	 */
	public DatasetPullBreakingNews getBreakingNews() {
		return IndexHandler.getDatasetPullBreakingNews(connect(BASE_URL + BREAKING_NEWS_URL, (byte) 2, 0, true));
	}

	/**
	 * Get an selected article from the tagsession.
	 *
	 * @param _url
	 *            the url to the article
	 * @return the DatasetArticle object
	 */
	public DatasetArticle getArticle(String _url) {
		DatasetArticle ds = ArticleHandler.getDatasetArticle(connect(_url, (byte) 3, 4 * 3600000, false));
		return ds;
	}

	/**
	 * Gets the article with all quizes objects.
	 * 
	 * @param _autoReload whether the app reloaded (no pixel send).
	 * @return the DatasetArticle object with all quizes
	 */
	public DatasetArticle getQuizes(boolean _autoReload) {
		DatasetArticle ds = ArticleHandler.getDatasetArticle(connect(BASE_URL + URL_QUIZES, (byte) 25, 4 * 3600000, false));

		if (!_autoReload) {
			mTracker.trackFromList(ds.getTrackingPixels(), true);
		}

		return ds;
	}

	/**
	 * Gets the quiz dataset of the current article.
	 *
	 * @param _url
	 *            the url to the quiz dataset
	 * @return the DatasetQuiz
	 */
	public DatasetQuiz getSingleQuiz(String _url) {
		return _url != null && _url.length() > 2 ? QuizHandler.getDatasetQuiz(connect(_url, (byte) 26, 4 * 3600000, false)) : null;
	}

	/**
	 * Gets all comments of the current article.
	 *
	 * @param _url
	 *            the url to the comment section
	 * @param _ignoreCache
	 *            whether the cached answer is skipped
	 * @return the comments array
	 */
	public Comment[] getCommentsForArticle(String _url, boolean _ignoreCache) {
		return _url != null && _url.length() > 2 ? ArticleHandler.extractComments(connect(_url, (byte) 24, 60000, _ignoreCache)) : null;
	}

	/**
	 * Gets a selected image gallery item.
	 *
	 * @param _url
	 *            the url to the gallery item
	 *
	 * @param _autoReload whether the app reloaded (no pixel send).
	 * @return the ImageGallery object
	 */
	public ImageGallery getImageGallery(String _url, boolean _autoReload) {
		ImageGallery gallery = ImageGalleryHandler.getImageGallery(connect(_url, (byte) 4, 4 * 3600000, false));

		if (!_autoReload && gallery != null) {
			mTracker.trackFromList(gallery.getTrackingPixels(), true);
		}

		return gallery;
	}

	/**
	 * Gets a selected audio item.
	 *
	 * @param _url
	 *            the url to the audio item
	 * @return the Audio object
	 */
	public Audio getSingleAudio(String _url) {
		return AudioHandler.getSingleAudio(connect(_url, (byte) 5, 4 * 3600000, false));
	}

	/**
	 * Gets the audio index dataset.
	 *
	 * @param _ignoreCache
	 *            if <code>true</code> the cache is ignored
	 *
	 * @return the DatasetAudio object
	 */
	public DatasetAudio getAudioIndex(boolean _ignoreCache) {
		DatasetAudio ds = AudioHandler.getAudioIndex(connect(BASE_URL + AUDIO_INDEX_URL, (byte) 6, 4 * 3600000, _ignoreCache));
		return ds;
	}

	/**
	 * Gets the video index dataset.
	 *
	 * @param _autoReload whether the app reloaded (no pixel send).
	 * @param _ignoreCache
	 *            if <code>true</code> the cache is ignored
	 *
	 * @return the DatasetVideo object
	 */
	public DatasetVideo getVideoIndex(boolean _autoReload, boolean _ignoreCache) {
		DatasetVideo ds = VideoHandler.getDatasetVideo(connect(BASE_URL + VIDEO_INDEX_URL, (byte) 7, 4 * 3600000, _ignoreCache));

		if (!_autoReload && ds != null) {
			mTracker.trackFromList(ds.getTrackingPixels(), true);
		}

		return ds;
	}



	/**
	 * Gets related videos to the given video.
	 *
	 * @param _url the url to the video item
	 * @param _ignoreCache if <code>true</code> the cache is ignored
	 *
	 * @return the related videos or null if the url is null
	 */
	public DatasetRelatedVideos getRelatedVideos(String _url, boolean _ignoreCache) {
		return _url != null ? VideoHandler.getDatasetRelatedVideos(connect(_url, (byte) 29, 4*3600000, _ignoreCache)) : null;
	}

	/**
	 * Gets the video archive dataset.
	 *
	 * @param _url
	 *            the url to the archive
	 *
	 * @param _autoReload whether the app reloaded (no pixel send).
	 * @return the DatasetArchive object
	 */
	public DatasetArchive getVideoArchive(String _url, boolean _autoReload) {
		String url = BASE_URL + VIDEO_ARCHIVE_URL;
		if (_url != null && _url.length() > 2) {
			url = _url;
		}

		if (!_autoReload) {
			mTracker.trackAction(url);
		}

		return ArchiveHandler.getDatasetArchive(connect(url, (byte) 8, 4 * 3600000, false));
	}

	/**
	 * Gets the category/ressort dataset to the given category.
	 *
	 * @param _category
	 *            the category name
	 *
	 * @param _ignoreCache
	 *            if <code>true</code> the cache is ignored
	 *
	 * @return the DatasetCategory object
	 */
	public DatasetCategory getCategory(String _category, boolean _ignoreCache) {
		DatasetCategory ds = CategoryHandler.getDatasetCategory(connect(BASE_URL + _category, (byte) 9, 4 * 3600000, _ignoreCache));

		return ds;
	}

	/**
	 * Gets the regional dataset of the selected region.
	 *
	 * @param _category
	 *            the category
	 *
	 * @param _autoReload whether the app reloaded (no pixel send).
	 * @param _ignoreCache
	 *            if <code>true</code> the cache is ignored
	 *
	 * @return the DatasetRegional object
	 */
	public DatasetRegional getCategoryRegional(String _category, boolean _autoReload, boolean _ignoreCache) {
		DatasetRegional ds = CategoryHandler.getDatasetRegional(connect(BASE_URL + _category, (byte) 10, 4 * 3600000, _ignoreCache));

		if (!_autoReload && ds != null) {
			mTracker.trackFromList(ds.getTrackingPixels(), true);
		}

		return ds;
	}

	/**
	 * Gets the archive dataset with an index dataset.
	 *
	 * @param _url
	 *            the url to the archive
	 *
	 * @param _autoReload whether the app reloaded (no pixel send).
	 * @return the DatasetArchive object
	 */
	public DatasetArchive getArchive(String _url, boolean _autoReload) {
		if (!_autoReload) {
			mTracker.trackAction(_url);
		}

		return ArchiveHandler.getDatasetArchive(connect(_url, (byte) 11, 4 * 3600000, false));
	}

	/**
	 * Gets the image gallery index/archive dataset.
	 *
	 * @param _autoReload whether the app reloaded (no pixel send).
	 * @return the DatasetImageGalleries object
	 */
	public DatasetImageGalleries getImageGalleries(boolean _autoReload) {
		DatasetImageGalleries ds = ImageGalleryHandler.getDatasetImageGalleries(connect(BASE_URL + IMAGE_GALLERIES_URL, (byte) 12, 3600000, false));

		if (!_autoReload && ds != null) {
			mTracker.trackFromList(ds.getTrackingPixels(), true);
		}

		return ds;
	}

	/**
	 * Gets the current server time of request.
	 *
	 * @param _url
	 *            the url to the server time gate
	 *
	 * @return the JSONObject with the current time stamp
	 */
	public JSONObject getServerTime(String _url) {
		return connect(_url, (byte) 13, 0, true);
	}

	/**
	 * Gets a broadcast plan for a selected broadcast.
	 *
	 * @param _url
	 *            the broadcast url
	 *
	 * @param _autoReload whether the app reloaded (no pixel send).
	 * @return an Broadcast object
	 */
	public Broadcast getBroadcast(String _url, boolean _autoReload) {
		if (!_autoReload) {
			mTracker.trackAction(_url);
		}

		return BasicHandler.extractBroadcast(connect(_url, (byte) 14, 3600000, false));
	}

	/**
	 * Gets the ts20 broadcast archive.
	 *
	 * @param _url
	 *            the archive url
	 *
	 * @param _autoReload whether the app reloaded (no pixel send).
	 * @return the DatasetBroadcast object with archive items
	 */
	public DatasetBroadcast getBroadcastArchive(String _url, boolean _autoReload) {
		String url = BASE_URL + BROADCAST_ARCHIVE_TS20_URL;
		if (_url != null && _url.length() > 2) {
			url = _url;
		}

		if (!_autoReload) {
			mTracker.trackAction(url);
		}

		return BroadcastArchiveHandler.getDatasetBroadcast(connect(url, (byte) 15, 4 * 3600000, false));
	}

	/**
	 * Gets the videos from tagesschau 24.
	 *
	 * @param _url
	 *            the url to the tagesschau24 dataset
	 *
	 * @param _ignoreCache
	 *            if <code>true</code> the cache is ignored
	 *
	 * @return the DatasetTs24 object
	 */
	public DatasetTs24 getVideoTs24(String _url, boolean _ignoreCache) {
		DatasetTs24 ds = VideoTs24Handler.getDatasetTs24(connect(_url, (byte) 16, 4 * 3600000, _ignoreCache));
		return ds;
	}

	/**
	 * Gets the weather data of the main weather page.
	 *
	 * @param _url
	 *            the url to the weather data
	 *
	 * @return the weather dataset object
	 */
	public DatasetWeather getWeather(String _url) {
		return WeatherHandler.getDatasetWeather(connect(_url, (byte) 17, 3600000, false));
	}

	/**
	 * Gets a list of all weather stations in Germany.
	 *
	 * @param _url
	 *            the url to the weather stations dataset
	 *
	 * @return the weather stations dataset
	 */
	public DatasetWeatherStations getWeatherStations(String _url) {
		return WeatherStationHandler.getDatasetWeatherStations(connect(_url, (byte) 19, 60000, false));
	}

	/**
	 * Gets the closest weatherstation to the given localtaion.
	 *
	 * @param _url
	 *            the url to the local weater station
	 *
	 * @return the data of the weather station
	 */
	public WeatherStation getClosestWeatherStation(String _url) {

		if (_url.contains("$")) {
			String lon = _url.substring(0, _url.indexOf('$'));
			String lat = _url.substring(_url.indexOf('$') + 1);

			if (lon != null && lat != null) {
				String url = URL_LOCAL_WEATHER;
				url += lon + "&lat=" + lat;

				return WeatherHandler.getLocalWeatherData(connect(url, (byte) 20, 60000, false));
			}
		}

		return null;

	}

	/**
	 * Gets the current culture list dataset.
	 *
	 * @param _ignoreCache
	 *            if <code>true</code> the cache is ignored
	 *
	 * @return the culture dataset
	 */
	public DatasetCulture getCulture(boolean _ignoreCache) {
		return ArchiveHandler.getDatasetCulture(connect(BASE_URL + CULTURE_URL, (byte) 18, 4 * 3600000, _ignoreCache));
	}

	/**
	 * Gets the imprint article from the server.
	 *
	 * @return the DatasetArticle object with the imprint
	 */
	public DatasetArticle getImpressum() {
		return ArticleHandler.getDatasetArticle(connect(BASE_URL + URL_IMPRESSUM, (byte) 21, 84600000L, false));
	}

	/**
	 * Gets the data protection article from the server.
	 *
	 * @return the DatasetArticle object with the data protection declaration
	 */
	public DatasetArticle getDataProtection() {
		return ArticleHandler.getDatasetArticle(connect(BASE_URL + URL_DATAPROTECTION, (byte) 21, 84600000L, false));
	}

	/**
	 * Gets the entrypoint for the polls list dataset.
	 *
	 * @param _param
	 *            the url to the polls list
	 *
	 * @param _isAutoReload whether the app reloaded (no pixel send).
	 * @return the polls dataset
	 */
	public DatasetPoll getPolls(String _param, boolean _isAutoReload) {
		String url = _param;

		if (url == null || url.length() < 2) {
			url = BASE_URL + URL_POLLS;
		}

		DatasetPoll ds = PollHandler.getDatasetPoll(connect(url, (byte) 22, 3600000, false));

		if (!_isAutoReload && ds != null) {
			mTracker.trackFromList(ds.getTrackingPixels(), true);
		}

		return ds;
	}

	/**
	 * Gets the result of the current poll.
	 *
	 * @param _param
	 *            the id of the actual poll
	 *
	 * @param _isAutoReload whether the app reloaded (no pixel send).
	 * @return the PollResult object with current data
	 */
	public PollResult getPollResult(String _param, boolean _isAutoReload) {
		if (_param != null && _param.length() > 2) {
			String url = mPreferences.getString(KEY_POLL_HOST, POLL_HOST) + URL_POLL_RESULT + _param;
			if (!_isAutoReload) {
				mTracker.trackAction(url);
			}

			return PollHandler.getPollResult(connect(url, (byte) 23, 60000, false));
		}

		return null;
	}

	/**
	 * Gets the response of the search page with the keywords, that were set by the user.
	 *
	 * @param _form
	 *            all request values
	 *
	 * @param _isAutoReload whether the app reloaded (no pixel send).
	 *
	 * @return an DatasetSearch object with all responsed search results
	 */
	public DatasetSearch getSearchResult(List<NameValuePair> _form, boolean _isAutoReload) {

		String queryText = "";
		String pageIndex = "0";

		if (_form != null) {
			for (int i=0;i < _form.size();i++) {
				NameValuePair pair = _form.get(i);
				if (pair.getName().equalsIgnoreCase("query")) {
					queryText = pair.getValue();
				}
				else if (pair.getName().equalsIgnoreCase("page")) {
					pageIndex = pair.getValue();
				}
			}
		}


		DatasetSearch searchResult;

		try {
			String searchTerm = URLEncoder.encode(queryText, "UTF-8");
			searchResult = SearchHandler.getSearchResult(connect(BASE_URL + URL_SEARCH + searchTerm + "&resultPage=" + pageIndex + "&pageSize=" + 25, (byte) 27, 3600000, false));

			if (!_isAutoReload) {
				mTracker.trackFromList(searchResult.getTrackingPixels(), false);
			}
		} catch (Exception _e) {
			searchResult = SearchHandler.getSearchResult(connect(BASE_URL + URL_SEARCH + queryText + "&resultPage=" + pageIndex + "&pageSize=" + 25, (byte) 27, 3600000, false));
		}

		return searchResult;
	}

	/**
	 * Contacts server to get raw video data (needed for other parts like subtitles, description)
	 *
	 * @param _url Path to more details
	 *
	 * @return Video with detail information
	 */ 
	public Video getVideoDetail(String _url) {
		return VideoDetailHandler.getVideo(connect(_url, (byte) 28, 3600000, false));
	}


	/**
	 * Connect with server and return JSONObject or download already connected JSONObject.
	 *
	 *
	 * @param _url
	 *            request URL
	 * @param _type
	 *            type of JSON, which will be returned
	 * @param _cacheTime
	 *            how long the response should be cached
	 * @param _ignoreCache
	 *            if <code>true</code> the cache is ignored
	 * @return a JSONObject with requested JSON
	 */
	public JSONObject connect(String _url, byte _type, long _cacheTime, boolean _ignoreCache) {
		String result = null;

		try {
			boolean isOnline = NetworkUtils.isOnline(mContext);

			// check if item is avaiable in cache
			if (!_ignoreCache && _cacheTime > 0 && CacheManager.getContainsCacheItemForURL(_url)) {
				Report.i("item in cache " + _url, Report.LEVEL2);
				CacheItem item = CacheManager.getCacheItemForURLIfValid(_url);

				if (item != null) {
					JSONObject object = new JSONObject(item.getResponse());
					object.put("requestDate", item.getEntryDate());
					return object;
				}
			}

			Date mRequestDate = new Date();

			if (isOnline) {
				HttpParams myParams = new BasicHttpParams();

				// set timeouts
				HttpConnectionParams.setConnectionTimeout(myParams, TIME_OUT);
				HttpConnectionParams.setSoTimeout(myParams, SO_TIME_OUT);

				// set charset
				HttpProtocolParams.setContentCharset(myParams, "UTF_8");

				HttpClient httpclient = new DefaultHttpClient(myParams);

				// create request
				HttpGet httpget = new HttpGet(_url);

				Locale locale = Locale.getDefault();
				String fullLocale = locale.getLanguage() + "-" + locale.getCountry();

				httpget.setHeader("User-Agent", "Mozilla/5.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + fullLocale.toLowerCase() + "; " + Build.MODEL + " Build/" + Build.DISPLAY + ") AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
				httpget.setHeader("Accept-Encoding", "gzip");
				httpget.setHeader("Accept", "application/json");
				httpget.setHeader("Connection", "close");

				HttpResponse response = httpclient.execute(httpget);

				HttpEntity entity = response.getEntity();

				if (entity != null) {
					InputStream instream = entity.getContent();

					Header contentType = response.getFirstHeader("Content-Type");
					Header encoding = response.getFirstHeader("Content-Encoding");

					if (encoding != null && encoding.getValue().equalsIgnoreCase("gzip") || (contentType != null && contentType.getValue().equalsIgnoreCase("application/x-gzip"))) {
						instream = new GZIPInputStream(instream);
					}

					result = convertStreamToString(instream);

					// Close the connection
					instream.close();
				}
				httpclient.getConnectionManager().shutdown();
			} else {
				// offline: only the config request gets a fallback response
				switch (_type) {
					case 1:
						result = new JSONStringer().object().key("version").value(0L).endObject().toString();
						break;
				}
			}

			if (result != null) {
				// the server time request returns a plain number
				if (_type == 13) {
					result = result.replace("\n", "");

					result = new JSONStringer().object().key("time").value(Long.parseLong(result)).endObject().toString();
				}

				if (!result.startsWith("{")) {
					result = result.substring(1);
				}

				JSONObject object = new JSONObject(result);
				object.put("requestDate", mRequestDate.getTime());

				// add to cache if online
				if (isOnline) {
					CacheManager.addCacheItem(_url, result, _cacheTime);
				}

				return object;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException j) {
			j.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Converts the stream of a received entity into a string.
	 *
	 * @param is
	 *            the input stream
	 * @return a string representation of this stream
	 */
	private static String convertStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();

		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8192);
			String line = null;

			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return sb.toString();
	}
}
