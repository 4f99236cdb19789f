/*
 * Builds the channel's video page in two columns from a DatasetTs24. loadData starts a loader for
 * the feed URL from getTs24URL, with the base class's result listener, and onReceiveData builds
 * the view once it receives a DatasetTs24. The right column collects livestreams, the
 * hundred-second video and broadcasts; the left column lists the other videos, a large header
 * teaser first, with image heights derived from the available width. sTS24URL is static and
 * shared: once set, every instance and the static getter use it instead of the fallback path.
 */
package de.obvovan.tagesschau.pageritems;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.dataset.DatasetBasic;
import de.obvovan.tagesschau.dataset.DatasetTs24;
import de.obvovan.tagesschau.dataset.items.Broadcast;
import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.dataset.items.Video;
import de.obvovan.tagesschau.dataset.items.VideoLivestream;
import de.obvovan.tagesschau.interfaces.IPagerItemDateHandler;
import de.obvovan.tagesschau.net.ConnectionHandler;
import de.obvovan.tagesschau.net.TrackerLocator;
import de.obvovan.tagesschau.thread.ImageLoader;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;

import java.util.ArrayList;

public class Ts24PagerItem extends DefaultPagerItem {

	/**
	 * The channel's feed as the loaded index names it; null until then.
	 */
	public static String sTS24URL = null;

	/**
	 * The feed the index named, else the one under the base URL that ConnectionHandler holds from
	 * the stored config, so that the page and the widget load it before the index.
	 */
	public static String getTs24URL() {
		return sTS24URL != null ? sTS24URL : ConnectionHandler.BASE_URL + "multimedia/video/ondemand100_type-video.json";
	}

	/**
	 * Request code given to the loader together with the base class's result listener.
	 */
	private final byte LOAD_COMPLETE_VIDEO_TS24 = 1;

	private boolean mShouldTrack;
	
	private TrackerLocator mTracker;

		/**
		 * Each instance creates its own ImageLoader bound to the activity.
		 */
		private Ts24PagerItem(Activity _act, int _pos) {
		super(_act, _pos);

		// Set up Image Loader
		mImageLoader = new ImageLoader(_act, -1);

	}

	/**
	 * Factory that also sets the date handler; the constructor is private.
	 */
	public static Ts24PagerItem newInstance(Activity _act, int _pos,
			IPagerItemDateHandler _dateHandler) {
		Ts24PagerItem pi = new Ts24PagerItem(_act, _pos);

		pi.setPageDateHandler(_dateHandler);

		return pi;

	}

	public Bundle onSaveState() {
		// If this bundle is handed back to onRestoreState, being non-null it marks the rebuild as
		// due to an orientation change.
		Bundle bundle = new Bundle();

		return bundle;
	}

	public void onRestoreState(Bundle _savedState) {
		if (_savedState != null) {
			mRebuildDueToOrientationChange = true;
		} else {
			mRebuildDueToOrientationChange = false;
		}
	}

	/**
	 * Each call starts a new loader; the URL is read from getTs24URL at call time, so it follows
	 * sTS24URL once that has been set.
	 */
	public void loadData(Bundle _args) {
		boolean isErrorReload = false;
		boolean ignoreCache = false;

		// Evaluate load arguments
		if (_args != null) {
			if (_args.containsKey("isErrorReload")) {
				isErrorReload = _args.getBoolean("isErrorReload");
			}
			if (_args.containsKey("ignoreCache")) {
				ignoreCache = _args.getBoolean("ignoreCache");
			}
		}

		LoaderThreadGeneric lt = new LoaderThreadGeneric(mContext,
				LoaderThreadGeneric.CALL_VIDEO_TS24,
				mBaseThreadResultListener, LOAD_COMPLETE_VIDEO_TS24, getTs24URL(),
				isErrorReload, ignoreCache);

		lt.execute();
	}

	/**
	 * Font size changes leave this page unchanged.
	 */
	public void changeFontSize() {
		// nothing to do
	}

	protected void onReceiveData(int code, DatasetBasic _ds) {
		// The base class handles the received data first; the layout is built only when the
		// dataset is a DatasetTs24.
		super.onReceiveData(code, _ds);

		if (_ds instanceof DatasetTs24) {
			DatasetTs24 ds = (DatasetTs24) _ds;

			buildView(ds);

		}
	}

	private void buildView(DatasetTs24 _ds) {

		mLlContainer.removeAllViews();

		// Inflated with mLlContainer as parent for its layout params but attached only at the end,
		// after both columns are filled.
		View r1 = mInflater.inflate(R.layout.double_pane, mLlContainer, false);

		LinearLayout llLeft = (LinearLayout) r1
				.findViewById(R.id.double_pane_left_ll);

		LinearLayout llRight = (LinearLayout) r1
				.findViewById(R.id.double_pane_right_ll);

		// Livestreams
		if (_ds.getHasLivestream()) {
			ArrayList<VideoLivestream> livestreams = _ds.getLivestreams();

			for (int i = 0; i < livestreams.size(); i++) {
				VideoLivestream v_livestream = livestreams.get(i);

				View v = mInflater.inflate(
						R.layout.resort_video_teaser_videos, llRight, false);

				v.setTag(v_livestream);

				v.setOnClickListener(mVideoTeaserClickListener);

				TextView tv = (TextView) v
						.findViewById(R.id.resort_video_teaser_videos_tv_date);
				// The date line reads "Livestream <start> - <end> Uhr", built from the stream's
				// start and end strings.
				tv.setText("Livestream " + v_livestream.getStart() + " - "
						+ v_livestream.getEnd() + " Uhr");

				TextView tvHeadLine = (TextView) v
						.findViewById(R.id.resort_video_teaser_videos_tv_headline);
				tvHeadLine.setText(v_livestream.getHeadline());

				ImageView iv = (ImageView) v
						.findViewById(R.id.resort_video_teaser_videos_iv);

				// Livestream and broadcast teasers load only the mittel16x9 image; without it the
				// image view stays as inflated.
				Image image = v_livestream.getFirstImageByKey("mittel16x9");
				if (image != null) {
					String sUrl = image.getVariantByKey("mittel16x9");
					mImageLoader.download(sUrl, iv, true);
				}

				llRight.addView(v);
			}

		}

		Video videoTS24 = _ds.getTsHundredSecVideo();

		if (videoTS24 != null) {

			View v = mInflater.inflate(R.layout.resort_video_teaser_videos,
					llRight, false);

			v.setTag(videoTS24);

			v.setOnClickListener(mVideoTeaserClickListener);

			TextView tv = (TextView) v
					.findViewById(R.id.resort_video_teaser_videos_tv_headline);
			tv.setText(videoTS24.getHeadline());

			tv = (TextView) v
					.findViewById(R.id.resort_video_teaser_videos_tv_date);
			tv.setText(videoTS24.getDateString());

			ImageView iv = (ImageView) v
					.findViewById(R.id.resort_video_teaser_videos_iv);

			// Image handling
			Image image = videoTS24.getFirstImageByKey("mittel16x9");
			// Prefers an image found under mittel16x9, else gross16x9; the variant is then chosen
			// by whether that image actually holds a mittel16x9 entry.
			if (image == null) {
				image = videoTS24.getFirstImageByKey("gross16x9");
			}

			if (image != null) {
				if (image.getVariantContainsKey("mittel16x9")) {
					mImageLoader.download(image.getVariantByKey("mittel16x9"),
							iv, true);
				} else {
					mImageLoader.download(image.getVariantByKey("gross16x9"),
							iv, true);
				}
			}

			llRight.addView(v);

		}

		// Broadcasts
		if (_ds.getHasBroadcasts()) {
			ArrayList<Content> broadcasts = _ds.getBroadcastContent();

			for (int i = 0; i < broadcasts.size(); i++) {
				Content content = broadcasts.get(i);

				// Only entries whose type is "broadcast" are cast and shown; other content in the
				// list is skipped.
				if (content.getType().equals("broadcast")) {
					Broadcast broadcast = (Broadcast) content;

					View v = mInflater.inflate(
							R.layout.resort_video_teaser_videos, llRight,
							false);

					v.setTag(broadcast);

					v.setOnClickListener(mVideoTeaserClickListener);

					TextView tv = (TextView) v
							.findViewById(R.id.resort_video_teaser_videos_tv_headline);
					tv.setText(broadcast.getHeadline());

					tv = (TextView) v
							.findViewById(R.id.resort_video_teaser_videos_tv_date);
					tv.setText(broadcast.getDateString());

					ImageView iv = (ImageView) v
							.findViewById(R.id.resort_video_teaser_videos_iv);

					Image image = broadcast.getFirstImageByKey("mittel16x9");
					if (image != null) {
						String sUrl = image.getVariantByKey("mittel16x9");
						mImageLoader.download(sUrl, iv, true);
					}

					llRight.addView(v);

				}

			}

		}

		ArrayList<Video> videos = _ds.getVideos();

		if (videos != null) {

			Resources res = mContext.getResources();

			int widthHeaderTeaserPixel = 0;

			// Before the first layout pass the container reports width 0, so the display width is
			// used instead.
			if (mLlContainer.getWidth() == 0) {
				widthHeaderTeaserPixel = mActivity.getWindowManager()
						.getDefaultDisplay().getWidth();
			} else {
				widthHeaderTeaserPixel = mLlContainer.getWidth();
			}

			// Subtracts the outer margin, two teaser spacings, one column spacing and the stamp
			// width. Example: a 1080 px width with 16, 8, 24 and 40 px gives 1080 - (16 + 16 + 24
			// + 40) = 984.
			widthHeaderTeaserPixel -= res
					.getDimensionPixelOffset(R.dimen.teaser_margin_left_to_outer_boarder)
					+ res.getDimensionPixelOffset(R.dimen.teaser_spacing)
					* 2
					+ res.getDimensionPixelOffset(R.dimen.additional_column_spacing)
					* 1
					+ res.getDimensionPixelOffset(R.dimen.video_teaser_stamp_width);

			// The header teaser's height uses this unhalved value in both orientations.
			int widthHeaderTeaserPixelPortrait = widthHeaderTeaserPixel;

			// falls im Landscapemodus, dann Teaserbreite halbieren
			if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Example: 984 becomes 492, so a non-header image gets height 492 / 16 * 9 =
				// 276.75, truncated to 276 px.
				widthHeaderTeaserPixel /= 2;
			}

			for (int i = 0; i < videos.size(); i++) {
				Video video = videos.get(i);

				// 100 second video should not be shown here.
				if (video.getHeadline().contains("100 Sekunden")) {
					continue;
				}

				View v = null;
				// The big layout depends on index 0, not on the first shown item: if the first
				// video is skipped, every shown teaser uses the default layout.
				if (i == 0) {

					v = mInflater.inflate(R.layout.resort_video_teaser_big,
							llLeft, false);

				} else {
					v = mInflater.inflate(R.layout.resort_video_teaser_default,
							llLeft, false);
				}

				v.setTag(video);

				v.setOnClickListener(mVideoTeaserClickListener);

				TextView tv = (TextView) v
						.findViewById(R.id.resort_teaser_tv_headline);
				tv.setText(video.getHeadline());

				tv = (TextView) v.findViewById(R.id.resort_teaser_tv_date);
				tv.setText(video.getDateString());

				ImageView iv = (ImageView) v
						.findViewById(R.id.resort_teaser_iv_teaser);

				Image image;

				if (i == 0) {
					// Header Image
					LayoutParams lp = iv.getLayoutParams();
					// 16:9 height from the unhalved width, e.g. 984 / 16 * 9 = 553.5, truncated to
					// 553 px.
					lp.height = (int) (widthHeaderTeaserPixelPortrait / 16f * 9f);

					image = video.getFirstImageByKey("gross16x9");

					if (image != null) {
						String sUrl = image.getVariantByKey("gross16x9");
						mImageLoader.download(sUrl, iv, true);
					}

				} else {
					// non-header images

					// on screens smaller than xlarge derive the height from
					// the available width
					if ((res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
						// Only here is the layout height overwritten; xlarge screens keep the
						// height from the layout file.
						LayoutParams lp = iv.getLayoutParams();
						lp.height = (int) (widthHeaderTeaserPixel / 16f * 9f);
					}

					// Falls back from mittel16x9 to klein16x9, then takes whichever of the two
					// variants the found image holds.
					image = video.getFirstImageByKey("mittel16x9");
					if (image == null) {
						image = video.getFirstImageByKey("klein16x9");
					}
					if (image != null) {
						if (image.getVariantContainsKey("mittel16x9")) {
							mImageLoader.download(
									image.getVariantByKey("mittel16x9"), iv,
									true);
						} else {
							mImageLoader.download(
									image.getVariantByKey("klein16x9"), iv,
									true);
						}
					}

				}

				llLeft.addView(v);

			}

		}

		// set view container

		mLlContainer.addView(r1);
		// hide status view
		mStatusView.setVisibility(View.GONE);
		// show ScrollView
		mScrollView.setVisibility(View.VISIBLE);
	}
	
	public void shouldTrack() {
		mShouldTrack = true;
	}

	@Override
	public void trackArticle() {
		// Tracks the whole dataset held by the base class rather than a single video.
		super.trackArticle(mDataset);
	}
}
