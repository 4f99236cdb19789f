package de.obvovan.tagesschau.dataset.items;

import java.util.ArrayList;

/**
 * Federal state with a list of story teasers.
 */
public class FederalState {

    // ------Members:------------------------------------------------------------------------------


    private ArrayList<Story> mTeasers = new ArrayList<>(3);
    private String mTitle;

    // ------Constructors:------------------------------------------------------------------------

    /**
     * Constructor with federalstate string.
     *
     * @param _title name of the federalstate
     *
     */
    public FederalState(String _title) {

        mTitle = _title;
    }


    // ------Methods:-----------------------------------------------------------------------------

    /**
     * Returns the name of the federal state.
     *
     * @return name
     */
    public String getTitle() {

        return mTitle;
    }


    /**
     * Adds a story teaser.
     *
     * @param _story story element
     */
    public void addStoryTeaser(Story _story) {

        // Null stories are ignored.
        if (_story != null)
            mTeasers.add(_story);
    }


    /**
     * Overrides the list of Story items.
     *
     * @param _list Story list
     */
    public void setStoryTeaserList(ArrayList<Story> _list) {

        // Stored by reference, and null is accepted. After a null list, addStoryTeaser throws
        // NullPointerException and getStoryTeaserList returns null.
        mTeasers = _list;
    }


    /**
     * Returns list with story teasers.
     *
     * @return story teaser list
     */
    public ArrayList<Story> getStoryTeaserList() {

        return mTeasers;
    }

    public boolean getHasStoryTeasers() {

        // Handles both a null list and an empty one.
        if (mTeasers != null && mTeasers.size() > 0)
            return true;
        else
            return false;
    }

}
