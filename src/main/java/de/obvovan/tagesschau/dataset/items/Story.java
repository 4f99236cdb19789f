/*
 * A story item built on Content that adds headline variants, a numeric content type taken from a
 * type string, external link data, quiz links, banner images, multimedia buttons and related
 * content. Related items are grouped by their type, and the groups feed previews that pick the
 * first two or three items across groups. The quiz, banner and related lists are created only on
 * their first add, so their getters return null until then.
 */
package de.obvovan.tagesschau.dataset.items;

import java.util.ArrayList;

/**
 * Basic Story Data Item
 */
public class Story extends Content {

    /* Types of Story */
    public static final byte CONTENT_TYPE_INTERVIEW = 0;
    public static final byte CONTENT_TYPE_COMMENT = 1;
    public static final byte CONTENT_TYPE_REPORT = 2;
    public static final byte CONTENT_TYPE_FAQ = 3;
    public static final byte CONTENT_TYPE_GLOSSE = 4;
    public static final byte CONTENT_TYPE_TREND = 5;
    public static final byte CONTENT_TYPE_DOSSIER = 6;
    public static final byte CONTENT_TYPE_LAST_STORY = 7;


    protected String mTopline;
    protected String mShortHeadline;
    protected String mTeaserTitle;
    protected String mTeaserHeadline;

    private String mQuizURL;
    protected String mContentType;

    /**
     * Numeric form of mContentType, one of the CONTENT_TYPE_ values; starts as
     * CONTENT_TYPE_REPORT.
     */
    protected byte mContentID;

    protected String mDetailsExternalURL;
    protected String mExternalDomain;

    /**
     * Related content grouped by type: each inner list holds items sharing the type of its first
     * element, and the groups stay in the order their types first appeared.
     */
    protected ArrayList<ArrayList<Content>> mRelated;

    protected ArrayList<Image> mBanner;
    protected ArrayList<Content> mMultimediaButtons;

    private ArrayList<Story> mQuizes;

    /**
     * Type of each group in mRelated, at the same index.
     */
    protected ArrayList<String> mRelatedTypes;


    public Story() {
        // Sets the inherited type string and defaults the content ID, so a story whose type is
        // never set maps to a report.
        mType = "story";
        mContentID = CONTENT_TYPE_REPORT;
    }

    public String getContentType() {
        return mContentType;
    }

    /**
     * _type must not be null, since it is compared with equals. An unknown value still replaces
     * the type string but keeps the previous ID, so "foo" after "faq" leaves CONTENT_TYPE_FAQ.
     */
    public void setContentType(final String _type) {
        mContentType = _type;

        if (_type.equals("meldung")) {
            mContentID = CONTENT_TYPE_REPORT;
        } else if (_type.equals("schlusslicht")) {
            mContentID = CONTENT_TYPE_LAST_STORY;
        } else if (_type.equals("interview")) {
            mContentID = CONTENT_TYPE_INTERVIEW;
        } else if (_type.equals("kommentar")) {
            mContentID = CONTENT_TYPE_COMMENT;
        } else if (_type.equals("faq")) {
            mContentID = CONTENT_TYPE_FAQ;
        } else if (_type.equals("dossier")) {
            mContentID = CONTENT_TYPE_DOSSIER;
        } else if (_type.equals("dtrend")) {
            mContentID = CONTENT_TYPE_TREND;
        } else if (_type.equals("glosse")) {
            mContentID = CONTENT_TYPE_GLOSSE;
        }
    }

    public byte getContentTypeId() {
        return mContentID;
    }

    public void setQuizURL(final String _url) {
        mQuizURL = _url;
    }

    public String getQuizURL() {
        return mQuizURL;
    }

    public boolean getHasQuizURL() {
        // Like the other getHas text checks here, texts of two characters or fewer count as
        // absent.
        return (mQuizURL != null && mQuizURL.length() > 2);
    }

    /**
     * Skips quizzes without a URL, quizzes whose URL equals this story's own quiz URL, and quizzes
     * whose URL is already in the list, so each URL appears at most once.
     */
    public void addQuiz(final Story _quiz) {
        if (_quiz != null) {
            final String url = _quiz.getQuizURL();

            if (url != null) {
                // The list is created before the duplicate checks, so a rejected first quiz still
                // leaves an empty list; getHasQuizes covers this by checking the size.
                if (mQuizes == null) {
                    mQuizes = new ArrayList<Story>(5);
                }

                if (mQuizURL == null || !url.equals(mQuizURL)) {
                    boolean found = false;

                    for (int i = 0; i < mQuizes.size(); i++) {
                        if (url.equals(mQuizes.get(i).getQuizURL())) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        mQuizes.add(_quiz);
                    }
                }
            }
        }
    }

    public ArrayList<Story> getQuizes() {
        return mQuizes;
    }

    public boolean getHasQuizes() {
        return (mQuizes != null && mQuizes.size() > 0);
    }

    /**
     * @return topline, a string that is prepended to the headline
     */
    public String getTopline() {
        return mTopline;
    }

    public void setTopline(final String _line) {
        mTopline = _line;
    }

    /**
     * set a shortened version of the headline
     *
     * @param _short shortened headline string
     */
    public void setShortHeadline(final String _short) {
        mShortHeadline = _short;
    }

    public String getShortHeadline() {
        return mShortHeadline;
    }

    public String getTeaserTitle() {
        return mTeaserTitle;
    }

    public void setTeaserTitle(final String _teaserTitle) {
        mTeaserTitle = _teaserTitle;
    }

    /**
     * @return second headline of the dossier teaser
     */
    public String getTeaserHeadline() {
        return mTeaserHeadline;
    }

    public void setTeaserHeadline(final String _teaserHeadline) {
        mTeaserHeadline = _teaserHeadline;
    }

    /**
     * @param _url external URL leading to story on a webpage
     */
    public void setDetailsExternalURL(final String _url) {
        mDetailsExternalURL = _url;
    }

    public String getDetailsExternalURL() {
        return mDetailsExternalURL;
    }

    public void setExternalDomain(String _domain) {
        this.mExternalDomain = _domain;
    }

    public String getExternalDomain() {
        return mExternalDomain;
    }

    public boolean getHasDetailsExternalURL() {
        return (mDetailsExternalURL != null && mDetailsExternalURL.length() > 2);
    }

    public boolean getHasExternalDomain() {
        return (mExternalDomain != null && mExternalDomain.length() > 2);
    }

    /**
     * Appends the given image as it is, creating the list on first use.
     */
    public void addBanner(final Image _banner) {
        if (mBanner == null) {
            mBanner = new ArrayList<Image>(3);
        }

        mBanner.add(_banner);
    }

    /**
     * Replaces the whole banner list with the given one; a null or empty list leaves the current
     * banners untouched. Later addBanner calls append to the given list object.
     */
    public void addBannerList(final ArrayList<Image> _list) {
        if (_list != null && _list.size() > 0) {
            mBanner = _list;
        }
    }

    public ArrayList<Image> getBannerList() {
        return mBanner;
    }

    public int getBannerCount() {
        return (mBanner != null ? mBanner.size() : 0);
    }

    /**
     * True as soon as any banner has at least one variant.
     */
    public boolean getBannerContainsValidMedia() {
        if (mBanner != null) {
            for (int i = 0; i < mBanner.size(); i++) {
                if (mBanner.get(i).getVariantCount() > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only the upper bound of _pos is checked: positions at or past the end return null, and a
     * negative value makes ArrayList.get throw.
     */
    public String getBannerMediaByKeyAt(final int _pos, final String _key) {
        if (mBanner != null && _pos < mBanner.size()) {
            return mBanner.get(_pos).getVariantByKey(_key);
        }

        return null;
    }

    /**
     * Follows the same bound rule as getBannerMediaByKeyAt, giving false for positions at or past
     * the end.
     */
    public boolean getBannerMediaContainsKeyAt(final int _pos, final String _key) {
        if (mBanner != null && _pos < mBanner.size()) {
            return mBanner.get(_pos).getVariantContainsKey(_key);
        }

        return false;
    }

    /**
     * Returns the first banner in list order that has a variant under _key, or null.
     */
    public Image getFirstBannerByKey(final String _key) {
        if (mBanner != null && mBanner.size() > 0) {
            for (int i = 0; i < mBanner.size(); i++) {
                if (mBanner.get(i).getVariantContainsKey(_key)) {
                    return mBanner.get(i);
                }
            }
        }
        return null;
    }


    /**
     * Puts the item into the first group whose head has the same type. A new type opens a new
     * group and records the type in mRelatedTypes, which keeps both lists aligned by index.
     */
    public void addRelatedItem(final Content _item) {
        if (_item != null) {
            final String type = _item.getType();

            if (mRelated == null) {
                mRelated = new ArrayList<ArrayList<Content>>(3);
            }

            boolean itemEntered = false;

            for (final ArrayList<Content> array : mRelated) {
                if (array.size() > 0 && array.get(0).getType().equals(type)) {
                    array.add(_item);
                    itemEntered = true;
                    break;
                }
            }

            if (!itemEntered) {
                final ArrayList<Content> al = new ArrayList<Content>(3);
                al.add(_item);
                mRelated.add(al);

                if (mRelatedTypes == null) {
                    mRelatedTypes = new ArrayList<String>(3);
                }

                mRelatedTypes.add(type);
            }

        }
    }

    /**
     * Returns the stored group itself, so changes to it change this story; null when nothing
     * matches or nothing was added.
     */
    public ArrayList<Content> getRelatedItemsByType(final String _type) {
        ArrayList<Content> array = null;

        if (mRelated == null) {
            return null;
        }

        for (final ArrayList<Content> content : mRelated) {
            if (content.size() > 0 && content.get(0).getType().equals(_type)) {
                array = content;
                break;
            }
        }

        return array;
    }

    /**
     * Picks up to three items. With three or more groups it takes the first item of each of the
     * first three; with one group it takes that group's first three. With two groups it takes the
     * head of the first, then two from the second if it has two, otherwise the second of the first
     * and the head of the second. Groups [a1,a2] and [b1] give a1, a2, b1. Returns null when there
     * are no groups.
     */
    public ArrayList<Content> getFirstThreeRelatedItems() {
        ArrayList<Content> list = null;

        if (mRelated != null && mRelated.size() > 0) {
            final int size = mRelated.size();
            list = new ArrayList<Content>(3);

            //if there are less than three groups
            if (size < 3) {
                //if there is only one group
                if (size == 1) {
                    final ArrayList<Content> content = mRelated.get(0);

                    int j = 0;
                    while (j < content.size() && j < 3) {
                        list.add(content.get(j++));
                    }
                } else { //if there are two groups
                    final ArrayList<Content> content = mRelated.get(0);
                    final ArrayList<Content> content2 = mRelated.get(1);

                    list.add(content.get(0));

                    if (content2.size() > 1) {
                        list.add(content2.get(0));
                        list.add(content2.get(1));
                    } else if (content.size() > 1) {
                        list.add(content.get(1));
                        list.add(content2.get(0));
                    } else {
                        // Both groups hold one item each here, so the result has only two items.
                        list.add(content2.get(0));
                    }
                }
            } else {
                for (int i = 0; i < 3; i++) {
                    list.add(mRelated.get(i).get(0));
                }
            }
        }

        return list;
    }

    /**
     * With a single group it takes that group's first two items; with more it takes the head of
     * each of the first two groups; null when there are no groups.
     */
    public ArrayList<Content> getFirstTwoRelatedItems() {
        ArrayList<Content> list = null;

        if (mRelated != null && mRelated.size() > 0) {
            final int size = mRelated.size();
            list = new ArrayList<Content>(2);

            if (size < 2) {
                final ArrayList<Content> content = mRelated.get(0);

                int i = 0;

                while (i < content.size() && i < 2) {
                    list.add(content.get(i++));
                }
            } else {
                for (int i = 0; i < 2; i++) {
                    list.add(mRelated.get(i).get(0));
                }
            }
        }

        return list;
    }


    public ArrayList<ArrayList<Content>> getAllRelatedItems() {
        return mRelated;
    }

    public ArrayList<String> getRelatedTypes() {
        return mRelatedTypes;
    }

    public boolean getHasRelatedItems() {
        return (mRelated != null && mRelated.size() > 0);
    }

    public ArrayList<Content> getMultimediaButtons() {
        return mMultimediaButtons;
    }

    public void setMultimediaButtons(final ArrayList<Content> _multimediaButtons) {
        this.mMultimediaButtons = _multimediaButtons;
    }
}
