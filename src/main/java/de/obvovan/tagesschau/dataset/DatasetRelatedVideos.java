/*
 * Holds the videos related to one item, together with that item's id string and its external tag
 * string. Contributes no stories.
 */
package de.obvovan.tagesschau.dataset;

import de.obvovan.tagesschau.dataset.items.Story;
import de.obvovan.tagesschau.dataset.items.Video;

import java.util.ArrayList;

public class DatasetRelatedVideos extends DatasetBasic {

    private String mSophoraId;
    private String mExternalTags;
    private ArrayList<Video> mVideos;

    public String getSophoraId() {return mSophoraId;}
    public void setSophoraId(String _sophoraId) {mSophoraId=_sophoraId;}

    public String getExternalTags() {return mExternalTags;}
    public void setExternalTags(String _externalTags) {mExternalTags=_externalTags;}

    public void addVideo(Video _video) {
        if (_video != null) {
            // The list is created on first add, so getVideos returns null until then. Callers
            // check getHasVideos first.
            if (mVideos==null) {mVideos=new ArrayList<Video>();}
            mVideos.add(_video);
        }
    }
    public ArrayList<Video> getVideos() {return mVideos;}

    public boolean getHasVideos() {
        return mVideos!=null && mVideos.size()>0;
    }

    @Override
    public ArrayList<Story> getAllContainedStories() { return null; }
}
