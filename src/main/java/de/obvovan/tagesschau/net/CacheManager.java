/*
 * Keeps a process-wide, in-memory cache of response strings keyed by URL, each with an absolute
 * expiry time. Items are added with a duration and read either raw or only when unexpired, and
 * expired entries are swept on every add and on every missed valid lookup. All public methods are
 * synchronized on the class, and the map is created only on the first add, so reads before then
 * return null, false or zero.
 */
package de.obvovan.tagesschau.net;

import java.util.Date;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {
    /**
     * Durations in milliseconds added to the current time; NONE stores an item that the valid
     * lookup never returns, since it needs expiry strictly after now.
     */
    public static final long CACHETIME_NONE = 0; // No cache
    public static final long CACHETIME_MINUTE = 1000 * 60; // 1 minute
    public static final long CACHETIME_HOUR = (1000 * 60) * 60; // 1 hour
    public static final long CACHETIME_DAY = 86400000L; // 1 day
    public static final long CACHETIME_4HOURS = 14400000L; // 4 hours

    // Variables
    private static ConcurrentHashMap<String, CacheItem> mItems;

    /**
     * Returns the entry even if expired; it stays until a sweep or explicit removal.
     */
    public static synchronized CacheItem getCacheItemForURL(String _url) {
        if (_url != null && mItems != null) {
            return mItems.get(_url);
        }

        return null;
    }

    public static synchronized CacheItem getCacheItemForURLIfValid(String _url) {
        if (_url != null && mItems != null) {
            long currentTime = new Date().getTime();
            CacheItem item = mItems.get(_url);
            // Example: expiry 10000 at now 9999 gives 1 and is returned; at now 10000 the
            // difference is 0 and it counts as expired.
            if (item != null && (item.getExpiryDate() - currentTime) > 0) {
                return item;
            } else {
                // Verify cache
                verifyCache();
            }
        }

        return null;
    }

    public static synchronized void addCacheItem(String _url, String _response, long _cacheTime) {
        if (_url != null && _response != null) {
            // Create map if not already created
            if (mItems == null) {
                mItems = new ConcurrentHashMap<String, CacheItem>();
            }

            // Remove existing cached items with that URL
            if (mItems.containsKey(_url)) {
                mItems.remove(_url);
            }

            // Create cache item
            CacheItem item = new CacheItem();
            item.setResponse(_response);
            // Expiry is absolute: now 5000 with CACHETIME_MINUTE stores 65000.
            item.setExpiryDate(new Date().getTime() + _cacheTime);
            mItems.put(_url, item);

            // Verify cache
            verifyCache();
        }
    }

    public static synchronized boolean getContainsCacheItemForURL(String _url) {
        if (_url != null && mItems != null) {
            return mItems.containsKey(_url);
        }

        return false;
    }

    public static synchronized void removeCacheItemForURL(String _url) {
        if (_url != null && mItems != null) {
            mItems.remove(_url);
        }
    }

    public static synchronized int getCacheItemCount() {
        if (mItems != null) {
            return mItems.size();
        }

        return 0;
    }

    public static synchronized void clearCache() {
        if (mItems != null) {
            if (!mItems.isEmpty()) {
                Set<String> keys = mItems.keySet();
                for (String key : keys) {
                    // ConcurrentHashMap key iteration tolerates removal during the loop without
                    // throwing.
                    mItems.remove(key);
                }
            }
        }
    }

    private static synchronized void verifyCache() {
        // Ignore any errors
        try {
            if (mItems != null) {
                long currentTime = new Date().getTime();
                Set<String> keys = mItems.keySet();
                if (keys != null) {
                    for (String key : keys) {
                        CacheItem item = mItems.get(key);
                        // Only strictly negative differences are removed, so an item expiring
                        // exactly now survives this sweep although lookups already treat it as
                        // expired.
                        if ((item.getExpiryDate() - currentTime) < 0) {
                            mItems.remove(key);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
