/*
 * Turns a broadcast archive JSON object into a DatasetBroadcast named by its broadcastType and
 * broadcastTitle. It then adds teasers for related broadcast types and the latest broadcasts,
 * which the inherited extractBroadcast parses. A null argument, a missing name key or any
 * exception yields null.
 */
package de.obvovan.tagesschau.json;

import de.obvovan.tagesschau.dataset.DatasetBroadcast;
import de.obvovan.tagesschau.dataset.items.BroadcastTeaser;

import org.json.JSONArray;
import org.json.JSONObject;

public class BroadcastArchiveHandler extends BasicHandler {

	public static DatasetBroadcast getDatasetBroadcast(JSONObject _json) {

		try {
			if (_json != null && _json.has("broadcastType") && _json.has("broadcastTitle")) {

				DatasetBroadcast broadcast = new DatasetBroadcast(_json.getString("broadcastType"), _json.getString("broadcastTitle"));

				if (_json.has("requestDate")) {
					broadcast.setDatasetDate(_json.optLong("requestDate"));
				}

				if (_json.has("broadcastsPerTypeUrls")) {
					JSONArray list = _json.getJSONArray("broadcastsPerTypeUrls");
					for (int i = 0; i < list.length(); i++) {
						if (!list.isNull(i)) {
							JSONObject object = list.getJSONObject(i);
							// A related entry needs all three keys; an entry missing any of them
							// is skipped without failing the dataset.
							if (object.has("broadcastType") && object.has("url") && object.has("broadcastTitle")) {
								broadcast.addRelatedBroadcast(new BroadcastTeaser(object.getString("broadcastType"), object.getString("url"), object.getString("broadcastTitle")));
							}
						}
					}
				}

				if (_json.has("latestBroadcastsPerType")) {
					JSONArray list = _json.getJSONArray("latestBroadcastsPerType");
					for (int i = 0; i < list.length(); i++) {
						if (!list.isNull(i)) {
							broadcast.addBroadcast(BasicHandler.extractBroadcast(list.getJSONObject(i)));
						}
					}
				}

				return broadcast;

			}

		} catch (Exception e) {}

		return null;
	}
}
