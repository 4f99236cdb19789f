package de.obvovan.tagesschau.json;

import de.obvovan.tagesschau.dataset.DatasetArchive;
import de.obvovan.tagesschau.dataset.DatasetCulture;
import de.obvovan.tagesschau.dataset.items.ArchiveDay;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static parsers that swallow every exception and return null instead of throwing.
 */
public class ArchiveHandler extends BasicHandler {
	/**
	 * Expects a JSONObject to be converted into a DatasetArchive object
	 * 
	 * @param _json has to be of type JSONObject
	 * @return a DatasetArchive object filled with the JSON data
	 */
	public static DatasetArchive getDatasetArchive(JSONObject _json) {
		try {
			if (_json != null) {
				
				// menuText is required. If it is missing, getString throws and the whole archive
				// parses to null.
				DatasetArchive dsArchive = new DatasetArchive(_json.getString("menuText"));
				
				if(_json.has("requestDate")){
					// optLong gives 0 for a value that is not a number. The has() check leaves the
					// date unset when the key is absent.
					dsArchive.setDatasetDate(_json.optLong("requestDate"));
				}
				
				if(_json.has("archiveDays")){
					// A null result, from a parse failure, adds no archive days. The rest of the
					// archive is still built.
					ArrayList<ArchiveDay> list = extractArchiveDays(_json);
					
					if(list != null){
						for (int i = 0; i < list.size(); i++) {
							dsArchive.addArchiveDay(list.get(i));
						}
					}
				}
								
				if (_json.has("archivePerDayUrls")) {
					
					// These entries carry only day, weekday and url, and become pseudo days
					// without teasers.
					JSONArray moreDays = _json.getJSONArray("archivePerDayUrls");
					
					for (int i = 0; i < moreDays.length(); i++) {
						
						if (!moreDays.isNull(i)) {
							ArchiveDay day = new ArchiveDay();
							JSONObject item = moreDays.getJSONObject(i);
							
							// Datum:
							if (item.has("day") && !item.getString("day").equals("null")) {
								day.setDateString(item.getString("day"));
							}
							else {
								// Missing or null fields become a single space, never null.
								day.setDateString(" ");
							}
							
							// Wochentag:
							if (item.has("weekday") && !item.getString("weekday").equals("null")) {
								day.setWeekday(item.getString("weekday"));
							}
							else {
								day.setWeekday(" ");
							}
							
							// Url:
							if (item.has("url") && !item.getString("url").equals("null")) {
								day.setDetailsURL(item.getString("url"));
							}
							else {
								day.setDetailsURL(" ");
							}
							
							dsArchive.addPseudoArchiveDay(day);
						}
					}
				}
				
				return dsArchive;
			}
		}
		catch (JSONException e) { /* hide all exceptions */}
		catch (Exception e) { /* hide all exceptions */}
		
		// return nothing on exception:	
		return null;
	}
	
	/**
	 * Expects a JSONObject with a DatasetCulture structure to be converted into a DatasetCulture object
	 * 
	 * @param _json has to be of type JSONObject
	 * @return a DatasetCulture object filled with the JSON data
	 */
	public static DatasetCulture getDatasetCulture(JSONObject _json) {
		try {
			// A null _json throws and is caught, so the result is null. The result is also null
			// when archiveDays is absent.
			if (_json.has("archiveDays")) {
				DatasetCulture culture = new DatasetCulture();
				
				if(_json.has("requestDate")){
					culture.setDatasetDate(_json.optLong("requestDate"));
				}
				
				// May set a null list if extracting the archive days fails.
				culture.setArchiveDayList(extractArchiveDays(_json));
				
				return culture;
			}
		}
		catch (Exception e) { /* hide all exceptions */}
		
		// return nothing on exception:
		return null;
	}
	
	
	
	
	
	
	/* ---- */
	
	public static ArrayList<ArchiveDay> extractArchiveDays(JSONObject _json){
		// Returns null when archiveDays is absent or on any exception. One malformed day or teaser
		// discards the whole list. Entries without an "archiveDay" wrapper are skipped.
		try {
			if(_json.has("archiveDays")){
				
				ArrayList<ArchiveDay> list = new ArrayList<ArchiveDay>();
				
				JSONArray days = _json.getJSONArray("archiveDays");
				
				for (int i = 0; i < days.length(); i++) {
					
					if (!days.isNull(i)) {
						JSONObject object = days.getJSONObject(i);
						
						if(object.has("archiveDay")){
							
							/* reassigns the JSONObject itself to it's content object with the structure: */
							/*	"archiveDay": {
	                            "day": "26.10",
	                            "weekday": "Dienstag",
	                            "teasers": [] */
							ArchiveDay day = new ArchiveDay();
							object = object.getJSONObject("archiveDay");
							
							// Datum:
							if (object.has("day") && !object.getString("day").equals("null")) {
								day.setDateString(object.getString("day"));
							}
							else {
								day.setDateString(" ");
							}
							
							// Wochentag:
							if (object.has("weekday") && !object.getString("weekday").equals("null")) {
								day.setWeekday(object.getString("weekday"));
							}
							else {
								day.setWeekday(" ");
							}
							
							// teasers
							if(object.has("teasers")){
								JSONArray teasers = object.getJSONArray("teasers");
								for (int j = 0; j < teasers.length(); j++) {
									if(!teasers.isNull(j)){
										JSONObject teaser = teasers.getJSONObject(j);
										
										// Teasers without a type are skipped.
										if(teaser.has("type")){
											String type = teaser.getString("type");
											
											if(type.equals("audio")){
												day.addTeaserContent(ArchiveHandler.extractAudio(teaser));
											}
											else if(type.equals("video")){
												day.addTeaserContent(ArchiveHandler.extractVideo(teaser));
											}
											else if(type.equals("broadcast")){
												day.addTeaserContent(ArchiveHandler.extractBroadcast(teaser));
											}
											else{
												// Any unrecognised type is parsed as a single story.
												day.addTeaserContent(ArchiveHandler.extractSingleStory(false, teaser));
											}
										} // end if type
									} // end if
								} // end for each teaser
							} // end if teasers
							
							// add extracted archive day to list:
							list.add(day);
							
						} // end if archiveDay
					}
				}
								
				return list;
			}
		}
		catch (Exception e) { /* hide all exceptions */}

		// return nothing on exception:	
		return null;
	}
	
}
