/*
 * Holds the data for one news category page: its menu title, story teasers, optional right-hand
 * box items, one archive day and a seven-day archive link. A parser fills it through the add and
 * set methods, and the views read it back through the getters. getAllContainedStories passes the
 * teasers on through the DatasetBasic contract.
 */
package de.obvovan.tagesschau.dataset;

import de.obvovan.tagesschau.dataset.items.ArchiveDay;
import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.dataset.items.Story;
import de.obvovan.tagesschau.dataset.items.StoryTeaser;

import java.util.ArrayList;

public class DatasetCategory extends DatasetBasic {

    /**
     * Created eagerly, so getStoryTeaser never returns null and addStoryTeaser can append right
     * away.
     */
    private ArrayList<StoryTeaser> mTeaserList = new ArrayList<StoryTeaser>();
    /**
     * Stays null until the first addBoxRightContent call, so check getHasBoxRightContent before
     * reading getBoxRight.
     */
    private ArrayList<Content> mBoxRight;
    private String mMenuText;
    private String mArchiveSevenDaysURL;
    private ArchiveDay mArchiveDay;

    public DatasetCategory(String _menuText) {
        mMenuText = _menuText;
    }

    public void setMenuText(String _text) {
        mMenuText = _text;
    }

    public String getMenuText() {
        return mMenuText;
    }

    public void setArchiveDay(ArchiveDay _day) {
        mArchiveDay = _day;
    }

    public ArchiveDay getArchiveDay() {
        return mArchiveDay;
    }

    public void addStoryTeaser(StoryTeaser _story) {
        if (_story != null) {
            mTeaserList.add(_story);
        }
    }

    public ArrayList<StoryTeaser> getStoryTeaser() {
        return mTeaserList;
    }

    public void setArchiveSevenDaysURL(String _url) {
        mArchiveSevenDaysURL = _url;
    }

    public String getArchiveSevenDaysURL() {
        return mArchiveSevenDaysURL;
    }

    /**
     * Builds a German heading from the menu title. "Ausland" gives "Auslandsmeldungen der letzten
     * sieben Tage" and "Regional" gives "Regionalmeldungen der letzten sieben Tage", with no
     * joining s. Any other title, or a null one, falls back to the generic capitalised text.
     */
    public String getArchiveText() {
        String end = "meldungen der letzten sieben Tage";
        if (mMenuText != null && mMenuText.length() > 1) {
            if (mMenuText.equals("Ausland")) {
                return mMenuText + "s" + end;
            } else if (mMenuText.equals("Inland")) {
                return mMenuText + "s" + end;
            } else if (mMenuText.equals("Wirtschaft")) {
                return mMenuText + "s" + end;
            } else if (mMenuText.equals("Regional")) {
                return mMenuText + end;
            }
        }
        return "Meldungen der letzten sieben Tage";
    }

    public boolean getHasBoxRightContent() {
        return mBoxRight != null && mBoxRight.size() > 0;
    }

    public void addBoxRightContent(Content _news) {
        if (_news != null) {
            if (mBoxRight == null) {
                mBoxRight = new ArrayList<Content>(3);
            }
            mBoxRight.add(_news);
        }
    }

    public ArrayList<Content> getBoxRight() {
        return mBoxRight;
    }

    /**
     * Copies the teasers, in order, into a new Story list. Returns null rather than an empty list
     * when there are no teasers.
     */
    @Override
    public ArrayList<Story> getAllContainedStories() {
        ArrayList<Story> stories = null;
        if (mTeaserList != null && mTeaserList.size() > 0) {
            stories = new ArrayList<Story>();
            for (int i = 0; i < mTeaserList.size(); i++) {
                stories.add(mTeaserList.get(i));
            }
        }
        return stories;
    }
}
