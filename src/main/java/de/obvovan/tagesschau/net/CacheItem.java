/*
 * Holds one cached response string with its absolute expiry time in epoch milliseconds, and stamps
 * its creation time when it is constructed.
 */
package de.obvovan.tagesschau.net;

import java.util.Date;

public class CacheItem {
    // Variables
    private String mResponse;
    private long mExpiryDate;
    private long mEntryDate;

    public CacheItem() {
        // Set entry date
        mEntryDate = new Date().getTime();
    }

    public String getResponse() {
        return mResponse;
    }

    public void setResponse(String _response) {
        mResponse = _response;
    }

    public long getExpiryDate() {
        return mExpiryDate;
    }

    /**
     * CacheManager sets this to creation time plus a duration; the item counts as valid only while
     * this lies in the future.
     */
    public void setExpiryDate(long _expiryDate) {
        mExpiryDate = _expiryDate;
    }

    public long getEntryDate() {
        return mEntryDate;
    }
}
