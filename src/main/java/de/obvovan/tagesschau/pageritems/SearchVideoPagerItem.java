/*
 * Shows one video's detail page in the pager. loadData starts a LoaderThreadGeneric for the detail
 * URL given to newInstance, and the result comes back through mThreadResultListener. A loaded
 * Video is stored in mVideo and passed to buildView, which rebuilds mLlContainer with a head area
 * (date and headline) and one teaser for the video, then hides the status view and shows the
 * scroll view. A null video or result type -10 leads to checkConnectivity instead. Tracking asked
 * for through shouldTrack runs once, the next time a teaser is added, and uses mVideo.
 */
package de.obvovan.tagesschau.pageritems;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.dataset.items.Audio;
import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.dataset.items.Correspondent;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.dataset.items.Video;
import de.obvovan.tagesschau.interfaces.IPagerItemDateHandler;
import de.obvovan.tagesschau.listener.VideoTeaserClickListener;
import de.obvovan.tagesschau.net.TrackerLocator;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;
import de.obvovan.tagesschau.thread.ThreadResult;
import de.obvovan.tagesschau.thread.ThreadResultListener;

public class SearchVideoPagerItem extends BasicCategoryPagerItem {

	/**
	 * Font size levels; buildView compares the stored "font_new" preference against
	 * FONT_SIZE_NORMAL.
	 */
	public final static byte FONT_SIZE_SMALL = -1;
	public final static byte FONT_SIZE_NORMAL = 0;
	public final static byte FONT_SIZE_BIG = 1;
	public final static byte FONT_SIZE_BIGGEST = 2;

	/**
	 * Request code handed to the loader and matched in onResult to pick out the detail result.
	 */
	private final byte LOAD_COMPLETE_DATA = 1;

	/**
	 * Set by shouldTrack and cleared when addParagraphMultimediaToView calls trackArticle, so each
	 * request tracks at most once.
	 */
	private boolean mShouldTrack;

	private String mDetailURL;

	private VideoTeaserClickListener mVideoTeaserClickListener;

	private Context mContext;

	private Video mVideo;

	private TrackerLocator mTracker;

	private ThreadResultListener mThreadResultListener = new ThreadResultListener() {

		public void onResult(ThreadResult result) {
			// Cleared first for every result type, so loadData accepts a new request after any
			// answer, including error results.
			mLoadInProgress = false;
			switch (result.getType()) {
			case -10:
				checkConnectivity();
				break;
			case LOAD_COMPLETE_DATA:
				Video video = (Video) result.getObject();
				if (video != null) {

					// Stored before buildView because buildView may call trackArticle, which reads
					// mVideo.
					mVideo = video;

					buildView(video);
				}else{
					checkConnectivity();
				}
				break;
			default:
				break;
			}
		}
	};

	private SearchVideoPagerItem(Activity _act, int _pos, String _detailsURL) {
		super(_act, _pos);
		mDetailURL = _detailsURL;

		// The loader gets the application context, while the teaser click listener is built from
		// the activity itself.
		mContext = _act.getApplicationContext();
		mVideoTeaserClickListener = new VideoTeaserClickListener(_act);
	}

	public static SearchVideoPagerItem newInstance(Activity _act, int _pos,
			String _detailsURL, IPagerItemDateHandler _dateHandler) {
		// Construction goes through this factory so that every instance gets its date handler.
		SearchVideoPagerItem pi = new SearchVideoPagerItem(_act, _pos,
				_detailsURL);

		pi.setPageDateHandler(_dateHandler);

		return pi;

	}

	public Bundle onSaveState() {

		return null;
	}

	public void onRestoreState(Bundle _savedState) {
		// Any non-null bundle, even an empty one, marks the next build as a rebuild after an
		// orientation change.
		if (_savedState != null) {
			mRebuildDueToOrientationChange = true;
		} else {
			mRebuildDueToOrientationChange = false;
		}
	}

	public void loadData(Bundle _args) {
		// Calls made while a load is running are dropped; the flag is reset only in onResult.
		if (!mLoadInProgress) {
			mLoadInProgress = true;
			boolean isErrorReload = false;
			boolean ignoreCache = false;

			// Evaluate load arguments
			if (_args != null) {
				// Both flags stay false when the bundle is null or lacks the key, and are passed
				// to the loader as they are.
				if (_args.containsKey("isErrorReload")) {
					isErrorReload = _args.getBoolean("isErrorReload");
				}
				if (_args.containsKey("ignoreCache")) {
					ignoreCache = _args.getBoolean("ignoreCache");
				}
			}

			LoaderThreadGeneric lt = new LoaderThreadGeneric(mContext,
					LoaderThreadGeneric.CALL_VIDEO_DETAIL,
					mThreadResultListener, LOAD_COMPLETE_DATA, mDetailURL,
					isErrorReload, ignoreCache);

			lt.execute();
		}
	}

	private void buildView(Video _video) {
		// Clears earlier content so a reload does not stack a second copy of the page.
		mLlContainer.removeAllViews();

		LinearLayout llContainerContent = (LinearLayout) mInflater.inflate(
				R.layout.article_container, null);
		View v = mInflater.inflate(R.layout.article_head_area, null);

		TextView tv = (TextView) v.findViewById(R.id.article_head_tv_date);
		TextView tvHeadline = (TextView) v
				.findViewById(R.id.article_head_tv_headline);

		String date = _video.getDateString();
		// The '|' separator becomes '-'; a result of length 0 or 1 counts as no date and shows the
		// fallback text.
		date = date.replace('|', '-');

		if (date.length() > 1) {
			tv.setText("Stand: " + date + " Uhr");
		} else {
			tv.setText("Stand: undefinierter Zeitpunkt");
		}

		tvHeadline.setText(_video.getHeadline());

		llContainerContent.addView(v);

		addParagraphMultimediaToView(llContainerContent, _video);

		// set view container
		mLlContainer.addView(llContainerContent);

		// adjust font size if necessary
		if (mPreferences.getInt("font_new", 0) != FONT_SIZE_NORMAL) {

			// Runs only when the "font_new" preference, 0 when unset, differs from
			// FONT_SIZE_NORMAL.
			changeFontSize(FONT_SIZE_NORMAL);

		}
		// hide status view
		mStatusView.setVisibility(View.GONE);
		// show ScrollView
		mScrollView.setVisibility(View.VISIBLE);
	}

	/**
	 * Adds one teaser for a Video or Audio item: tag, click listener, image, date and headline.
	 * For both types the image search tries gross16x9, then mittel16x9, then gross4x3, each time
	 * taking the variant under the same key. Other content classes still get a teaser with date
	 * and headline, but no click listener or image. A null container or content adds nothing, yet
	 * the pending-track check at the end still runs.
	 */
	private void addParagraphMultimediaToView(LinearLayout _container,
			Content _content) {
		if (_container != null && _content != null) {

			String sUrl = null;
			View v = mInflater.inflate(R.layout.article_paragraph_teaser, null);
			boolean imageAdded = false;

			v.setTag(_content);
			v.findViewById(R.id.article_paragraph_teaser_ll_overlay)
					.setVisibility(View.VISIBLE);

			// Exact class comparison: subclasses of Video or Audio match neither branch.
			if (_content.getClass() == Video.class) {

				v.setOnClickListener(mVideoTeaserClickListener);

				ImageView iv = (ImageView) v
						.findViewById(R.id.article_paragraph_teaser_iv);

				v.findViewById(R.id.article_paragraph_teaser_iv_meta)
						.setVisibility(View.VISIBLE);

				if (_content.getImagesContainsMedia()) {

					Image i = _content.getFirstImageByKey("gross16x9");

					if (i == null) {
						i = _content.getFirstImageByKey("mittel16x9");
						if (i != null) {
							sUrl = i.getVariantByKey("mittel16x9");
						} else {
							i = _content.getFirstImageByKey("gross4x3");
							if (i != null) {
								sUrl = i.getVariantByKey("gross4x3");
							}
						}
					} else {
						sUrl = i.getVariantByKey("gross16x9");
					}

					if (sUrl != null) {
						mImageLoader.download(sUrl, iv, true);
					}

				} else {
					// Without image media the video teaser gets the empty placeholder; when media
					// exist but none of the three keys matches, the image view stays as inflated.
					iv.setBackgroundResource(R.drawable.audio_teaser_logo_empty);
				}

			} else if (_content.getClass() == Audio.class) {
				Audio a = (Audio) _content;

				v.setOnClickListener(mAudioTeaserClickListener);

				ImageView iv = (ImageView) v
						.findViewById(R.id.article_paragraph_teaser_iv);

				iv.setImageResource(R.drawable.audio_overlay_big);

				// Image handling
				if (_content.getImagesContainsMedia()) {

					Image i = _content.getFirstImageByKey("gross16x9");

					if (i == null) {
						i = _content.getFirstImageByKey("mittel16x9");
						if (i != null) {
							sUrl = i.getVariantByKey("mittel16x9");
						} else {
							i = _content.getFirstImageByKey("gross4x3");
							if (i != null) {
								sUrl = i.getVariantByKey("gross4x3");
							}
						}
					} else {
						sUrl = i.getVariantByKey("gross16x9");
					}

					if (sUrl != null) {
						// imageAdded records success so the correspondent logo is tried only when
						// no article image was found.
						imageAdded = true;
						mImageLoader.download(sUrl, iv, true);
					}

				}

				Correspondent p;
				// Falls back to the correspondent's logo, 362x200 first and then 150x85; sUrl is
				// still null here, because any URL found above would have set imageAdded.
				if (!imageAdded && (p = a.getCorrespondent()) != null) {
					Image i = p.getFirstLogoByKey("logo362x200");

					if (i != null) {
						sUrl = i.getVariantByKey("logo362x200");
					} else {
						i = p.getFirstLogoByKey("logo150x85");
						if (i != null) {
							sUrl = i.getVariantByKey("logo150x85");
						}
					}
					if (sUrl != null) {
						imageAdded = true;
						mImageLoader.download(sUrl, iv, true);
					}
				}

				// With neither image nor logo, the empty audio placeholder is set as background.
				if (!imageAdded) {
					iv.setBackgroundResource(R.drawable.audio_teaser_logo_empty);
				}

			}

			TextView tv = (TextView) v
					.findViewById(R.id.article_paragraph_teaser_tv_date);
			tv.setText(_content.getDateString());
			tv = (TextView) v
					.findViewById(R.id.article_paragraph_teaser_tv_headline);
			tv.setText(_content.getHeadline());

			_container.addView(v);

		}

		// Runs after the teaser is added; since buildView adds one teaser per load, tracking
		// follows the first build after shouldTrack.
		if(mShouldTrack){
			mShouldTrack = false;
			trackArticle();
		}
	}

	public void shouldTrack() {
		mShouldTrack = true;
	}
	/**
	 * Hands the loaded video to the base tracker; mVideo stays null until the first successful
	 * load.
	 */
	@Override
	public void trackArticle() {
		super.trackArticle(mVideo);
	}
}
