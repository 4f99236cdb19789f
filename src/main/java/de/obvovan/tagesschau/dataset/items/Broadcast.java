package de.obvovan.tagesschau.dataset.items;

import java.util.ArrayList;

/**
 * The class for creating and handling broadcast items.
 */
public class Broadcast extends Content {

    // ------Constants:---------------------------------------------------------------------------
    public final static String TYPE_TAGESSCHAU_20 = "TS2000";
    /**
     * Short broadcast type codes, as returned by BroadcastTeaser.getType().
     */
    public final static String TYPE_NACHTMAGAZIN = "NM";
    public final static String TYPE_BERLIN = "BB";
    public final static String TYPE_WOCHENSPIEGEL = "WS";
    public final static String TYPE_TAGESTHEMEN = "TT";

    // ------Members:------------------------------------------------------------------------------

    private String mBroadcastTitle;


    /**
     * All three stay null until set. Topics and sub videos are created lazily on the first
     * non-null add.
     */
    private Video mFullVideo;
    private ArrayList<String> mTopics;
    private ArrayList<Video> mVideos;

    /**
     * Defaults to false: the full video is not put first unless set.
     */
    private boolean mShowOnTop;


    // ------Constructors:------------------------------------------------------------------------

    public Broadcast(String _title) {

        super();
        // Type tag that identifies this content as a broadcast.
        mType = "broadcast";
        mBroadcastTitle = _title;
    }


    // ------Methods:-----------------------------------------------------------------------------

    /**
     * Returns the title of the current broadcast.
     *
     * @return title
     */
    public String getBroadcastTitle() {

        return mBroadcastTitle;
    }


    /**
     * Sets the full video of this broadcast.
     *
     * @param _video link to the video
     */
    public void setFullVideo(Video _video) {
        mFullVideo = _video;
    }

    /**
     * Returns the full video.
     *
     * @return full video
     */
    public Video getFullVideo() {

        return mFullVideo;
    }

    /**
     * Adds a video representing a part of this broadcast.
     *
     * @param _video link to video
     */
    public void addSubVideo(Video _video) {

        if (_video != null) {

            // Created on the first non-null video. Null videos are ignored.
            if (mVideos == null)
                mVideos = new ArrayList<>(3);

            mVideos.add(_video);
        }
    }

    /**
     * Adds a topic to the broadcast.
     *
     * @param _topic topic
     */
    public void addTopic(String _topic) {

        if (_topic != null) {

            // Created on the first non-null topic. Null topics are ignored.
            if (mTopics == null)
                mTopics = new ArrayList<>();

            mTopics.add(_topic);

        }
    }

    /**
     * Returns all topics
     *
     * @return topic list
     */
    public ArrayList<String> getTopics() {

        // May return null; getHasTopics checks for both null and empty.
        return mTopics;
    }

    /**
     * @return true if has more than 0 topics
     */
    public boolean getHasTopics() {

        // True only when the list exists and holds at least one topic.
        if (mTopics != null && mTopics.size() > 0)
            return true;
        else
            return false;
    }


    /**
     * Returns the part videos.
     *
     * @return video list
     */
    public ArrayList<Video> getSubVideos() {

        // May return null; getHasSubVideos checks for both null and empty.
        return mVideos;
    }

    /**
     * @return true if has more than 0 videos
     */
    public boolean getHasSubVideos() {
        if (mVideos != null && mVideos.size() > 0)
            return true;
        else
            return false;
    }

    /**
     * Returns whether the full video will be shown at the top of the list.
     *
     * @return true if it will shown at the top
     */
    public boolean isShowOnTop() {
        return mShowOnTop;
    }

    /**
     * Sets if the full video will be shown at the top of the detail view list.
     *
     * @param showOnTop show full video before the subvideos
     */
    public void setShowOnTop(boolean showOnTop) {
        mShowOnTop = showOnTop;
    }

}
