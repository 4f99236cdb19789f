/*
 * Turns a search-response JSON object into a DatasetSearch. getSearchResult copies tracking
 * pixels, paging fields and the search text, then builds one Content per search result by looking
 * up the result's "type" string in a static map of class names. That map is filled by fillTypeMap
 * on the first call and reused by every later call. A null input, or any exception raised while
 * parsing, makes the method return null.
 */
package de.obvovan.tagesschau.json;

import de.obvovan.tagesschau.dataset.DatasetSearch;
import de.obvovan.tagesschau.dataset.items.Broadcast;
import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.dataset.items.StoryTeaser;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHandler extends BasicHandler {
	
	/**
	 * Keys are result "type" values and values are fully qualified item class names; it stays null
	 * until the first getSearchResult call fills it.
	 */
	private static HashMap<String, String> mTypeMap = null;

	public static DatasetSearch getSearchResult(JSONObject _json) {
		if (mTypeMap == null) {
			fillTypeMap();
		}
		if (_json != null) {
			try {
				DatasetSearch dsSearch = new DatasetSearch();
				// Both the lowercase and the capitalized array are read, so when both are present
				// their pixels are all added; inside either array the key is the lowercase
				// "trackingPixel", and null entries are skipped.
				if (_json.has("trackingPixels") && !_json.isNull("trackingPixels")) {
					JSONArray pixels = _json.getJSONArray("trackingPixels");
					for (int j = 0; j < pixels.length(); j++) {
						if (!pixels.isNull(j)) {
							JSONObject pixel = pixels.getJSONObject(j);
							dsSearch.addTrackingPixel(pixel.getString("trackingPixel"));
						}
					}
				}

				// tracking pixels may also come with a capitalized key
				if (_json.has("TrackingPixels") && _json.isNull("TrackingPixels") == false) {
					JSONArray pixels = _json.getJSONArray("TrackingPixels");
					for (int j = 0; j < pixels.length(); j++) {
						if (!pixels.isNull(j)) {
							JSONObject pixel = pixels.getJSONObject(j);
							dsSearch.addTrackingPixel(pixel.getString("trackingPixel"));
						}
					}
				}

				if (_json.has("requestDate")) {
					// optLong yields 0 when "requestDate" is present but not a number.
					dsSearch.setDatasetDate(_json.optLong("requestDate"));
				}
				if (_json.has("totalItemCount")) {
					dsSearch.setTotalResultCount(_json.getInt("totalItemCount"));
				}
				if (_json.has("pageSize")) {
					dsSearch.setPageSize(_json.getInt("pageSize"));
				}
				// optInt yields 0 when "resultPage" is missing or not numeric, and the search text
				// falls back to an empty string.
				dsSearch.setResultPage(_json.optInt("resultPage"));
				dsSearch.setSearchText(_json.optString("searchText", ""));
				if (_json.has("searchResults")) {
					JSONArray results = _json.getJSONArray("searchResults");
					Content content = null;
					for (int i = 0; i < results.length(); i++) {
						// Reset on each pass so that an unmapped type cannot reuse the previous
						// result's object.
						content = null;
						JSONObject result = results.getJSONObject(i);
						// A result without "type" looks up the empty string, which has no map
						// entry.
						String type = "";
						if (result.has("type")) {
							type = result.getString("type");
						}

						// An unknown type leaves content null, and that null is still passed to
						// addContent, so the result keeps its position in the list.
						String classPathType = mTypeMap.get(type);
						if (classPathType != null) {
							try {
								// Broadcast and StoryTeaser have no no-arg constructor. Others need an
								// accessible one; IllegalAccessException is not caught here, so it
								// fails the whole parse through the outer catch.
								if (type.equals("broadcast")) {
									content = new Broadcast(null);
								} else if (type.equals("storyTeaser")) {
									content = new StoryTeaser(false, null);
								} else {
									content = (Content) Class.forName(classPathType).newInstance();
								}
							} catch (ClassNotFoundException _e) {
								_e.printStackTrace();
								// A failed reflective creation skips the result entirely, so
								// unlike an unknown type nothing is added for it.
								continue;
							} catch (InstantiationException _e) {
								_e.printStackTrace();
								continue;
							}
						}

						if (content != null) {
							if (result.has("details")) {
								content.setDetailsURL(result.getString("details"));
							}
							if (result.has("date")) {
								content.setDate(result.getString("date"));
							}
							if (result.has("headline")) {
								content.setHeadline(result.getString("headline"));
							}
							// A literal "null" string counts as absent, so the short title is left
							// unset.
							if (result.has("shortheadline") && result.getString("shortheadline").equals("null") == false) {
								content.setShortTitle(result.getString("shortheadline"));
							}
						}

						// add the current content
						dsSearch.addContent(content);
					}
				}

				// return the dataset
				return dsSearch;
			} catch (JSONException _e) {
				_e.printStackTrace();
			} catch (Exception _e) {
				// Also catches reflection and cast failures such as IllegalAccessException or
				// ClassCastException; the partly built dataset is dropped and null is returned.
				_e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * The "broadcast" and "storyTeaser" entries are used only to pass the null check in
	 * getSearchResult, because those two types are constructed directly rather than loaded by
	 * name.
	 */
	private static void fillTypeMap() {
		String itemClassPath = "de.obvovan.tagesschau.dataset.items";
		mTypeMap = new HashMap<String, String>();
		mTypeMap.put("story", itemClassPath + ".Story");
		mTypeMap.put("storyTeaser", itemClassPath + ".StoryTeaser");
		mTypeMap.put("video", itemClassPath + ".Video");
		mTypeMap.put("stream", itemClassPath + ".VideoLivestream");
		mTypeMap.put("imagegallery", itemClassPath + ".ImageGallery");
		mTypeMap.put("poll", itemClassPath + ".Poll");
		mTypeMap.put("audio", itemClassPath + ".Audio");
		mTypeMap.put("weather", itemClassPath + ".WeatherContent");
		mTypeMap.put("link", itemClassPath + ".LinkBox");
		mTypeMap.put("broadcast", itemClassPath + ".Broadcast");
		mTypeMap.put("breakingnews", itemClassPath + ".BreakingNews");
	}
}
