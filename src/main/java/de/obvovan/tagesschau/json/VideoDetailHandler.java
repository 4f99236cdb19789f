/*
 * Parses one video through the inherited extractVideo and returns null if that throws.
 */
package de.obvovan.tagesschau.json;

import de.obvovan.tagesschau.dataset.items.Video;

import org.json.JSONObject;

public class VideoDetailHandler extends BasicHandler {

	public static Video getVideo(JSONObject _json) {
		Video video = null;
		try {
			video = extractVideo(_json);
		} catch (Exception _e) {
		}

		return video;
	}
}
