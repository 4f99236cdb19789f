/*
 * Keeps one lazily created instance that records how far the server clock is ahead of the device
 * clock and returns the current time shifted by that offset.
 */
package de.obvovan.tagesschau.model;

import java.util.Date;

public class ModelLocator {
    // Variables
    private static ModelLocator mInstance = null;
    private long mServerToLocalOffset;

    private ModelLocator() {
        // Constructor
    }

    public static ModelLocator getInstance() {
        if (mInstance == null) {
            mInstance = new ModelLocator();
        }
        return mInstance;
    }

    /**
     * Takes seconds since the epoch; zero or negative input keeps the previous offset, which
     * starts at zero. Example: server 1000 s against local 999500 ms gives an offset of 500 ms.
     */
    public void setServerTime(long _timeInSeconds) {
        if (_timeInSeconds > 0) {
            Date serverDate = new Date(_timeInSeconds * 1000);
            Date localDate = new Date();
            mServerToLocalOffset = serverDate.getTime() - localDate.getTime();
        }
    }

    public Date getServerTime() {
        Date serverTime = new Date();
        serverTime.setTime(serverTime.getTime() + mServerToLocalOffset);
        return serverTime;
    }
}
