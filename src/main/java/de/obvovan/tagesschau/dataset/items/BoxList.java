package de.obvovan.tagesschau.dataset.items;

import android.text.Html;
import android.text.Spanned;

/**
 * Content item class for displaying a colored box with text.
 */
public class BoxList extends Content {

    // ------Members:------------------------------------------------------------------------------

    private String mTitle;
    private String mAuthor;

    // ------Constructors:-------------------------------------------------------------------------

    public BoxList() {

        // Type tag that identifies this content as a box.
        mType = "box";
    }


    // ------Methods:-----------------------------------------------------------------------------

    @Override
    public void setTitle(String _title) {
        mTitle = _title;
    }

    @Override
    public String getTitle() {
        // Never returns null: an unset title yields a single space.
        if (mTitle != null)
            return mTitle;
        else
            return " ";
    }

    @Override
    public void setShortTitle(String _short) {
        // Normalizes break variants to "<br>". Paragraph starts become two breaks and paragraph
        // ends are dropped, e.g. "<p>A</p><p>B</p>" ends as "A<br><br>B" after trimming. A null
        // argument throws.
        mShortTitle = _short.replaceAll("</br>", "<br>");
        mShortTitle = mShortTitle.replaceAll("<br/>", "<br>");
        mShortTitle = mShortTitle.replaceAll("<p>", "<br><br>");
        mShortTitle = mShortTitle.replaceAll("</p>", "");

        // Strip leading and trailing line breaks
        final String BREAK = "<br>";
        // Loops because several breaks can lead. indexOf is 0 here, since startsWith matched.
        while (mShortTitle.startsWith(BREAK))
            mShortTitle = mShortTitle.substring(mShortTitle.indexOf(BREAK) + BREAK.length());

        while (mShortTitle.endsWith(BREAK))
            mShortTitle = mShortTitle.substring(0, mShortTitle.lastIndexOf(BREAK));
    }

    /**
     * Sets the author (or source) below the text
     *
     * @param _author author HTML string
     */
    public void setAuthor(String _author) {

        // Maps strong/em to b/i tags. A null author throws NullPointerException.
        mAuthor = _author.replaceAll("<strong>", "<b>");
        mAuthor = mAuthor.replaceAll("</strong>", "</b>");

        mAuthor = mAuthor.replaceAll("<em>", "<i>");
        mAuthor = mAuthor.replaceAll("</em>", "</i>");
    }

    /**
     * Returns the author.
     *
     * @return author of the text / source
     */
    public String getAuthor() {

        return mAuthor;
    }

    /**
     * Returns the author as spanned object.
     *
     * @return author spanned object
     */
    public Spanned getAuthorSpanned() {

        return Html.fromHtml(mAuthor);
    }

    /**
     * Returns whether this box has an author / source below the text
     *
     * @return has an author / additional source info
     */
    public boolean getHasAuthor() {

        // Needs more than one character, so a single-character author counts as none.
        return mAuthor != null && mAuthor.length() > 1;
    }

}
