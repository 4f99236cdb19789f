/*
 * Builds audio data from JSON: getSingleAudio hands an object of type audio to the inherited
 * extractAudio. getAudioIndex turns an object of type multimediaindex into a DatasetAudio holding
 * tracking pixels, feed date, request date, the audio list and an archive link. Both return null
 * for a null argument, a wrong type or any exception.
 */
package de.obvovan.tagesschau.json;

import de.obvovan.tagesschau.dataset.DatasetAudio;
import de.obvovan.tagesschau.dataset.items.Audio;

import org.json.JSONArray;
import org.json.JSONObject;

public class AudioHandler extends BasicHandler {
	public static Audio getSingleAudio(JSONObject _json) {
		if (_json != null) {
			try {
				if (_json.has("type") && _json.getString("type").equals("audio")) {
					return BasicHandler.extractAudio(_json);
				}
			} catch (Exception e) {}
		}
		return null;
	}

	public static DatasetAudio getAudioIndex(JSONObject _json) {
		try {
			if (_json != null && _json.has("type") && (_json.getString("type").equals("multimediaindex"))) {

				DatasetAudio dsAudio = new DatasetAudio();

				// Pixels under both spellings of the key are appended in turn; an entry lacking
				// trackingPixel throws, and the whole index becomes null.
				if (_json.has("trackingPixels") && !_json.isNull("trackingPixels")) {
					JSONArray pixels = _json.getJSONArray("trackingPixels");
					for (int j = 0; j < pixels.length(); j++) {
						if (!pixels.isNull(j)) {
							JSONObject pixel = pixels.getJSONObject(j);
							dsAudio.addTrackingPixel(pixel.getString("trackingPixel"));
						}
					}
				}
				if (_json.has("TrackingPixels") && !_json.isNull("TrackingPixels")) {
					JSONArray pixels = _json.getJSONArray("TrackingPixels");
					for (int j = 0; j < pixels.length(); j++) {
						if (!pixels.isNull(j)) {
							JSONObject pixel = pixels.getJSONObject(j);
							dsAudio.addTrackingPixel(pixel.getString("trackingPixel"));
						}
					}
				}

				if (_json.has("date") && !(_json.getString("date").equals("null"))) {
					dsAudio.setFeedDate(_json.getString("date"));
				} else {
					dsAudio.setFeedDate(" ");
				}

				if (_json.has("requestDate")) {
					// optLong gives 0 when the value is not a number, instead of failing the
					// parse.
					dsAudio.setDatasetDate(_json.optLong("requestDate"));
				}

				if (_json.has("audios")) {
					JSONArray audios = _json.getJSONArray("audios");
					for (int i = 0; i < audios.length(); i++) {
						if (!audios.isNull(i)) {
							JSONObject object = audios.getJSONObject(i);
							dsAudio.addAudio(BasicHandler.extractAudio(object));
						}
					}
				}

				// A missing or null archive link becomes a single space, as does the feed date
				// above.
				if (_json.has("archiveSevenDays") && !(_json.getString("archiveSevenDays").equals("null"))) {
					dsAudio.setArchiveSevenDaysURL(_json.getString("archiveSevenDays"));
				} else {
					dsAudio.setArchiveSevenDaysURL(" ");
				}

				return dsAudio;
			}
		} catch (Exception e) {}
		return null;
	}
}
