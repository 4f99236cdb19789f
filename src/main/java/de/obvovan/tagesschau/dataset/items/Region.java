/*
 * A named region with a map from location names to values. Entries are added in pairs.
 * getLocations returns the names sorted, so callers can read each value in a stable order with
 * getValueByLocation.
 */
package de.obvovan.tagesschau.dataset.items;

import java.util.HashMap;
import java.util.Set;

/**
 * Regional Data Item
 */
public class Region {

    private String mRegion;
    /**
     * A repeated location name overwrites the earlier value.
     */
    private HashMap<String, String> mLocations = new HashMap<String, String>();

    public Region(final String _region) {
        mRegion = _region;
    }

    public String getRegionName() {
        return mRegion;
    }

    /**
     * @param _location location name
     * @param _value    value stored for the location
     */
    public void addLocationInfo(final String _location, final String _value) {
        // Pairs with a null name or a null value are skipped.
        if (_location != null && _value != null) {
            mLocations.put(_location, _value);
        }
    }

    public String getValueByLocation(final String _location) {
        String value = null;

        if (_location != null) {
            value = mLocations.get(_location);
        }

        return value;
    }


    public boolean getHasLocations() {
        return (mLocations.size() > 0);
    }


    /**
     * Returns null, not an empty array, when no location was added.
     */
    public String[] getLocations() {
        String[] nameArray = null;

        if (mLocations.size() > 0) {
            final Set<String> set = mLocations.keySet();
            nameArray = new String[set.size()];

            nameArray = set.toArray(nameArray);
            nameArray = sortKeys(nameArray);
        }


        return nameArray;
    }


    /**
     * Bubble sort in place by String.compareTo, which is case-sensitive: "b","a","B" end up as
     * "B","a","b".
     */
    private String[] sortKeys(final String[] _unsorted) {
        if (_unsorted != null) {
            String helper;
            for (int i = 0; i < _unsorted.length; i++) {
                for (int j = 0; j < _unsorted.length - 1; j++) {
                    if (_unsorted[j + 1].compareTo(_unsorted[j]) < 0) {
                        helper = _unsorted[j];
                        _unsorted[j] = _unsorted[j + 1];
                        _unsorted[j + 1] = helper;

                    }
                }
            }
        }

        return _unsorted;
    }

}
