/*
 * A story teaser that adds a top-story flag, a flag to ignore that one, a deep-link flag, and a
 * layout attribute from which a double-teaser flag is derived.
 */
package de.obvovan.tagesschau.dataset.items;

/**
 * StoryTeaser Data Item
 *
 * Basic StoryTeaser
 */
public class StoryTeaser extends Story {

    private boolean mIsTopStory;
    private boolean mIgnoreIsTopStory;
    private boolean mIsDoubleStory;

    private String mTeaserAttribute;
    private boolean mHasDeepLink;

    public StoryTeaser(final boolean _isTopStory, final String _detailsURL) {
        mIsTopStory = _isTopStory;
        // Stores the URL into an inherited field; the attribute starts as "none", which does not
        // count as a double teaser.
        mDetailsURL = _detailsURL;
        mIgnoreIsTopStory = false;
        mTeaserAttribute = "none";
    }

    public StoryTeaser(final boolean _isTopStory, final String _detailsURL, final boolean _hasDeepLink) {
        mIsTopStory = _isTopStory;
        mDetailsURL = _detailsURL;
        mIgnoreIsTopStory = false;
        mTeaserAttribute = "none";
        mHasDeepLink = _hasDeepLink;
    }

    public boolean hasDeepLink() {
        return mHasDeepLink;
    }

    public void setHasDeepLink(final boolean _hasDeepLink) {
        this.mHasDeepLink = _hasDeepLink;
    }

    public boolean getIsTopStory() {
        return mIsTopStory;
    }


    public void setIgnoreIsTopStory(final boolean _ignore) {
        mIgnoreIsTopStory = _ignore;
    }

    public boolean getIgnoreIsTopStory() {
        return mIgnoreIsTopStory;
    }

    /**
     * _attribute must not be null. "doubleteaser" or "doublevideoteaser" in any letter case set
     * the double flag. Other values do not clear it, so once set it stays true.
     */
    public void setTeaserAttribute(final String _attribute) {
        mTeaserAttribute = _attribute;

        if (mTeaserAttribute.equalsIgnoreCase("doubleteaser") ||
                mTeaserAttribute.equalsIgnoreCase("doublevideoteaser")) {

            mIsDoubleStory = true;
        }
    }

    public String getTeaserAttribute() {
        return mTeaserAttribute;
    }

    public boolean getIsDoubleStory() {
        return mIsDoubleStory;
    }


}
