package de.obvovan.tagesschau.dataset.items;

/**
 * Broadcast teaser class. Contains a link to a broadcast dataset, its type and title.
 */
public class BroadcastTeaser {

    // ------Members:------------------------------------------------------------------------------

    private String mURL;
    private String mType;
    private String mTitle;

    // ------Construtors:--------------------------------------------------------------------------

    public BroadcastTeaser(String _type, String _url) {

        // The title stays null until setBroadcastTitle is called.
        this(_type, _url, null);
    }

    /**
     * Basic constructor
     *
     * @param _type  broadcast type
     * @param _url   url
     * @param _title title
     */
    public BroadcastTeaser(String _type, String _url, String _title) {

        // No checks: any argument may be null.
        mURL = _url;
        mType = _type;
        mTitle = _title;
    }

    // ------Methods:-----------------------------------------------------------------------------

    /**
     * Sets a title for this element (after feed object was loaded, it takes the title of the
     * correspondending feed object.)
     *
     * @param _title title of the correspondending feed object
     */
    public void setBroadcastTitle(String _title) {

        // Replaces any title passed to the constructor.
        mTitle = _title;
    }


    /**
     * Returns the URL to the dataset. This URL leads to a {@link de.obvovan.tagesschau.dataset.items.Broadcast} element.
     *
     * @return broadcast url
     */
    public String getURL() {

        return mURL;
    }

    /**
     * Returns the broadcast element title.
     *
     * @return title
     */
    public String getTitle() {

        return mTitle;
    }

    /**
     * Returns the type of the broadcast. (example: {@link de.obvovan.tagesschau.dataset.items.Broadcast#TYPE_NACHTMAGAZIN})
     *
     * @return broadcast type
     */
    public String getType() {

        // A type code such as the Broadcast.TYPE_* constants.
        return mType;
    }

}
