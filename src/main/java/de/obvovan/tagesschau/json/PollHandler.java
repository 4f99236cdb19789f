/*
 * Turns poll JSON into DatasetPoll and PollResult objects. getDatasetPoll reads the poll object
 * itself as the main poll and its latestPolls as further polls, using the inherited extractPoll,
 * while getPollResult reads numbered answer fields. Both return null for a null input or on any
 * exception.
 */
package de.obvovan.tagesschau.json;

import de.obvovan.tagesschau.dataset.DatasetPoll;
import de.obvovan.tagesschau.dataset.items.PollResult;
import de.obvovan.tagesschau.dataset.items.PollSingleResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class PollHandler extends BasicHandler{

	/**
	 * Accepts only an object whose type is poll; the same object supplies the main poll and,
	 * through latestPolls, the list of further polls.
	 */
	public static DatasetPoll getDatasetPoll(JSONObject _json){
		
		try{
			if(_json != null && _json.has("type") && _json.getString("type").equals("poll")){
				DatasetPoll datasetPoll = new DatasetPoll();
				
				datasetPoll.setMainPoll(extractPoll(_json));

				if(_json.has("requestDate"))
					datasetPoll.setDatasetDate(_json.optLong("requestDate"));
				
				// Pixels under the lower-case and the capitalised key are both appended; an
				// element lacking trackingPixel throws and the method returns null.
				if(_json.has("trackingPixels") && !_json.isNull("trackingPixels")){
					JSONArray trackingPixelArray = _json.getJSONArray("trackingPixels");
						for (int i = 0; i < trackingPixelArray.length(); i++) {
							if (!trackingPixelArray.isNull(i))
								datasetPoll.addTrackingPixel(trackingPixelArray.getJSONObject(i).getString("trackingPixel"));
						}
				}
				
				
				if(_json.has("TrackingPixels") && (!_json.isNull("TrackingPixels"))){
					JSONArray trackingPixelArray = _json.getJSONArray("TrackingPixels");
						for (int i = 0; i < trackingPixelArray.length(); i++) {
							if (!trackingPixelArray.isNull(i))
								datasetPoll.addTrackingPixel(trackingPixelArray.getJSONObject(i).getString("trackingPixel"));
						}
				}
				
				
				if(_json.has("latestPolls")){
					JSONArray pollArray = _json.getJSONArray("latestPolls");
						for(int i = 0; i < pollArray.length(); i++)
							if(!pollArray.isNull(i)){
								JSONObject pollObject = pollArray.getJSONObject(i);
								datasetPoll.addPoll(extractPoll(pollObject));
							}
				}					
				return datasetPoll;
			}
		}catch(Exception _e){
			
		}
		return null;
	}
	
	public static PollResult getPollResult(JSONObject _json){
		
		try{
			if(_json != null){
				PollResult pr = new PollResult();
				
				if(_json.has("headline") )
					pr.setHeadline(_json.getString("headline"));
				
				if(_json.has("description"))
					pr.setDescription(_json.getString("description"));
				
				// Unlike headline and description, attention falls back to a single space when it
				// is missing or JSON null.
				if(_json.has("attention") && !_json.isNull("attention"))
					pr.setAttention(_json.getString("attention"));
				else
					pr.setAttention(" ");
				
				if(_json.has("choices") && !_json.isNull("choices"))
					pr.setNumberOfChoices(_json.getInt("choices"));
				
				String idName_text = "text";
				String idName_result = "result";
				String idName_percent = "percent";
				
				// Answers sit in numbered keys text0, result0, percent0 and so on up to choices
				// minus one. A number with no text key is skipped, so with choices 3 and only
				// text0 and text2 present, the results are stored under "0" and "2".
				for(int i = 0; i < pr.getNumberOfChoices(); i++){
					
					if(_json.has(idName_text+i)){
						PollSingleResult psr = new PollSingleResult(i);
						psr.setText(_json.getString(idName_text+i));
						
						if(_json.has(idName_result+i))
							psr.setResult(_json.getString(idName_result+i));
						
						if(_json.has(idName_percent+i))
							psr.setPercent(_json.getString(idName_percent+i));
						
						pr.addPollResult(String.valueOf(i),psr);
					}
				}
				
				if(_json.has("total"))
					pr.setTotalVotes(_json.getInt("total"));
				
				return pr;
			}
		}catch(Exception _e){
			
		}
		return null;
	}
	
}
