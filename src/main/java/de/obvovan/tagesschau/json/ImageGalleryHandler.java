/*
 * Turns parsed JSON into image-gallery data. getImageGallery accepts an object typed
 * "imagegallery", which it hands to the inherited extractImageGallery, or one typed "image", which
 * it builds into a single Image and wraps in a new ImageGallery. getDatasetImageGalleries accepts
 * only "multimediaindex" objects and fills a DatasetImageGalleries with tracking pixels, the
 * request date, the pictures of the day and one gallery per entry of "imagegalleries". Both
 * methods catch every exception and return null, so the caller gets either a finished object or
 * null, never a half-filled one.
 */
package de.obvovan.tagesschau.json;

import de.obvovan.tagesschau.dataset.DatasetImageGalleries;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.dataset.items.ImageGallery;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ImageGalleryHandler
 * <p>
 * Implementation of {@link BasicHandler}, expanded by some methods, which are needed for generating an ImageGallery and/or a DatasetImageGalleries, which
 * contains all data to display an image-gallery.
 *
 * @see BasicHandler
 */
public class ImageGalleryHandler extends BasicHandler {

    /**
     * Generates an ImageGallery-object with all the data of a JSONObject.
     *
     * @param _json The JSONObject, which should be converted.
     * @return ImageGallery-object
     */
    public static ImageGallery getImageGallery(JSONObject _json) {
        // These locals are shared by both tracking-pixel loops and the variant loop, and only the
        // "image" branch uses them beyond type.
        String type;
        JSONArray pixels, variants;
        JSONObject pixel, variant;
        String altText, caption;
        Image image;
        ImageGallery gallery;
        JSONArray keys;
        String key;
        try {
            // A null input, a missing "type" or any type other than the two handled below all fall
            // through to the final return null.
            if (_json != null) {
                // Check type of Content.
                if (_json.has("type")) {
                    type = _json.getString("type");
                    // Content is an ImageGallery.
                    if (type.equals("imagegallery")) {
                        // Returned directly, so reading every field of a gallery object is left to
                        // extractImageGallery.
                        return extractImageGallery(_json);
                    }

                    // Content is an Image.
                    else if (type.equals("image")) {
                        // Extract Alt-Text.
                        if (_json.has("alttext") && !_json.getString("alttext").equals("null")) {
                            altText = _json.getString("alttext");
                        } else {
                            // Alt text that is absent or reads "null" becomes a single space, so
                            // Image is given a string rather than null; caption, source and
                            // credits follow the same rule.
                            altText = " ";
                        }
                        // Extract Caption.
                        if (_json.has("caption") && !_json.getString("caption").equals("null")) {
                            caption = _json.getString("caption");
                        } else {
                            caption = " ";
                        }
                        image = new Image(altText, caption);
                        // Extract TrackingPixels
                        if (_json.has("trackingPixels") && !_json.isNull("trackingPixels")) {
                            // Pixels are read under both "trackingPixels" and "TrackingPixels"; if
                            // both keys exist, entries from both are added in that order. Each
                            // non-null entry must be an object holding a "trackingPixel" string,
                            // otherwise the JSONException discards the whole image.
                            pixels = _json.getJSONArray("trackingPixels");
                            for (int j = 0; j < pixels.length(); j++) {
                                if (!pixels.isNull(j)) {
                                    pixel = pixels.getJSONObject(j);
                                    image.addTrackingPixel(pixel.getString("trackingPixel"));
                                }
                            }
                        }
                        // Extract TrackingPixels
                        if (_json.has("TrackingPixels") && !_json.isNull("TrackingPixels")) {
                            pixels = _json.getJSONArray("TrackingPixels");
                            for (int j = 0; j < pixels.length(); j++) {
                                if (!pixels.isNull(j)) {
                                    pixel = pixels.getJSONObject(j);
                                    image.addTrackingPixel(pixel.getString("trackingPixel"));
                                }
                            }
                        }
                        // Extract source-String.
                        if (_json.has("source") && !_json.getString("source").equals("null")) {
                            image.setSource(_json.getString("source"));
                        } else {
                            image.setSource(" ");
                        }
                        // Extract credits.
                        if (_json.has("credits") && !_json.getString("credits").equals("null")) {
                            image.setCredits(_json.getString("credits"));
                        } else {
                            image.setCredits(" ");
                        }
                        // Extract variants.
                        variants = _json.getJSONArray("variants");
                        // "variants" is read without a has check, so a missing key makes
                        // getJSONArray throw and the method returns null. Every key of every
                        // variant object is copied, e.g. [{"small":"a.jpg"},{"large":"b.jpg"}]
                        // sets variants small and large; a key repeated in a later object is
                        // passed to setVariant again, after the earlier one.
                        for (int l = 0; l < variants.length(); l++) {
                            if (!variants.isNull(l)) {
                                variant = variants.getJSONObject(l);
                                keys = variant.names();
                                for (int k = 0; k < keys.length(); k++) {
                                    key = keys.getString(k);
                                    image.setVariant(key, variant.getString(key));
                                }
                            }
                        }
                        // Wrapping the lone image in a gallery lets both kinds of content reach
                        // the caller as the same type.
                        gallery = new ImageGallery();
                        gallery.addImage(image);
                        return gallery;
                    }
                }
            }
        } catch (JSONException _e) {
            // Just Return null in case of a JSONException
        } catch (Exception _e) {
            // Just Return null in case of any other exception
        }
        // Reached for null input, an unknown or missing type, and any exception raised while
        // reading.
        return null;
    }

    /**
     * Returns a DatasetImageGalleries-object with all data of a JSONObject.
     *
     * @param _json The JSONObject, which should be converted.
     * @return DatasetImageGalleries-object
     */
    public static DatasetImageGalleries getDatasetImageGalleries(JSONObject _json) {
        try {
            // Any other type returns null at once without reading further fields.
            if (_json != null && _json.has("type") && _json.getString("type").equals("multimediaindex")) {
                DatasetImageGalleries dsGalleries = new DatasetImageGalleries();
                // Extract TrackingPixels
                if (_json.has("trackingPixels") && !_json.isNull("trackingPixels")) {
                    JSONArray pixels = _json.getJSONArray("trackingPixels");
                    for (int j = 0; j < pixels.length(); j++) {
                        if (!pixels.isNull(j)) {
                            JSONObject pixel = pixels.getJSONObject(j);
                            dsGalleries.addTrackingPixel(pixel.getString("trackingPixel"));
                        }
                    }
                }
                // Extract TrackingPixels
                if (_json.has("TrackingPixels") && !_json.isNull("TrackingPixels")) {
                    JSONArray pixels = _json.getJSONArray("TrackingPixels");
                    for (int j = 0; j < pixels.length(); j++) {
                        if (!pixels.isNull(j)) {
                            JSONObject pixel = pixels.getJSONObject(j);
                            dsGalleries.addTrackingPixel(pixel.getString("trackingPixel"));
                        }
                    }
                }
                // Extract request date
                if (_json.has("requestDate")) {
                    // optLong yields 0 when the value cannot be read as a number, so a present but
                    // non-numeric requestDate sets the date to 0.
                    dsGalleries.setDatasetDate(_json.optLong("requestDate"));
                }
                // Extract picture of the day.
                if (_json.has("picturesOfTheDay")) {
                    // getJSONObject throws if "picturesOfTheDay" is not an object, and that
                    // exception discards the whole dataset.
                    dsGalleries.setGalleryPicturesOfDay(extractImageGallery(_json.getJSONObject("picturesOfTheDay")));
                }
                // Extract image-galleries.
                if (_json.has("imagegalleries")) {
                    JSONArray imageGalleries = _json.getJSONArray("imagegalleries");
                    for (int i = 0; i < imageGalleries.length(); i++) {
                        // Null entries are skipped; any other entry that is not an object throws,
                        // so the galleries appear in array order only when every entry parses.
                        if (!imageGalleries.isNull(i)) {
                            JSONObject object = imageGalleries.getJSONObject(i);
                            dsGalleries.addGallery(extractImageGallery(object));
                        }
                    }
                }

                return dsGalleries;
            }
        } catch (Exception e) {
            // Just Return null in case of any exception
        }
        // Wrong type, null input or any exception leads here, so the caller never sees a partly
        // built dataset.
        return null;
    }
}
