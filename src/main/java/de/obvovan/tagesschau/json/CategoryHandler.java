package de.obvovan.tagesschau.json;

import de.obvovan.tagesschau.dataset.DatasetCategory;
import de.obvovan.tagesschau.dataset.DatasetRegional;
import de.obvovan.tagesschau.dataset.items.ArchiveDay;
import de.obvovan.tagesschau.dataset.items.FederalState;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CategoryHandler
 * <p>
 * Implementation of BasicHandler, expanded by some methods, which are needed
 * for generating a DatasetCategory or a DatasetRegional, which contains all data
 * to display the category or regional content.
 * <p>
 * Third Party Libraries: org.json.JSONObject, org.json.JSONArray
 *
 * @see BasicHandler
 */
public class CategoryHandler extends BasicHandler {

    /**
     * Generates a DatasetCategory-object with all the data of a JSONObject.
     *
     * @param _json The JSONObject
     * @return A DatasetCategory-object with all content of the JSONObject
     */
    public static DatasetCategory getDatasetCategory(JSONObject _json) {
        // Any exception below discards everything parsed so far, and the method returns null. The
        // exception is when a story array fails inside extractStories, which catches that error
        // itself.
        try {
            if (_json != null) {
                // The menu text is the one required field. Without it getString throws, and the
                // whole category becomes null.
                DatasetCategory dsCategory = new DatasetCategory(_json.getString("menuText"));
                // Extract TrackingPixels
                if (_json.has("trackingPixels") && !_json.isNull("trackingPixels")) {
                    JSONArray pixels = _json.getJSONArray("trackingPixels");
                    for(int j=0; j<pixels.length(); j++) {
                        // Null entries are skipped. A non-null entry without "trackingPixel"
                        // throws and ends the whole call with null.
                        if (!pixels.isNull(j)) {
                            JSONObject pixel = pixels.getJSONObject(j);
                            dsCategory.addTrackingPixel(pixel.getString("trackingPixel"));
                        }
                    }
                }
                // Both spellings of the key are read. If both are present, pixels from both are
                // added, the lower-case ones first.
                if (_json.has("TrackingPixels") && !_json.isNull("TrackingPixels")) {
                    JSONArray pixels = _json.getJSONArray("TrackingPixels");
                    for(int j = 0; j < pixels.length(); j++) {
                        if (!pixels.isNull(j)) {
                            JSONObject pixel = pixels.getJSONObject(j);
                            dsCategory.addTrackingPixel(pixel.getString("trackingPixel"));
                        }
                    }
                }
                // Extract request date
                if(_json.has("requestDate")) {
                    // optLong gives 0 when the value is not a number, so the date is set to 0
                    // rather than failing.
                    dsCategory.setDatasetDate(_json.optLong("requestDate"));
                }
                // Extract top stories.
                if (_json.has("topstories")) {
                    // Top stories are extracted before the plain teasers and carry the top-story
                    // flag. A bad entry stops only the rest of its own array.
                    extractStories(_json.getJSONArray("topstories"), true, dsCategory);
                }
                // Extract stories.
                if (_json.has("teasers")) {
                    extractStories(_json.getJSONArray("teasers"), false, dsCategory);
                }
                // Extract right column content.
                if (_json.has("boxRight")) {
                    // optJSONArray yields null for a value that is not an array, so a malformed
                    // right column is skipped instead of aborting the category.
                    JSONArray array = _json.optJSONArray("boxRight");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            if (!array.isNull(i)) {
                                // Non-object entries and entries without a type are skipped. Types
                                // other than the four below are silently ignored.
                                JSONObject object = array.optJSONObject(i);
                                if (object != null && object.has("type")) {
                                    String type = object.getString("type");
                                    // Story is a normal news article
                                    if (type.equals("story")) {
                                        dsCategory.addBoxRightContent(extractSingleStory(false, object));
                                    }
                                    // Video is a video article
                                    else if (type.equals("video")) {
                                        dsCategory.addBoxRightContent(extractVideo(object));
                                    }
                                    // Audio is an audio (radio/download) file
                                    else if (type.equals("audio")) {
                                        dsCategory.addBoxRightContent(extractAudio(object));
                                    }
                                    // ImageGallery
                                    else if (type.equals("imagegallery")) {
                                        dsCategory.addBoxRightContent(extractImageGallery(object));
                                    }
                                }
                            }
                        }
                    }
                }
                // Extract Archiveday
                if (_json.has("archiveDay")) {
                    JSONObject object = _json.getJSONObject("archiveDay");
                    // The archive day is set even when all its fields are missing. Absent texts
                    // become a single space.
                    ArchiveDay archive = new ArchiveDay();
                    // Extract date.
                    if (object.has("day") && !object.getString("day").equals("null")) {
                        archive.setDateString(object.getString("day"));
                    } else {
                        archive.setDateString(" ");
                    }
                    // Extract weekday.
                    if (object.has("weekday") && !object.getString("weekday").equals("null")) {
                        archive.setWeekday(object.getString("weekday"));
                    } else {
                        archive.setWeekday(" ");
                    }
                    // Extract stories.
                    if (object.has("teasers")) {
                        // Archive teasers are never flagged as top stories.
                        extractStories(object.getJSONArray("teasers"), false, archive);
                    }
                    dsCategory.setArchiveDay(archive);
                }
                // Extract URL to 7day archive.
                if (_json.has("archiveSevenDays") && !_json.getString("archiveSevenDays").equals("null")) {
                    dsCategory.setArchiveSevenDaysURL(_json.getString("archiveSevenDays"));
                } else {
                    dsCategory.setArchiveSevenDaysURL(" ");
                }
                return dsCategory;
            }
        } catch (JSONException e) {
            // Just Return null in case of a JSONException
        } catch (Exception e) {
            // Just Return null in case of any other exception
        }
        // Reached for null input or after any exception.
        return null;
    }

    /**
     * Generates a DatasetRegional-object with all the data of a given JSONObject.
     *
     * @param _json JSONObject, which should be converted to a DatasetRegional.
     * @return A DatasetRegional-object with all the data from the _json-Object.
     */
    public static DatasetRegional getDatasetRegional(JSONObject _json) {
        try {
            // Only a JSON object typed "regionalnews" is converted. Any other or missing type
            // returns null.
            if (_json != null && _json.has("type") && _json.getString("type").equals("regionalnews")) {
                DatasetRegional dsRegion = new DatasetRegional();
                // Extract TrackingPixels
                if (_json.has("trackingPixels") && !_json.isNull("trackingPixels")) {
                    JSONArray pixels = _json.getJSONArray("trackingPixels");
                    for(int j=0; j<pixels.length(); j++) {
                        if (!pixels.isNull(j)) {
                            JSONObject pixel = pixels.getJSONObject(j);
                            dsRegion.addTrackingPixel(pixel.getString("trackingPixel"));
                        }
                    }
                }
                if (_json.has("TrackingPixels") && !_json.isNull("TrackingPixels")) {
                    JSONArray pixels = _json.getJSONArray("TrackingPixels");
                    for(int j=0; j<pixels.length(); j++) {
                        if (!pixels.isNull(j)) {
                            JSONObject pixel = pixels.getJSONObject(j);
                            dsRegion.addTrackingPixel(pixel.getString("trackingPixel"));
                        }
                    }
                }
                // Extract request date
                if (_json.has("requestDate")) {
                    // A non-numeric request date becomes 0.
                    dsRegion.setDatasetDate(_json.optLong("requestDate"));
                }
                // Extract link to details web.
                if (_json.has("detailsWeb") && !_json.getString("detailsWeb").equals("null")) {
                    dsRegion.setDetailsWeb(_json.getString("detailsWeb"));
                } else {
                    dsRegion.setDetailsWeb(" ");
                }
                // Get states
                if(_json.has("federalStates") && !_json.isNull("federalStates")) {
                    JSONArray states = _json.getJSONArray("federalStates");
                    for(int i=0; i<states.length(); i++) {
                        if(!states.isNull(i)) {
                            JSONObject object = states.getJSONObject(i);
                            // Each non-null state entry must name its state. Otherwise the whole
                            // regional dataset is null.
                            FederalState stateObject = new FederalState(object.getString("federalState"));

                            // Get stories.
                            if (object.has("teasers")) {
                                JSONArray stories = object.getJSONArray("teasers");
                                for(int j=0; j<stories.length(); j++) {
                                    if(!stories.isNull(j)) {
                                        // Read as teasers, as in extractStories, so the page builds
                                        // them like a category's; a bad teaser is left out.
                                        stateObject.addStoryTeaser(extractSingleStory(false, stories.getJSONObject(j)));
                                    }
                                }
                            }

                            dsRegion.addFederalState(stateObject);
                        }
                    }
                }

                return dsRegion;
            }
        } catch (Exception e) {
            // Just Return null in case of any exception
        }
        return null;
    }

    /**
     * extractStories
     *
     * Extract all stories within a header and add them to a DatasetCategory of a JsonObject.
     *
     * @param _data The JSON-Array, that contains the stories.
     * @param _isTopStory Boolean indicates if stories are top stories.
     * @param _dsIndex DatasetCategory, that handles the stories.
     */
    private static void extractStories(JSONArray _data, boolean _isTopStory, DatasetCategory _dsIndex) {
        // The catch sits outside the loop, so the first bad entry ends the loop. Stories added
        // before it stay in the dataset. Exceptions other than JSONException still reach the
        // caller.
        try {
            for (int i = 0; i < _data.length(); i++) {
                if (!_data.isNull(i)) {
                    JSONObject story = _data.getJSONObject(i);
                    _dsIndex.addStoryTeaser(extractSingleStory(_isTopStory, story));
                }
            }
        } catch (JSONException _e) {
            // Just return, in case of an exception.
        }
    }

    /**
     * extractStories
     *
     * This method extracts all stories within a header and add them to an archiveDay.
     *
     * @param _data The JSON-Array, that contains the stories.
     * @param _isTopStory Boolean indicates if stories are top stories.
     * @param _archive The ArchiveDay, that handles the stories.
     */
    private static void extractStories(JSONArray _data, boolean _isTopStory, ArchiveDay _archive) {
        // Same contract as the DatasetCategory overload, but the teasers go to the archive day.
        try {
            for (int i = 0; i < _data.length(); i++) {
                if (!_data.isNull(i)) {
                    JSONObject story = _data.getJSONObject(i);

                    _archive.addTeaserContent(extractSingleStory(_isTopStory, story));
                }
            }
        } catch (JSONException _e) {
            // Just return, in case of an exception.
        }
    }
}
