package de.obvovan.tagesschau.dataset.items;

import java.util.HashMap;

/**
 * Representation of a single "audio".
 */
public class Audio extends Multimedia {

    /**
     * Variant key for MP3 media.
     */
    public static final String VARIANT_MP3 = "mp3";

    private Correspondent mCorrespondent;


    // ------Constructors:------------------------------------------------------------------------

    /**
     * Default constructor.
     * Type is audio.
     */
    public Audio() {
        // Type tag that identifies this item as an audio.
        mType = "audio";
    }

    /**
     * Constructor with headline, short title, start and end time (source is empty).
     *
     * @param _headline  headline
     * @param _short     short title
     * @param _start     start time
     * @param _end       end time
     */
    public Audio(String _headline, String _short, String _start, String _end) {
        // Delegates with an empty source and null media, so mMediaData becomes a new empty map.
        this("", _headline, _short, _start, _end, null);
    }

    /**
     * Constructor with HashMap (Multimedia storage), source, headline.
     *
     * @param _source    source URL
     * @param _headline  headline
     * @param _short     short title
     * @param _start     start time
     * @param _end       end time
     * @param _medias    Multimedia storage
     */
    public Audio(String _source, String _headline, String _short, String _start, String _end, HashMap<String, String> _medias) {
        // Set here as well, since this constructor does not chain to the default one.
        mType = "audio";

        mSource = _source;
        mHeadline = _headline;
        mShortTitle = _short;

        mStart = _start;
        mEnd = _end;

        // mMediaData is never left null. A passed map is kept by reference.
        if (_medias != null)
            mMediaData = _medias;
        else
            mMediaData = new HashMap<>();
    }

    // ------Methods:------------------------------------------------------------------------------

    /**
     * Sets the Correspondent who spoke (or was involved) in the audio.
     *
     * @param _c Correspondent
     */
    public void setCorrespondent(Correspondent _c) {

        mCorrespondent = _c;
    }

    /**
     * Returns the correspondent who was involved in the audio.
     *
     * @return Correspondent
     */
    public Correspondent getCorrespondent() {

        return mCorrespondent;
    }

}
