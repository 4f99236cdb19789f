package de.obvovan.tagesschau.dataset.items;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Class for an element in the archive day list.
 */
public class ArchiveDay {

    // ------Members:------------------------------------------------------------------------------

    private String mDetailsURL;
    private String mDateString;
    private String mWeekday;
    /**
     * Created eagerly, so the size checks below never see null.
     */
    private ArrayList<Content> mTeaserList = new ArrayList<>();

    // ------Methods:-----------------------------------------------------------------------------

    /**
     * Sets the "details"-URI (load this URI to load items for this ArchiveDay).
     *
     * @param _url URI
     */
    public void setDetailsURL(String _url) {

        mDetailsURL = _url;
    }

    /**
     * Returns the "details"-URI (load this URI to load items for this ArchiveDay).
     *
     * @return URI
     */
    public String getDetailsURL() {

        return mDetailsURL;
    }

    /**
     * Returns wether the day is empty (has no contained news) and a "details"-URI is collected (can
     * be used display a container for more links, here an link to further news of this day which
     * was not included in this daylist element)
     *
     * @return true if has a (details)-link and no items; otherwise false
     */
    public boolean getIsEmptyDay() {

        // An empty day has no teasers but a details URL longer than 2 characters, so a link to
        // further news of the day can be shown.
        if (mTeaserList.size() < 1 && mDetailsURL != null && mDetailsURL.length() > 2)
            return true;

        else
            return false;
    }


    /**
     * Sets the date string.
     *
     * @param _date date in Atom 1.0 string (yyyy-MM-dd'T'HH:mm:ssZ)
     */
    public void setDateString(String _date) {

        mDateString = _date;
    }

    /**
     * Returns the date string (for later transformation).
     *
     * @return date string in Atom 1.0 string format (yyyy-MM-dd'T'HH:mm:ssZ)
     */
    public String getDateString() {

        return mDateString;
    }

    /**
     * Transform date string to a readable format (formatting: dd.MM.yyyy).
     *
     * @return date in format: dd.MM.yyyy
     */
    public String getDateStringFormatted() {

        // Uses the default locale. The pattern has only digits.
        SimpleDateFormat transform = new SimpleDateFormat("dd.MM.yyyy");

        try {
            // Null or values of 2 characters or fewer are returned unchanged.
            if (mDateString != null && mDateString.length() > 2) {
                Time t = new Time();
                // Expects RFC 3339 text such as 2012-01-01T00:05:00+01:00. Any parse failure is
                // caught below and the raw string is returned.
                t.parse3339(mDateString);
                // normalize(false) gives epoch milliseconds, formatted in the default time zone,
                // e.g. "01.01.2012".
                String formatted = transform.format(new Date(t.normalize(false)));
                return formatted;
            } else
                return mDateString;
        } catch (Exception e) {
            return mDateString;
        }
    }

    /**
     * Sets the weekday.
     *
     * @param _day string with the Abbreviated weekday name (example: Mo. 02.01.2014)
     */
    public void setWeekday(String _day) {

        mWeekday = _day;
    }

    /**
     * Returns the weekday string.
     *
     * @return weekday string
     */
    public String getWeekday() {

        return mWeekday;
    }

    /**
     * Returns a full string containing the weekday and the formatted date string.
     *
     * @return [weekday][,][formatted date string] (example: Mo., 02.01.2014)
     */
    public String getFullDate() {

        // Result has the form weekday, comma, space, date; e.g. "Mo." gives "Mo., 02.01.2014".
        return mWeekday + ", " + getDateStringFormatted();
    }


    /**
     * Adds a Content item.
     *
     * @param _content Content item
     */
    public void addTeaserContent(Content _content) {

        if (_content != null)
            mTeaserList.add(_content);
    }

    /**
     * Gets all Content items.
     *
     * @return ArrayList<Content> item list
     */
    public ArrayList<Content> getTeaserContent() {

        return mTeaserList;
    }

    /**
     * Returns if this day items available
     *
     * @return true, if items available
     */
    public boolean getHasTeaserContent() {

        return mTeaserList.size() > 0;
    }

}
