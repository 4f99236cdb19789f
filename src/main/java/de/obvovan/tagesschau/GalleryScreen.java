/*
 * Shows a full-screen swipeable image gallery with a thumbnail strip, a description panel and an
 * optional slideshow. onCreate reads the "extra" bundle (URL, start index, gallery type), then
 * either reuses a gallery kept across a configuration change or starts a LoaderThreadGeneric whose
 * listener stores the result and calls buildView. buildView wires the pager and thumbnail
 * adapters. Page changes then flow through onPageSelected into updateDescription, the thumbnail
 * selection and tracking. A Timer fades the panels out after 4 s without input, and a Handler
 * runnable advances the slideshow. mErrorCounter, shared by buildView and the listener, allows one
 * reload before the screen quits.
 */
package de.obvovan.tagesschau;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import de.obvovan.tagesschau.adapter.GalleryPagerAdapter;
import de.obvovan.tagesschau.adapter.GalleryScreenNavigationAdapter;
import de.obvovan.tagesschau.dataset.DatasetWeather;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.dataset.items.ImageGallery;
import de.obvovan.tagesschau.dataset.items.WeatherSubTopic;
import de.obvovan.tagesschau.model.Prefs;
import de.obvovan.tagesschau.net.TrackerLocator;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;
import de.obvovan.tagesschau.thread.ThreadResult;
import de.obvovan.tagesschau.thread.ThreadResultListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GalleryScreen extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		View.OnTouchListener, AdapterView.OnItemClickListener {
	/* Constants */
	private final byte LOAD_COMPLETE_GALLERY = 0;
	private final byte LOAD_COMPLETE_WEATHER = 1;

	/* Members */
	private byte mType;
	/* Name of URL to load gallery data */
	private String mDetailsURL;
	private ImageGallery mImageGallery;
	private int mSelectedItemIndex = 0;
	/* Counter for re-try loading resources, if not done successsfully */
	private int mErrorCounter = 0;
	private ViewPager mPager;
	private ArrayList<Image> mImages;
	/**
	 * Bounds the slideshow wrap-around; the play action is shown only when this exceeds 1.
	 */
	private int mImageCount = 0;
	private Animation mAnimFadeOut, mAnimFadeIn;
	private View mLlDescription;
	private Timer mTimerFade;
	private Gallery mNavGallery;
	private GalleryScreenNavigationAdapter mNavGalleryAdapter;
	/**
	 * Index of the image on screen; it is retained across configuration changes.
	 */
	private int mCurrentPos = 0;
	private boolean mIsDescriptionVisible = true;
	/**
	 * Only while true does buildView jump to the index from the intent; restoring retained state
	 * clears it so a rotation keeps the current image.
	 */
	private boolean mIsFirstCall = true;
	private TextView mHeaderCategory;
	/**
	 * The first updateDescription call makes the panel visible; later calls leave visibility to
	 * the fade logic.
	 */
	private boolean mFirstTimeUpdateText = true;
	private View mParentView;
	private boolean mDiashowIsRunning = false;
	private ActionBar mActionBar;
	/**
	 * Cleared in onDestroy so buildView ignores loader results that arrive after the activity is
	 * gone.
	 */
	private boolean mIsAlive = false;
	private TrackerLocator mTracker;
	private MenuItem mMenuPlay;

	@Override
	protected boolean recreateOnConfigurationChange() {
		return true;
	}

	@Override
	protected boolean trackFirstStart() {
		return true;
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_screen);
		mIsAlive = true;

		mParentView = findViewById(R.id.gallery_screen_rl_parent);
		mHeaderCategory = (TextView) findViewById(R.id.actionbar_custom_tv_category_one);
		mHeaderCategory.setText("Bilder");

		findViewById(R.id.actionbar_custom_flipper_category).setOnClickListener(GalleryScreen.this);

		mActionBar = getActionBar();
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		/* Gallery bottom bar in fullscreen */
		mNavGallery = (Gallery) findViewById(R.id.gallery_screen_gv_navigation);
		mNavGallery.setOnTouchListener(this);

		/* Animations */
		mAnimFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
		mAnimFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);

		mTracker = new TrackerLocator(this);

		// Must run before the intent is read, so a retained gallery leads to buildView without a
		// new download.
		restoreData();

		/* Get Bundle and restore all data which we need */
		Intent intent = getIntent();
		if (intent.hasExtra("extra")) {
			Bundle extra = intent.getBundleExtra("extra");
			/* Get URL name to load gallery data */
			mDetailsURL = extra.getString("detailsURL");
			/* Index of selected item */
			mSelectedItemIndex = extra.getInt("index");

			/* Weather gallery type */
			mType = extra.getByte("weatherGalleryType");

			mPager = (ViewPager) findViewById(R.id.pager);
			mLlDescription = findViewById(R.id.gallery_screen_ll_description);

			if (mImageGallery != null) {
				buildView();
			} else if (mDetailsURL != null && mDetailsURL.length() > 1) {
				loadContent(false);
			}
		} else {
			/* Where are our data?? We go back! */
			quitScreen();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Restarts a slideshow that was running before the stop or before recreation.
		if (mDiashowIsRunning) {
			setDiashowRunning(true);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The slideshow callbacks are removed whenever the activity stops being visible; onStart
		// posts them again.
		mHandler.removeCallbacks(mDiashowRunnable);
	}

	@Override
	protected void onDestroy() {
		mIsAlive = false;
		// Cancels the fade timer so its task does not post panel changes to a destroyed activity.
		cancelFadeControlsTimer();
		super.onDestroy();
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Keys must match those read in restoreData.
		HashMap<String, Object> hm = new HashMap<String, Object>(3);
		hm.put("gallery", mImageGallery);
		hm.put("index", mCurrentPos);
		hm.put("panels", mIsDescriptionVisible);
		hm.put("isPlaying", mDiashowIsRunning);
		return hm;
	}

	/* Restore all data, or set defaults */
	private void restoreData() {
		try {
			// Any exception, such as a missing entry unboxed from null, ends restoring at that
			// field and keeps defaults for the rest.
			HashMap<String, Object> hm = (HashMap<String, Object>) getLastNonConfigurationInstance();
			if (hm != null) {
				mImageGallery = (ImageGallery) hm.get("gallery");
				mCurrentPos = (Integer) hm.get("index");
				mIsDescriptionVisible = (Boolean) hm.get("panels");
				mDiashowIsRunning = (Boolean) hm.get("isPlaying");
				mIsFirstCall = false;
			}
		} catch (Exception e) {
			// stifle
		}
	}

	// /////////////////////////
	// For options / action bar
	// /////////////////////////

	@Override
	public boolean onCreateOptionsMenu(Menu _menu) {
		getMenuInflater().inflate(R.menu.actions_gallery, _menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu _menu) {

		mMenuPlay = _menu.findItem(R.id.action_play);
		if (mImageGallery != null && mImageCount > 1 && mMenuPlay != null) {
			mMenuPlay.setVisible(true);
		}

		// The menu item may be new after invalidation, so the running state is reapplied to give
		// it the pause icon.
		if (mDiashowIsRunning) {
			changeDiashowState(true);
		}

		return super.onPrepareOptionsMenu(_menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem _item) {
		switch (_item.getItemId()) {
		case android.R.id.home:
			quitScreen();
			break;
		case R.id.action_play:
			if (mDiashowIsRunning) {
				changeDiashowState(false);
			} else {
				changeDiashowState(true);
			}
			break;
		default:
			break;
		}
		return true;
	}

	// /////////////////////////
	// For gallery
	// /////////////////////////
	@Override
	public void onPageScrollStateChanged(int _state) {
	}

	@Override
	public void onPageScrolled(int _arg0, float _arg1, int _arg2) {
	}

	@Override
	public void onPageSelected(int _newPosition) {
		mCurrentPos = _newPosition;
		updateDescription(mCurrentPos);
		if (mNavGalleryAdapter != null) {
			mNavGalleryAdapter.setCurrentSelectedIndex(mCurrentPos);
			mNavGallery.setSelection(mCurrentPos);
		}
		/* Track new selected image */
		if (mImages != null && mImages.size() > _newPosition) {
			mTracker.trackFromList(mImages.get(_newPosition).getTrackingPixels(), true);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> _gallery, View _view, int _pos, long _rowId) {
		// Tapping the thumbnail of the image already shown does nothing; otherwise the pager
		// change fires onPageSelected.
		if (_pos != mCurrentPos) {
			mPager.setCurrentItem(_pos);
		}
	}

	// ///////////////
	// General Events
	// ///////////////

	/**
	 * Click-listener for fullscreen panel
	 */
	@Override
	public void onClick(View _v) {
		// Clicks are ignored until buildView has loaded images.
		if (mImages == null || mCurrentPos >= mImages.size()) {
			return;
		}
		if (_v.getId() == R.id.actionbar_custom_flipper_category) {
			// The category header jumps back to the first image, and only from the first image
			// leaves the screen.
			if (mCurrentPos != 0) {
				mPager.setCurrentItem(0);
			} else {
				onBackPressed();
			}
		} else {
			// Any other clicked view toggles both panels, judged by the thumbnail strip's
			// visibility.
			if (mNavGallery.getVisibility() == View.VISIBLE) {
				changePanelState(false);
			} else {
				changePanelState(true);
			}
		}
		// Each accepted click restarts the 4 s fade countdown.
		restartFadeControlsTimer();
	}

	@Override
	public boolean onTouch(View _v, MotionEvent _event) {
		// While the thumbnail strip is pressed the panels cannot fade; release restarts the
		// countdown. Returning false lets the Gallery still handle the touch.
		switch (_event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			cancelFadeControlsTimer();
			break;
		case MotionEvent.ACTION_UP:
			restartFadeControlsTimer();
			break;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		quitScreen();
	}

	/**
	 * Loads the content for this screen.
	 */
	private void loadContent(boolean _autoReload) {
		// For every non-zero type the whole weather dataset is loaded, and the listener picks the
		// gallery by mType.
		if (mType == 0) {
			/* Thread type 4: image gallery */
			new LoaderThreadGeneric(getApplicationContext(), LoaderThreadGeneric.CALL_IMAGE_GALLERY, mThreadResultListener,
					LOAD_COMPLETE_GALLERY, mDetailsURL, _autoReload, false).execute();
		} else {
			/* Thread type 17: weather pictures */
			new LoaderThreadGeneric(getApplicationContext(), LoaderThreadGeneric.CALL_WEATHER, mThreadResultListener,
					LOAD_COMPLETE_WEATHER, mDetailsURL, _autoReload, false).execute();
		}
	}

	/**
	 * Build view after data loaded
	 */
	private void buildView() {
		if (mIsAlive) {
			// The counter is only incremented when the gallery is null. First null: counter 1,
			// reload. Second null: counter 2, the first test fails and the next branch quits.
			if (mImageGallery == null && ++mErrorCounter < 2) {
				loadContent(true);
			} else if (mErrorCounter > 1) {
				quitScreen();
			} else {
				// A gallery without media leaves the screen empty without quitting.
				if (!mImageGallery.getImagesContainsMedia()) {
					return;
				}
				mImageCount = mImageGallery.getImageCount();
				mImages = mImageGallery.getImages();

				mPager.setOnPageChangeListener(this);
				mPager.setAdapter(new GalleryPagerAdapter(getApplicationContext(), mImages, this));

				mNavGalleryAdapter = new GalleryScreenNavigationAdapter(getApplicationContext(), mImages);
				mNavGallery.setAdapter(mNavGalleryAdapter);
				mNavGallery.setOnItemClickListener(this);

				/* Show diashow icon in menu */
				if (mImageCount > 1 && mMenuPlay != null) {
					mMenuPlay.setVisible(true);
					invalidateOptionsMenu();
				}

				// The intent's index is applied only on the first build and only if it lies within
				// 0 to mImageCount − 1.
				if (mIsFirstCall && mSelectedItemIndex > -1 && mSelectedItemIndex < mImageCount) {
					mPager.setCurrentItem(mSelectedItemIndex);
					mNavGallery.setSelection(mSelectedItemIndex);

					// Setting the pager to the page it already shows fires no page change, so the
					// first image's description and tracking are triggered directly.
					if (mSelectedItemIndex == 0) {
						onPageSelected(0);
					}
				}

				/* Restore (or start with) defaults */
				updateDescription(mCurrentPos);
				restartFadeControlsTimer();
				mIsFirstCall = false;
			}
		}
	}

	private void changePanelState(boolean _show) {
		/* Show or hide description panel layout and navigation gallery */
		if (_show) {
			mLlDescription.setVisibility(View.VISIBLE);
			mLlDescription.startAnimation(mAnimFadeIn);
			/* Navigation gallery */
			mNavGallery.setVisibility(View.VISIBLE);
			mNavGallery.startAnimation(mAnimFadeIn);

			mParentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			mIsDescriptionVisible = true;
		} else {
			// The views become INVISIBLE only when the fade-out ends, so they stay visible while
			// it plays.
			mAnimFadeOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation _animation) {
				}

				@Override
				public void onAnimationRepeat(Animation _animation) {
				}

				@Override
				public void onAnimationEnd(Animation _animation) {
					mLlDescription.setVisibility(View.INVISIBLE);
					mNavGallery.setVisibility(View.INVISIBLE);
				}
			});

			mLlDescription.startAnimation(mAnimFadeOut);
			mNavGallery.startAnimation(mAnimFadeOut);

			// Low-profile mode dims the system bars while the panels are hidden.
			mParentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			mIsDescriptionVisible = false;
		}
	}

	/* Update screen with new selected item */
	private void updateDescription(int _pos) {
		mCurrentPos = _pos;
		if (mImages != null) {
			/* Text which will be shown */
			String mText = "";

			TextView tv;
			tv = (TextView) mLlDescription.findViewById(R.id.gallery_screen_description_tv_status);
			// Shows a 1-based position, e.g. index 2 of 5 images gives "3 / 5".
			tv.setText((mCurrentPos + 1) + " / " + mImageCount);

			/* Selected image */
			Image image = mImages.get(mCurrentPos);
			/* Headline for current selected image, alt text if none present */
			Spanned headline = mImageGallery.getShortTitleSpanned();

			if (headline == null) {
				String mAltText = image.getAltText();
				if (mAltText != null) {
					headline = Html.fromHtml(mAltText);
				} else {
					headline = Html.fromHtml("");
				}
			}
			/* Headline */
			tv = (TextView) mLlDescription.findViewById(R.id.gallery_screen_description_tv_headline);
			tv.setText(headline);

			/* Check for image caption, if none present set alt text as caption */
			String mCaption = image.getCaption();
			// Captions shorter than 2 characters are replaced by the alt text.
			if (mCaption == null || mCaption.length() < 2) {
				mCaption = image.getAltText();
			}
			mText = mCaption;

			/* Add source */
			String mSource = image.getSource();
			if (mSource != null && mSource.length() > 1) {
				// The source goes on its own line in parentheses, e.g. caption "Rain" with source
				// "X" becomes "Rain\n(X)".
				mText = mText + "\n" + "(" + mSource + ")";
			}

			/* If copyright available, set it to layout, else hide the previous image's */
			tv = (TextView) mLlDescription.findViewById(R.id.gallery_screen_description_tv_copyright);
			if (image.getHasCredits()) {
				tv.setText("\u00A9 " + image.getCredits());
				tv.setVisibility(View.VISIBLE);
			} else {
				tv.setVisibility(View.GONE);
			}

			/* Add date to text for weather galleries */
			if (mType != 0 && mType != 4) {
				if (image.getDate() != null && image.getDate().length() > 2) {
					mText = mText + " vom " + image.getDateString().replace("|", "um") + " Uhr";
				}
			}

			/* Put text to layout */
			tv = (TextView) mLlDescription.findViewById(R.id.gallery_screen_description_tv_text);
			tv.setText(mText);

			if (mFirstTimeUpdateText) {
				mLlDescription.setVisibility(View.VISIBLE);
				mFirstTimeUpdateText = false;
			}
		}
	}

	/* Create new timer for fading controls */
	private void restartFadeControlsTimer() {
		int time = 4000;
		if (mTimerFade != null) {
			// A cancelled Timer cannot schedule again, so each restart drops the old timer with
			// its pending task and creates a new one.
			mTimerFade.cancel();
		}
		mTimerFade = new Timer();
		mTimerFade.schedule(new FadeControlsTask(), time);
	}

	/* Stop timer for controls fade out */
	private void cancelFadeControlsTimer() {
		try {
			if (mTimerFade != null) {
				mTimerFade.cancel();
			}
		} catch (Exception e) {
			// stifle
		}
	}

	private void changeDiashowState(boolean _isStart) {
		if (_isStart) {
			SharedPreferences sharedPreferences = Prefs.getSharedPreferences(getApplicationContext());
			// The delay goes to postDelayed, so it is in milliseconds (default 4000). A negative
			// stored value is flipped, e.g. -3000 becomes 3000.
			mSlideshowDelay = sharedPreferences.getInt(
					getResources().getString(R.string.preferences_key_SLIDESHOW_DURATION), 4000);
			if (mSlideshowDelay < 0) {
				mSlideshowDelay *= -1;
			}
			setDiashowRunning(true);
		} else {
			setDiashowRunning(false);
		}
	}

	/**
	 * Delay used until changeDiashowState reads the preference.
	 */
	private int mSlideshowDelay = 1000;

	private void setDiashowRunning(boolean run) {
		if (run) {
			// Removing before posting keeps at most one pending step, so repeated starts never
			// speed up the slideshow.
			mHandler.removeCallbacks(mDiashowRunnable);
			mHandler.postDelayed(mDiashowRunnable, mSlideshowDelay);
		} else {
			mHandler.removeCallbacks(mDiashowRunnable);
		}
		mDiashowIsRunning = run;
		if (mMenuPlay != null) {
			mMenuPlay.setIcon(run ? R.drawable.icon_menu_pause : R.drawable.icon_menu_play);
		}
	}

	/**
	 * Finish this screen
	 */
	private void quitScreen() {
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/* Create fake image gallery from weather detail */
	private ImageGallery fakeImageGallery(String _title, ArrayList<WeatherSubTopic> _topics) {
		// Returns null for a null or empty topic list, which buildView then treats like a failed
		// load.
		ImageGallery iGallery = null;
		if (_topics != null && _topics.size() > 0) {
			int size = _topics.size();
			iGallery = new ImageGallery();
			iGallery.setShortTitle(_title);
			iGallery.setHeadline(_title);
			iGallery.setGalleryImageCount(String.valueOf(size));
			for (int i = 0; i < size; i++) {
				WeatherSubTopic topic = _topics.get(i);
				Image image = new Image(topic.getKey(), topic.getHeadline());
				// Each topic becomes one image: key and headline go into the constructor, and its
				// URL becomes the "gross4x3" variant.
				image.setVariant("gross4x3", topic.getURL());
				List<String> trackingPixels = topic.getTrackingPixels();
				if (trackingPixels != null) {
					for (String pixel : trackingPixels) {
						image.addTrackingPixel(pixel);
					}
				}
				iGallery.addImage(image);
			}

		}
		return iGallery;
	}

	// /////////////////////////
	// Handler for thread return
	// /////////////////////////

	private ThreadResultListener mThreadResultListener = new ThreadResultListener() {
		@Override
		public void onResult(ThreadResult result) {
			long mTime = new Date().getTime();
			switch (result.getType()) {
			/*******************************************************************
			 * Gallery Content Loaded
			 ******************************************************************/
			/* Load images for gallery */
			case LOAD_COMPLETE_GALLERY:
				mImageGallery = (ImageGallery) result.getObject();
				buildView();
				break;

			/*******************************************************************
			 * Weather Gallery Content Loaded
			 ******************************************************************/
			/* Load images for weather detail */
			case LOAD_COMPLETE_WEATHER:
				DatasetWeather dsWeather = (DatasetWeather) result.getObject();
				if (dsWeather != null) {
					mTime = dsWeather.getDatasetCreationTime();
					// Maps the weather type to the dataset's gallery: 3 satellite, 2 radar, 1
					// trend, 4 pictures, 5 and 6 built from the bio and pollen lists.
					switch (mType) {
					/* Satellite images */
					case 3:
						mImageGallery = dsWeather.getSatGallery();
						break;
					/* Radar images */
					case 2:
						mImageGallery = dsWeather.getRadarGallery();
						break;
					/* Weather trend images */
					case 1:
						mImageGallery = dsWeather.getWeatherTrend();
						break;
					/* Content of weather detail */
					case 4:
						mImageGallery = dsWeather.getWeatherPictures();
						break;
					case 5:
						mImageGallery = fakeImageGallery("Biowetter", dsWeather.getBioList());
						break;
					case 6:
						mImageGallery = fakeImageGallery("Pollenflug", dsWeather.getPollenList());
						break;
					// Any other type leaves mImageGallery unchanged, null on a first load, so
					// buildView takes the reload-or-quit path.
					default:
						break;
					}
					buildView();
				} else {
					// A null weather dataset counts as a failed load: one reload, then quit.
					buildView();
				}
				break;
			/*******************************************************************
			 * On any error (failed to download data)
			 ******************************************************************/
			case -10:
				/* We can't load data after two attempts, go back! */
				if (++mErrorCounter < 2) {
					/* Try loading again */
					loadContent(true);
				} else {
					buildView();
				}
				break;

			default:
				break;
			}
		}
	};

	/* TimerTask class for fading controls and text in image gallery */
	private class FadeControlsTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's thread, so the panel change is posted to the UI thread.
			if (mIsDescriptionVisible || mLlDescription.getVisibility() == View.VISIBLE) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						changePanelState(false);
					}
				});
			}
		}
	}

	private Handler mHandler = new Handler();

	private Runnable mDiashowRunnable = new Runnable() {

		@Override
		public void run() {
			// Advances one page and wraps, e.g. with 5 images position 4 goes back to 0. The
			// runnable reposts itself until setDiashowRunning(false) or onStop removes it.
			if (mCurrentPos + 1 < mImageCount) {
				mPager.setCurrentItem(++mCurrentPos);
				updateDescription(mCurrentPos);
			} else {
				mCurrentPos = 0;
				mPager.setCurrentItem(0);
				updateDescription(0);
			}
			mHandler.postDelayed(this, mSlideshowDelay);
		}
	};
}
