/*
 * Builds video datasets from two response kinds: getDatasetVideo accepts only objects whose "type"
 * is "multimediaindex", and getDatasetRelatedVideos only those whose type is "relatedVideos". Both
 * read tracking pixels from the lowercase and the capitalized key, read the request date, and turn
 * each non-null array entry into a Video through the inherited extractVideo. Any exception
 * discards the partly built dataset and returns null, as does a null input or one of the wrong
 * type.
 */
package de.obvovan.tagesschau.json;

import de.obvovan.tagesschau.dataset.DatasetRelatedVideos;
import de.obvovan.tagesschau.dataset.DatasetVideo;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoHandler extends BasicHandler {

	public static DatasetVideo getDatasetVideo(JSONObject _json) {
		try {
			if (_json != null && _json.has("type") && _json.getString("type").equals("multimediaindex")) {
				DatasetVideo video = new DatasetVideo();
				// Pixels from both spellings of the key are added, in that order.
				if (_json.has("trackingPixels") && !_json.isNull("trackingPixels")) {
					JSONArray pixels = _json.getJSONArray("trackingPixels");
					for (int j = 0; j < pixels.length(); j++) {
						if (!pixels.isNull(j)) {
							JSONObject pixel = pixels.getJSONObject(j);
							video.addTrackingPixel(pixel.getString("trackingPixel"));
						}
					}
				}

				// tracking pixels may also come with a capitalized key
				if (_json.has("TrackingPixels") && _json.isNull("TrackingPixels") == false) {
					JSONArray pixels = _json.getJSONArray("TrackingPixels");
					for (int j = 0; j < pixels.length(); j++) {
						if (!pixels.isNull(j)) {
							JSONObject pixel = pixels.getJSONObject(j);
							video.addTrackingPixel(pixel.getString("trackingPixel"));
						}
					}
				}

				if (_json.has("requestDate")) {
					// optLong yields 0 when the value is present but not numeric.
					video.setDatasetDate(_json.optLong("requestDate"));
				}
				if (_json.has("latestBroadcast")) {
					// Parsed by the inherited extractBroadcast; if that throws, the whole dataset
					// is lost.
					video.setLatestBroadcast(extractBroadcast(_json.getJSONObject("latestBroadcast")));
				}

				// extract videos
				if (_json.has("videos")) {
					JSONArray videos = _json.getJSONArray("videos");
					for (int i = 0; i < videos.length(); i++) {
						// Null entries are skipped, but an entry that is not an object throws and
						// makes the method return null.
						if (!videos.isNull(i)) {
							video.addVideo(extractVideo(videos.getJSONObject(i)));
						}
					}
				}

				return video;
			}
		} catch (Exception _e) {
			// malformed data yields null
		}

		return null;
	}

	public static DatasetRelatedVideos getDatasetRelatedVideos(JSONObject _json) {
		try {
			if (_json != null && _json.has("type") && _json.getString("type").equals("relatedVideos")) {
				DatasetRelatedVideos videos = new DatasetRelatedVideos();
				if (_json.has("trackingPixels") && !_json.isNull("trackingPixels")) {
					JSONArray pixels = _json.getJSONArray("trackingPixels");
					for (int j = 0; j < pixels.length(); j++) {
						if (!pixels.isNull(j)) {
							JSONObject pixel = pixels.getJSONObject(j);
							videos.addTrackingPixel(pixel.getString("trackingPixel"));
						}
					}
				}

				// tracking pixels may also come with a capitalized key
				if (_json.has("TrackingPixels") && _json.isNull("TrackingPixels") == false) {
					JSONArray pixels = _json.getJSONArray("TrackingPixels");
					for (int j = 0; j < pixels.length(); j++) {
						if (!pixels.isNull(j)) {
							JSONObject pixel = pixels.getJSONObject(j);
							videos.addTrackingPixel(pixel.getString("trackingPixel"));
						}
					}
				}

				if (_json.has("requestDate")) {
					videos.setDatasetDate(_json.optLong("requestDate"));
				}
				// optString yields an empty string for a missing key, so these setters never
				// receive null from here.
				videos.setSophoraId(_json.optString("sophoraId"));
				videos.setExternalTags(_json.optString("externalTags"));

				// extract videos
				if (_json.has("relatedVideos")) {
					// Unlike getJSONArray, optJSONArray returns null when the value is not an
					// array, so a wrongly typed "relatedVideos" leaves the list empty instead of
					// failing the parse.
					JSONArray videoArray = _json.optJSONArray("relatedVideos");
					if (videoArray != null) {
						for (int i = 0; i < videoArray.length(); i++) {
							if (!videoArray.isNull(i)) {
								videos.addVideo(extractVideo(videoArray.getJSONObject(i)));
							}
						}
					}
				}

				return videos;
			}
		} catch (Exception _e) {
			// malformed data yields null
		}

		return null;
	}

}
