/*
 * Turns the parsed JSON of the news index into a DatasetIndex, and the breaking-news feed into a
 * DatasetPullBreakingNews. getDatasetIndex reads the top-level keys one section at a time and
 * fills a single DatasetIndex. Story, video, audio, gallery, poll, image and broadcast objects
 * come from extract helpers inherited from BasicHandler; stories, livestreams and breaking news go
 * through the private helpers at the end. Absent keys are skipped, and missing or JSON-null texts
 * usually become a single space. A helper may swallow its own exception and keep what it built so
 * far, while any other exception ends the whole parse with null.
 */
package de.obvovan.tagesschau.json;

import android.util.Log;

import de.obvovan.tagesschau.dataset.DatasetIndex;
import de.obvovan.tagesschau.dataset.DatasetPullBreakingNews;
import de.obvovan.tagesschau.dataset.items.AdditionalNews;
import de.obvovan.tagesschau.dataset.items.BreakingNews;
import de.obvovan.tagesschau.dataset.items.Broadcast;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.dataset.items.VideoLivestream;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and extends BasicHandler so its extract helpers can be called
 * unqualified.
 */
public class IndexHandler extends BasicHandler {

    /**
     * Returns null when _json is null or when an exception escapes any section below; otherwise it
     * returns the filled index, even when none of the known keys was present.
     */
    public static DatasetIndex getDatasetIndex(JSONObject _json) {
        if (_json != null) {
            try {
                DatasetIndex dsIndex = new DatasetIndex();

                // getString renders a JSON null as the text "null", so this check leaves the
                // server date unset for both a missing and a null date.
                if (_json.has("date") && !_json.getString("date").equals("null"))
                    dsIndex.setServerDate(_json.getString("date"));

                // optLong yields 0 when the value cannot be read as a number, so a present but
                // non-numeric requestDate stores 0 instead of failing.
                if (_json.has("requestDate"))
                    dsIndex.setDatasetDate(_json.optLong("requestDate"));

                // Pixels are read under both the lower-case and the capitalised key and appended
                // to one list, lower-case first, so a feed carrying both gets both sets. Each
                // element must be an object with a trackingPixel string; one that lacks it throws
                // and ends the whole parse with null.
                if (_json.has("trackingPixels") && !_json.isNull("trackingPixels")) {
                    JSONArray trackingPixelArray = _json.getJSONArray("trackingPixels");
                    for (int i = 0; i < trackingPixelArray.length(); i++) {
                        if (!trackingPixelArray.isNull(i))
                            dsIndex.addTrackingPixel(trackingPixelArray.getJSONObject(i).getString("trackingPixel"));
                    }
                }

                if (_json.has("TrackingPixels") && (!_json.isNull("TrackingPixels"))) {
                    JSONArray trackingPixelArray = _json.getJSONArray("TrackingPixels");
                    for (int i = 0; i < trackingPixelArray.length(); i++) {
                        if (!trackingPixelArray.isNull(i))
                            dsIndex.addTrackingPixel(trackingPixelArray.getJSONObject(i).getString("trackingPixel"));
                    }
                }

                // Each non-null entry goes through extractBreakingNews, which returns null for an
                // entry whose type is not breakingnews; that result is still handed to
                // addBreakingNews.
                if (_json.has("breakingnews")) {
                    JSONArray breakingNewsArray = _json.getJSONArray("breakingnews");
                    for (int i = 0; i < breakingNewsArray.length(); i++) {
                        if (!breakingNewsArray.isNull(i)) {
                            JSONObject breakingNewsObject = breakingNewsArray.getJSONObject(i);
                            dsIndex.addBreakingNews(extractBreakingNews(breakingNewsObject));
                        }
                    }
                }

                // Top stories and teasers land in the same teaser list, and only the flag given to
                // extractSingleStory tells them apart. A malformed entry stops just the rest of
                // its own array, because extractStories catches the exception itself.
                if (_json.has("topstories")) {
                    JSONArray storyArray = _json.getJSONArray("topstories");
                    extractStories(storyArray, true, dsIndex);
                }

                if (_json.has("teasers")) {
                    JSONArray storyArray = _json.getJSONArray("teasers");
                    extractStories(storyArray, false, dsIndex);
                }

                // Each array element is an object whose keys are category headlines, each mapped
                // to an array of items. For example {"Sport":[{"type":"video"},{"type":"x"}]}
                // yields one AdditionalNews named Sport holding one video item, and the unknown
                // type is skipped.
                if (_json.has("additionalNews")) {
                    JSONArray addNewsArray = _json.getJSONArray("additionalNews");
                    for (int i = 0; i < addNewsArray.length(); i++) {
                        if (!addNewsArray.isNull(i)) {
                            JSONObject categoryObject = addNewsArray.getJSONObject(i);

                            if (categoryObject != null) {
                                JSONArray categoryNames = categoryObject.names();

                                // names() returns null for an object with no keys, which the loop
                                // condition guards against.
                                for (int j = 0; categoryNames != null && j < categoryNames.length(); j++) {
                                    if (!categoryNames.isNull(j)) {
                                        String categoryHeadline = categoryNames.getString(j);
                                        // A headline whose value is not an array throws here and
                                        // aborts the whole parse.
                                        JSONArray categoryItemArray = categoryObject.getJSONArray(categoryHeadline);

                                        AdditionalNews addNews = new AdditionalNews(categoryHeadline);

                                        for (int u = 0; u < categoryItemArray.length(); u++) {
                                            if (!categoryItemArray.isNull(u)) {
                                                JSONObject categoryItemObject = categoryItemArray.getJSONObject(u);

                                                if (categoryItemObject != null) {
                                                    if (categoryItemObject.has("type")) {
                                                        String type = categoryItemObject.getString("type");

                                                        // Only story, video, audio and imagegallery items
                                                        // are kept; items with another type, or with no type
                                                        // at all, are dropped without notice.
                                                        if (type.equals("story"))
                                                            addNews.addAdditionalItem(extractSingleStory(false, categoryItemObject));

                                                        else if (type.equals("video"))
                                                            addNews.addAdditionalItem(extractVideo(categoryItemObject));

                                                        else if (type.equals("audio"))
                                                            addNews.addAdditionalItem(extractAudio(categoryItemObject));

                                                        else if (type.equals("imagegallery"))
                                                            addNews.addAdditionalItem(extractImageGallery(categoryItemObject));
                                                    }
                                                }
                                            }
                                        }
                                        // Added even when none of its items were kept, so an empty
                                        // category still appears in the index.
                                        dsIndex.addAdditionalItem(addNews);
                                    }
                                }
                            }
                        }
                    }
                }

                // Every multimedia entry is checked for all the keys below, so a later entry with
                // the same key calls the single-value setters again, while livestreams and
                // broadcasts are appended.
                if (_json.has("multimedia")) {
                    JSONArray multimediaArray = _json.getJSONArray("multimedia");
                    for (int i = 0; i < multimediaArray.length(); i++) {
                        if (!multimediaArray.isNull(i)) {
                            JSONObject mediaObject = multimediaArray.getJSONObject(i);
                            if (mediaObject.has("livestreams")) {
                                JSONArray livestreamArray = mediaObject.getJSONArray("livestreams");
                                // extractLivestreams swallows its own errors, so a bad livestream
                                // keeps the earlier ones and this parse carries on.
                                extractLivestreams(livestreamArray, dsIndex);
                            }

                            if (mediaObject.has("tsInHundredSeconds")) {
                                JSONObject tsHundSec = mediaObject.getJSONObject("tsInHundredSeconds");
                                dsIndex.setTsHundredSecVideo(extractVideo(tsHundSec));
                            }

                            if (mediaObject.has("tagesschau24"))
                                dsIndex.setTs24URL(mediaObject.getString("tagesschau24"));

                            if (mediaObject.has("tagesschau24Image")) {
                                JSONArray tsImageArray = mediaObject.getJSONArray("tagesschau24Image");
                                ArrayList<Image> imageList = extractImages(tsImageArray);
                                // Only the first image is used; a null or empty list leaves the
                                // tagesschau24 image unset.
                                if (imageList != null && imageList.size() > 0)
                                    dsIndex.setTs24Image(imageList.get(0));
                            }

                            if (mediaObject.has("latestBroadcasts")) {
                                JSONObject latestBroadcastObject = mediaObject.getJSONObject("latestBroadcasts");

                                if (latestBroadcastObject.has("latestBroadcast")) {
                                    JSONObject latestBroadcastGroup = latestBroadcastObject.getJSONObject("latestBroadcast");
                                    // The single latest broadcast always goes to the multimedia
                                    // list, whatever its show-on-top flag says.
                                    dsIndex.addMultimediaContent(extractBroadcast(latestBroadcastGroup));
                                }

                                if (latestBroadcastObject.has("latestBroadcastsPerType")) {
                                    JSONArray latestBroadcastGroup = latestBroadcastObject.getJSONArray("latestBroadcastsPerType");
                                    for (int j = 0; j < latestBroadcastGroup.length(); j++) {
                                        if (!latestBroadcastGroup.isNull(j)) {
                                            Broadcast broadcast;
                                            JSONObject object = latestBroadcastGroup.getJSONObject(j);

                                            broadcast = extractBroadcast(object);

                                            // Per-type broadcasts are split: those flagged
                                            // show-on-top go to their own list, the rest join the
                                            // multimedia list.
                                            if (broadcast.isShowOnTop())
                                                dsIndex.addShowOnTopBroadcast(broadcast);
                                            else
                                                dsIndex.addMultimediaContent(broadcast);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // weather must be an object when present; the video and the details URL inside it
                // are each optional.
                if (_json.has("weather")) {
                    JSONObject weatherObject = _json.getJSONObject("weather");

                    if (weatherObject.has("video")) {
                        JSONObject videoObject = weatherObject.getJSONObject("video");

                        dsIndex.addWeatherContent(extractVideo(videoObject));
                    }

                    if (weatherObject.has("weatherDetails")) {
                        JSONObject detailsObject = weatherObject.getJSONObject("weatherDetails");

                        if (detailsObject.has("url"))
                            dsIndex.setWeatherDetailsURL(detailsObject.getString("url"));
                    }
                }

                // Only entries of type story become last stories; other types are ignored.
                if (_json.has("laststory")) {
                    JSONArray laststory = _json.getJSONArray("laststory");
                    for (int i = 0; i < laststory.length(); i++) {
                        if (!laststory.isNull(i)) {
                            JSONObject object = laststory.getJSONObject(i);
                            if (object.has("type")) {
                                String type = object.getString("type");
                                if (type.equals("story"))
                                    dsIndex.addLastStory(extractSingleStory(false, object));
                            }
                        }
                    }
                }

                // A missing or null archive link is stored as a single space, the same placeholder
                // used for absent breaking-news texts.
                if (_json.has("archiveSevenDays") && !_json.getString("archiveSevenDays").equals("null")) {
                    dsIndex.setArchiveSevenDaysURL(_json.getString("archiveSevenDays"));
                } else
                    dsIndex.setArchiveSevenDaysURL(" ");

                // optJSONArray returns null when boxRight is not an array, such as a JSON null or
                // an object. Returning early then skips nothing only because boxRight is the last
                // section read; a section added after this block would be skipped as well.
                if (_json.has("boxRight")) {
                    JSONArray boxRightArray = _json.optJSONArray("boxRight");

                    if (boxRightArray == null) {
                        return dsIndex;
                    }


                    for (int i = 0; i < boxRightArray.length(); i++) {
                        if (!boxRightArray.isNull(i)) {
                            // optJSONObject returns null for an element that is not an object, so
                            // such elements are passed over instead of throwing.
                            JSONObject boxRightObject = boxRightArray.optJSONObject(i);
                            if (boxRightObject != null && boxRightObject.has("type")) {
                                String type = boxRightObject.getString("type");

                                // Box-right content takes the same types as additional news plus
                                // poll; anything else is dropped.
                                if (type.equals("story"))
                                    dsIndex.addBoxRightContent(extractSingleStory(false, boxRightObject));

                                else if (type.equals("video"))
                                    dsIndex.addBoxRightContent(extractVideo(boxRightObject));

                                else if (type.equals("audio"))
                                    dsIndex.addBoxRightContent(extractAudio(boxRightObject));

                                else if (type.equals("imagegallery"))
                                    dsIndex.addBoxRightContent(extractImageGallery(boxRightObject));

                                else if (type.equals("poll"))
                                    dsIndex.addBoxRightContent(extractPoll(boxRightObject));
                            }
                        }
                    }

                }

                return dsIndex;

            } catch (JSONException _e) {
                // Both catches only log and fall through to return null, so the caller gets the
                // same result for a broken feed as for a null input.
                Log.i("FileLogger", "JsonException " + _e.getMessage());
            } catch (Exception _e) {
                Log.i("FileLogger", "Exception " + _e.getMessage());
            }
        }
        return null;
    }

    /**
     * Reads only the breakingnews array. Returns an empty DatasetPullBreakingNews when the key is
     * missing, and null for a null input or on a JSONException, which discards entries already
     * read.
     */
    public static DatasetPullBreakingNews getDatasetPullBreakingNews(JSONObject _json) {
        if (_json != null) {
            try {
                DatasetPullBreakingNews dsPullBreakingNews = new DatasetPullBreakingNews();

                if (_json.has("breakingnews")) {
                    JSONArray breakingNewsArray = _json.getJSONArray("breakingnews");
                    for (int i = 0; i < breakingNewsArray.length(); i++) {
                        if (!breakingNewsArray.isNull(i)) {
                            JSONObject breakingNewsObject = breakingNewsArray.getJSONObject(i);
                            dsPullBreakingNews.addBreakingNews(extractBreakingNews(breakingNewsObject));
                        }
                    }
                }

                return dsPullBreakingNews;
            } catch (JSONException e) {
            }
        }
        return null;
    }

    /**
     * Adds each non-null entry of _data as a story teaser, marked as top story when _isTopStory is
     * true. A JSONException ends the loop but keeps the teasers already added, and the caller is
     * not told.
     */
    private static void extractStories(JSONArray _data, boolean _isTopStory, DatasetIndex _dsIndex) {
        try {
            for (int i = 0; i < _data.length(); i++) {
                if (!_data.isNull(i)) {
                    JSONObject storyObject = _data.getJSONObject(i);
                    _dsIndex.addStoryTeaser(extractSingleStory(_isTopStory, storyObject));
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Builds a VideoLivestream from each entry of type livestream and adds it to _dsIndex in array
     * order. Any exception ends the loop, keeping only the livestreams added before the failing
     * entry.
     */
    private static void extractLivestreams(JSONArray _data, DatasetIndex _dsIndex) {
        if (_data != null) {
            try {
                for (int i = 0; i < _data.length(); i++)
                    if (!_data.isNull(i)) {
                        JSONObject livestreamObject = _data.getJSONObject(i);

                        if (livestreamObject.has("type") && livestreamObject.getString("type").equals("livestream")) {
                            // Defaults for a missing or JSON-null field: a single space for the
                            // title and 00:00 for start and end.
                            String title = " ";
                            String start = "00:00";
                            String end = "00:00";

                            if (livestreamObject.has("title") && !livestreamObject.getString("title").equals("null"))
                                title = livestreamObject.getString("title");

                            if (livestreamObject.has("start") && !livestreamObject.getString("start").equals("null"))
                                start = livestreamObject.getString("start");

                            if (livestreamObject.has("end") && !livestreamObject.getString("end").equals("null"))
                                end = livestreamObject.getString("end");

                            VideoLivestream vls = new VideoLivestream(title, start, end);

                            if (livestreamObject.has("live"))
                                vls.setIsLive(livestreamObject.getString("live"));

                            // mediadata is required: an entry without it throws, which stops this
                            // and every later livestream.
                            JSONArray mediaDataArray = livestreamObject.getJSONArray("mediadata");
                            for (int k = 0; k < mediaDataArray.length(); k++)
                                if (!mediaDataArray.isNull(k)) {
                                    JSONObject mediaObject = mediaDataArray.getJSONObject(k);

                                    // Each key of a media object is taken as a quality name and
                                    // its value as the URL, so {"q1":"u1","q2":"u2"} adds two
                                    // media. An object with no keys makes names() return null, and
                                    // the resulting exception ends the loop through the catch.
                                    JSONArray mediaQualityNames = mediaObject.names();
                                    for (int l = 0; l < mediaQualityNames.length(); l++) {
                                        String mediaQuality = mediaQualityNames.getString(l);
                                        String mediaURL = mediaObject.getString(mediaQuality);

                                        vls.addMedia(mediaQuality, mediaURL);
                                    }
                                }

                            if (livestreamObject.has("images")) {
                                JSONArray imageArray = livestreamObject.getJSONArray("images");
                                ArrayList<Image> imageList = extractImages(imageArray);
                                // The whole image list is attached here, unlike the tagesschau24
                                // image where only the first image is kept.
                                vls.addImageList(imageList);
                            }
                            // Added only after media and images are attached, so a failure in
                            // either leaves this livestream out of the index.
                            _dsIndex.addLivestream(vls);
                        }

                    }
            }catch(Exception _e){
            }
        }
    }

    /**
     * Returns a BreakingNews only for a non-null object whose type is breakingnews; in every other
     * case, and on any exception, it returns null.
     */
    private static BreakingNews extractBreakingNews(JSONObject _breakingNewsObject) {
        try {
            if (_breakingNewsObject != null && _breakingNewsObject.has("type") && _breakingNewsObject.getString("type").equals("breakingnews")) {
                BreakingNews bn = new BreakingNews();

                // Each text field below follows one rule: a missing or JSON-null value is replaced
                // by a single space, so every setter receives a string.
                if (_breakingNewsObject.has("date") && !_breakingNewsObject.getString("date").equals("null"))
                    bn.setDate(_breakingNewsObject.getString("date"));
                else
                    bn.setDate(" ");

                // Tracking pixels are read under both spellings and appended, as in
                // getDatasetIndex; an element without trackingPixel throws and turns the whole
                // result into null.
                if (_breakingNewsObject.has("trackingPixels") && !_breakingNewsObject.isNull("trackingPixels")) {
                    JSONArray trackingPixelArray = _breakingNewsObject.getJSONArray("trackingPixels");
                    for (int i = 0; i < trackingPixelArray.length(); i++) {
                        if (!trackingPixelArray.isNull(i))
                            bn.addTrackingPixel(trackingPixelArray.getJSONObject(i).getString("trackingPixel"));
                    }
                }

                if (_breakingNewsObject.has("TrackingPixels") && (!_breakingNewsObject.isNull("TrackingPixels"))) {
                    JSONArray trackingPixelArray = _breakingNewsObject.getJSONArray("TrackingPixels");
                    for (int i = 0; i < trackingPixelArray.length(); i++) {
                        if (!trackingPixelArray.isNull(i))
                            bn.addTrackingPixel(trackingPixelArray.getJSONObject(i).getString("trackingPixel"));
                    }
                }

                if (_breakingNewsObject.has("details") && !_breakingNewsObject.getString("details").equals("null"))
                    bn.setDetailsURL(_breakingNewsObject.getString("details"));
                else
                    bn.setDetailsURL(" ");

                if (_breakingNewsObject.has("topline") && !_breakingNewsObject.getString("topline").equals("null"))
                    bn.setTopline(_breakingNewsObject.getString("topline"));
                else
                    bn.setTopline(" ");

                if (_breakingNewsObject.has("headline") && !_breakingNewsObject.getString("headline").equals("null"))
                    bn.setHeadline(_breakingNewsObject.getString("headline"));
                else
                    bn.setHeadline(" ");

                // The shorttext field is stored through setShortTitle.
                if (_breakingNewsObject.has("shorttext") && !_breakingNewsObject.getString("shorttext").equals("null"))
                    bn.setShortTitle(_breakingNewsObject.getString("shorttext"));
                else
                    bn.setShortTitle(" ");

                return bn;
            }
        } catch (Exception e) {
        }
        return null;
    }
}
