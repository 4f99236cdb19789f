/*
 * Chooses one playback URL for a Video from its media map, or null if nothing fits. findVideoUrl
 * reads the shared preferences and the current network type, then delegates to one of six ranked
 * lookups. Three lookups serve items whose type is "video", and three serve all other types as
 * streams. Each lookup tries media keys in a fixed order and returns the first present, so the
 * order sets the preference. The stream lookups also vary their order by device model through
 * getPreferRTSP.
 */
package de.obvovan.tagesschau.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.dataset.items.Video;

public class UrlFinder {

    /**
     * Returns null when the context or video is null, and also when no lookup key matches.
     */
    public static String findVideoUrl(Context _context, Video _video) {
        String result = null;
        if (_context != null && _video != null) {
            Resources resources = _context.getResources();
            // Reads the package's default-named preferences file; mode 0 is private access.
            final SharedPreferences prefs = _context.getSharedPreferences(_context.getPackageName() + "_preferences", 0);

            byte type = NetworkUtils.getCurrentNetworkType(_context);
            // Type value 2 is handled as wifi and gets the best quality unless manual quality is
            // on.
            boolean wifi = (type == 2);

            // A manual quality choice overrides both the network check and adaptive streaming. A
            // stored value other than low, medium or high matches no branch, so the method returns
            // null.
            if (prefs.getBoolean(_context.getString(R.string.preferences_key_MEDIA_QUALITY_MANUAL), false)) {
                String mediaQuality = prefs.getString(resources.getString(R.string.preferences_key_MEDIA_QUALITY_LIST), "low");
                if (mediaQuality.equals("low")) {
                    if (_video.getType().equals("video")) {
                        result = getSmallURL(_video);
                    } else {
                        result = getLowStream(_video);
                    }
                } else if (mediaQuality.equals("medium")) {
                    if (_video.getType().equals("video")) {
                        result = getMediumURL(_video);
                    } else {
                        result = getMediumStream(_video);
                    }
                } else if (mediaQuality.equals("high")) {
                    if (_video.getType().equals("video")) {
                        result = getBestURL(_video);
                    } else {
                        result = getBestStream(_video);
                    }
                }

            } else if (_video.getMediaContainsKey("adaptivestreaming")) {
                // Without manual quality, an adaptive stream wins on every network.
                result = _video.getMediaByKey("adaptivestreaming");
            } else if (wifi) {
                if (_video.getType().equals("video")) {
                    result = getBestURL(_video);
                } else {
                    result = getBestStream(_video);
                }
            } else if (type == 5) {
                if (_video.getType().equals("video")) {
                    result = getBestURL(_video);
                } else {
                    result = getBestStream(_video);
                }

            } else {
                // Every other network type falls back to the smallest files or lowest streams.
                if (_video.getType().equals("video")) {
                    result = getSmallURL(_video);
                } else {
                    result = getLowStream(_video);
                }
            }
        }
        return result;
    }

    /**
     * Tries podcastvideom, podcastvideo, h264l, h264m, h264s in turn. It has no null check, unlike
     * the other lookups, so callers must pass a non-null video; findVideoUrl always does.
     */
    private static String getBestURL(Video _video) {
        String result = null;
        if (_video.getMediaContainsKey("podcastvideom")) {
            result = _video.getMediaByKey("podcastvideom");
        } else if (_video.getMediaContainsKey("podcastvideo")) {
            result = _video.getMediaByKey("podcastvideo");
        } else if (_video.getMediaContainsKey("h264l")) {
            result = _video.getMediaByKey("h264l");
        } else if (_video.getMediaContainsKey("h264m")) {
            result = _video.getMediaByKey("h264m");
        } else if (_video.getMediaContainsKey("h264s")) {
            result = _video.getMediaByKey("h264s");
        }
        return result;
    }

    /**
     * Same order as getBestURL except h264l is never tried, so the top rendition is skipped.
     */
    private static String getMediumURL(Video _video) {
        String result = null;
        if (_video != null) {

            if (_video.getMediaContainsKey("podcastvideom")) {
                result = _video.getMediaByKey("podcastvideom");
            } else if (_video.getMediaContainsKey("podcastvideo")) {
                result = _video.getMediaByKey("podcastvideo");
            } else if (_video.getMediaContainsKey("h264m")) {
                result = _video.getMediaByKey("h264m");
            } else if (_video.getMediaContainsKey("h264s")) {
                result = _video.getMediaByKey("h264s");
            }
        }
        return result;
    }

    /**
     * Reverses the preference of getBestURL: podcastvideo before podcastvideom, h264s before
     * h264m; h264l is never tried.
     */
    private static String getSmallURL(Video _video) {
        String result = null;
        if (_video != null) {

            if (_video.getMediaContainsKey("podcastvideo")) {
                result = _video.getMediaByKey("podcastvideo");
            } else if (_video.getMediaContainsKey("podcastvideom")) {
                result = _video.getMediaByKey("podcastvideom");
            } else if (_video.getMediaContainsKey("h264s")) {
                result = _video.getMediaByKey("h264s");
            } else if (_video.getMediaContainsKey("h264m")) {
                result = _video.getMediaByKey("h264m");
            }
        }
        return result;
    }

    /**
     * Keys already tested earlier in a chain cannot match when tested again later. With the device
     * preference set, the effective order is m3u8_A_high, rtsp_high, m3u8_A, rtsp_med, rtsp_low.
     */
    private static String getBestStream(Video _video) {
        String result = null;

        if (getPreferRTSP()) {
            if (_video.getMediaContainsKey("m3u8_A_high")) {
                result = _video.getMediaByKey("m3u8_A_high");
            } else if (_video.getMediaContainsKey("rtsp_high")) {
                result = _video.getMediaByKey("rtsp_high");
            } else if (_video.getMediaContainsKey("m3u8_A")) {
                result = _video.getMediaByKey("m3u8_A");
            } else if (_video.getMediaContainsKey("rtsp_med")) {
                result = _video.getMediaByKey("rtsp_med");
            } else if (_video.getMediaContainsKey("m3u8_A")) {
                result = _video.getMediaByKey("m3u8_A");
            } else if (_video.getMediaContainsKey("rtsp_low")) {
                result = _video.getMediaByKey("rtsp_low");
            }
        } else {

            // Effective order here is m3u8_A_high, then m3u8_A, then rtsp_high; rtsp_med and
            // rtsp_low are never chosen.
            if (_video.getMediaContainsKey("m3u8_A_high")) {
                result = _video.getMediaByKey("m3u8_A_high");
            } else if (_video.getMediaContainsKey("m3u8_A_high")) {
                result = _video.getMediaByKey("m3u8_A_high");
            } else if (_video.getMediaContainsKey("m3u8_A")) {
                result = _video.getMediaByKey("m3u8_A");
            } else if (_video.getMediaContainsKey("m3u8_A")) {
                result = _video.getMediaByKey("m3u8_A");
            } else if (_video.getMediaContainsKey("m3u8_A_high")) {
                result = _video.getMediaByKey("m3u8_A_high");
            } else if (_video.getMediaContainsKey("rtsp_high")) {
                result = _video.getMediaByKey("rtsp_high");
            }

        }
        return result;
    }

    /**
     * With the device preference set, tries m3u8_A, rtsp_med, m3u8_A_high, rtsp_high. Otherwise
     * the effective order is m3u8_A, m3u8_A_high, rtsp_med.
     */
    private static String getMediumStream(Video _video) {
        String result = null;
        if (getPreferRTSP()) {
            if (_video.getMediaContainsKey("m3u8_A")) {
                result = _video.getMediaByKey("m3u8_A");
            } else if (_video.getMediaContainsKey("rtsp_med")) {
                result = _video.getMediaByKey("rtsp_med");
            } else if (_video.getMediaContainsKey("m3u8_A_high")) {
                result = _video.getMediaByKey("m3u8_A_high");
            } else if (_video.getMediaContainsKey("rtsp_high")) {
                result = _video.getMediaByKey("rtsp_high");
            }
        } else {

            if (_video.getMediaContainsKey("m3u8_A")) {
                result = _video.getMediaByKey("m3u8_A");
            } else if (_video.getMediaContainsKey("m3u8_A")) {
                result = _video.getMediaByKey("m3u8_A");
            } else if (_video.getMediaContainsKey("m3u8_A_high")) {
                result = _video.getMediaByKey("m3u8_A_high");
            } else if (_video.getMediaContainsKey("m3u8_A_high")) {
                result = _video.getMediaByKey("m3u8_A_high");
            } else if (_video.getMediaContainsKey("m3u8_A")) {
                result = _video.getMediaByKey("m3u8_A");
            } else if (_video.getMediaContainsKey("rtsp_med")) {
                result = _video.getMediaByKey("rtsp_med");
            }

        }
        return result;

    }

    /**
     * With the device preference set, the effective order is m3u8_A, rtsp_low, rtsp_med,
     * m3u8_A_high, rtsp_high. Otherwise only m3u8_A and then m3u8_A_high are reachable, so no RTSP
     * URL is returned.
     */
    private static String getLowStream(Video _video) {
        String result = null;
        if (getPreferRTSP()) {

            if (_video.getMediaContainsKey("m3u8_A")) {
                result = _video.getMediaByKey("m3u8_A");
            } else if (_video.getMediaContainsKey("rtsp_low")) {
                result = _video.getMediaByKey("rtsp_low");
            } else if (_video.getMediaContainsKey("m3u8_A")) {
                result = _video.getMediaByKey("m3u8_A");
            } else if (_video.getMediaContainsKey("rtsp_med")) {
                result = _video.getMediaByKey("rtsp_med");
            } else if (_video.getMediaContainsKey("m3u8_A_high")) {
                result = _video.getMediaByKey("m3u8_A_high");
            } else if (_video.getMediaContainsKey("rtsp_high")) {
                result = _video.getMediaByKey("rtsp_high");
            }
        } else {
            if (_video.getMediaContainsKey("m3u8_A")) {
                result = _video.getMediaByKey("m3u8_A");
            } else if (_video.getMediaContainsKey("m3u8_A")) {
                result = _video.getMediaByKey("m3u8_A");
            } else if (_video.getMediaContainsKey("m3u8_A_high")) {
                result = _video.getMediaByKey("m3u8_A_high");
            } else if (_video.getMediaContainsKey("m3u8_A_high")) {
                result = _video.getMediaByKey("m3u8_A_high");
            }

        }
        return result;

    }


    /**
     * Reads Build.MODEL on every call, lower-cases it and tests for the substring. A null model
     * becomes empty and yields false.
     */
    private static boolean getPreferRTSP() {
        String model = Build.MODEL;
        if (model != null) {
            model = model.toLowerCase();
        } else {
            model = "";
        }
        return model.contains("lifetab");
    }


}
