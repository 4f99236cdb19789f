package de.obvovan.tagesschau.dataset.items;

import android.text.Html;
import android.text.Spanned;
import android.text.format.Time;

import de.obvovan.tagesschau.interfaces.ITrackable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Base class for content elements.
 */
public abstract class Content implements ITrackable {

    // ------Members:------------------------------------------------------------------------------

    protected String mType;
    /**
     * Shared fields for all content types. Subclasses set mType in their constructors.
     */
    protected String mSophoraId;
    protected String mTitle;
    protected String mHeadline;
    protected String mShortTitle;
    protected String mSource;
    protected String mDetailsURL;
    protected String mDetailsWeb;
    protected String mDate; // Date example: 2012-01-01T00:05:00+01:00
    protected String mBroadcastDate; // like above

    /**
     * Filled by subclasses such as Audio; not read in this class.
     */
    protected HashMap<String, String> mMediaData;
    protected ArrayList<Image> mImages; // ArrayList of images, each with a variety of sizes
    protected ArrayList<String> mTrackingPixels;


    // ------Methods:-----------------------------------------------------------------------------

    /**
     * Sets the type of the content.
     *
     * @param _type content type
     */
    public void setType(String _type) {

        mType = _type;
    }

    /**
     * Sets the Sophora key
     *
     * @param _id key value
     */
    public void setSophoraId(String _id) {

        mSophoraId = _id;
    }

    /**
     * Returns the Sophora id.
     *
     * @return sophora id key
     */
    public String getSophoraId() {

        return mSophoraId;
    }

    /**
     * Sets the intern detail URL.
     * The data-URL is used to load more details (described in content elements) from the service.
     *
     * @param _url intern detail URL (atom)
     */
    public void setDetailsURL(String _url) {

        mDetailsURL = _url;
    }

    /**
     * Returns the intern detail URL.
     * This URI can be used to load more details from the service.
     *
     * @return the intern detail URL (atom)
     */
    public String getDetailsURL() {

        return mDetailsURL;
    }

    /**
     * Sets the web website of the content.
     *
     * @param _url URL
     */
    public void setDetailsWebURL(String _url) {

        mDetailsWeb = _url;
    }

    /**
     * Returns the web website of the content.
     *
     * @return URL (web)
     */
    public String getDetailsWebURL() {

        return mDetailsWeb;
    }

    /**
     * Sets the source of the content.
     *
     * @param _source source URN
     */
    public void setSource(String _source) {

        // Replace line breaks with spaces
        _source = _source.replaceAll("\r\n", " ");
        // Only CRLF pairs were replaced, so a lone \n is kept. A null source throws before this
        // point.
        mSource = _source;
    }

    /**
     * Sets the mandatory date field of this element.
     * If null or a too short value is passed, the field is filled with the current date.
     *
     * @param _date date in Atom 1.0 format
     */
    public void setDate(String _date) {

        // Null or fewer than 2 characters stores the current day as "yyyy-MM-dd", without a time
        // or offset. A 2-character value is stored, but the getters below need more than 2 and
        // return it raw.
        if (_date != null && _date.length() >= 2)
            mDate = _date;
        else {
            // set default value to avoid null values
            SimpleDateFormat transform = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Date defaultDate = new Date();
            String defaultString = transform.format(defaultDate);
            mDate = defaultString;
        }
    }

    /**
     * Sets the broadcast date of this element.
     * Example for an other usage besides the normal date is the tagesschau.
     *
     * @param _date broadcast date in Atom 1.0 format
     */
    public void setBroadcastDateRaw(String _date) {

        mBroadcastDate = _date;
    }

    /**
     * Gets the date String in Atom 1.0 DateTime format
     */
    public String getDateStringRaw() {

        return mDate;
    }

    /**
     * Returns the broadcast date in raw format (Atom 1.0 format).
     *
     * @return broadcast date string
     */
    public String getBroadcastDateStringRaw() {

        return mBroadcastDate;
    }

    /**
     * Returns the date String formatted dd.MM.yyyy | HH:mm
     */
    public String getDateString() {

        // The quoted '|' is a literal, giving e.g. "01.01.2012 | 00:05" in the default time zone.
        SimpleDateFormat transform = new SimpleDateFormat("dd.MM.yyyy '|' HH:mm", Locale.US);

        try {
            // Null or values of 2 characters or fewer are returned raw. Parse failures also return
            // the raw string.
            if (mDate != null && mDate.length() > 2) {
                Time t = new Time();
                t.parse3339(mDate);
                String formatted = transform.format(new Date(t.normalize(false)));
                return formatted;
            } else
                return mDate;
        } catch (Exception e) {
            return mDate;
        }

    }

    /**
     * Returns the date string in format dd.MM.yyyy
     *
     * @return date string
     */
    public String getJustDateString() {

        SimpleDateFormat transform = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

        try {
            if (mDate != null && mDate.length() > 2) {
                Time t = new Time();
                t.parse3339(mDate);
                String formatted = transform.format(new Date(t.normalize(false)));
                return formatted;
            } else
                return mDate;
        } catch (Exception e) {
            return mDate;
        }
    }

    /**
     * Returns just the time string. Format: HH:mm
     */
    public String getJustTimeString() {

        SimpleDateFormat transform = new SimpleDateFormat("HH:mm", Locale.US);

        try {
            if (mDate != null && mDate.length() > 2) {
                Time t = new Time();
                t.parse3339(mDate);
                String formatted = transform.format(new Date(t.normalize(false)));
                return formatted;
            } else
                return mDate;
        } catch (Exception e) {
            return mDate;
        }
    }

    /**
     * Returns the date.
     *
     * @return Date, if available; otherwise null
     */
    public Date getDate() {

        try {
            if (mDate != null && mDate.length() > 2) {
                Time t = new Time();
                t.parse3339(mDate);
                // Returns null when the date is missing, too short or unparseable.
                return new Date(t.normalize(false));
            } else
                return null;
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Returns the source of the content.
     *
     * @return source URN
     */
    public String getSource() {

        return mSource;
    }

    /**
     * Sets the headline of the content.
     *
     * @param _line headline
     */
    public void setHeadline(String _line) {

        mHeadline = _line;
    }


    /**
     * Returns the Headline of the content.
     * If no headline is available you should use {@link #getTitle()} as fallback.
     *
     * @return headline
     */
    public String getHeadline() {

        return mHeadline;
    }

    /**
     * Returns a short title for the content.
     *
     * @return short title
     */
    public String getShortTitle() {

        return mShortTitle;
    }

    /**
     * Returns a short title for the content.
     *
     * @return short title in Spanned object format
     */
    public Spanned getShortTitleSpanned() {

        // Null when no short title is set.
        if (mShortTitle != null)
            return Html.fromHtml(mShortTitle);

        return null;
    }

    /**
     * Sets the short title for the content.
     *
     * @param _line short title
     */
    public void setShortTitle(String _line) {

        // CRLF pairs become spaces. A null argument throws. BoxList overrides this without this
        // step.
        _line = _line.replaceAll("\r\n", " ");
        mShortTitle = _line;
    }


    /**
     * Returns the type of the content.
     */
    public String getType() {

        return mType;
    }


    /**
     * Add a new image object to the content element.
     *
     * @param _image an image to add
     */
    public void addImage(Image _image) {

        if (_image != null) {

            // Created on the first non-null image. Null images are ignored.
            if (mImages == null)
                mImages = new ArrayList<>(3);

            mImages.add(_image);
        }
    }

    /**
     * Sets the image list of this content element.
     *
     * @param _list an image list. Overrides old list
     */
    public void addImageList(ArrayList<Image> _list) {

        // A null or empty list is ignored. Otherwise it replaces, not appends to, the current
        // images and is kept by reference.
        if (_list != null && _list.size() > 0) {
            mImages = _list;
        }
    }

    /**
     * Returns the number of images.
     */
    public int getImageCount() {

        return mImages != null ? mImages.size() : 0;
    }

    /**
     * Returns the first image that contains the specified size key.
     * Use this in favor of {@link Image#getVariantMedia(String)}.
     *
     * @param _key needed size (see constants in {@link Image#addVariantMedia(String, String)})
     * @return Media file with the first image that contains the specified "size key" or null
     * (if not found)
     */
    public Image getFirstImageByKey(String _key) {

        // Returns the first match in list order, so earlier images win.
        if (mImages != null && mImages.size() > 0) {
            for (int i = 0; i < mImages.size(); i++)
                if (mImages.get(i).getVariantContainsKey(_key))
                    return mImages.get(i);
        }
        return null;
    }


    /**
     * Returns true if the content element contains valid media.
     *
     * @return true, if list exists and in one image is one or more medias
     */
    public boolean getImagesContainsMedia() {

        // True as soon as any image has at least one variant.
        if (mImages != null) {

            for (int i = 0; i < mImages.size(); i++)
                if (mImages.get(i).getVariantCount() > 0)
                    return true;
        }

        return false;
    }

    /**
     * Returns the list of images.
     *
     * @return Image object
     */
    public ArrayList<Image> getImages() {

        return mImages;
    }

    /**
     * Add a tracking pixel to the current list.
     *
     * @param _pixel URL
     */
    public void addTrackingPixel(String _pixel) {

        if (_pixel != null) {
            // Created on the first non-null pixel, so getTrackingPixels returns null until then.
            if (mTrackingPixels == null)
                mTrackingPixels = new ArrayList<>(2);

            mTrackingPixels.add(_pixel);
        }

    }

    /**
     * Returns all tracking pixel as a list.
     *
     * @return list with URI-Strings
     */
    @Override
    public ArrayList<String> getTrackingPixels() {

        return mTrackingPixels;
    }


    /**
     * Returns the broadcast date in a tracking format
     *
     * @return formatted (example: 20140119T1340)
     */
    public String getTrackBroadcastDateString() {

        String formatted;
        // "2012-01-01T00:05:00+01:00" gives "20120101T0005" in the default time zone.
        SimpleDateFormat transform = new SimpleDateFormat("yyyyMMdd'T'HHmm", Locale.US);

        try {
            if (mBroadcastDate != null && mBroadcastDate.length() > 2) {
                Time t = new Time();
                t.parse3339(mBroadcastDate);
                formatted = transform.format(new Date(t.normalize(false)));
            } else
                formatted = "-";
        } catch (Exception e) {
            formatted = mBroadcastDate;
        }

        return formatted;
    }

    /**
     * Plain accessor pair. BoxList overrides both.
     */
    public String getTitle() {

        return mTitle;
    }

    public void setTitle(String _title) {

        mTitle = _title;
    }

}
