/*
 * Builds a DatasetTs24 from a "multimediaindex" response. getDatasetTs24 reads, in this order,
 * tracking pixels, the request date, plain videos, the livestreams and hundred-second video inside
 * each "multimedia" entry, ressort videos, the latest broadcasts and an archive URL. Livestream
 * arrays are handed to extractLivestreams, which adds streams directly to the same dataset. An
 * exception in getDatasetTs24 returns null, while extractLivestreams catches its own exceptions
 * and keeps the streams it has already added.
 */
package de.obvovan.tagesschau.json;

import de.obvovan.tagesschau.dataset.DatasetTs24;
import de.obvovan.tagesschau.dataset.items.VideoLivestream;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoTs24Handler extends BasicHandler {
	public static DatasetTs24 getDatasetTs24(JSONObject _json) {
		try {
			// This is the same type value that VideoHandler.getDatasetVideo accepts; this method
			// reads more sections from such a response.
			if (_json != null && _json.has("type") && _json.getString("type").equals("multimediaindex")) {
				DatasetTs24 ts = new DatasetTs24();
				if (_json.has("trackingPixels") && !_json.isNull("trackingPixels")) {
					JSONArray pixels = _json.getJSONArray("trackingPixels");
					for (int j = 0; j < pixels.length(); j++) {
						if (!pixels.isNull(j)) {
							JSONObject pixel = pixels.getJSONObject(j);
							ts.addTrackingPixel(pixel.getString("trackingPixel"));
						}
					}
				}
				// tracking pixels may also come with a capitalized key
				if (_json.has("TrackingPixels") && _json.isNull("TrackingPixels") == false) {
					JSONArray pixels = _json.getJSONArray("TrackingPixels");
					for (int j = 0; j < pixels.length(); j++) {
						if (!pixels.isNull(j)) {
							JSONObject pixel = pixels.getJSONObject(j);
							ts.addTrackingPixel(pixel.getString("trackingPixel"));
						}
					}
				}

				if (_json.has("requestDate")) {
					// optLong yields 0 when the value is present but not numeric.
					ts.setDatasetDate(_json.optLong("requestDate"));
				}

				// extract videos
				if (_json.has("videos")) {
					JSONArray videos = _json.getJSONArray("videos");
					for (int i = 0; i < videos.length(); i++) {
						if (!videos.isNull(i)) {
							ts.addVideo(extractVideo(videos.getJSONObject(i)));
						}
					}
				}

				// extract livestreams and tsInHundredSeconds
				if (_json.has("multimedia")) {
					JSONArray multimediaArray = _json.getJSONArray("multimedia");
					for (int i = 0; i < multimediaArray.length(); i++) {
						if (!multimediaArray.isNull(i)) {
							JSONObject multimediaJSON = multimediaArray.getJSONObject(i);

							// livestreams
							if (multimediaJSON.has("livestreams")) {
								// Because extractLivestreams catches its own exceptions, a bad
								// livestream stops only the rest of that array and never nulls the
								// dataset.
								extractLivestreams(multimediaJSON.getJSONArray("livestreams"), ts);
							}

							// ts in 100s
							if (multimediaJSON.has("tsInHundredSeconds")) {
								// The setter is called once for each multimedia entry that has
								// this key, in array order.
								ts.setTsHundredSecVideo(extractVideo(multimediaJSON.getJSONObject("tsInHundredSeconds")));
							}
						}
					}
				}

				// extract ressort videos
				if (_json.has("ressorts")) {
					// A "ressorts" value that is not an object, or a "videos" value that is not an
					// array, throws and makes the whole method return null.
					JSONObject ressorts = _json.getJSONObject("ressorts");
					if (ressorts.has("videos")) {
						JSONArray videos = ressorts.getJSONArray("videos");
						for (int i = 0; i < videos.length(); i++) {
							if (!videos.isNull(i)) {
								ts.addRessortVideo(extractVideo(videos.getJSONObject(i)));
							}
						}
					}
				}

				// extract broadcast
				if (_json.has("latestBroadcasts")) {
					JSONObject broadcasts = _json.getJSONObject("latestBroadcasts");
					if (broadcasts.has("latestBroadcast")) {
						// The single latest broadcast is passed to addBroadcast before any of the
						// per-type broadcasts.
						ts.addBroadcast(extractBroadcast(broadcasts.getJSONObject("latestBroadcast")));
					}
					if (broadcasts.has("latestBroadcastsPerType")) {
						JSONArray latestBroadcasts = broadcasts.getJSONArray("latestBroadcastsPerType");
						for (int j = 0; j < latestBroadcasts.length(); j++) {
							if (!latestBroadcasts.isNull(j)) {
								JSONObject broadcast = latestBroadcasts.getJSONObject(j);
								ts.addBroadcast(extractBroadcast(broadcast));
							}
						}
					}
				}

				// extract URL for last seven days
				if (_json.has("broadcastArchive")) {
					// The URL is read only when the key is present, so a missing archive leaves
					// the setter uncalled.
					ts.setArchiveSevenDaysURL(_json.getString("broadcastArchive"));
				}

				return ts;
			}
		} catch (Exception _e) {
			// malformed data yields null
		}

		return null;
	}

	/**
	 * Adds each entry whose "type" is "livestream" to the dataset as a VideoLivestream and skips
	 * every other entry. When a title, start or end is missing or holds the literal string "null",
	 * it defaults to a single space or to "00:00". The first failure ends the loop through the
	 * catch, so entries after it are not read.
	 */
	private static void extractLivestreams(JSONArray _data, DatasetTs24 _dsIndex) {
		if (_data != null) {
			try {
				for (int i = 0; i < _data.length(); i++) {
					if (!_data.isNull(i)) {
						JSONObject object = _data.getJSONObject(i);
						if (object.has("type") && object.getString("type").equals("livestream")) {
							String currentTitle = " ";
							// The literal string "null" counts as absent here, the same as a
							// missing key.
							if (object.has("title") && object.getString("title").equals("null") == false) {
								currentTitle = object.getString("title");
							}
							String currentStart = "00:00";
							if (object.has("start") && object.getString("start").equals("null") == false) {
								currentStart = object.getString("start");
							}
							String currentEnd = "00:00";
							if (object.has("end") && object.getString("end").equals("null") == false) {
								currentEnd = object.getString("end");
							}

							VideoLivestream currentStream = new VideoLivestream(currentTitle, currentStart, currentEnd);
							if (object.has("live")) {
								// The "live" value is passed on as a string, not converted to a
								// boolean.
								currentStream.setIsLive(object.getString("live"));
							}

							// get media
							JSONArray mediaArray = object.getJSONArray("mediadata");
							for (int l = 0; l < mediaArray.length(); l++) {
								if (!mediaArray.isNull(l)) {
									JSONObject mediaJSON = mediaArray.getJSONObject(l);

									// get media type and media url
									JSONArray names = mediaJSON.names();
									for (int k = 0; k < names.length(); k++) {
										String mediaType = names.getString(k);
										String mediaURL = mediaJSON.getString(mediaType);
										currentStream.addMedia(mediaType, mediaURL);
									}
								}
							}

							// images
							if (object.has("images")) {
								JSONArray imageArray = object.getJSONArray("images");
								// Images are parsed by the inherited extractImages.
								currentStream.addImageList(extractImages(imageArray));
							}

							// add stream
							_dsIndex.addLivestream(currentStream);
						}

					}
				}
			} catch (Exception _e) {
				// stop at the first malformed livestream, keeping those already added
			}
		}
	}
}
