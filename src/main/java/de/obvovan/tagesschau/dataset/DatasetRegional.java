/*
 * Groups story teasers by federal state. getAllContainedStories flattens all states' teasers into
 * one story list, in state order.
 */
package de.obvovan.tagesschau.dataset;

import de.obvovan.tagesschau.dataset.items.FederalState;
import de.obvovan.tagesschau.dataset.items.Story;

import java.util.ArrayList;

public class DatasetRegional extends DatasetBasic {

    private ArrayList<FederalState> mStates;
    private String mDetailsWeb;

    public void setDetailsWeb(String _url) {mDetailsWeb=_url;}
    public String getDetailsWeb() {return mDetailsWeb;}

    public void addFederalState(FederalState _state) {
        if (_state!=null) {
            if (mStates==null) {
                // Created on first add with room for 16 states, so getFederalStates returns null
                // until then.
                mStates=new ArrayList<FederalState>(16);
            }
            mStates.add(_state);
        }
    }
    public ArrayList<FederalState> getFederalStates() {
        return mStates;
    }

    /**
     * The teasers of all states, in order; null when there are none.
     */
    @Override
    public ArrayList<Story> getAllContainedStories() {
        ArrayList<Story> stories = null;
        // The result is null only while no state has been added. States without teasers still
        // produce an empty, non-null list.
        if (mStates != null) {
            stories = new ArrayList<Story>();
            for (FederalState state : mStates) {
                stories.addAll(state.getStoryTeaserList());
            }
        }
        return stories;
    }
}
