/*
 * Holds a main poll and a list of further polls. The list keeps each getSophoraId value once and
 * leaves out the main poll. Contributes no stories.
 */
package de.obvovan.tagesschau.dataset;

import de.obvovan.tagesschau.dataset.items.Poll;
import de.obvovan.tagesschau.dataset.items.Story;

import java.util.ArrayList;

public class DatasetPoll extends DatasetBasic {

    private Poll mPoll;
    private ArrayList<Poll> mPolls = new ArrayList<Poll>(6);

    public void setMainPoll(Poll _poll) {mPoll=_poll;}
    public Poll getMainPoll() {return mPoll;}

    /**
     * A null poll is ignored. A poll is skipped if its id matches one already listed or matches
     * the main poll's. Because the main poll's id is read on every add, setMainPoll must come
     * first.
     */
    public void addPoll(Poll _poll) {
        if (_poll!=null) {
            boolean found = false;
            for (int i = 0; i < mPolls.size(); i++) {
                if (mPolls.get(i).getSophoraId().equals(_poll.getSophoraId())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                if (!mPoll.getSophoraId().equals(_poll.getSophoraId())) {
                    mPolls.add(_poll);
                }
            }
        }
    }
    public ArrayList<Poll> getPolls() {return mPolls;}
    public boolean getHasPolls() {return mPolls!=null && mPolls.size()>0;}

    @Override
    public ArrayList<Story> getAllContainedStories() { return null; }
}
