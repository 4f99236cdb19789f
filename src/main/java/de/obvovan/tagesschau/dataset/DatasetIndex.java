/*
 * Collects everything shown on the start page: teasers, latest stories, additional news,
 * livestreams, multimedia, weather, breaking news, broadcasts shown on top, right-hand box items,
 * several links and a separate video. Most lists are created up front, so their getters never
 * return null. Breaking news and the right box start as null, and the matching getHas methods
 * guard them. getAllContainedStories merges the teasers and the latest stories for DatasetBasic.
 */
package de.obvovan.tagesschau.dataset;

import android.text.format.Time;

import de.obvovan.tagesschau.dataset.items.AdditionalNews;
import de.obvovan.tagesschau.dataset.items.BreakingNews;
import de.obvovan.tagesschau.dataset.items.Broadcast;
import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.dataset.items.Story;
import de.obvovan.tagesschau.dataset.items.StoryTeaser;
import de.obvovan.tagesschau.dataset.items.Video;
import de.obvovan.tagesschau.dataset.items.VideoLivestream;

import java.util.ArrayList;
import java.util.Date;

public class DatasetIndex extends DatasetBasic {

    /**
     * Kept as the raw server string and parsed only when getServerDate is called.
     */
    private String mServerDate;

    private String mTs24URL;
    private Image mTs24Image;
    private String mWeatherDetailsURL;
    private String mArchiveSevenDaysURL;

    private ArrayList<StoryTeaser> mTeaserList = new ArrayList<StoryTeaser>();
    private ArrayList<AdditionalNews> mAdditionalNewsList = new ArrayList<AdditionalNews>();
    /**
     * Sized for one entry, but addLastStory does not cap it.
     */
    private ArrayList<StoryTeaser> mLastStoryList = new ArrayList<StoryTeaser>(1);
    private ArrayList<VideoLivestream> mLivestreamList = new ArrayList<VideoLivestream>(2);
    private ArrayList<Content> mMultimedia = new ArrayList<Content>();
    private ArrayList<Content> mWeather = new ArrayList<Content>(2);
    /**
     * Null until the first addBreakingNews call, so getBreakingNews can return null.
     */
    private ArrayList<BreakingNews> mBreakingNews;
    private ArrayList<Broadcast> mShowOnTopBroadcasts = new ArrayList<Broadcast>();
    private ArrayList<Content> mBoxRight;
    private Video mTsHundredSec;

    public void addStoryTeaser(StoryTeaser _story) {
        if (_story != null) {
            mTeaserList.add(_story);
        }
    }

    public void addLastStory(StoryTeaser _story) {
        if (_story != null) {
            mLastStoryList.add(_story);
        }
    }

    public boolean getHasLastStory() {
        return mLastStoryList.size() > 0;
    }

    public ArrayList<StoryTeaser> getLastStories() {
        return mLastStoryList;
    }

    public void setTsHundredSecVideo(Video _v) {
        mTsHundredSec = _v;
    }

    public Video getTsHundredSecVideo() {
        return mTsHundredSec;
    }


    public void setArchiveSevenDaysURL(String _url) {
        mArchiveSevenDaysURL = _url;
    }

    public String getArchiveSevenDaysURL() {
        return mArchiveSevenDaysURL;
    }

    public void setServerDate(String _date) {
        mServerDate = _date;
    }

    public Date getServerDate() {
        // parsed as RFC 3339; unparsable values yield null
        try {
            // A null string, or one of two characters or fewer, skips parsing and returns null
            // straight away.
            if (mServerDate != null && mServerDate.length() > 2) {
                Time time = new Time();
                time.parse3339(mServerDate);
                // normalize(false) turns the parsed fields into milliseconds since the epoch,
                // which Date then wraps.
                return new Date(time.normalize(false));
            }
        } catch (Exception e) {
        }
        return null;
    }

    public void setTs24URL(String _url) {
        mTs24URL = _url;
    }

    public String getTs24URL() {
        return mTs24URL;
    }

    public void setTs24Image(Image _image) {
        mTs24Image = _image;
    }

    public Image getTs24Image() {
        return mTs24Image;
    }

    public void setWeatherDetailsURL(String _url) {
        mWeatherDetailsURL = _url;
    }

    public String getWeatherDetailsURL() {
        return mWeatherDetailsURL;
    }

    public boolean getHasWeatherDetailsURL() {
        // Only a URL longer than two characters counts, so an empty or near-empty value reads as
        // absent.
        return mWeatherDetailsURL != null && mWeatherDetailsURL.length() > 2;
    }

    public void addAdditionalItem(AdditionalNews _item) {
        if (_item != null) {
            mAdditionalNewsList.add(_item);
        }
    }

    public ArrayList<StoryTeaser> getStoryTeaser() {
        return mTeaserList;
    }

    public ArrayList<AdditionalNews> getAdditionalItems() {
        return mAdditionalNewsList;
    }

    /**
     * Replaces the eagerly created list. Later addLivestream calls append to the list passed here,
     * so it must not be null if adds follow.
     */
    public void setLivestreamList(ArrayList<VideoLivestream> _list) {
        mLivestreamList = _list;
    }

    public void addLivestream(VideoLivestream _stream) {
        if (_stream != null) {
            mLivestreamList.add(_stream);
        }
    }

    public boolean getHasLivestream() {
        return mLivestreamList != null && mLivestreamList.size() > 0;
    }

    public ArrayList<VideoLivestream> getLivestreams() {
        return mLivestreamList;
    }

    /**
     * Image galleries go to the front with no duplicate check, so the newest gallery comes first.
     * Other content is appended only if no entry already has an equal headline. For example,
     * adding video "A", then gallery "G", then audio "A" leaves [G, video A].
     */
    public void addMultimediaContent(Content _c) {
        if (_c != null) {
            if (!_c.getType().equals("imagegallery")) {
                boolean found = false;
                for (int i = 0; i < mMultimedia.size(); i++) {
                    if (mMultimedia.get(i).getHeadline().equals(_c.getHeadline())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    mMultimedia.add(_c);
                }
            } else {
                mMultimedia.add(0, _c);
            }
        }
    }

    public ArrayList<Content> getMultimediaContents() {
        return mMultimedia;
    }

    public void addWeatherContent(Content _c) {
        if (_c != null) {
            mWeather.add(_c);
        }
    }

    public ArrayList<Content> getWeatherContent() {
        return mWeather;
    }

    public boolean getHasBreakingNews() {
        return mBreakingNews != null && mBreakingNews.size() > 0;
    }

    public void addBreakingNews(BreakingNews _news) {
        if (_news != null) {
            if (mBreakingNews == null) {
                mBreakingNews = new ArrayList<BreakingNews>(1);
            }
            mBreakingNews.add(_news);
        }
    }

    public ArrayList<BreakingNews> getBreakingNews() {
        return mBreakingNews;
    }

    public void addShowOnTopBroadcast(Broadcast _b) {
        if (_b != null) {
            mShowOnTopBroadcasts.add(_b);
        }
    }

    public ArrayList<Broadcast> getShowOnTopBroadcasts() {
        return mShowOnTopBroadcasts;
    }

    public boolean getHasBoxRightContent() {
        return mBoxRight != null && mBoxRight.size() > 0;
    }

    /**
     * The list is created on first use with room for three items, and it grows beyond that if
     * needed.
     */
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
     * Returns the teasers first, then the latest stories, in a new list. The result is null only
     * when both lists are empty.
     */
    @Override
    public ArrayList<Story> getAllContainedStories() {
        ArrayList<Story> stories = null;
        if (mTeaserList != null && mTeaserList.size() > 0) {
            stories = new ArrayList<Story>();
            for (int i=0; i < mTeaserList.size(); i++) {
                stories.add(mTeaserList.get(i));
            }
        }

        if (mLastStoryList!=null && mLastStoryList.size()>0) {
            if (stories == null) {
                stories = new ArrayList<Story>();
            }
            for (int i=0; i < mLastStoryList.size(); i++) {
                stories.add(mLastStoryList.get(i));
            }
        }
        return stories;
    }
}
