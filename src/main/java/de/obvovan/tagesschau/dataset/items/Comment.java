package de.obvovan.tagesschau.dataset.items;

import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The comment item to hold detailed information about the current latest comment on the web.
 */
public class Comment extends Meta {

    // ------Members:------------------------------------------------------------------------------
    private String mLastId;
    private String mLastAuthor;
    private String mLastSubject;
    /**
     * A single space until setLastCommentText is called.
     */
    private String mLastCommentText = " ";
    private String mDate; // Structure same like in {@link Content}
    private boolean mCommentsAllowed;


    // ------Constructors:------------------------------------------------------------------------

    public Comment() {
        mType = "comment";
    }

    // ------Methods:------------------------------------------------------------------------------

    public void setCommentsAllowed(String _allowed) {

        // Null leaves the previous value. Only the exact string "1" means allowed.
        if (_allowed != null) {
            if (_allowed.equals("1"))
                mCommentsAllowed = true;
            else
                mCommentsAllowed = false;
        }
    }

    public boolean getCommentsAllowed() {

        return mCommentsAllowed;
    }

    /**
     * Sets the id of the latest comment (comment number)
     *
     * @param _id comment id
     */
    public void setLastCommentId(String _id) {
        mLastId = _id;
    }

    /**
     * Returns the comment id of the latest comment (comment number).
     *
     * @return id of the latest comment
     */
    public String getLastCommentId() {

        return mLastId;
    }

    /**
     * Sets the author of the latest comment.
     *
     * @param _author name (pseudonym)
     */
    public void setLastAuthor(String _author) {

        mLastAuthor = _author;
    }

    /**
     * Returns the author of the latest comment.
     *
     * @return author
     */
    public String getLastAuthor() {

        return mLastAuthor;
    }

    /**
     * Sets the subject of the latest comment.
     *
     * @param _subject subject
     */
    public void setLastSubject(String _subject) {

        mLastSubject = _subject;

        // Strips every "amp;", so "&amp;" becomes "&". A null subject throws NullPointerException.
        if (mLastSubject.contains("amp;"))
            mLastSubject = mLastSubject.replaceAll("amp;", "");
    }

    /**
     * Returns the subject of the latest comment.
     *
     * @return subject
     */
    public String getLastSubject() {

        return mLastSubject;
    }


    /**
     * Sets the text of the latest comment.
     *
     * @param _text HTML content text
     */
    public void setLastCommentText(String _text) {

        mLastCommentText = _text;

        // Unescaped first, so that "&lt;strong&gt;" becomes "<strong>" and then "<b>" below.
        mLastCommentText = mLastCommentText.replaceAll("&lt;", "<");
        mLastCommentText = mLastCommentText.replaceAll("&gt;", ">");

        mLastCommentText = mLastCommentText.replaceAll("<strong>", "<b>");
        mLastCommentText = mLastCommentText.replaceAll("</strong>", "</b>");

        mLastCommentText = mLastCommentText.replaceAll("<em>", "<i>");
        mLastCommentText = mLastCommentText.replaceAll("</em>", "</i>");

        // Runs last: "&amp;lt;" ends as the entity "&lt;". If it ran before the unescape steps, it
        // would turn into "<".
        if (mLastCommentText.contains("amp;"))
            mLastCommentText = mLastCommentText.replaceAll("amp;", "");
    }

    /**
     * Returns the text of the latest comment.
     *
     * @return comment text (can contain HTML values)
     */
    public String getLastCommentText() {

        return mLastCommentText;
    }

    public String getHeaderText() {

        int comments = getCountNumber();

        String headline;

        // Builds the header text, e.g. 0 gives "Keine Kommentare zur Meldung " and 1 gives "1
        // Kommentar zur Meldung ". The result always ends with a space.
        if (comments == 0)
            headline = "Keine Kommentare";

        else if (comments == 1)
            headline = "1 Kommentar";

        else
            headline = mCount + " Kommentare";

        headline += " zur Meldung ";

        return headline;
    }


    /**
     * Sets the {@link String} dateString
     */
    public void setDate(String _date) {

        mDate = _date;
    }

    /**
     * Gets the {@link String} mDate in Atom 1.0 DateTime format (see {@link Content#setDate(String)}
     */
    public String getRawDateString() {

        return mDate;
    }

    /**
     * Returns date string (parsed and normalized) with pattern {@code "dd.MM.yyyy | HH:mm"}
     *
     * @return date string with pattern dd.MM.yyyy | HH:mm
     */
    public String getDateString() {

        return getDateString("dd.MM.yyyy | HH:mm");
    }

    /**
     * Creates a time string with a custom pattern and returns it.
     *
     * @param _pattern pattern to use
     * @return date string with passed pattern; empty string on errors
     */
    public String getDateString(String _pattern) {

        try {
            // The German locale sets month and weekday names in custom patterns. An invalid
            // pattern throws IllegalArgumentException, caught below.
            SimpleDateFormat pattern = new SimpleDateFormat(_pattern, Locale.GERMAN);

            if (mDate != null && mDate.length() > 2) {

                // Insert milliseconds before the time zone offset when missing
                if (!mDate.contains(".")) {

                    // Assumes the value ends in a ±hh:mm offset. lastIndex - 3 then points at the
                    // sign.
                    int lastIndex = mDate.lastIndexOf(":");

                    if (lastIndex > -1) {
                        // "2012-01-01T00:05:00+01:00" becomes "2012-01-01T00:05:00.000+01:00".
                        // mDate itself is rewritten, so getRawDateString returns the padded form
                        // afterwards.
                        mDate = mDate.substring(0, lastIndex - 3) + ".000" + mDate.substring(lastIndex - 3);
                    }

                }

                Time t = new Time();
                t.parse3339(mDate);

                String formatted = pattern.format(new Date(t.normalize(false)));

                return formatted;
            } else
                return mDate;
        } catch (Exception e) {
            // Any failure yields "", unlike the other date getters, which return the raw string.
            return "";
        }

    }

    /**
     * Returns the just date string.
     *
     * @return pattern: dd.MM.yyyy
     */
    public String getJustDateString() {

        // Uses the default locale, unlike getDateString(String), which uses German.
        SimpleDateFormat pattern = new SimpleDateFormat("dd.MM.yyyy");

        try {
            if (mDate != null && mDate.length() > 2) {
                Time t = new Time();
                t.parse3339(mDate);
                String formatted = pattern.format(new Date(t.normalize(false)));
                return formatted;
            } else
                return mDate;
        } catch (Exception e) {
            // On parse failure the raw string is returned.
            return mDate;
        }
    }

    /**
     * Returns only the time.
     *
     * @return pattern: HH:mm
     */
    public String getJustTimeString() {

        SimpleDateFormat pattern = new SimpleDateFormat("HH:mm");

        try {
            if (mDate != null && mDate.length() > 2) {
                Time t = new Time();
                t.parse3339(mDate);
                String formatted = pattern.format(new Date(t.normalize(false)));
                return formatted;
            } else
                return mDate;
        } catch (Exception e) {
            return mDate;
        }
    }


    /**
     * Returns the date of the comment.
     *
     * @return date object
     */
    public Date getDate() {

        try {
            if (mDate != null && mDate.length() > 2) {
                Time t = new Time();
                t.parse3339(mDate);
                // Returns null when the date is missing, 2 characters or fewer, or unparseable.
                return new Date(t.normalize(false));
            } else
                return null;
        } catch (Exception e) {
            return null;
        }
    }

}
