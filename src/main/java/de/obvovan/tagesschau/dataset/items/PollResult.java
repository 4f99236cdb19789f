/*
 * Holds one poll: headline, description, an optional notice text, stored choice and vote counts,
 * and a map of per-choice results keyed by a string index. Results are added one by one through
 * addPollResult. They are read back by asking getResultIndexes for the sorted keys and then
 * fetching each entry with getPollResultForIndex. The choice and vote counts are kept as set and
 * are not derived from the stored results.
 */
package de.obvovan.tagesschau.dataset.items;

import java.util.HashMap;
import java.util.Set;

/**
 * Poll Result Data Item
 */
public class PollResult {

    /**
     * Keys are compared as strings, so a repeated key replaces the earlier result.
     */
    private HashMap<String, PollSingleResult> mResults = new HashMap<String, PollSingleResult>(3);

    private String mHeadline;
    private String mDescription;
    private String mAttention;
    private int mChoices;
    private int mTotalVotes;


    public void setHeadline(final String _headline) {
        mHeadline = _headline;
    }

    public String getHeadline() {
        return mHeadline;
    }

    public void setDescription(final String _description) {
        mDescription = _description;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setAttention(final String _attention) {
        mAttention = _attention;
    }

    public String getAttention() {
        return mAttention;
    }

    /**
     * Texts of two characters or fewer count as no notice, so "ab" gives false and "abc" gives
     * true.
     */
    public boolean getHasAttention() {
        return (mAttention != null && mAttention.length() > 2);
    }

    public void setNumberOfChoices(final int _choices) {
        mChoices = _choices;
    }

    public int getNumberOfChoices() {
        return mChoices;
    }

    public void setTotalVotes(final int _votes) {
        mTotalVotes = _votes;
    }

    public int getTotalVotes() {
        return mTotalVotes;
    }

    /**
     * Null keys or null results are dropped silently.
     */
    public void addPollResult(final String _index, final PollSingleResult _result) {
        if (_index != null && _result != null) {
            mResults.put(_index, _result);
        }
    }

    /**
     * The map is created with the object and never replaced, so this gives an empty array when
     * nothing was added. Keys come back in ascending string order, so "10" sorts before "2".
     */
    public String[] getResultIndexes() {
        String[] array = null;

        if (mResults != null) {
            final Set<String> keys = mResults.keySet();
            final int iLen = keys.size();
            array = new String[iLen];
            array = keys.toArray(array);
            array = sortKeys(array);
        }

        return array;
    }

    public PollSingleResult getPollResultForIndex(final String _index) {
        return mResults.get(_index);
    }

    /**
     * Bubble sort in place on the given array by String.compareTo; for ["b","a","c"] the first
     * pass swaps the first two and gives ["a","b","c"].
     */
    private String[] sortKeys(final String[] _unsorted) {
        if (_unsorted != null) {
            for (int i = 0; i < _unsorted.length; i++) {
                for (int j = 0; j < _unsorted.length - 1; j++) {
                    if (_unsorted[j + 1].compareTo(_unsorted[j]) < 0) {
                        final String helper = _unsorted[j];
                        _unsorted[j] = _unsorted[j + 1];
                        _unsorted[j + 1] = helper;
                    }
                }
            }
        }
        return _unsorted;
    }
}
