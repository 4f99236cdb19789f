/*
 * Converts JSON objects from a news feed into the app's item objects: images, videos, audio, image
 * galleries, story teasers, broadcasts, link boxes and polls. Each static extract method reads
 * known keys and substitutes a single space (or a fixed timecode) when a key is missing or holds
 * JSON null. Each method returns null when parsing throws. Image arrays are handed to
 * extractImages, and extractStoryBasic routes entries of "multimedia-buttons" by their "type" to
 * the other extractors, including extractSingleStory, which calls back into extractStoryBasic. No
 * state is shared: every method builds fresh objects, except extractStoryBasic, which fills a
 * Story the caller may pass in.
 */
package de.obvovan.tagesschau.json;

import android.text.TextUtils;
import android.util.Log;

import de.obvovan.tagesschau.dataset.items.Audio;
import de.obvovan.tagesschau.dataset.items.Broadcast;
import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.dataset.items.Correspondent;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.dataset.items.ImageGallery;
import de.obvovan.tagesschau.dataset.items.LinkBox;
import de.obvovan.tagesschau.dataset.items.Poll;
import de.obvovan.tagesschau.dataset.items.Story;
import de.obvovan.tagesschau.dataset.items.StoryTeaser;
import de.obvovan.tagesschau.dataset.items.Video;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers; the protected ones are reachable from subclasses and from classes in
 * the same package, and extractBroadcast is public.
 */
public abstract class BasicHandler {
    /**
     * Builds Image objects from an array of image entries. Any JSONException returns null for the
     * whole list, so one malformed entry discards the images already parsed, not just that entry.
     * A malformed entry is one missing "type" or "variants", or one with a pixel object lacking
     * "trackingPixel". Null slots and entries whose type is not "image" are skipped, so the list
     * can be empty.
     */
    protected static ArrayList<Image> extractImages(JSONArray _images) {
        try {
            if (_images != null) {
                // Capacity 3 is only the starting size; the list grows as more images are added.
                ArrayList<Image> imageList = new ArrayList<Image>(3);
                for (int i = 0; i < _images.length(); i++) {
                    if (!_images.isNull(i)) {
                        // The type check below reads "type" with getString, which throws when the
                        // key is absent, so a typeless entry ends the whole method with null
                        // instead of being skipped.
                        JSONObject image = _images.getJSONObject(i);
                        // check if object is a image
                        if (image.getString("type").equals("image")) {
                            // init image
                            Image elem;
                            // get alttext
                            String temp;
                            // Android's org.json getString returns the text "null" for a JSON
                            // null, so this comparison treats an explicit null like a missing key.
                            // Example: {"alttext": null} gives temp = " ", the same as leaving the
                            // key out.
                            if (image.has("alttext") && !image.getString("alttext").equals("null")) {
                                temp = image.getString("alttext");
                            } else {
                                // A single space, not an empty string, marks a missing value
                                // throughout this class.
                                temp = " ";
                            }
                            // get caption
                            String temp2 = " ";
                            if (image.has("caption") && !image.getString("caption").equals("null")) {
                                temp2 = image.getString("caption");
                            }
                            // create image and set attributes
                            elem = new Image(temp, temp2);

                            // Get tracking information
                            if (image.has("trackingPixels") && !image.isNull("trackingPixels")) {
                                // Pixels are read from both "trackingPixels" and "TrackingPixels".
                                // When both keys exist, the entries of both are appended to the
                                // same image, lower-case key first. Each non-null entry must be an
                                // object holding "trackingPixel"; otherwise the exception voids
                                // the whole list.
                                JSONArray trackingPixels = image.getJSONArray("trackingPixels");
                                // store trackings in image
                                for (int j = 0; j < trackingPixels.length(); j++) {
                                    if (!trackingPixels.isNull(j)) {
                                        JSONObject trackingPixel = trackingPixels.getJSONObject(j);
                                        elem.addTrackingPixel(trackingPixel.getString("trackingPixel"));
                                    }
                                }
                            }
                            if (image.has("TrackingPixels") && !image.isNull("TrackingPixels")) {
                                JSONArray trackingPixels = image.getJSONArray("TrackingPixels");
                                // store trackings in image
                                for (int j = 0; j < trackingPixels.length(); j++) {
                                    if (!trackingPixels.isNull(j)) {
                                        JSONObject trackingPixel = trackingPixels.getJSONObject(j);
                                        elem.addTrackingPixel(trackingPixel.getString("trackingPixel"));
                                    }
                                }
                            }
                            // get detail information
                            if (image.has("source") && !image.getString("source").equals("null")) {
                                // Source, credits, details URL and date follow one pattern: the
                                // value when present and not null, otherwise " ".
                                elem.setSource(image.getString("source"));
                            } else {
                                elem.setSource(" ");
                            }
                            if (image.has("credits") && !image.getString("credits").equals("null")) {
                                elem.setCredits(image.getString("credits"));
                            } else {
                                elem.setCredits(" ");
                            }
                            if (image.has("details") && !image.getString("details").equals("null")) {
                                elem.setDetailsURL(image.getString("details"));
                            } else {
                                elem.setDetailsURL(" ");
                            }
                            if (image.has("date") && !image.getString("date").equals("null")) {
                                elem.setDate(image.getString("date"));
                            } else {
                                elem.setDate(" ");
                            }
                            // every image has at least 1 variantname
                            JSONArray variants = image.getJSONArray("variants");
                            // "variants" is read without has(), so its absence throws and the
                            // whole result becomes null. Every key/value pair of every variant
                            // object becomes a variant on the image. Example:
                            // [{"a":"x"},{"b":"y","c":"z"}] calls setVariant three times.
                            for (int j = 0; j < variants.length(); j++) {
                                if (!variants.isNull(j)) {
                                    JSONObject variant = variants.getJSONObject(j);
                                    JSONArray variantNames = variant.names();
                                    for (int o = 0; o < variantNames.length(); o++) {
                                        // Each value is read with getString, which turns numbers
                                        // into their text form.
                                        String tempVariant = variantNames.getString(o);
                                        elem.setVariant(tempVariant, variant.getString(tempVariant));
                                    }
                                }
                            }
                            // add image to list
                            imageList.add(elem);
                        }
                    }
                }
                // An input with no image-typed entries still yields an empty list here, not null.
                return imageList;
            } else {
                // A null array gives null rather than an empty list, and callers pass that null on
                // to their add methods.
                return null;
            }
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Builds a Video from one JSON object. "headline" and "mediadata" are required; without them
     * the JSONException returns null. Other text fields fall back to " " and the timecodes to
     * "00:00:00.00". The millisecond offsets have their own catch, so bad values there reset the
     * offsets instead of failing the video.
     */
    protected static Video extractVideo(JSONObject _video) {
        try {
            String headline = _video.getString("headline");
            // Headline is read without has(), so a missing key aborts the video, while an explicit
            // JSON null only becomes " ".
            if (headline.equals("null")) headline = " ";
            String title = " ";
            if (_video.has("shorttitle") && !_video.getString("shorttitle").equals("null")) {
                title = _video.getString("shorttitle");
            }
            // Default start and end timecodes, used when "in" or "out" is missing or JSON null.
            String start = "00:00:00.00";
            if (_video.has("in") && !_video.getString("in").equals("null")) {
                start = _video.getString("in");
            }
            String end = "00:00:00.00";
            if (_video.has("out") && !_video.getString("out").equals("null")) {
                end = _video.getString("out");
            }
            Video result = new Video(headline, title, start, end);
            if (_video.has("sophoraId") && !_video.getString("sophoraId").equals("null")) {
                result.setSophoraId((_video.getString("sophoraId")));
            } else {
                result.setSophoraId(" ");
            }
            // Get tracking information
            if (_video.has("trackingPixels") && !_video.isNull("trackingPixels")) {
                // Same two-key pixel reading as for images; a pixel object without "trackingPixel"
                // makes the whole video null.
                JSONArray trackingPixels = _video.getJSONArray("trackingPixels");
                // store trackings in video
                for (int j = 0; j < trackingPixels.length(); j++) {
                    if (!trackingPixels.isNull(j)) {
                        JSONObject trackingPixel = trackingPixels.getJSONObject(j);
                        result.addTrackingPixel(trackingPixel.getString("trackingPixel"));
                    }
                }
            }
            if (_video.has("TrackingPixels") && !_video.isNull("TrackingPixels")) {
                JSONArray trackingPixels = _video.getJSONArray("TrackingPixels");
                // store trackings in video
                for (int j = 0; j < trackingPixels.length(); j++) {
                    if (!trackingPixels.isNull(j)) {
                        JSONObject trackingPixel = trackingPixels.getJSONObject(j);
                        result.addTrackingPixel(trackingPixel.getString("trackingPixel"));
                    }
                }
            }
            if (_video.has("details") && !_video.getString("details").equals("null")) {
                result.setDetailsURL((_video.getString("details")));
            } else {
                result.setDetailsURL(" ");
            }
            // If either value cannot be read as a long, the catch sets both start and end to 0,
            // even when the first was already stored. Example: inMilli 5000 with outMilli "x"
            // stores 5000, then getLong throws and both become 0. Missing keys leave the setters
            // uncalled.
            try {
                if (_video.has("inMilli")) {
                    result.setStartMilli(_video.getLong("inMilli"));
                }
                if (_video.has("outMilli")) {
                    result.setEndMilli(_video.getLong("outMilli"));
                }
            } catch (Exception e) {
                result.setStartMilli(0L);
                result.setEndMilli(0L);
            }
            if (_video.has("detailsWeb") && !_video.getString("detailsWeb").equals("null")) {
                result.setDetailsWebURL((_video.getString("detailsWeb")));
            } else {
                result.setDetailsWebURL(" ");
            }
            if (_video.has("source") && !_video.getString("source").equals("null")) {
                result.setSource((_video.getString("source")));
            } else {
                result.setSource(" ");
            }
            if (_video.has("date") && !_video.getString("date").equals("null")) {
                result.setDate((_video.getString("date")));
            } else {
                result.setDate(" ");
            }
            // optString returns an empty string when "broadcastDate" is absent, so no has() check
            // is needed here.
            result.setBroadcastDateRaw(_video.optString("broadcastDate"));
            if (_video.has("duration") && !_video.getString("duration").equals("null")) {
                result.setDuration((_video.getString("duration")));
            } else {
                result.setDuration(" ");
            }
            if (_video.has("screenFormat") && !_video.getString("screenFormat").equals("null")) {
                result.setScreenFormat((_video.getString("screenFormat")));
            } else {
                result.setScreenFormat(" ");
            }
            // The related-videos URL uses the same optString rule, giving "" when the key is
            // absent.
            result.setRelatedVideosURL(_video.optString("relatedVideos"));
            // get all media data
            JSONArray media = _video.getJSONArray("mediadata");
            // Every key/value pair of every media object becomes one media entry. Example: an
            // object with two keys adds two entries.
            for (int i = 0; i < media.length(); i++) {
                if (!media.isNull(i)) {
                    JSONObject variant = media.getJSONObject(i);
                    JSONArray variantNames = variant.names();
                    for (int o = 0; o < variantNames.length(); o++) {
                        String tempVariant = variantNames.getString(o);
                        result.addMedia(tempVariant, variant.getString(tempVariant));
                    }
                }
            }
            // Images are optional. When extractImages fails it returns null, and that null is what
            // addImageList receives.
            if(_video.has("images")){
                result.addImageList(extractImages(_video.getJSONArray("images")));
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Builds an Audio item, with stricter rules than extractVideo. "headline", "shorttitle", "in",
     * "out" and "mediadata" must all be present. "inMilli" and "outMilli" have no separate catch,
     * so a non-numeric value returns null for the whole audio.
     */
    protected static Audio extractAudio(JSONObject _audio) {
        try {
            String headline = _audio.getString("headline");
            if (headline.equals("null")) headline = " ";
            String title = _audio.getString("shorttitle");
            if (title.equals("null")) title = " ";
            // An explicit JSON null for a timecode becomes "00:00:00.00", but a missing "in" or
            // "out" key throws and voids the audio.
            String start = _audio.getString("in");
            if (start.equals("null")) start = "00:00:00.00";
            String end = _audio.getString("out");
            if (end.equals("null")) end = "00:00:00.00";
            Audio result = new Audio(headline, title, start, end);
            // Get tracking information
            if (_audio.has("trackingPixels") && !_audio.isNull("trackingPixels")) {
                JSONArray trackingPixels = _audio.getJSONArray("trackingPixels");
                // store trackings in audio
                for (int j = 0; j < trackingPixels.length(); j++) {
                    if (!trackingPixels.isNull(j)) {
                        JSONObject trackingPixel = trackingPixels.getJSONObject(j);
                        result.addTrackingPixel(trackingPixel.getString("trackingPixel"));
                    }
                }
            }
            // The second, capitalised pixel key is read as well, appending after the lower-case
            // one.
            if (_audio.has("TrackingPixels") && !_audio.isNull("TrackingPixels")) {
                JSONArray trackingPixels = _audio.getJSONArray("TrackingPixels");
                // store trackings in audio
                for (int j = 0; j < trackingPixels.length(); j++) {
                    if (!trackingPixels.isNull(j)) {
                        JSONObject trackingPixel = trackingPixels.getJSONObject(j);
                        result.addTrackingPixel(trackingPixel.getString("trackingPixel"));
                    }
                }
            }

            if (_audio.has("sophoraId") && !_audio.getString("sophoraId").equals("null")) {
                result.setSophoraId((_audio.getString("sophoraId")));
            } else {
                result.setSophoraId(" ");
            }
            if (_audio.has("details") && !_audio.getString("details").equals("null")) {
                result.setDetailsURL((_audio.getString("details")));
            } else {
                result.setDetailsURL(" ");
            }
            // With no inner try here, getLong failing throws JSONException, which reaches the
            // outer catch and yields null.
            if (_audio.has("inMilli")) {
                result.setStartMilli(_audio.getLong("inMilli"));
            }
            if (_audio.has("outMilli")) {
                result.setEndMilli(_audio.getLong("outMilli"));
            }
            if (_audio.has("detailsWeb") && !_audio.getString("detailsWeb").equals("null")) {
                result.setDetailsWebURL((_audio.getString("detailsWeb")));
            } else {
                result.setDetailsWebURL(" ");
            }
            if (_audio.has("source") && !_audio.getString("source").equals("null")) {
                result.setSource((_audio.getString("source")));
            } else {
                result.setSource(" ");
            }
            if (_audio.has("date") && !_audio.getString("date").equals("null")) {
                result.setDate((_audio.getString("date")));
            } else {
                result.setDate(" ");
            }

            // optString gives "" when "broadcastDate" is missing, so the raw date setter always
            // gets a non-null string.
            result.setBroadcastDateRaw(_audio.optString("broadcastDate"));

            if (_audio.has("duration") && !_audio.getString("duration").equals("null")) {
                result.setDuration((_audio.getString("duration")));
            } else {
                result.setDuration(" ");
            }
            // A correspondent is attached only when the object's "type" equals "correspondent";
            // any other type, or no type at all, leaves the audio without one. A "correspondent"
            // value that is not an object makes getJSONObject throw and voids the audio.
            if (_audio.has("correspondent")) {
                JSONObject correspondent = _audio.getJSONObject("correspondent");
                if (correspondent.has("type")) {
                    if (correspondent.getString("type").equals("correspondent")) {
                        Correspondent elem = new Correspondent();
                        // Name, source, studio and medium each fall back to " ". The key "sirname"
                        // feeds setSureName.
                        if (correspondent.has("firstname") && !correspondent.getString("firstname").equals("null")) {
                            elem.setFirstName((correspondent.getString("firstname")));
                        } else {
                            elem.setFirstName(" ");
                        }
                        if (correspondent.has("sirname") && !correspondent.getString("sirname").equals("null")) {
                            elem.setSureName((correspondent.getString("sirname")));
                        } else {
                            elem.setSureName(" ");
                        }
                        if (correspondent.has("source") && !correspondent.getString("source").equals("null")) {
                            elem.setSource((correspondent.getString("source")));
                        } else {
                            elem.setSource(" ");
                        }
                        if (correspondent.has("studio") && !correspondent.getString("studio").equals("null")) {
                            elem.setStudio((correspondent.getString("studio")));
                        } else {
                            elem.setStudio(" ");
                        }
                        if (correspondent.has("medium") && !correspondent.getString("medium").equals("null")) {
                            elem.setMedium((correspondent.getString("medium")));
                        } else {
                            elem.setMedium(" ");
                        }
                        // The images and the logo both go through extractImages. A list that fails
                        // to parse arrives in addImageList or addLogoList as null.
                        if (correspondent.has("images")) {
                            JSONArray images = correspondent.getJSONArray("images");
                            ArrayList<Image> imageList = extractImages(images);
                            elem.addImageList(imageList);
                        }
                        if (correspondent.has("logo")) {
                            JSONArray images = correspondent.getJSONArray("logo");
                            ArrayList<Image> imageList = extractImages(images);
                            elem.addLogoList(imageList);
                        }
                        result.setCorrespondent(elem);
                    }
                }
            }
            // "mediadata" is required, as in extractVideo, and is flattened into media entries the
            // same way.
            JSONArray media = _audio.getJSONArray("mediadata");
            for (int k = 0; k < media.length(); k++) {
                if (!media.isNull(k)) {
                    JSONObject variant = media.getJSONObject(k);
                    JSONArray variantNames = variant.names();
                    for (int l = 0; l < variantNames.length(); l++) {
                        String tempVariant = variantNames.getString(l);
                        result.addMedia(tempVariant, variant.getString(tempVariant));
                    }
                }
            }
            // Images are attached last, after media; a failed image list is passed on as null.
            if(_audio.has("images")){
                JSONArray images = _audio.getJSONArray("images");
                result.addImageList(extractImages(images));
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Builds an ImageGallery with no mandatory keys. Each text field falls back to " ", and teaser
     * images, image count and images are set only when present. Any JSONException is logged under
     * the tag "FileLogger" at info level, and null is returned.
     */
    protected static ImageGallery extractImageGallery(JSONObject _gallery) {
        try {
            ImageGallery gallery = new ImageGallery();

            // Get tracking information
            if (_gallery.has("trackingPixels") && !_gallery.isNull("trackingPixels")) {
                JSONArray trackingPixels = _gallery.getJSONArray("trackingPixels");
                // store trackings in gallery
                for (int j = 0; j < trackingPixels.length(); j++) {
                    if (!trackingPixels.isNull(j)) {
                        JSONObject trackingPixel = trackingPixels.getJSONObject(j);
                        gallery.addTrackingPixel(trackingPixel.getString("trackingPixel"));
                    }
                }
            }
            // The capitalised pixel key is appended after the lower-case one, as in the other
            // extractors.
            if (_gallery.has("TrackingPixels") && !_gallery.isNull("TrackingPixels")) {
                JSONArray trackingPixels = _gallery.getJSONArray("TrackingPixels");
                // store trackings in gallery
                for (int j = 0; j < trackingPixels.length(); j++) {
                    if (!trackingPixels.isNull(j)) {
                        JSONObject trackingPixel = trackingPixels.getJSONObject(j);
                        gallery.addTrackingPixel(trackingPixel.getString("trackingPixel"));
                    }
                }
            }


            if (_gallery.has("shorttitle") && !_gallery.getString("shorttitle").equals("null")) {
                gallery.setShortTitle((_gallery.getString("shorttitle")));
            } else {
                gallery.setShortTitle(" ");
            }
            if (_gallery.has("date") && !_gallery.getString("date").equals("null")) {
                gallery.setDate((_gallery.getString("date")));
            } else {
                gallery.setDate(" ");
            }
            if (_gallery.has("details") && !_gallery.getString("details").equals("null")) {
                gallery.setDetailsURL((_gallery.getString("details")));
            } else {
                gallery.setDetailsURL(" ");
            }
            if (_gallery.has("headline") && !_gallery.getString("headline").equals("null")) {
                gallery.setHeadline((_gallery.getString("headline")));
            } else {
                gallery.setHeadline(" ");
            }
            if (_gallery.has("shorttext") && !_gallery.getString("shorttext").equals("null")) {
                gallery.setShortText((_gallery.getString("shorttext")));
            } else {
                gallery.setShortText(" ");
            }
            // A non-null "teaserimage" must be a JSON array; otherwise getJSONArray throws and the
            // gallery becomes null.
            if (_gallery.has("teaserimage") && !_gallery.isNull("teaserimage")) {
                gallery.addTeaserImageList(extractImages(_gallery.getJSONArray("teaserimage")));
            }
            // The count stays a string. getString converts a number, so 12 becomes "12". When the
            // key is missing or null the setter is not called.
            if (_gallery.has("imageCount") && !_gallery.getString("imageCount").equals("null")) {
                gallery.setGalleryImageCount(_gallery.getString("imageCount"));
            }
            if (_gallery.has("images")) {
                JSONArray images = _gallery.getJSONArray("images");
                gallery.addImageList(extractImages(images));
            }
            return gallery;
        } catch (JSONException e) {
            Log.i("FileLogger", e.getMessage());
            return null;
        }
    }

    /**
     * Creates a StoryTeaser from the required "details" and the "deeplink" flag (false when
     * absent), then lets extractStoryBasic fill that same object. extractStoryBasic returns the
     * object it was given or null, so story here is either the teaser or null. Null comes back
     * only when the constructor line or reading "teaserattribute" throws.
     */
    protected static StoryTeaser extractSingleStory(boolean _isToplineStory, JSONObject _story) {
        try {
            StoryTeaser teaser = new StoryTeaser(_isToplineStory, _story.getString("details"), _story.optBoolean("deeplink", false));
            Story story = extractStoryBasic(_story, teaser);
            // The teaser attribute is applied only when the basic fill succeeded; the instanceof
            // test holds because story is the teaser itself.
            if(story!=null && _story.has("teaserattribute") && story instanceof StoryTeaser) {
                ((StoryTeaser)story).setTeaserAttribute(_story.getString("teaserattribute"));
                return (StoryTeaser) story;
            }
            // Without "teaserattribute", the filled teaser is returned as is.
            if(story != null)
                return (StoryTeaser) story;
            // Reached only when extractStoryBasic failed. The teaser then still carries details
            // and deeplink, plus whatever fields were set before the failure.
            return teaser;
        } catch (JSONException e) {
            // unparsable story, no teaser
        } catch (Exception e) {
            // unparsable story, no teaser
        }
        return null;
    }


    /**
     * Fills the given Story, or a new one when null is passed, and returns it. Any exception,
     * including runtime ones from nested extractors, returns null, and a caller that passed its
     * own Story keeps the partly filled object. Quizzes recurse into this method with a fresh
     * Story. "multimedia-buttons" is walked twice: once into multimedia buttons, once into related
     * items.
     */
    protected static Story extractStoryBasic(JSONObject _json, Story _story) {
        try {
            // create story object if none was given
            if(_story == null){
                _story = new Story();
            }
            // Most text fields below use the " " fallback for a missing key or JSON null. The
            // details URLs, external domain and quiz URL do not.
            if (_json.has("sophoraId") && !_json.getString("sophoraId").equals("null")) {
                _story.setSophoraId((_json.getString("sophoraId")));
            } else {
                _story.setSophoraId(" ");
            }
            // Get tracking information
            if (_json.has("trackingPixels") && !_json.isNull("trackingPixels")) {
                JSONArray trackingPixels = _json.getJSONArray("trackingPixels");
                // store trackings in story
                for (int j = 0; j < trackingPixels.length(); j++) {
                    if (!trackingPixels.isNull(j)) {
                        JSONObject trackingPixel = trackingPixels.getJSONObject(j);
                        _story.addTrackingPixel(trackingPixel.getString("trackingPixel"));
                    }
                }
            }
            // Capitalised pixel key, appended after the lower-case one.
            if (_json.has("TrackingPixels") && !_json.isNull("TrackingPixels")) {
                JSONArray trackingPixels = _json.getJSONArray("TrackingPixels");
                // store trackings in story
                for (int j = 0; j < trackingPixels.length(); j++) {
                    if (!trackingPixels.isNull(j)) {
                        JSONObject trackingPixel = trackingPixels.getJSONObject(j);
                        _story.addTrackingPixel(trackingPixel.getString("trackingPixel"));
                    }
                }
            }

            if (_json.has("date") && !_json.getString("date").equals("null")) {
                _story.setDate(_json.getString("date"));
            } else {
                _story.setDate(" ");
            }
            if (_json.has("source") && !_json.getString("source").equals("null")) {
                _story.setSource(_json.getString("source"));
            } else {
                _story.setSource(" ");
            }
            if (_json.has("contentType") && !_json.getString("contentType").equals("null")) {
                _story.setContentType(_json.getString("contentType"));
            } else {
                _story.setContentType(" ");
            }
            // Only "stopper" changes the type; any other value leaves the Story's type untouched.
            if (_json.has("type") && _json.getString("type").equals("stopper")) {
                _story.setType("stopper");
            }

            // Must follow setContentType, because the content type decides which key feeds the
            // short title. TextUtils.equals accepts null. Example: contentType "dossier" reads
            // "teasercopytext"; any other value reads "shorttext".
            boolean copyTextIsTeasercopytext = TextUtils.equals("dossier", _story.getContentType());

            // These setters are skipped when the key is missing or null, with no " " fallback, so
            // values already on a passed-in Story are kept.
            if (_json.has("details") && !_json.getString("details").equals("null")) {
                _story.setDetailsURL(_json.getString("details"));
            }
            if (_json.has("detailsExternal") && !_json.getString("detailsExternal").equals("null")) {
                _story.setDetailsExternalURL(_json.getString("detailsExternal"));
            }
            if (_json.has("externalDomain") && !_json.getString("externalDomain").equals("null")) {
                _story.setExternalDomain(_json.getString("externalDomain"));
            }
            if (_json.has("detailsWeb") && !_json.getString("detailsWeb").equals("null")) {
                _story.setDetailsWebURL(_json.getString("detailsWeb"));
            } else {
                _story.setDetailsWebURL(" ");
            }
            if (_json.has("quizUrl") && !_json.getString("quizUrl").equals("null")) {
                _story.setQuizURL(_json.getString("quizUrl"));
            }
            // Each quiz is a Story built by a recursive call with null. A quiz that fails to parse
            // comes back as null and is passed to addQuiz unchanged.
            if (_json.has("latestQuizes")) {
                JSONArray latestQuizesArray = _json.getJSONArray("latestQuizes");
                for (int j = 0; j < latestQuizesArray.length(); j++) {
                    if (!latestQuizesArray.isNull(j)) {
                        JSONObject quiz = latestQuizesArray.getJSONObject(j);
                        _story.addQuiz(extractStoryBasic(quiz, null));
                    }
                }
            }

            if (_json.has("topline") && !_json.getString("topline").equals("null")) {
                _story.setTopline(_json.getString("topline"));
            } else {
                _story.setTopline(" ");
            }
            if (_json.has("title") && !_json.getString("title").equals("null")) {
                _story.setTitle(_json.getString("title"));
            } else {
                _story.setTitle(" ");
            }
            if (_json.has("headline") && !_json.getString("headline").equals("null")) {
                _story.setHeadline(_json.getString("headline"));
            } else {
                _story.setHeadline(" ");
            }
            if (_json.has("shortheadline") && !_json.getString("shortheadline").equals("null")) {
                _story.setShortHeadline(_json.getString("shortheadline"));
            } else {
                _story.setShortHeadline(" ");
            }
            // Whichever key is chosen, the text lands in the short title, and a missing key gives
            // " ".
            if (copyTextIsTeasercopytext) {
                if (_json.has("teasercopytext") && !_json.getString("teasercopytext").equals("null")) {
                    _story.setShortTitle(_json.getString("teasercopytext"));
                } else {
                    _story.setShortTitle(" ");
                }
            } else {
                if (_json.has("shorttext") && !_json.getString("shorttext").equals("null")) {
                    _story.setShortTitle(_json.getString("shorttext"));
                } else {
                    _story.setShortTitle(" ");
                }
            }
            // optString with a null default yields null when the key is absent, unlike the " "
            // fallback used for the other text fields.
            _story.setTeaserTitle(_json.optString("teasertitle", null));
            _story.setTeaserHeadline(_json.optString("teaserheadline", null));
            if (_json.has("banner")) {
                JSONArray banner = _json.getJSONArray("banner");
                _story.addBannerList(extractImages(banner));
            }
            // teaserimage replaces images only when "images" exists and is empty. Example:
            // "images": [] plus a "teaserimage" array uses the teaser list, but with no "images"
            // key at all teaserimage is ignored.
            if (_json.has("images")) {
                JSONArray images = _json.getJSONArray("images");
                // use teaserimage instead of image array
                if (images.length() == 0 && _json.has("teaserimage")) {
                    JSONArray teaserimage = _json.getJSONArray("teaserimage");
                    _story.addImageList(extractImages(teaserimage));
                    // use image array
                } else {
                    _story.addImageList(extractImages(images));
                }
            }
            // First pass: only "video" and "audio" entries become multimedia buttons, in array
            // order, and entries of other types or without a type are skipped. The list is set
            // even when it is empty.
            if (_json.has("multimedia-buttons")) {
                JSONArray multimedia = _json.getJSONArray("multimedia-buttons");
                ArrayList<Content> mediaList = new ArrayList<Content>();
                for (int i = 0; i < multimedia.length(); i++) {
                    if (!multimedia.isNull(i)) {
                        JSONObject boxContent = multimedia.getJSONObject(i);
                        if(boxContent.has("type")) {
                            String boxContentType = boxContent.getString("type");
                            if(boxContentType.equals("video")){
                                Video boxElem = extractVideo(boxContent);
                                mediaList.add(boxElem);
                            } else if(boxContentType.equals("audio")){
                                Audio boxElem = extractAudio(boxContent);
                                mediaList.add(boxElem);
                            }
                        }
                    }
                }
                _story.setMultimediaButtons(mediaList);
            }

            // Second pass over the same array: every typed entry is routed into related items.
            // Stories go through extractSingleStory as non-topline teasers; videos, audio,
            // galleries, links and polls go through their extractors. A video or audio entry
            // therefore appears both as a button and as a related item.
            if (_json.has("multimedia-buttons")) {
                JSONArray related = _json.getJSONArray("multimedia-buttons");
                for (int i = 0; i < related.length(); i++) {
                    if (!related.isNull(i)) {
                        JSONObject content = related.getJSONObject(i);
                        if(content == null)
                            continue;
                        if (content.has("type")) {
                            // related content can contain a story
                            String contentType = content.getString("type");
                            if (contentType.equals("story")) {
                                StoryTeaser related0 = extractSingleStory(false, content);
                                _story.addRelatedItem(related0);
                                // rel-content can also contain any other item
                            } else if (contentType.equals("video")) {
                                Content related0 = extractVideo(content);
                                _story.addRelatedItem(related0);
                            } else if (contentType.equals("audio")) {
                                Content related0 = extractAudio(content);
                                _story.addRelatedItem(related0);
                            } else if (contentType.equals("imagegallery")) {
                                Content related0 = extractImageGallery(content);
                                _story.addRelatedItem(related0);
                            } else if (contentType.equals("link")) {
                                Content related0 = extractLinkBox(content);
                                _story.addRelatedItem(related0);
                            } else if (contentType.equals("poll")) {
                                Content related0 = extractPoll(content);
                                _story.addRelatedItem(related0);
                            }
                        }
                    }
                }
            }
            return _story;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Public entry point for a broadcast. Returns null unless the object is non-null and its
     * "type" is "broadcast", and also returns null when anything inside throws. The constructor
     * receives optString("broadcastTitle"), which is "" when the key is absent.
     */
    public static Broadcast extractBroadcast(JSONObject _json) {
        try {
            if (_json != null) {
                if (_json.has("type")) {
                    if (_json.getString("type").equals("broadcast")) {
                        Broadcast broadcast = new Broadcast(_json.optString("broadcastTitle"));

                        // Get tracking information
                        if (_json.has("trackingPixels") && !_json.isNull("trackingPixels")) {
                            JSONArray trackingPixels = _json.getJSONArray("trackingPixels");
                            // store trackings in broadcast
                            for (int j = 0; j < trackingPixels.length(); j++) {
                                if (!trackingPixels.isNull(j)) {
                                    JSONObject trackingPixel = trackingPixels.getJSONObject(j);
                                    broadcast.addTrackingPixel(trackingPixel.getString("trackingPixel"));
                                }
                            }
                        }
                        if (_json.has("TrackingPixels") && !_json.isNull("TrackingPixels")) {
                            JSONArray trackingPixels = _json.getJSONArray("TrackingPixels");
                            // store trackings in broadcast
                            for (int j = 0; j < trackingPixels.length(); j++) {
                                if (!trackingPixels.isNull(j)) {
                                    JSONObject trackingPixel = trackingPixels.getJSONObject(j);
                                    broadcast.addTrackingPixel(trackingPixel.getString("trackingPixel"));
                                }
                            }
                        }

                        if (_json.has("details") && !_json.getString("details").equals("null")) {
                            broadcast.setDetailsURL(_json.getString("details"));
                        } else {
                            broadcast.setDetailsURL(" ");
                        }
                        if (_json.has("broadcastDate") && !_json.getString("broadcastDate").equals("null")) {
                            broadcast.setDate(_json.getString("broadcastDate"));
                        } else {
                            broadcast.setDate(" ");
                        }

                        // getString throws when "broadcastDate" is absent, and the outer catch
                        // then returns null for the whole broadcast; the check above only chooses
                        // the formatted date's fallback.
                        broadcast.setBroadcastDateRaw(_json.getString("broadcastDate"));
                        // Stays null when "broadcastTitle" is missing or JSON null. That null is
                        // then handed to every video below, while the headline gets " ".
                        String videoBroadcastTitle = null;
                        if (_json.has("broadcastTitle") && !_json.getString("broadcastTitle").equals("null")) {
                            videoBroadcastTitle = _json.getString("broadcastTitle");
                            broadcast.setHeadline(videoBroadcastTitle);
                        } else {
                            broadcast.setHeadline(" ");
                        }
                        // The broadcast's "title" is stored as its source, not as a title.
                        if (_json.has("title") && !_json.getString("title").equals("null")) {
                            broadcast.setSource(_json.getString("title"));
                        } else {
                            broadcast.setSource(" ");
                        }
                        if (_json.has("shorttitle") && !_json.getString("shorttitle").equals("null")) {
                            broadcast.setShortTitle(_json.getString("shorttitle"));
                        } else {
                            broadcast.setShortTitle(" ");
                        }
                        if (_json.has("images")) {
                            JSONArray images = _json.getJSONArray("images");
                            broadcast.addImageList(extractImages(images));
                        }
                        // setFullVideo is called once for each non-null entry, in array order.
                        // When extractVideo returns null, the setBroadcastTitle call throws a
                        // NullPointerException, and the outer catch turns the whole broadcast into
                        // null.
                        if (_json.has("fullvideo")) {
                            JSONArray fullvidoe = _json.getJSONArray("fullvideo");
                            for (int i = 0; i < fullvidoe.length(); i++) {
                                if (!fullvidoe.isNull(i)) {
                                    JSONObject vid = fullvidoe.getJSONObject(i);
                                    Video video = extractVideo(vid);
                                    video.setBroadcastTitle(videoBroadcastTitle);
                                    broadcast.setFullVideo(video);
                                }
                            }
                        }
                        // Topics are kept as strings; getString turns non-string entries into
                        // their text.
                        if (_json.has("topics")) {
                            JSONArray topicList = _json.getJSONArray("topics");
                            for (int i = 0; i < topicList.length(); i++) {
                                if (!topicList.isNull(i)) {
                                    broadcast.addTopic(topicList.getString(i));
                                }
                            }
                        }
                        // Sub-videos follow the same rule as the full video: each gets the
                        // broadcast title, and a video that fails to parse voids the whole
                        // broadcast.
                        if (_json.has("videos")) {
                            JSONArray videos = _json.getJSONArray("videos");
                            for (int i = 0; i < videos.length(); i++) {
                                if (!videos.isNull(i)) {
                                    JSONObject vid = videos.getJSONObject(i);
                                    Video video = extractVideo(vid);
                                    video.setBroadcastTitle(videoBroadcastTitle);
                                    broadcast.addSubVideo(video);
                                }
                            }
                        }

                        // optBoolean returns false for values that are neither booleans nor the
                        // strings "true"/"false".
                        if(_json.has("showOnTop")) {
                            broadcast.setShowOnTop(_json.optBoolean("showOnTop", false));
                        }

                        return broadcast;
                    }
                }
            }
        } catch (Exception e) {
            // unparsable broadcast, no result
        }
        return null;
    }

    /**
     * Builds a LinkBox only for objects whose "type" is "link"; otherwise, or on any exception, it
     * returns null. "title" maps to the short title, "shorttext" to the short description and
     * "url" to the details URL.
     */
    protected static LinkBox extractLinkBox(JSONObject _json) {
        try {
            if (_json != null) {
                if (_json.has("type")) {
                    if (_json.getString("type").equals("link")) {
                        LinkBox linkBox = new LinkBox();
                        if (_json.has("date") && !_json.getString("date").equals("null")) {
                            linkBox.setDate(_json.getString("date"));
                        } else {
                            linkBox.setDate(" ");
                        }
                        if (_json.has("title") && !_json.getString("title").equals("null")) {
                            linkBox.setShortTitle(_json.getString("title"));
                        } else {
                            linkBox.setShortTitle(" ");
                        }
                        if (_json.has("headline") && !_json.getString("headline").equals("null")) {
                            linkBox.setHeadline(_json.getString("headline"));
                        } else {
                            linkBox.setHeadline(" ");
                        }
                        if (_json.has("shorttext") && !_json.getString("shorttext").equals("null")) {
                            linkBox.setShortDescription(_json.getString("shorttext"));
                        } else {
                            linkBox.setShortDescription(" ");
                        }
                        if (_json.has("url") && !_json.getString("url").equals("null")) {
                            linkBox.setDetailsURL(_json.getString("url"));
                        } else {
                            linkBox.setDetailsURL(" ");
                        }
                        if (_json.has("images")) {
                            JSONArray images = _json.getJSONArray("images");
                            linkBox.addImageList(extractImages(images));
                        }
                        return linkBox;
                    }
                }
            }
        } catch (Exception e) {
            // unparsable link box, no result
        }
        return null;
    }

    /**
     * Builds a Poll from any non-null object, with no type check, unlike extractLinkBox. Any
     * exception during parsing returns null.
     */
    protected static Poll extractPoll(JSONObject _json) {
        try {
            if (_json != null) {
                Poll poll = new Poll();
                if (_json.has("sophoraId") && !_json.getString("sophoraId").equals("null")) {
                    poll.setSophoryId(_json.getString("sophoraId"));
                } else {
                    poll.setSophoryId(" ");
                }
                // Get tracking information
                if (_json.has("trackingPixels") && !_json.isNull("trackingPixels")) {
                    JSONArray trackingPixels = _json.getJSONArray("trackingPixels");
                    // store trackings in poll
                    for (int j = 0; j < trackingPixels.length(); j++) {
                        if (!trackingPixels.isNull(j)) {
                            JSONObject trackingPixel = trackingPixels.getJSONObject(j);
                            poll.addTrackingPixel(trackingPixel.getString("trackingPixel"));
                        }
                    }
                }
                // Capitalised pixel key, appended after the lower-case one.
                if (_json.has("TrackingPixels") && !_json.isNull("TrackingPixels")) {
                    JSONArray trackingPixels = _json.getJSONArray("TrackingPixels");
                    // store trackings in poll
                    for (int j = 0; j < trackingPixels.length(); j++) {
                        if (!trackingPixels.isNull(j)) {
                            JSONObject trackingPixel = trackingPixels.getJSONObject(j);
                            poll.addTrackingPixel(trackingPixel.getString("trackingPixel"));
                        }
                    }
                }

                if (_json.has("details") && !_json.getString("details").equals("null")) {
                    poll.setDetailsURL(_json.getString("details"));
                } else {
                    poll.setDetailsURL(" ");
                }
                if (_json.has("detailsWeb") && !_json.getString("detailsWeb").equals("null")) {
                    poll.setDetailsWebURL(_json.getString("detailsWeb"));
                } else {
                    poll.setDetailsWebURL(" ");
                }
                if (_json.has("date") && !_json.getString("date").equals("null")) {
                    poll.setDate(_json.getString("date"));
                } else {
                    poll.setDate(" ");
                }
                if (_json.has("headline") && !_json.getString("headline").equals("null")) {
                    poll.setHeadline(_json.getString("headline"));
                } else {
                    poll.setHeadline(" ");
                }
                if (_json.has("question") && !_json.getString("question").equals("null")) {
                    poll.setQuestion(_json.getString("question"));
                } else {
                    poll.setQuestion(" ");
                }
                if (_json.has("title") && !_json.getString("title").equals("null")) {
                    poll.setShortTitle(_json.getString("title"));
                } else {
                    poll.setShortTitle(" ");
                }
                if (_json.has("teaserheadline") && !_json.getString("teaserheadline").equals("null")) {
                    poll.setTeaserHeadline(_json.getString("teaserheadline"));
                } else {
                    poll.setTeaserHeadline(" ");
                }
                if (_json.has("teasercopytext") && !_json.getString("teasercopytext").equals("null")) {
                    poll.setTeaserCopyText(_json.getString("teasercopytext"));
                } else {
                    poll.setTeaserCopyText(" ");
                }

                // Each choice must have "index" and "title"; a missing one throws and the whole
                // poll becomes null. The index is passed as a string, so 1 becomes "1".
                if (_json.has("pollchoices")) {
                    JSONArray choices = _json.getJSONArray("pollchoices");
                    for (int i = 0; i < choices.length(); i++) {
                        if (!choices.isNull(i)) {
                            JSONObject choice = choices.getJSONObject(i);
                            poll.addChoice(choice.getString("index"), choice.getString("title"));
                        }
                    }
                }
                if (_json.has("images")) {
                    poll.addImageList(extractImages(_json.getJSONArray("images")));
                }
                return poll;
            }
        } catch (Exception e) {
            // unparsable poll, no result
        }
        return null;
    }
}
