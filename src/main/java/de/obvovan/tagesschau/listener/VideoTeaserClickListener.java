/*
 * Starts VideoPlayerScreen for the clicked view's tag, which is either a Content item or a plain
 * URL String. For Content, the type string decides how the URL, title and broadcast date are
 * extracted. Videos also supply a related-videos URL, a duration and start and end times, while
 * streams set the live flag. The content is placed in the static VideoPlayerScreen.sVideoItem
 * before the screen starts, and all values travel in one Bundle under "bundle".
 */
package de.obvovan.tagesschau.listener;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.VideoPlayerScreen;
import de.obvovan.tagesschau.dataset.items.Broadcast;
import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.dataset.items.Video;
import de.obvovan.tagesschau.dataset.items.VideoLivestream;
import de.obvovan.tagesschau.util.UrlFinder;

/**
 * Eventlistener, der beim Klick auf einen Video-Teaser den Videoplayer startet.
 */
public class VideoTeaserClickListener implements View.OnClickListener {

    private Context mContext;

    public VideoTeaserClickListener(Context _c) {
        mContext = _c;
    }

    @Override
    public void onClick(View _v) {
        try {
            Content content = null;
            Object obj = _v.getTag();
            if (obj != null) {
                String url = null;
                String related = null;
                String title = "";
                long duration = 0;
                long startMilli = 0, endMilli = 0;
                boolean isLiveStream = false;
                String broadcastDate = null;

                if (obj instanceof Content) {
                    content = (Content) obj;
                    String type = content.getType();
                    title = content.getHeadline();
                    // Content types other than video, stream and broadcast leave url null, which
                    // leads to the invalid-URL toast.
                    if (type.equals("video")) {
                        Video vid = (Video) content;
                        VideoPlayerScreen.sVideoItem = vid;
                        related = vid.getRelatedVideosURL();
                        duration = vid.getDurationInMilliseconds();
                        startMilli = vid.getStartMilli();
                        endMilli = vid.getEndMilli();
                        url = UrlFinder.findVideoUrl(mContext, vid);
                        broadcastDate = vid.getTrackBroadcastDateString();
                    } else if (type.equals("stream")) {
                        VideoLivestream s = (VideoLivestream) content;
                        url = UrlFinder.findVideoUrl(mContext, s);
                        isLiveStream = true;
                        broadcastDate = s.getDateString();
                    } else if (type.equals("broadcast")) {
                        url = content.getDetailsURL();
                        title = ((Broadcast) content).getBroadcastTitle();
                        broadcastDate = ((Broadcast) content).getTrackBroadcastDateString();
                    }
                } else {
                    // A tag that is neither Content nor String throws ClassCastException here, and
                    // the empty catch ends the click without any message.
                    url = (String) obj;
                }

                // URLs of length 0 or 1 count as invalid.
                if (url != null && url.length() > 1) {
                    // For a String tag, content is still null, so sVideoItem is cleared.
                    VideoPlayerScreen.sVideoItem = content;
                    Intent intent = new Intent(mContext, VideoPlayerScreen.class);

                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("related", related);
                    bundle.putLong("duration", duration);
                    bundle.putLong("startMilli", startMilli);
                    bundle.putLong("endMilli", endMilli);
                    bundle.putBoolean("isLive", isLiveStream);
                    bundle.putString("title", title);
                    // Values not filled in for the given type keep their defaults: null strings,
                    // zero times, and an empty title for String tags.
                    bundle.putString("bDate", broadcastDate);

                    intent.putExtra("bundle", bundle);
                    mContext.startActivity(intent);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.error_video_no_valid_url), Toast.LENGTH_SHORT).show();
                }
            } else
                Toast.makeText(mContext, "Kein Video angegeben. " + _v.getId() + " | " + R.id.live_scroller_holder, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }
}
