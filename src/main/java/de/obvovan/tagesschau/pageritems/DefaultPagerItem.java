/*
 * Builds and runs one page of a view pager, showing either an article layout or a section
 * ("resort") layout. createContentView inflates the layout, wires the scroll view and click
 * listeners, then starts a load through the subclass's loadData. Results come back through
 * mBaseThreadResultListener. It stores the dataset, passes it to onReceiveData, which tracks it
 * when the page is visible, and reports the dataset's creation time to the date handler. When no
 * dataset arrives it shows an offline or no-data status or dialog instead. Stopper teasers become
 * banner images or text bars; a click opens a web page, switches the pager or hands off to Home's
 * shared teaser listener.
 */
package de.obvovan.tagesschau.pageritems;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.obvovan.tagesschau.Home;
import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.WebPage;
import de.obvovan.tagesschau.dataset.DatasetBasic;
import de.obvovan.tagesschau.dataset.DetailContainer;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.dataset.items.StoryTeaser;
import de.obvovan.tagesschau.handler.ImageHandlerView;
import de.obvovan.tagesschau.interfaces.IPagerItem;
import de.obvovan.tagesschau.interfaces.IPagerItemDateHandler;
import de.obvovan.tagesschau.interfaces.ITrackable;
import de.obvovan.tagesschau.listener.ScrollViewListener;
import de.obvovan.tagesschau.listener.VideoTeaserClickListener;
import de.obvovan.tagesschau.net.TrackerLocator;
import de.obvovan.tagesschau.thread.ImageLoader;
import de.obvovan.tagesschau.thread.LoaderThreadImage;
import de.obvovan.tagesschau.thread.ThreadResult;
import de.obvovan.tagesschau.thread.ThreadResultListener;
import de.obvovan.tagesschau.util.NetworkUtils;
import de.obvovan.tagesschau.views.AdjustViewBoundsImageView;
import de.obvovan.tagesschau.views.ObservableScrollView;
import de.obvovan.tagesschau.widget.ContentAwareViewPager;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses implement the two abstract state methods, plus loadData and changeFontSize, which
 * this class calls but does not define.
 */
public abstract class DefaultPagerItem implements IPagerItem {

	/**
	 * Null until createContentView runs, which is why setOnTouchListener checks it before use.
	 */
	protected ObservableScrollView mScrollView;
	protected View mStatusView;
	protected ImageLoader mImageLoader;
	protected LayoutInflater mInflater;
	protected Activity mActivity;
	protected Context mContext;
	protected View.OnTouchListener mTouchListener;
	protected LinearLayout mLlContainer;
	protected View mBtRetry;
	protected DatasetBasic mDataset;
	/**
	 * Set only by requestLatestData and cleared only when mBaseThreadResultListener receives a
	 * result, so a forced reload that never reports back blocks later forced reloads.
	 */
	protected boolean mLoadInProgress;
	protected int mPos;
	protected final int BUILD_DELAY = 2000;
	protected boolean mIsLandscapeMode;
	protected VideoTeaserClickListener mVideoTeaserClickListener;
	protected boolean mRebuildDueToOrientationChange;
	private IPagerItemDateHandler mDateHandler;
	/**
	 * Starts true; once set false, results still clear mLoadInProgress but are otherwise ignored,
	 * so no views are touched after the parent activity is gone.
	 */
	private boolean mIsAlive;
	private boolean mIsArticleView;
	/**
	 * Defaults to false, so onReceiveData tracks nothing until setVisiblePagerItem(true) has been
	 * called.
	 */
	private boolean mVisiblePagerItem;
	private TrackerLocator mTracker;

	/**
	 * The application context serves resources, preferences and network checks, while the activity
	 * itself is kept for inflating views, dialogs and starting activities.
	 */
	public DefaultPagerItem(Activity _act, int _pos) {
		mActivity = _act;
		mContext = _act.getApplicationContext();
		mPos = _pos;
		mImageLoader = ImageLoader.getInstance(mContext);
		mInflater = (LayoutInflater) mActivity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mVideoTeaserClickListener = new VideoTeaserClickListener(_act);
		mIsAlive = true;
	}

	/**
	 * May be called before or after createContentView: the listener is stored so createContentView
	 * applies it later, and it is applied at once if the scroll view already exists.
	 */
	public void setOnTouchListener(View.OnTouchListener _listener) {
		mTouchListener = _listener;
		if (mScrollView != null) {
			mScrollView.setOnTouchListener(mTouchListener);
		}
	}

	/**
	 * Delegates with the cache-check option off, so this path always ends in loadData(null).
	 */
	public View createContentView(boolean _isArticleView,
			ScrollViewListener _scrollViewListener) {
		return createContentView(_isArticleView, false, _scrollViewListener);
	}

	/**
	 * created a view, shared for different types of fragment (article and
	 * resort)
	 * 
	 * @param _isArticleView
	 *            whether the article layout or the resort layout is inflated
	 * @param _allowCheckCacheOption
	 *            if set, the latest data is requested once per position while
	 *            online; otherwise the data is loaded normally
	 * @return the created view
	 */
	public View createContentView(boolean _isArticleView,
			boolean _allowCheckCacheOption, ScrollViewListener _scrollViewListener) {
		View layoutView;
		mIsArticleView = _isArticleView;

		if (mIsArticleView) {
			layoutView = mInflater.inflate(R.layout.article_fragment, null);
		} else {
			layoutView = mInflater.inflate(R.layout.resort_fragment, null);
		}

		mStatusView = layoutView.findViewById(R.id.fragment_status);

		mScrollView = (ObservableScrollView) layoutView
				.findViewById(R.id.fragment_sv);
		mScrollView.setOnTouchListener(mTouchListener);
		
		mScrollView.setScrollViewListener(_scrollViewListener);
		
		mLlContainer = (LinearLayout) layoutView
				.findViewById(R.id.fragment_ll_container);
		mBtRetry = mStatusView.findViewById(R.id.fragment_status_bt);

		// The hidden helper view carries the position as its tag and routes clicks to
		// mClickListener, which changes the font size in article mode and forces a reload in
		// section mode.
		View dummy = layoutView.findViewById(R.id.fragment_dummy_helper);
		dummy.setTag(mPos);
		dummy.setOnClickListener(mClickListener);
		mIsLandscapeMode = mContext.getResources().getBoolean(
				R.bool.isLayoutLandscape);

		// Example: position 3 created for the first time while online is marked as handled and
		// forces fresh data; every later creation for position 3 loads normally, even while
		// online. The flag table is static on Home, so it is shared by all items.
		if (_allowCheckCacheOption) {
			if (!Home.sHandledResortPositions.get(mPos) && isOnline()) {
				Home.sHandledResortPositions.put(mPos, true);
				requestLatestData();
			} else {
				loadData(null);
			}
		} else {
			loadData(null);
		}

		return layoutView;
	}

	public void setIsParentActivityAlive(boolean _isAlive) {
		mIsAlive = _isAlive;
	}

	public void setVisiblePagerItem(boolean visiblePagerItem) {
		mVisiblePagerItem = visiblePagerItem;
	}

	public void trackArticle() {
		trackArticle(null);
	}

	/**
	 * The IOL ViewAppeared event is logged whenever preferences allow it, even if no pixels
	 * follow. Pixels come from the given trackable first, then from the current dataset, and the
	 * TrackerLocator is created lazily once and reused.
	 */
	protected void trackArticle(ITrackable _trackable) {
		if (mContext != null && isTrackingEnabled(mContext)) {
			IOLSession.logEvent(IOLEventType.ViewAppeared, "ViewNat", null);
		}

		ArrayList<String> pixels = null;
		if (_trackable != null) {
			pixels = _trackable.getTrackingPixels();
		} else if (mDataset != null) {
			pixels = mDataset.getTrackingPixels();
		}

		if (pixels != null) {
			if (mTracker == null) {
				mTracker = new TrackerLocator(mActivity);
			}
			mTracker.trackFromList(pixels, true);
		}
	}
	
	/**
	 * Check mContext-specific tracking configuration if tracking is allowed
	 */
	private boolean isTrackingEnabled(Context context) {
		// Reads the file named package name plus "_preferences", the name Android uses for default
		// shared preferences. Both flags default to true, so tracking stays on unless either one
		// is explicitly false.
		SharedPreferences preferences = context.getSharedPreferences(
				mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
		boolean globalTrackingEnabled = preferences.getBoolean("tracking_enabled", true);
		boolean trackingEnabledByUser = preferences.getBoolean(
				context.getString(R.string.preferences_key_tracking_enabled_by_user), true);
		
		return globalTrackingEnabled && trackingEnabledByUser;
	}

	/**
	 * Ignored while an earlier forced load is pending. The loading state is shown before loadData
	 * runs, and the bundle asks for a non-error reload that bypasses the cache.
	 */
	public void requestLatestData() {
		if (!mLoadInProgress) {
			mLoadInProgress = true;
			Bundle bundle = new Bundle();
			bundle.putBoolean("isErrorReload", false);
			bundle.putBoolean("ignoreCache", true);
			showLoadConstellation();
			loadData(bundle);
		}
	}

	public boolean isOnline() {
		return NetworkUtils.isOnline(mContext);
	}

	public void setPageDateHandler(IPagerItemDateHandler _listener) {
		mDateHandler = _listener;
	}

	/**
	 * called when a new (fresh) data set is available
	 * 
	 * @param _requestCode
	 *            the specific request code
	 * @param _ds
	 *            the dataset
	 */
	protected void onReceiveData(int _requestCode, DatasetBasic _ds) {
		// Subclasses override this to build their content; the base version only tracks the new
		// dataset, and only on the visible page.
		if (mVisiblePagerItem) {
			trackArticle(_ds);
		}
	}

	/**
	 * shows an error status or a dialog according to the current connection
	 * status
	 */
	protected void checkConnectivity() {
		// Covers four cases: offline or online, each with an empty or filled container. An empty
		// container is replaced by a status message with a retry button, while a filled one keeps
		// its content and gets a dialog instead.
		if (!isOnline()) {
			if (mLlContainer.getChildCount() < 1) {
				mScrollView.setVisibility(View.GONE);
				mStatusView.setVisibility(View.VISIBLE);
				mStatusView.findViewById(R.id.fragment_status_loading_pb)
						.setVisibility(View.GONE);
				TextView tv = (TextView) mStatusView
						.findViewById(R.id.fragment_status_tv_message);
				tv.setText(mContext.getString(R.string.error_status_offline));
				mBtRetry.setVisibility(View.VISIBLE);
				mBtRetry.setOnClickListener(mClickListener);
			} else {
				showFragmentDialog(false);
			}
		} else {
			if (mLlContainer.getChildCount() < 1) {
				mScrollView.setVisibility(View.GONE);
				mStatusView.setVisibility(View.VISIBLE);
				mStatusView.findViewById(R.id.fragment_status_loading_pb)
						.setVisibility(View.GONE);
				TextView tv = (TextView) mStatusView
						.findViewById(R.id.fragment_status_tv_message);
				tv.setText(mContext
						.getString(R.string.error_status_no_valid_data));
				mBtRetry.setVisibility(View.VISIBLE);
				mBtRetry.setOnClickListener(mClickListener);
			} else {
				showFragmentDialog(true);
			}
		}
	}

	/**
	 * Hides the content, shows the spinner and loading text, and hides the retry button so it
	 * cannot start a second load meanwhile.
	 */
	private void showLoadConstellation() {
		mScrollView.setVisibility(View.GONE);
		mStatusView.setVisibility(View.VISIBLE);
		mStatusView.findViewById(R.id.fragment_status_loading_pb)
				.setVisibility(View.VISIBLE);
		TextView tv = (TextView) mStatusView
				.findViewById(R.id.fragment_status_tv_message);
		tv.setText(mContext.getString(R.string.status_loading));

		mBtRetry.setVisibility(View.GONE);
	}

	private void showFragmentDialog(boolean _onlineMode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setIconAttribute(android.R.attr.alertDialogIcon);
		builder.setTitle(R.string.dialog_title_connection);
		if (_onlineMode) {
			builder.setMessage(R.string.error_status_no_valid_data);
		} else {
			builder.setMessage(R.string.error_status_offline);
		}
		builder.setPositiveButton(R.string.button_retry,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface _dialog, int _whichButton) {
						// Retry reuses the status-button branch of mClickListener by passing
						// mBtRetry, so both retry paths behave the same.
						mClickListener.onClick(mBtRetry);
					}

				});

		builder.setNegativeButton(R.string.button_close,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface _dialog, int _whichButton) {
						// Closing the dialog brings back the existing content, which may have been
						// hidden by showLoadConstellation.
						mScrollView.setVisibility(View.VISIBLE);
						mStatusView.setVisibility(View.GONE);

					}

				});

		builder.create().show();
	}

	/**
	 * Starts a separate thread per image; ImageHandlerView places the result into the given view.
	 */
	protected void loadImage(String _url, ImageView _iv) {
		(new LoaderThreadImage(mActivity.getApplicationContext(), _url,
				new ImageHandlerView(mActivity.getApplicationContext(), _iv,
						false))).start();
	}

	/**
	 * creates stopper elements
	 * 
	 * @param _stopperV
	 *            the container for the stopper elements
	 * @param _stoppers
	 *            the list of stopper elements
	 */
	protected void addStoppers(View _stopperV, final List<StoryTeaser> _stoppers) {
		// Each stopper gets its own white, padded FrameLayout. When the container is null, nothing
		// is attached and no click handlers are set.
		final ViewGroup vp = (ViewGroup) _stopperV;
		final Resources resources = mActivity.getResources();
		int paddingImageContainerFl = resources
				.getDimensionPixelSize(R.dimen.indicator_padding);

		for (final StoryTeaser stopper : _stoppers) {
			FrameLayout bannerContainerFl;
			bannerContainerFl = new FrameLayout(mActivity);
			bannerContainerFl.setPadding(paddingImageContainerFl,
					paddingImageContainerFl, paddingImageContainerFl,
					paddingImageContainerFl);
			bannerContainerFl.setBackgroundColor(resources
					.getColor(R.color.white));

			if (stopper.getBannerList() != null
					&& stopper.getBannerList().size() > 0) {
				// All banner images of one stopper are stacked into the same FrameLayout, using
				// each image's "stopperL" variant.
				for (final Image image : stopper.getBannerList()) {
					ImageView imageView = new AdjustViewBoundsImageView(
							mActivity);
					loadImage(image.getVariants().get("stopperL"), imageView);

					bannerContainerFl.addView(imageView);
					if (vp != null) {
						// The container is added to the parent only for the first image; layout
						// params are set after adding, because only then do they exist.
						if (bannerContainerFl.getParent() == null) {
							vp.addView(bannerContainerFl);
						}
						bannerContainerFl.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
						bannerContainerFl.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

						imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
						imageView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

						imageView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The tag prefers the stopper's own details URL and falls back to
								// the clicked image's details URL; openStopper reads this tag for
								// internal links.
								if (!TextUtils.isEmpty(stopper.getDetailsURL())) {
									v.setTag(stopper.getDetailsURL());
								} else {
									v.setTag(image.getDetailsURL());
								}
								openStopper(v, stopper);
							}
						});
						((ViewGroup.MarginLayoutParams)bannerContainerFl.getLayoutParams()).topMargin = resources.getDimensionPixelSize(R.dimen.banner_margin_top);
					}
				}
			} else {
				// Without banners, the stopper is shown as a bold, upper-cased title bar with a
				// fixed height.
				TextView tv = new TextView(mActivity);
				tv.setTextColor(resources.getColor(R.color.white));
				tv.setBackgroundColor(resources.getColor(R.color.banner_back));
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setText(stopper.getTitle().toUpperCase());
				tv.setTypeface(null, Typeface.BOLD);
				if (vp != null) {
					vp.addView(bannerContainerFl);
					bannerContainerFl.addView(tv);
					tv.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
					tv.getLayoutParams().height = resources
							.getDimensionPixelSize(R.dimen.height_stopper_text_banner);
					tv.setPadding(
							resources
									.getDimensionPixelSize(R.dimen.start_teaser_padding_leftright),
							0, 0, 0);
					tv.setTextSize(resources
							.getDimensionPixelSize(R.dimen.text_size_banner));
					tv.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							v.setTag(stopper.getDetailsURL());
							openStopper(v, stopper);
						}
					});
					bannerContainerFl.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
					bannerContainerFl.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
					((ViewGroup.MarginLayoutParams)bannerContainerFl.getLayoutParams()).topMargin = resources.getDimensionPixelSize(R.dimen.banner_margin_top);
				}
			}
		}
	}
	
	private void openStopper(View _v, StoryTeaser stopper) {
		// A web URL without the checked host opens WebPage with that URL and the short headline as
		// title; an empty web URL does nothing.
		if (!stopper.getDetailsWebURL().contains("tagesschau.de")) {
			if (!TextUtils.isEmpty(stopper.getDetailsWebURL())) {
				Intent i = new Intent(mActivity, WebPage.class);
				i.putExtra("url", stopper.getDetailsWebURL());
				i.putExtra("title", stopper.getShortHeadline());
				mActivity.startActivity(i);
			}
		} else {
			// here we handle the internal linkage of the stopper: resort
			// links switch the pager page, other json links open the teaser
			String urlInternal = (String) _v.getTag();
			// An empty or non-JSON tag, or one of the listed section endpoints, switches the
			// pager. Any other JSON URL is treated as a teaser to open.
			if (TextUtils.isEmpty(urlInternal)
					|| !urlInternal.contains("json")
					|| urlInternal.contains("http://www.tagesschau.de/api/multimedia/index-archive_type-culture_allDays-true.json")
					|| urlInternal.contains("http://wetter.tagesschau.de/api/v1/wetter-rubrik.json")
					|| urlInternal.contains("http://www.tagesschau.de/api/multimedia/video/ondemand100~_type-video.json")
					|| urlInternal.contains("http://www.tagesschau.de/api/multimedia/multimediaindex2_type-audio_maxItems-15.json")
					|| urlInternal.contains("http://wahl.tagesschau.de/index-app.html")) {
				// The pager is switched only when the host view really is a ContentAwareViewPager.
				View host = mActivity.findViewById(R.id.pager);
				if (host instanceof ContentAwareViewPager) {
					ContentAwareViewPager viewPager = (ContentAwareViewPager) host;
					// Example: a tag containing the inland API path selects page 1 and the audio
					// index selects page 7. An empty, unmatched or generic API tag stays at page
					// 0.
					int i = 0;
					if (urlInternal.contains("http://www.tagesschau.de/api/inland")) {
						i = 1;
					} else if (urlInternal.contains("http://www.tagesschau.de/api/ausland")) {
						i = 2;
					} else if (urlInternal.contains("http://www.tagesschau.de/api/wirtschaft")) {
						i = 3;
					} else if (urlInternal.contains("http://www.tagesschau.de/api/multimedia/index-archive_type-culture_allDays-true.json")) {
						i = 4;
					} else if (urlInternal.contains("http://wetter.tagesschau.de/api/v1/wetter-rubrik.json")) {
						i = 5;
					} else if (urlInternal.contains("http://www.tagesschau.de/api/multimedia/video/ondemand100~_type-video.json")) {
						i = 6;
					} else if (urlInternal.contains("http://www.tagesschau.de/api/multimedia/multimediaindex2_type-audio_maxItems-15.json")) {
						i = 7;
					} else if (urlInternal.contains("http://wahl.tagesschau.de/index-app.html")) {
						i = 8;
					}else if (urlInternal.contains("http://www.tagesschau.de/api")) {
						i = 0;
					}
					viewPager.setCurrentItem(i);
				}
			} else {
				// Stores the internal URL on the stopper and attaches the stopper and a
				// DetailContainer as tags. It then replaces this view's click listener with Home's
				// shared teaser listener and fires it at once, so later taps on this view go
				// straight to that listener.
				stopper.setDetailsURL(urlInternal);
				_v.setTag(stopper);
				_v.setTag(R.id.resort_teaser_ll_related, new DetailContainer(
						null, stopper));
				_v.setOnClickListener(Home.sTeaserClickListener);
				_v.performClick();
			}
		}
	}

	protected ThreadResultListener mBaseThreadResultListener = new ThreadResultListener() {

		@Override
		public void onResult(ThreadResult result) {
			// Cleared before the alive check so a late result still releases the reload guard.
			mLoadInProgress = false;
			if (mIsAlive) {
				DatasetBasic ds = (DatasetBasic) result.getObject();
				if (ds != null) {
					mDataset = ds;
					onReceiveData(result.getType(), ds);
					if (mDateHandler != null) {
						mDateHandler.commitPageDate(mPos,
								ds.getDatasetCreationTime());
					}
				} else {
					// A null dataset counts as a failed load; the status or dialog shown depends
					// on connectivity and on whether content already exists.
					checkConnectivity();
				}
			}
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View _v) {

			switch (_v.getId()) {
			case R.id.fragment_dummy_helper:
				if (mIsArticleView) {
					changeFontSize();
				} else {
					requestLatestData();
				}
				break;

			// The error reload marks the request as an error reload and skips the cache; unlike
			// requestLatestData, it neither checks nor sets mLoadInProgress.
			case R.id.fragment_status_bt:
				Bundle bundle = new Bundle();
				bundle.putBoolean("isErrorReload", true);
				bundle.putBoolean("ignoreCache", true);
				showLoadConstellation();
				loadData(bundle);
				break;

			default:
				break;
			}
		}
	};
	
	

	// ////////////////////////
	// ABSTRACT PART
	// ////////////////////////

	public abstract Bundle onSaveState();

	public abstract void onRestoreState(Bundle _savedState);
}
