/*
 * Builds the start page of the category pager from the index feed. loadData starts a
 * LoaderThreadGeneric, whose result comes back through the base class listener into onReceiveData;
 * after a delay, buildView fills mLlContainer from top to bottom. That order is the stopper strip,
 * the top teaser pager with its indicator, the reporter buttons when enabled, breaking news and
 * story teasers. When the dataset has a story list, poll teasers and the premium last story
 * follow. buildView then swaps the status view for the scroll view and notifies the activity. The
 * static sFORCE_DATA_RELOAD flag is shared by all instances and consumed by the next loadData
 * call.
 */
package de.obvovan.tagesschau.pageritems;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.obvovan.tagesschau.Home;
import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.adapter.TopPagerAdapter;
import de.obvovan.tagesschau.dataset.DatasetBasic;
import de.obvovan.tagesschau.dataset.DatasetIndex;
import de.obvovan.tagesschau.dataset.DetailContainer;
import de.obvovan.tagesschau.dataset.items.BreakingNews;
import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.dataset.items.Poll;
import de.obvovan.tagesschau.dataset.items.StoryTeaser;
import de.obvovan.tagesschau.interfaces.IIndexPagerItemListener;
import de.obvovan.tagesschau.interfaces.IOnReporterRecordButtonClickListener;
import de.obvovan.tagesschau.interfaces.IPagerItemDateHandler;
import de.obvovan.tagesschau.listener.GalleryFlingChangeIndicatorListener;
import de.obvovan.tagesschau.listener.PollTeaserClickListener;
import de.obvovan.tagesschau.net.TrackerLocator;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;
import de.obvovan.tagesschau.util.Prefs;
import de.obvovan.tagesschau.widget.ContentAwareViewPager;

import java.util.ArrayList;
import java.util.List;

public class IndexPagerItem extends BasicCategoryPagerItem {

	@SuppressWarnings("unused")
	private static final String VIZREPORTER_PACKAGE = "com.vizrt.vizreporter";
	private boolean mShouldTrack;
	/**
	 * Request code handed to the loader thread for the index call.
	 */
	private final byte LOAD_COMPLETE_INDEX = 1;
	// flag to force a data reload
	public static boolean sFORCE_DATA_RELOAD = false;
	/**
	 * Pager width in pixels from the factory; buildTopTeasers splits it among the video teasers to
	 * size the top pager.
	 */
	private int mWidth;
	private final Resources mResources;
	/**
	 * Pixel offset subtracted from the top pager's on-screen y position when deciding whether a
	 * touch falls inside it.
	 */
	private int mYOffset;
	private final View.OnClickListener mClickListener;
	private final IOnReporterRecordButtonClickListener mReporterRecordListener;
	private TrackerLocator mTracker;

	/**
	 * Private so that every instance comes from newInstance, which also attaches the date handler.
	 */
	private IndexPagerItem(Activity _act, int _pos, View.OnClickListener _listener,
			IOnReporterRecordButtonClickListener _reporterListener, int _width) {
		super(_act, _pos);
		mWidth = _width;
		mResources = mContext.getResources();
		mYOffset = mResources.getDimensionPixelOffset(R.dimen.top_teaser_pager_y_offset);
		mClickListener = _listener;
		mReporterRecordListener = _reporterListener;
	}

	/**
	 * static factory method
	 */
	public static IndexPagerItem newInstance(Activity _act, int _pos, View.OnClickListener _listener,
			IOnReporterRecordButtonClickListener _reporterListener, IPagerItemDateHandler _dateHandler,
			int _width) {
		IndexPagerItem item = new IndexPagerItem(_act, _pos, _listener, _reporterListener, _width);
		item.setPageDateHandler(_dateHandler);
		return item;
	}

	@Override
	public Bundle onSaveState() {
		return new Bundle();
	}

	@Override
	public void onRestoreState(Bundle _savedState) {
		// A non-null saved state marks a rebuild, which makes onReceiveData skip its build delay.
		if (_savedState != null)
			mRebuildDueToOrientationChange = true;
		else
			mRebuildDueToOrientationChange = false;
	}

	@Override
	public void loadData(Bundle _args) {
		// Both flags default to false, and a key missing from _args keeps the default.
		boolean isErrorReload = false;
		boolean ignoreCache = false;

		if (_args != null) {
			if (_args.containsKey("isErrorReload")) {
				isErrorReload = _args.getBoolean("isErrorReload");
			}
			if (_args.containsKey("ignoreCache")) {
				ignoreCache = _args.getBoolean("ignoreCache");
			}
		}

		// The static flag overrides _args and is cleared here, so a forced reload applies only to
		// the next loadData of any instance.
		if (sFORCE_DATA_RELOAD) {
			ignoreCache = true;
			sFORCE_DATA_RELOAD = false;
		}

		// Runs asynchronously; the result reaches onReceiveData through mBaseThreadResultListener.
		new LoaderThreadGeneric(mContext, LoaderThreadGeneric.CALL_INDEX, mBaseThreadResultListener,
				LOAD_COMPLETE_INDEX, null, isErrorReload, ignoreCache).execute();
	}

	@Override
	public void changeFontSize() {}

	@Override
	protected void onReceiveData(int _requestCode, DatasetBasic _ds) {
		super.onReceiveData(_requestCode, _ds);
		// Builds 2000 ms after delivery normally, at once on a rebuild. The instanceof check in
		// the runnable drops any dataset of another type without building.
		int delay = 2000;
		if (mRebuildDueToOrientationChange)
			delay = 0;
		// new Handler() binds to the looper of the calling thread, so the build runs on that
		// thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (_ds instanceof DatasetIndex)
					buildView((DatasetIndex) _ds);
			}
		}, delay);
	};

	/**
	 * With the reporter feature on and fewer than two children in the container, shows the offline
	 * message instead of the base handling. The reporter buttons are added here only when the
	 * container has no children at all.
	 */
	@Override
	protected void checkConnectivity() {
		// Show Status Offline with Vizrt loaded
		if (Prefs.getInstance().isVzrtEnabled() && mLlContainer.getChildCount() < 2) {
			mScrollView.setVisibility(View.VISIBLE);
			mStatusView.setVisibility(View.VISIBLE);
			mStatusView.findViewById(R.id.fragment_status_loading_pb).setVisibility(View.GONE);
			TextView tv = (TextView) mStatusView.findViewById(R.id.fragment_status_tv_message);
			tv.setText(mContext.getString(R.string.error_status_offline));

			// Only load Vizrt if there is no content
			if (mLlContainer.getChildCount() < 1) {
				buildVZRT();
			}
		} else {
			super.checkConnectivity();
		}
	}

	/**
	 * Adds views to the view hierarchy and sets data when data is available
	 * 
	 * @param _ds
	 */
	private void buildView(DatasetIndex _ds) {
		// set URLs for the weather and ts24 pages
		WeatherPagerItem.sWeatherDetailsURL = _ds.getWeatherDetailsURL();
		// Static fields, so every instance of those page classes sees the values of the last index
		// built.
		Ts24PagerItem.sTS24URL = _ds.getTs24URL();

		// Needed for Width of Imageview vs Width of Paddings and Margins
		float availableContainerSize = mLlContainer.getWidth() - mResources
				.getDimension(R.dimen.teaser_margin_left_to_navigation) - mResources
				.getDimension(R.dimen.teaser_spacing);

		// Clearing first means a repeated delivery replaces the page instead of appending to it.
		// It also removes reporter buttons that checkConnectivity added.
		mLlContainer.removeAllViews();

		// Always add stopperview
		View stopperV = mActivity.getLayoutInflater().inflate(R.layout.stoppers, null, false);
		// The stopper strip is added first but filled only after the story loop has collected the
		// stopper-type stories.
		mLlContainer.addView(stopperV);

		// Add TopPager
		buildTopTeasers();

		// Add VZRT
		if (Prefs.getInstance().isVzrtEnabled())
			buildVZRT();

		ArrayList<StoryTeaser> stories = _ds.getStoryTeaser();
		if (stories != null) {
			List<StoryTeaser> stoppers = new ArrayList<StoryTeaser>();
			// Only the first story that is a top story and not a double story gets the large top
			// teaser layout; later ones use the default layout.
			boolean topStoryHandled = false;

			// Breaking news cards come before the regular stories, one per entry. A card is
			// clickable only when it has a details URL.
			if (_ds.getHasBreakingNews()) {
				ArrayList<BreakingNews> news = _ds.getBreakingNews();
				for (int i = 0; i < news.size(); i++) {
					BreakingNews bNews = news.get(i);
					View v = mInflater.inflate(R.layout.resort_breaking_news, mLlContainer, false);
					TextView tv = (TextView) v.findViewById(R.id.resort_teaser_tv_topline);
					String topline = bNews.getTopline();
					if (!TextUtils.isEmpty(topline)) {
						tv.setText(topline);
					}
					tv = (TextView) v.findViewById(R.id.resort_teaser_tv_headline);
					tv.setText(bNews.getHeadline());
					tv = (TextView) v.findViewById(R.id.resort_teaser_tv_text);
					tv.setText(bNews.getShortTitleSpanned());

					String detailsURL = bNews.getDetailsURL();
					if (!TextUtils.isEmpty(detailsURL)) {
						// A StoryTeaser is built from the details URL, which also serves as its
						// Sophora id. It is wrapped with mDataset in a DetailContainer under the
						// related-content tag key, beside the BreakingNews as the plain tag, for
						// Home.sTeaserClickListener.
						StoryTeaser storyTeaser = new StoryTeaser(true, detailsURL, false);
						storyTeaser.setHeadline(bNews.getHeadline());
						storyTeaser.setSophoraId(detailsURL);
						v.setTag(bNews);
						v.setTag(R.id.resort_teaser_ll_related, new DetailContainer(mDataset,
								storyTeaser));
						v.setOnClickListener(Home.sTeaserClickListener);
					}
					mLlContainer.addView(v);
				}
			}

			// Stopper-type stories are only collected here; all others become teaser views in list
			// order.
			for (int i = 0; i < stories.size(); i++) {
				// Stopper for horizontal scrollview
				if (stories.get(i).getType().equals("stopper")) {
					stoppers.add(stories.get(i));
				} else {

					// Toplineteaser
					StoryTeaser story = stories.get(i);
					if (story.getIsTopStory() && !story.getIsDoubleStory() && !topStoryHandled) {
						View v = mInflater.inflate(R.layout.resort_topteaser, mLlContainer, false);
						populateBasicTeaserData(v, story, true, false);
						addRelatedContent(story, v, true);
						mLlContainer.addView(v);
						topStoryHandled = true;
					} else {
						View v = mInflater.inflate(R.layout.resort_teaser_default, mLlContainer,
								false);
						populateBasicTeaserData(v, story, false, false);
						addRelatedContent(story, v, true);
						mLlContainer.addView(v);
					}
				}
			}

			// Stopper
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) stopperV
					.getLayoutParams();
			// Left margin is the outer border margin minus the start teaser padding, truncated to
			// int; e.g. 24 px minus 8 px gives 16.
			params.leftMargin = (int) (mActivity.getResources().getDimensionPixelSize(
					R.dimen.teaser_margin_left_to_outer_boarder) - mResources.getDimension(R.dimen.start_teaser_padding_leftright));
			params.rightMargin = (int) mActivity.getResources().getDimension(
					R.dimen.vizrt_container_padding);
			// Fills the stopper strip with the collected stoppers after its margins are set.
			addStoppers(stopperV, stoppers);

			// Poll
			ArrayList<Content> contents = _ds.getBoxRight();
			if (contents != null) {
				// Every poll entry in the right box gets its own teaser. When none is found,
				// buildCurrentPoll(null) returns without adding a view.
				boolean found = false;
				for (int j = 0; j < contents.size(); j++) {
					Content c = contents.get(j);
					if (c.getType().equals("poll")) {
						buildCurrentPoll((Poll) c);
						found = true;
					}
				}
				if (!found) {
					buildCurrentPoll(null);
				}
			}

			// Premiumstory
			if (_ds.getHasLastStory()) {
				View v = mInflater.inflate(R.layout.resort_teaser_laststory, mLlContainer, false);

				// only use the first list item
				StoryTeaser story = _ds.getLastStories().get(0);
				v.setTag(story);
				// Unlike the breaking news cards, this DetailContainer carries no story.
				v.setTag(R.id.resort_teaser_ll_related, new DetailContainer(mDataset, null));
				v.setOnClickListener(Home.sTeaserClickListener);

				TextView tv = (TextView) v.findViewById(R.id.resort_teaser_tv_headline);
				tv.setText(story.getHeadline());
				tv = (TextView) v.findViewById(R.id.resort_teaser_tv_topline);
				tv.setText(story.getShortTitleSpanned());

				ImageView iv = (ImageView) v.findViewById(R.id.resort_teaser_iv_teaser);
				if (story.getBannerContainsValidMedia()) {
					Image image = story.getFirstBannerByKey("modPremiumHalb");
					if (image != null) {
						mImageLoader.download(image.getVariantByKey("modPremiumHalb"),
								iv);

						ViewGroup.LayoutParams lp = iv.getLayoutParams();
						if (lp != null) {
							// Height is a sixth of availableContainerSize; e.g. 900 px available
							// gives 150 px.
							lp.height = (int) (availableContainerSize / 6f * 1f);
						}
					}
				}
				mLlContainer.addView(v);
			}
		}

		// Reached even when the dataset has no story list, so the status view is always replaced
		// and the activity always notified.
		mStatusView.setVisibility(View.GONE);
		mScrollView.setVisibility(View.VISIBLE);

		// Let Home know, that the index has been loaded
		if (mActivity instanceof IIndexPagerItemListener)
			((IIndexPagerItemListener) mActivity).onIndexPageLoaded(_ds);

	}

	/**
	 * Inflates the three reporter buttons and wires them to one listener that dispatches on view
	 * id. Live and upload open the reporter app by its URI scheme when its package is installed,
	 * otherwise its store listing. Record goes to mReporterRecordListener in portrait and straight
	 * to the system video capture intent in landscape.
	 */
	private void buildVZRT() {

		View reporterButtons = mInflater.inflate(R.layout.vizrt_container, mLlContainer, false);

		Button liveButton = (Button) reporterButtons.findViewById(R.id.vizrt_live_btn);
		Button uploadButton = (Button) reporterButtons.findViewById(R.id.vizrt_upload_btn);
		ImageButton recordButton = (ImageButton) reporterButtons.findViewById(R.id.vizrt_record_btn);

		// VizReporter Click listener
		View.OnClickListener reporterClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				switch (_v.getId()) {

				case R.id.vizrt_live_btn:
					setUri(intent, "live");
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an
					// activity context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					break;

				case R.id.vizrt_upload_btn:
					setUri(intent, "mediaselect?mediatype=video");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					break;

				case R.id.vizrt_record_btn:
					if (!mIsLandscapeMode) {
						mReporterRecordListener.onReporterRecordButtonClick();
					} else {
						// handle events directly
						intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
					}
					break;
				}

			}

			// getPackageInfo throws NameNotFoundException for a missing package, which maps to
			// false.
			private boolean isVizrtInstalled() {
				PackageManager packageManager = mContext.getPackageManager();
				boolean vizInstalled;
				try {
					packageManager.getPackageInfo("com.vizrt.vizreporter",
							PackageManager.GET_ACTIVITIES);
					vizInstalled = true;

				} catch (PackageManager.NameNotFoundException e) {
					vizInstalled = false;
				}
				return vizInstalled;
			}

			private void setUri(Intent intent, String _mode) {
				Uri uri;
				if (isVizrtInstalled()) {
					uri = Uri.parse("vizreporter://com.vizrt.vizreporter/" + _mode);
				} else {
					uri = Uri.parse("market://details?id=com.vizrt.vizreporter");
				}
				intent.setData(uri);
			}

		};

		liveButton.setOnClickListener(reporterClickListener);
		uploadButton.setOnClickListener(reporterClickListener);
		recordButton.setOnClickListener(reporterClickListener);

		mLlContainer.addView(reporterButtons);

	}

	/**
	 * Build top teasers
	 */
	private void buildTopTeasers() {

		// Only built when a dataset is present. mDataset is cast to DatasetIndex, so it must hold
		// the index dataset.
		if (mDataset != null) {

			DatasetIndex ds = (DatasetIndex) mDataset;
			final ViewPager topPager = new ViewPager(mContext);
			TopPagerAdapter topPagerAdapter = new TopPagerAdapter(mContext, ds, mVideoTeaserClickListener, mClickListener, mImageLoader);
			topPager.setAdapter(topPagerAdapter);

			ContentAwareViewPager pPager = (ContentAwareViewPager) mActivity.findViewById(R.id.pager);
			// The touch hook is attached only when the activity has a view with id pager.
			if (pPager != null) {
				pPager.setOnInterceptTouchListener(new ContentAwareViewPager.InterceptTouchListener() {

					@Override
					public boolean shouldInterceptTouch(MotionEvent _ev) {
						// Touches inside the top pager's area are reported when it has more than one page
						if (topPager != null && topPager.getAdapter().getCount() > 1) {
							int[] position = new int[2];
							topPager.getLocationOnScreen(position);
							// E.g. top pager at screen y 300, mYOffset 50, height 200: touches
							// with y strictly between 250 and 450 return true.
							final int topPagerY = position[1] - mYOffset;

							if ((_ev.getY() > topPagerY) && (_ev.getY() < (topPagerY + topPager.getHeight()))) {
								return true;
							}
						}

						return false;
					}
				});
			}

			Resources res = mContext.getResources();

			// Count the teaser views
			int childCount = -1;
			// With exactly three children the navigation margin is subtracted from mWidth,
			// otherwise the outer border margin.
			final int gridCountThreshold = 3;
			// Inflated only to count its children, which the width calculation below divides by.
			LinearLayout test = (LinearLayout) mInflater.inflate(R.layout.resort_video_teasers, null);
			childCount = test.getChildCount();

			// Available width of the container
			float availWidth = mWidth - res.getDimension(childCount == gridCountThreshold ?
					R.dimen.teaser_margin_left_to_navigation :
					R.dimen.teaser_margin_left_to_outer_boarder)
					- res.getDimension(R.dimen.teaser_spacing);

			float availHeight = res.getDimension(R.dimen.start_quickteaser_minheight) +
					res.getDimension(R.dimen.teaser_spacing);


			// Width is available space minus the space for the margins
			availWidth =
					(availWidth - ((childCount - 1) * res.getDimension(R.dimen.teaser_spacing))) / childCount;

			// Height is the 16:9 image height (0.5625 times the per-teaser width) plus the quick
			// teaser minimum height and one spacing. E.g. 3 children, 1000 px after margins and 10
			// px spacing give (1000 − 20) / 3 ≈ 326.7 px per teaser and about 183.8 px of image
			// height.
			availHeight = (availWidth * 0.5625f) + availHeight;

			// Add oval pager to layout
			LinearLayout topPagerIndicator =
					(LinearLayout) mInflater.inflate(R.layout.top_pager_indicator, mLlContainer, false);
			topPager.setOnPageChangeListener(new GalleryFlingChangeIndicatorListener(mContext, null,
					topPagerIndicator, 0, topPager.getAdapter().getCount(), null, null, true));

			// Pager height is fixed at availHeight, truncated to int; the width fills the
			// container.
			mLlContainer.addView(topPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) availHeight));
			mLlContainer.addView(topPagerIndicator);
		}
	}

	/**
	 * Adds the right box's poll as a default teaser that opens PollOverlay; nothing without one.
	 */
	private void buildCurrentPoll(Poll _poll) {
		if (_poll == null)
			return;
		View v = mInflater.inflate(R.layout.resort_teaser_default, mLlContainer, false);
		v.setTag(_poll.getDetailsURL());
		v.setOnClickListener(new PollTeaserClickListener(mActivity));

		TextView tv = (TextView) v.findViewById(R.id.resort_teaser_tv_topline);
		tv.setText(_poll.getShortTitle());
		tv = (TextView) v.findViewById(R.id.resort_teaser_tv_headline);
		tv.setText(_poll.getTeaserHeadline());
		tv = (TextView) v.findViewById(R.id.resort_teaser_tv_text);
		tv.setText(_poll.getTeaserCopyText());

		// Without a mittel16x9 image the teaser keeps whatever its image view shows from the
		// layout.
		Image image = _poll.getFirstImageByKey("mittel16x9");
		if (image != null)
			mImageLoader.download(image.getVariantByKey("mittel16x9"),
					(ImageView) v.findViewById(R.id.resort_teaser_iv_teaser));
		mLlContainer.addView(v);
	}

	public void shouldTrack() {
		mShouldTrack = true;
	}

	@Override
	public void trackArticle() {
		// Tracks the dataset currently held, through the base class overload.
		super.trackArticle(mDataset);
	}
}
