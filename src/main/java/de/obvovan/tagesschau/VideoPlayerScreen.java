/*
 * Plays one on-demand video or livestream in a SurfaceView through a MediaPlayer, with overlay
 * controls that fade out, a seek bar, and a gallery of related videos the user can step through.
 * Intent extras inside a nested "bundle" extra supply the stream URL. A URL ending in .json is
 * first resolved by a broadcast load, and background load results arrive in mThreadResultListener.
 * Playback follows surface and player callbacks: surfaceCreated or a load result calls playVideo,
 * onPrepared starts the player, onCompletion advances to the next related video, and onError
 * retries. Two java.util.Timers run off the UI thread, one refreshing progress every second and
 * one hiding the controls after four seconds. A screen-off receiver keeps a standby flag in a
 * static field and in preferences, and while it is set playback is not started.
 */
package de.obvovan.tagesschau;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import de.obvovan.tagesschau.adapter.VideoScreenNavigationAdapter;
import de.obvovan.tagesschau.dataset.DatasetRelatedVideos;
import de.obvovan.tagesschau.dataset.items.Broadcast;
import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.dataset.items.Video;
import de.obvovan.tagesschau.model.Prefs;
import de.obvovan.tagesschau.net.TrackerLocator;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;
import de.obvovan.tagesschau.thread.ThreadResult;
import de.obvovan.tagesschau.thread.ThreadResultListener;
import de.obvovan.tagesschau.util.NetworkUtils;
import de.obvovan.tagesschau.util.UrlFinder;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity itself is the listener for surface, player, gesture, seek bar and gallery events,
 * so those callbacks share its fields directly. The MediaPlayer delivers its callbacks on the
 * looper of the thread that created it, here the UI thread. The only code that runs elsewhere is
 * the two TimerTasks.
 */
public class VideoPlayerScreen extends BaseActivity implements View.OnTouchListener, AdapterView.OnItemClickListener, SurfaceHolder.Callback, OnBufferingUpdateListener, OnPreparedListener,
		OnErrorListener, OnGestureListener, OnScaleGestureListener, OnCompletionListener, OnSeekCompleteListener, OnSeekBarChangeListener {

	public final static String TAG = VideoPlayerScreen.class.getName();
	
	/**
	 * These keys are read from the Bundle stored under the "bundle" intent extra, not from
	 * top-level intent extras.
	 */
	public static final String EXTRA_VIDEO_ID = "sophoraId"; // string
	public static final String EXTRA_VIDEO_RELATED = "related"; // url string of related videos
	public static final String EXTRA_VIDEO_TITLE = "title"; // string
	public static final String EXTRA_VIDEO_URL = "url"; // url as string
	public static final String EXTRA_VIDEO_DETAILS_URL = "details"; // video-JSON-details
																	// url as string
	public static final String EXTRA_VIDEO_DATE = "bDate"; // video-date as long
	public static final String EXTRA_VIDEO_DURATION = "duration"; // duration as long
	public static final String EXTRA_VIDEO_START_MILLISECONDS = "startMilli"; // video-start as long
	public static final String EXTRA_VIDEO_END_MILLISECONDS = "endMilli"; // video-end as long
	public static final String EXTRA_VIDEO_FROM_WIDGET = "widget"; // called from Widget
	public static final String EXTRA_VIDEO_IS_LIVESTREAM = "isLive"; // play as Livestream
	
	/**
	 * Static, so a screen-off state recorded by one instance is seen by the next. It is also
	 * written to the "standBy" preference, which onCreate reads back.
	 */
	private static boolean mStandbyIsOn = false;
	
	/** current video item */
	public static Content sVideoItem = null;
	/**
	 * Fed from onTouchEvent. Of its callbacks, only onSingleTapUp acts, by toggling the panels.
	 */
	private GestureDetector mGestureDetector;
	/** SimpleDateFormat for date and time calculation */
	private SimpleDateFormat mDateFormat;
	/** Device display */
	private Display mDisplay;
	/** ActionBar of Screen */
	private ActionBar mActionBar;
	/** Actionbar Headline */
	private TextView mHeaderCategory;
	/** SurfaceHolder for MediaPlayer */
	private SurfaceHolder mHolder;
	/**
	 * The primary progress is the played percent of mVideoDuration, 0 to 100, and the secondary
	 * progress is the buffered percent from onBufferingUpdate.
	 */
	private SeekBar mProgress;
	private MediaPlayer mPlayer;
	private ScaleGestureDetector mScaleGestureDetector;
	private TextView mTvTimeElapsed;
	private TextView mTvTimeRemaining;
	private Button mBtPlay;
	private Button mBtSwitchToNext;
	private Button mBtSwitchToPrev;
	/**
	 * Cancelled and replaced rather than reused, because a cancelled java.util.Timer cannot
	 * schedule again.
	 */
	private Timer mTimerUpdateProgress;
	/** Timer for fading out the controls */
	private Timer mTimerFade;
	/**
	 * Duration in milliseconds, taken from the intent or from the loaded Video. It is the base for
	 * the progress percent, the remaining-time label and the seek target.
	 */
	private long mVideoDuration;
	private View mParentView;
	/** View for video player controls */
	private View mControlsArea;
	private SurfaceView mSurface;
	private Animation mAnimFadeOut;
	private Animation mAnimFadeIn;
	/** URL for related videos if there are any */
	private String mRelatedVideosURL;
	/** URL of current video */
	private String mVideoURL;
	/** gallery containing related video items */
	private Gallery mNavGallery;
	/** Adapter for gallery navigation */
	private VideoScreenNavigationAdapter mNavGalleryAdapter;
	/** TrackerLocator to log start events */
	private TrackerLocator mTrackerLocator;
	/** ID for receiving related videos from webservice */
	private final byte LOAD_COMPLETE_RELATED_VIDEOS = 1;
	/** ID for receiving single broadcast from webservice */
	private final byte LOAD_COMPLETE_BROADCAST = 2;
	/** ID for receiving video detail from webservice */
	private final byte LOAD_COMPLETE_VIDEO_DETAIL = 3;
	/**
	 * Counts failed prepares for onError's retry limit. It is also raised by a -10 load result and
	 * reset to 0 by onPrepared.
	 */
	private int mErrorCounter = 0;
	/** View containing load indicator for related videos */
	private View mRelatedLoadArea;
	/**
	 * Native video size from onPrepared. onScale only applies sizes larger than both of these
	 * values.
	 */
	private int mVideoWidth;
	private int mVideoHeight;
	/**
	 * Last surface sizes set through setVideoDimensions, kept per orientation so
	 * onConfigurationChanged can restore the landscape zoom.
	 */
	private int mLastVideoWidthLandscape;
	private int mLastVideoHeightLandscape;
	private int mLastVideoWidthPortrait;
	/**
	 * The shorter display side, so it is the portrait width whichever orientation onCreate ran in.
	 */
	private int mPortraitScreenWidth;
	/** Index of current selected video (related videos) */
	private int mCurrentRelatedVideoIndex = -1;
	/**
	 * Seek-bar progress when a drag starts, compared at touch-up to tell a forward seek from a
	 * backward one.
	 */
	private int mProgressBeforeSeeking;
	/**
	 * A second TrackerLocator over the application context. It gates the IOLSession events and
	 * sends tracking pixels for related videos.
	 */
	private TrackerLocator mTracker;
	/**
	 * 16/9 is about 1.78, and heights are derived as width / ratio, so a width of 1280 gives 720.
	 */
	private float mVideoRatio = (float) 16/9;
	private boolean mIsLiveStream = false;
	/** True if the player was started from the widget */
	private boolean mPlayerCalledFromWidget;
	/**
	 * Decides how checkConnectivity reports being offline: the inline status before any video has
	 * started, a dialog afterwards.
	 */
	private boolean mAtLeastOneVideoWasShown = false;
	private boolean mPanelsAreVisible = true;
	/** This value is true when video has ended and initiates reset to start state */
	private boolean mVideoIsCompleted = false;
	/** Current orientation of Screen */
	private boolean mOrientationLandscape = true;
	/** If true video has been recorded in pal format */
	private boolean mVideoRatioIsPAL = false;
	/**
	 * Set by a prev or next tap and cleared by onPrepared, so only one switch is accepted per
	 * preparation and repeated taps are ignored meanwhile.
	 */
	private boolean mPreventSwitchingVideo;
	/** Button showing "Retry" */
	private View mBtRetry;
	/** View for loading/error status */
	private View mStatusView;
	/** Receiver for Screen State Change */
	private StandbyChangeReceiver mStandybyReceiver;
	/** SharedPreferences for user settings */
	private SharedPreferences mPreferences;
	/**
	 * Set by quitScreen so onError stops retrying once finish() has been called.
	 */
	private boolean mQuitScreen = false;


	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);

		mTrackerLocator = new TrackerLocator(this);
		
		// Overlay mode lays the video under the action bar, so the bar can be hidden and shown
		// without resizing the surface.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.video_player_screen);
		mParentView = findViewById(R.id.video_player_screen_rl_parent);
		
		mHeaderCategory = (TextView) findViewById(R.id.actionbar_custom_tv_category_one);
		mHeaderCategory.setText("Category");
		// Tapping the category header behaves like back and ends the screen through quitScreen.
		findViewById(R.id.actionbar_custom_flipper_category).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View _v) {
				onBackPressed();
			}
		});
		mActionBar = getActionBar();
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		mNavGallery = (Gallery) findViewById(R.id.video_player_screen_gv_related);
		mNavGallery.setOnItemClickListener(VideoPlayerScreen.this);
		// Gallery touches also pass through onTouch, which holds off the controls fade while the
		// finger is down.
		mNavGallery.setOnTouchListener(VideoPlayerScreen.this);
		
		mStatusView = findViewById(R.id.video_player_status);
		mStatusView.setPadding(0, 0, 0, 0);
		mBtRetry = mStatusView.findViewById(R.id.fragment_status_bt);
		mRelatedLoadArea = findViewById(R.id.video_player_related_ll_loadarea);
		mProgress = (SeekBar) findViewById(R.id.video_player_controls_progress_sb_progress);
		mTvTimeElapsed = (TextView) findViewById(R.id.video_player_controls_progress_tv_timecode);
		mTvTimeRemaining = (TextView) findViewById(R.id.video_player_controls_progress_tv_timeremaining);
		mBtSwitchToPrev = (Button) findViewById(R.id.video_player_controls_buttons_bt_prev);
		mBtSwitchToPrev.setOnClickListener(mClickListener);
		mBtSwitchToNext = (Button) findViewById(R.id.video_player_controls_buttons_bt_next);
		mBtSwitchToNext.setOnClickListener(mClickListener);
		
		mBtPlay = (Button) findViewById(R.id.video_player_controls_buttons_bt_play);
		
		// "mm:ss" in UTC makes a Date built from a millisecond count format as an elapsed span
		// rather than a wall-clock time, so 75000 formats as "01:15".
		mDateFormat = new SimpleDateFormat("mm:ss");
		mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		mControlsArea = findViewById(R.id.video_player_ll_controls);
		
		mAnimFadeOut = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_out);
		mAnimFadeIn = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
		
		mGestureDetector = new GestureDetector(this);
		mScaleGestureDetector = new ScaleGestureDetector(getApplicationContext(), this);
		
		mTracker = new TrackerLocator(getApplicationContext());
		mPreferences = Prefs.getSharedPreferences(getApplicationContext());
		
		mDisplay = getWindowManager().getDefaultDisplay();
		
		// The portrait width is the shorter side either way: a 1280x720 landscape display gives
		// 720.
		mOrientationLandscape = mDisplay.getWidth() > mDisplay.getHeight();
		if (mOrientationLandscape) {
			mPortraitScreenWidth = mDisplay.getHeight();
		} else {
			mPortraitScreenWidth = mDisplay.getWidth();
		}
		
		Intent intent = getIntent();
		
		// Without the "bundle" extra no field is set, mVideoURL stays null, and the check below
		// ends the screen.
		if (intent.hasExtra("bundle")) {
			Bundle b = intent.getBundleExtra("bundle");
			
			mVideoURL = b.getString(EXTRA_VIDEO_URL);
			mRelatedVideosURL = b.getString(EXTRA_VIDEO_RELATED);
			mVideoDuration = b.getLong(EXTRA_VIDEO_DURATION);
			mIsLiveStream = b.getBoolean(EXTRA_VIDEO_IS_LIVESTREAM);
			
			if (b.getBoolean(EXTRA_VIDEO_FROM_WIDGET)) {
				mPlayerCalledFromWidget = true;
				mActionBar.setDisplayHomeAsUpEnabled(false);
				
				String videoURL = b.getString(EXTRA_VIDEO_DETAILS_URL);
				// The detail load only runs when both URLs are present and the related URL is
				// longer than 5 characters. Its result prepends the video to the related list.
				if (videoURL != null && mRelatedVideosURL != null)
					if (mRelatedVideosURL.length() > 5)
						loadVideoDetail(videoURL);
			}
			
			// A livestream has no progress row, related gallery or switch buttons.
			// startUpdatingProgress also skips its timer for live streams.
			if (mIsLiveStream) {
				mHeaderCategory.setText("Livestream");
				mNavGallery.setVisibility(View.GONE);
				mRelatedLoadArea.setVisibility(View.GONE);
				findViewById(R.id.video_player_controls_ll_progress).setVisibility(View.GONE);
				mBtSwitchToNext.setVisibility(View.INVISIBLE);
				mBtSwitchToPrev.setVisibility(View.INVISIBLE);
			} else {
				mHeaderCategory.setText("Video");
				// The seek-bar listeners are attached only for on-demand video, so a livestream
				// cannot be sought.
				mProgress.setOnSeekBarChangeListener(this);
				mProgress.setOnTouchListener(this);
				loadRelatedContent(false);
			}
			
			mSurface = (SurfaceView) findViewById(R.id.video_player_sv);
			mHolder = mSurface.getHolder();
			// Playback does not start here. It waits for surfaceCreated, because the player
			// renders into this holder.
			mHolder.addCallback(this);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			
			mStandybyReceiver = new StandbyChangeReceiver();
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_SCREEN_ON);
			// The receiver is registered only on this branch, and onDestroy unregisters it only
			// when it exists.
			registerReceiver(mStandybyReceiver, filter);
			
			// this is the first check of the state
			mStandbyIsOn = mPreferences.getBoolean("standBy", false);
		}
		
		// A null URL ends the screen. A .json URL is a broadcast description: loadBroadcast
		// resolves it, and surfaceCreated holds playback back until then.
		if (mVideoURL == null) {
			quitScreen();
		} else {
			if (mVideoURL.endsWith(".json")) {
				loadBroadcast();
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Tracking pixels for the current item are sent on every start, including a return from
		// the background.
		if (sVideoItem != null) {
			mTrackerLocator.trackFromList(sVideoItem.getTrackingPixels(), true);
		}
	}
	
	/**
	 * This screen handles configuration changes itself.
	 * 
	 * @return false, the screen is not recreated
	 */
	@Override
	protected boolean recreateOnConfigurationChange() {
		return false;
	}
	
	/**
	 * Whether the first start of this screen is tracked.
	 * 
	 * @return true to track the start
	 */
	@Override
	protected boolean trackFirstStart() {
		return true;
	}
	
	@Override
	protected void onNewIntent(Intent _intent) {
		// Only the fields are updated here. Playback is not restarted, related videos are not
		// reloaded, and the header is not changed.
		if (_intent.hasExtra("bundle")) {
			Bundle b = _intent.getBundleExtra("bundle");
			
			mVideoURL = b.getString(EXTRA_VIDEO_URL);
			mRelatedVideosURL = b.getString(EXTRA_VIDEO_RELATED);
			mVideoDuration = b.getLong(EXTRA_VIDEO_DURATION);
			mIsLiveStream = b.getBoolean(EXTRA_VIDEO_IS_LIVESTREAM);
			
			if (b.getBoolean(EXTRA_VIDEO_FROM_WIDGET)) {
				mPlayerCalledFromWidget = true;
				mActionBar.setDisplayHomeAsUpEnabled(false);
				
				String videoURL = b.getString(EXTRA_VIDEO_DETAILS_URL);
				if (videoURL != null && mRelatedVideosURL != null) {
					if (mRelatedVideosURL.length() > 5) {
						loadVideoDetail(videoURL);
					}
				}
			}
		}
		
		super.onNewIntent(_intent);
	}
	
	@Override
	protected void onStop() {
		// The progress timer is stopped before the player is released. The timer's tick also
		// returns early once mPlayer is null.
		if (!mIsLiveStream) stopUpdatingProgress();
		if (mPlayer != null) releaseMediaPlayer();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Clears the shared static so a later instance's onStart does not track a stale item.
		sVideoItem = null;
		releaseMediaPlayer();
		cancelFadeControlsTimer();
		
		// The receiver exists only when the "bundle" extra came.
		if (mStandybyReceiver != null) {
			unregisterReceiver(mStandybyReceiver);
			mStandbyIsOn = false;
			// Resetting the preference keeps the next onCreate from starting in standby.
			mPreferences.edit().putBoolean("standBy", false).commit();
		}
		
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu _menu) {
		getMenuInflater();
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// When started from the widget, the Splash screen is launched with the home extra
				// before this screen quits. Otherwise the screen only quits.
				if (mPlayerCalledFromWidget) {
					Intent i = new Intent(VideoPlayerScreen.this, Splash.class);
					i.putExtra("package de.obvovan.tagesschau.EXTRA.SH_HOME", true);
					startActivity(i);
				}
				quitScreen();
			break;
		}
        return true;
    }
	
	@Override
	public boolean onTouch(View _v, MotionEvent _event) {
		// On lifting a finger from the seek bar, the progress percent becomes a position in
		// milliseconds. For example, duration 120000 and p 25 give seekTo(30000). Progress equal
		// to the start value counts as a backward seek.
		if (_v.getId() == mProgress.getId() && _event.getAction() == MotionEvent.ACTION_UP) {
			int p = mProgress.getProgress();
			boolean isForwardPressed;
			if (p > mProgressBeforeSeeking) {
				isForwardPressed = true;
			} else {
				isForwardPressed = false;
			}
			trackVideoSeeking(isForwardPressed);
			mPlayer.seekTo((int) (mVideoDuration * p) / 100);
			// Progress drops to 0 until onSeekComplete restarts the timer, whose next tick sets
			// the real percent.
			mProgress.setProgress(0);
		}
		
		// This applies to both the seek bar and the gallery: a press cancels the auto-hide, and
		// the release starts a fresh four-second countdown.
		switch (_event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				cancelFadeControlsTimer();
				break;
			case MotionEvent.ACTION_UP:
				restartFadeControlsTimer();
				break;
		}
		
		// Returning false lets the touched view handle the event as usual.
		return false;
	}
	
	/**
	 * Method to call when "seek forward" or "seek backward" is pressed
	 * 
	 * @param _forward True if it's "seek forward", False if it's "seek backward"
	 */
	private void trackVideoSeeking(boolean _forward) {
		// IOLSession events are only logged when tracking is enabled, and the media name is always
		// "PlayerVideo".
		if (mTracker.isTrackingEnabled()) {
			IOLEventType type;
			if (_forward) {
				type = IOLEventType.VideoSeekForward;
			} else {
				type = IOLEventType.VideoSeekBack;
			}
			String mediaName = "PlayerVideo";
			IOLSession.logEvent(type, mediaName, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors are called for every event, with no short-circuit, so a tap and a pinch
		// are each recognised.
		boolean b1 = mGestureDetector.onTouchEvent(event);
		boolean b2 = mScaleGestureDetector.onTouchEvent(event);
		return b1 || b2;
	}

	@Override
	public void onBackPressed() {
		quitScreen();
	}
	
	@Override
	public void onItemClick(AdapterView<?> _gallery, View _view, int _pos, long _rowId) {
		// The row view's tag holds the Video shown at that position.
		final Video video = (Video) _view.getTag();
		// The index is stored before checkPlayerSwitchButtons, so the prev and next buttons
		// reflect the tapped position.
		mCurrentRelatedVideoIndex = _pos;
		checkPlayerSwitchButtons();
		startNextVideo(video, _pos);
	}
	
	@Override
	public boolean onDown(MotionEvent _e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent _e1, MotionEvent _e2, float _velocityX, float _velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent _e) {

	}

	@Override
	public boolean onScroll(MotionEvent _e1, MotionEvent _e2, float _distanceX, float _distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent _e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent _e) {
		// Each tap toggles the panels and restarts the fade timer in both cases. FadeControlsTask
		// does nothing when the panels are already hidden.
		if (mControlsArea.getVisibility() == View.VISIBLE) {
			changePanelState(false);
		} else {
			changePanelState(true);
		}
		
		restartFadeControlsTimer();
		
		return false;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder _holder, int _pixelFormat, int _width, int _height) {
		// Only in portrait, a surface wider than the screen is shrunk to the screen width. For
		// example, a width of 720 gives a height of 405 at 16/9.
		if (!mOrientationLandscape) {
			int screenWidth = mDisplay.getWidth();
			if (_width > screenWidth) {
				int height = (int) (screenWidth / mVideoRatio);
				
				setVideoDimensions(screenWidth, height);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder _holder) {
		// playback starts once the surface exists
		if (!mStandbyIsOn && (mVideoURL == null || !mVideoURL.endsWith(".json"))) {
			// Playback needs this surface, because playVideo passes mHolder to setDisplay. It is
			// skipped while the screen is off, and while a broadcast's .json URL is still loading:
			// its result plays the full video.
			playVideo();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder _holder) {
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration _newConfig) {
		if (_newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			mOrientationLandscape = true;
			// The landscape size is restored only when the last portrait size was the clamp to
			// full portrait width. For example, a 1280x720 zoom turned to portrait clamps to
			// 720x405 and records 720, which equals mPortraitScreenWidth, so turning back restores
			// 1280x720.
			if (mLastVideoHeightLandscape > 0 && mLastVideoWidthPortrait == mPortraitScreenWidth) {
				setVideoDimensions(mLastVideoWidthLandscape, mLastVideoHeightLandscape);
			}
		} else {
			mOrientationLandscape = false;
			// This is the same portrait clamp as in surfaceChanged, applied to the current surface
			// width.
			if (mSurface.getWidth() > mDisplay.getWidth()) {
				int screenWidth = mDisplay.getWidth();
				int height = (int) (screenWidth / mVideoRatio);
				
				setVideoDimensions(screenWidth, height);
			}
		}
		
		// The size is adjusted here because recreateOnConfigurationChange returns false and the
		// activity is kept.
		super.onConfigurationChanged(_newConfig);
	}
	
	@Override
	public boolean onError(MediaPlayer _player, int _errorCodeOne, int _errorCodeTwo) {
		// The player is reset and, for a positive first error code, prepared again from the start,
		// twice at most before a prepare succeeds; then the dialog offers a retry. mQuitScreen
		// stops this retry once finish() has been called. The error is handled here, so the
		// player does not report a completion as well.
		mPlayer.reset();
		// A first error code of 0 or below only resets the player. Tracing the counter from 0: the
		// first error makes it 1 and retries, the second makes it 2 and retries, and the third
		// makes it 3 and shows the retry dialog.
		if (_errorCodeOne > 0) {
			if (!mQuitScreen) {
				if (++mErrorCounter < 3) {
					playVideo();
				} else {
					showFragmentDialog(true);
				}
			}
		}
		return true;
	}
	
	@Override
	public void onPrepared(MediaPlayer _player) {
		// The native size is stored even in standby, so onScale has it later.
		mVideoWidth = _player.getVideoWidth();
		mVideoHeight = _player.getVideoHeight();
		// While the screen is off, the prepared player is not started and the status view stays
		// visible.
		if (!mStandbyIsOn) {
			mSurface.setBackgroundResource(0);
			
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			mPlayer.setScreenOnWhilePlaying(true);
			mProgress.setSecondaryProgress(0);
			stopAudio();
			startPlayer();
			
			mPreventSwitchingVideo = false;
			mErrorCounter = 0;
			mStatusView.setVisibility(View.GONE);
			// The play button gets its listener only after the first successful prepare, so taps
			// before then do nothing.
			mBtPlay.setOnClickListener(mClickListener);
			restartFadeControlsTimer();
			
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer _player, int _percent) {
		// Buffering uses the same 0–100 scale as the played percent.
		mProgress.setSecondaryProgress(_percent);
	}

	@Override
	public void onCompletion(MediaPlayer _mp) {
		Log.d(TAG, "onCompletion");
		// mVideoIsCompleted lets the pause event be logged only once per video.
		if (mTrackerLocator.isTrackingEnabled() && !mVideoIsCompleted) {
			IOLSession.logEvent(IOLEventType.VideoPause, "PlayerVideo", null);
		}
		
		mVideoIsCompleted = true;
		mProgress.setSecondaryProgress(0);
		mBtPlay.setBackgroundResource(R.drawable.selector_player_btn_play);
		// Playback advances automatically to the next related video. Past the last one nothing
		// starts, and the play icon lets the user replay through playVideo.
		switchVideo(true);
	}
	
	@Override
	public void onProgressChanged(SeekBar _seekBar, int _progress, boolean _fromUser) {
		// The progress timer stops while the user drags, so its ticks do not move the thumb.
		// onSeekComplete starts it again.
		if (_seekBar.getId() == mProgress.getId() && _fromUser) {
			stopUpdatingProgress();
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar _seekBar) {
		mProgressBeforeSeeking = _seekBar.getProgress();
	}

	@Override
	public void onStopTrackingTouch(SeekBar _seekBar) {}
	
	@Override
	public void onSeekComplete(MediaPlayer _mp) {
		mProgress.setSecondaryProgress(0);
		// A seek made while paused resumes playback.
		if (!mPlayer.isPlaying()) {
			startPlayer();
		}
		
		restartFadeControlsTimer();
		startUpdatingProgress();
	}
	
	@Override
	public void onScaleEnd(ScaleGestureDetector _detector) {}

	@Override
	public boolean onScale(ScaleGestureDetector _detector) {
		// The new width is the current width times the pinch factor, and the height follows from
		// mVideoRatio. For example, 640 × 1.5 gives 960 by 540.
		float scaleW = mSurface.getWidth();
		float scaleH = mSurface.getHeight();
		float factor = _detector.getScaleFactor();
		
		scaleW = (scaleW * factor);
		scaleH = (scaleW / mVideoRatio);
		
		final int screenWidth = mDisplay.getWidth();
		if (!mOrientationLandscape) {
			// In portrait, the zoom is capped at the screen width.
			if (scaleW > screenWidth) {
				scaleW = screenWidth;
				scaleH = (screenWidth / mVideoRatio);
			}
		}
		
		// A size is applied only when it exceeds the native video width and height, so pinching
		// cannot make the surface smaller than the video.
		if (scaleW > mVideoWidth && scaleH > mVideoHeight) {
			if (mVideoRatioIsPAL) {
				float ratio = scaleW / scaleH;
				if (ratio > 1.35 || ratio < 1.35) {
					scaleW = scaleH * mVideoRatio;
				}
			}
			
			setVideoDimensions((int) scaleW, (int) scaleH);
		}
		
		return true;
	}
	
	@Override
	public boolean onScaleBegin(ScaleGestureDetector _detector) {
		return true;
	}
	
	/**
	 * Prepare the MediaPlayer for the current video URL
	 */
	private void playVideo() {
		try {
			// For a livestream on HONEYCOMB_MR2 (API 13) or older, only a message is shown and no
			// player is created.
			if (mIsLiveStream && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
				TextView tv = (TextView) mStatusView.findViewById(R.id.fragment_status_tv_message);
				tv.setText(getString(R.string.status_honeycomb_livestream_failure));
				mStatusView.findViewById(R.id.fragment_status_loading_pb).setVisibility(View.INVISIBLE);
				return;
			}
				
			// The loading status stays visible until onPrepared hides it.
			showLoadConstellation();
			mProgress.setProgress(0);
			
			// An existing player is reused after reset. startNextVideo releases the player first,
			// so a switch always gets a new one.
			if (mPlayer == null) {
				mPlayer = new MediaPlayer();
			} else {
				mPlayer.reset();
			}
			
			// When offline, the player stays reset with no data source. The retry button or dialog
			// calls playVideo again.
			if (checkConnectivity()) {
				mPlayer.setDisplay(mHolder);
				
				mPlayer.setOnPreparedListener(this);
				mPlayer.setOnBufferingUpdateListener(this);
				mPlayer.setOnSeekCompleteListener(this);
				mPlayer.setOnErrorListener(this);
				mPlayer.setOnCompletionListener(this);
				
				// An IllegalStateException gets one retry after a reset. Any other exception
				// reaches the outer catch, which shows a toast.
				try {
					mPlayer.setDataSource(mVideoURL);
					mPlayer.prepareAsync();
				} catch (IllegalStateException e) {
					mPlayer.reset();
					mPlayer.setDataSource(mVideoURL);
					mPlayer.prepareAsync();
				}
			}
			
			
		} catch (final Exception _e) {
			_e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Videoplayer kann nicht gestartet werden", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void startNextVideo(final Video _video, int _pos) {
		if (_video != null) {
			if (mPlayer != null) {
				// Until startPlayer clears the completed flag, a play tap prepares the video again
				// instead of pausing or resuming, and onCompletion logs no extra pause.
				if (!mVideoIsCompleted) {
					mVideoIsCompleted = true;
				}
			}
			
			sVideoItem = _video;
			
			// When no URL is found, only sVideoItem and the tracking change and the current
			// playback continues.
			String url = UrlFinder.findVideoUrl(this, _video);
			mTracker.trackFromList(_video.getTrackingPixels(), true);
			
			if (url != null) {
				mVideoURL = url;
				mVideoDuration = _video.getDurationInMilliseconds();
				stopUpdatingProgress();
				releaseMediaPlayer();
				playVideo();
				// The adapter highlight and the gallery position follow the newly started video.
				mNavGalleryAdapter.setCurrentSelectedIndex(_pos);
				mNavGallery.setSelection(_pos);
			}
		}
	}
	


	/**
	 * Start the MediaPlayer
	 */
	private void startPlayer() {
		try {
			// The progress timer is started even when there is no player, and its tick returns
			// early while mPlayer is null.
			if (mPlayer != null) {
				if (mTracker.isTrackingEnabled()) {
					IOLSession.logEvent(IOLEventType.VideoPlay, "PlayerVideo", null);
				}
				
				mPlayer.start();
				mBtPlay.setBackgroundResource(R.drawable.selector_player_btn_pause);
				// Clearing the completed flag makes the play button pause and resume this player
				// again.
				mVideoIsCompleted = false;
				mAtLeastOneVideoWasShown = true;
			}
			
			mProgress.setSecondaryProgress(0);
			startUpdatingProgress();
			
		} catch (Exception e) {}
	}
	
	/**
	 * Pause the MediaPlayer
	 */
	private void pausePlayer() {
		try {
			if (mPlayer != null) {
				if (mTracker.isTrackingEnabled()) {
					IOLSession.logEvent(IOLEventType.VideoPause, "PlayerVideo", null);
				}
				
				mPlayer.pause();
				mBtPlay.setBackgroundResource(R.drawable.selector_player_btn_play);
			}
			
			// Pausing cancels the progress timer, so the time codes freeze until startPlayer
			// restarts it.
			if (mTimerUpdateProgress != null) {
				mTimerUpdateProgress.cancel();
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Release the active MediaPlayer
	 */
	private void releaseMediaPlayer() {
		if (mPlayer != null) {
			try {
				// The player is stopped, and a pause is logged, only if it is currently playing.
				if (mPlayer.isPlaying()) {
					mPlayer.stop();
					
					if (mTracker.isTrackingEnabled()) {
						IOLSession.logEvent(IOLEventType.VideoPause, "PlayerVideo", null);
					}
				}
			} catch (Exception e) {
				// The finally block runs even on this return, so the player is always reset,
				// released and set to null.
				return;
			} finally {
				mPlayer.reset();
				mPlayer.release();
				mPlayer = null;
			}
		}
	}
	
	private void setVideoDimensions(int _newWidth, int _newHeight) {
		// setFixedSize sets the surface buffer size, and the layout params size the view and keep
		// it centred.
		mHolder.setFixedSize(_newWidth, _newHeight);
		
		RelativeLayout.LayoutParams flpNew = new RelativeLayout.LayoutParams(_newWidth, _newHeight);
		flpNew.addRule(RelativeLayout.CENTER_IN_PARENT);
		mSurface.setLayoutParams(flpNew);
		
		// The remembered sizes feed the landscape restore in onConfigurationChanged.
		if (mOrientationLandscape) {
			mLastVideoHeightLandscape = _newHeight;
			mLastVideoWidthLandscape = _newWidth;
		} else {
			mLastVideoWidthPortrait = _newWidth;
		}
	}
	
	/**
	 * Load related videos from WebService
	 */
	private void loadRelatedContent(boolean _autoReload) {
		// A null URL, the literal string "null", or one shorter than 5 characters means there are
		// no related videos, so the related UI is hidden.
		if (mRelatedVideosURL != null && !mRelatedVideosURL.equals("null") && mRelatedVideosURL.length() >= 5) {
			// The index is reset to -1. The result prepends the current video and moves the index
			// to 0.
			mCurrentRelatedVideoIndex = -1;
			mRelatedLoadArea.setVisibility(View.VISIBLE);
			findViewById(R.id.more_related_videos_tv).setVisibility(View.VISIBLE);
			
			final LoaderThreadGeneric thread = 
					new LoaderThreadGeneric(getApplicationContext(), LoaderThreadGeneric.CALL_VIDEO_RELATED, 
							mThreadResultListener, LOAD_COMPLETE_RELATED_VIDEOS, mRelatedVideosURL, _autoReload, false);
			
			// The result arrives in mThreadResultListener with type LOAD_COMPLETE_RELATED_VIDEOS.
			thread.execute();
		} else {
			mNavGallery.setVisibility(View.GONE);
			mRelatedLoadArea.setVisibility(View.GONE);
			findViewById(R.id.more_related_videos_tv).setVisibility(View.GONE);
		}
	}
	
	private void loadBroadcast() {
		// The result picks the broadcast's full video, sets its URL and duration, and calls
		// playVideo.
		final LoaderThreadGeneric thread = 
				new LoaderThreadGeneric(getApplicationContext(), LoaderThreadGeneric.CALL_BROADCASTS, 
						mThreadResultListener, LOAD_COMPLETE_BROADCAST, mVideoURL, false, false);
		thread.execute();
		
		TextView tv = (TextView) mStatusView.findViewById(R.id.fragment_status_tv_message);
		tv.setText(getString(R.string.status_loading));
	}
	
	private void loadVideoDetail(String _url) {
		final LoaderThreadGeneric thread = 
				new LoaderThreadGeneric(getApplicationContext(), LoaderThreadGeneric.CALL_VIDEO_DETAIL, 
						mThreadResultListener, LOAD_COMPLETE_VIDEO_DETAIL, _url, false, false);
		thread.execute();
	}
	
	/**
	 * Shows or hides all non-video elements
	 * @param _show Should those elements be visible ?
	 */
	private void changePanelState(boolean _show) {
		if (_show) {
			mActionBar.show();
			mControlsArea.setVisibility(View.VISIBLE);
			
			// The gallery is shown only while the related URL is valid. An empty related result
			// sets the URL to null, which keeps the gallery hidden.
			if (mRelatedVideosURL != null) {
				if (! mRelatedVideosURL.equals("null")) {
					if (mRelatedVideosURL.length() > 5) {
						mNavGallery.setVisibility(View.VISIBLE);
						mNavGallery.startAnimation(mAnimFadeIn);
					}
				}
			}
			
			mControlsArea.startAnimation(mAnimFadeIn);
			
			mParentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
			mPanelsAreVisible = true;
		} else {
			mActionBar.hide();
			
			// The listener is reassigned on every hide, and the views are hidden only when the
			// fade ends so the fade stays visible.
			mAnimFadeOut.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation _animation) {}
				
				@Override
				public void onAnimationRepeat(Animation _animation) {}
				
				@Override
				public void onAnimationEnd(Animation _animation) {
					mNavGallery.setVisibility(View.GONE);
					mControlsArea.setVisibility(View.INVISIBLE);
				}
			});
			
			if (mRelatedVideosURL != null) {
				if (!mRelatedVideosURL.equals("null")) {
					mNavGallery.startAnimation(mAnimFadeOut);
				}
			}
			
			mControlsArea.startAnimation(mAnimFadeOut);
			
			// Low-profile mode dims the system bars while the panels are hidden.
			mParentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
			mPanelsAreVisible = false;
		}
	}
	
	/**
	 * Method-Call for updating the {@link #mProgress progress-bar} and showing time-codes
	 */
	private void startUpdatingProgress() {
		
		try { 
			if (mTimerUpdateProgress != null) {
				mTimerUpdateProgress.cancel();
			}
		} catch (Exception e) {}
		
		// No timer is scheduled for a livestream.
		if (! mIsLiveStream) {
			mTimerUpdateProgress = new Timer();
			mTimerUpdateProgress.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						if (mPlayer == null) return;
						if (mVideoDuration <= 0) return;
						// The percent is the position divided by one hundredth of the duration.
						// For example, duration 90000 gives a divisor of 900, so position 45000
						// gives 50.
						final long vP = (mPlayer.getCurrentPosition() / (mVideoDuration / 100));
						final int percent = (int) vP;
						
						// Ticks past 100 percent cancel the timer.
						if (percent > 100) {
							cancel();
							return;
						}
						
						mProgress.setProgress(percent);
						// The time codes are set on the UI thread. Remaining time is duration
						// minus position, so 90000 − 45000 formats as "00:45".
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (mPlayer == null) return;
								long p = mPlayer.getCurrentPosition();
								Date d = new Date(p);
								String formattedTime = mDateFormat.format(d);
								
								mTvTimeElapsed.setText(formattedTime);
								
								d = new Date(mVideoDuration - p);
								formattedTime = mDateFormat.format(d);
								
								mTvTimeRemaining.setText(formattedTime);
							}
						});
					} catch (Exception e) {}
				}
			}, 0, 1000);
		}
	}
	
	/**
	 * Stop Updating {@link #mProgress progress-bar}
	 */
	private void stopUpdatingProgress() {
		try { 
			if (mTimerUpdateProgress != null) {
				mTimerUpdateProgress.cancel();
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Start Video at selected index
	 * @param _moveToNext TRUE Video at index + 1 , FALSE Video at index - 1
	 */
	private void switchVideo(boolean _moveToNext) {
		// Switching needs the related adapter. Before the list has loaded, nothing happens.
		if (mNavGalleryAdapter != null) {
			ArrayList<Video> list = mNavGalleryAdapter.getAdapterList();
			if (list != null) {
				final int size = list.size();
				
				if (_moveToNext) {
					// The index moves even past the list bounds. For example, with size 4 and
					// index 3, a next step gives 4: nothing plays, and the next button is
					// disabled.
					mCurrentRelatedVideoIndex++;
				} else {
					mCurrentRelatedVideoIndex--;
				}
				
				checkPlayerSwitchButtons();
				
				// Only an index inside the list starts a video.
				if (mCurrentRelatedVideoIndex < size && mCurrentRelatedVideoIndex > -1) {
					startNextVideo(list.get(mCurrentRelatedVideoIndex), mCurrentRelatedVideoIndex);
				}
			}
		}
	}
	
	/**
	 * Disables/Enables buttons <b>mBtSwitchToNext</b> and <b>mBtSwitchToPrev</b> according to current video index
	 */
	private void checkPlayerSwitchButtons() {
		if (mNavGalleryAdapter != null) {
			ArrayList<Video> list = mNavGalleryAdapter.getAdapterList();
			if (list != null) {
				final int size = list.size();
				// Check if "next button" should be disabled
				if (mCurrentRelatedVideoIndex < (size - 1)) {
					mBtSwitchToNext.setEnabled(true);
					mBtSwitchToNext.setBackgroundResource(R.drawable.selector_player_btn_next);
				} else {
					mBtSwitchToNext.setEnabled(false);
					mBtSwitchToNext.setBackgroundResource(R.drawable.btn_video_forward_pressed);
				}
				
				// Check if "back button" should be disabled
				if (mCurrentRelatedVideoIndex < 1) {
					mBtSwitchToPrev.setEnabled(false);
					mBtSwitchToPrev.setBackgroundResource(R.drawable.btn_video_back_pressed);
				} else {
					mBtSwitchToPrev.setEnabled(true);
					mBtSwitchToPrev.setBackgroundResource(R.drawable.selector_player_btn_previous);
				}
			}
		}
	}
	
	/**
	 * Call this method in order to end activity and go back to start state
	 */
	private void quitScreen() {
		// The flag is set before finish() so a pending onError does not retry.
		mQuitScreen = true;
		finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	/**
	 * Start the process for fading out the Controls {@link #mControlsArea controls} after an amount of time
	 */
	private void restartFadeControlsTimer() {
		// The controls hide 4000 ms after the last interaction.
		final int delay = 4000;
		
		if (mTimerFade != null) {
			mTimerFade.cancel();
		}
		
		// A new Timer is created because a cancelled one cannot schedule again.
		mTimerFade = new Timer();
		mTimerFade.schedule(new FadeControlsTask(), delay);
	}
	
	/**
	 * Cancel the process for fading out the Controls {@link #mControlsArea controls}
	 */
	private void cancelFadeControlsTimer() {
		try {
			if (mTimerFade != null) {
				mTimerFade.cancel();
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Checks for an active network connection and shows the offline status
	 * if there is none.
	 * 
	 *  @return Returns <b>true</b> if there is an active connection,
	 *          otherwise it returns <b>false</b>
	 */
	protected boolean checkConnectivity() {
		boolean online = true;
		if (!NetworkUtils.isOnline(getApplicationContext())) {
			// The first time the device is found offline, the inline status with a retry button is
			// shown. After a video has played, a dialog is shown instead.
			if (!mAtLeastOneVideoWasShown) {
				mStatusView.setVisibility(View.VISIBLE);
				mStatusView.findViewById(R.id.fragment_status_loading_pb).setVisibility(View.GONE);
				TextView tv = (TextView) mStatusView.findViewById(R.id.fragment_status_tv_message);
				tv.setText(getString(R.string.error_status_offline));
				mBtRetry.setVisibility(View.VISIBLE);
				mBtRetry.setOnClickListener(mClickListener);
			} else {
				showFragmentDialog(false);
			}
			online = false;
		}
		return online;
	}
	
	/**
	 * Show Page-status/Loading Message.
	 */
	private void showLoadConstellation() {
		mStatusView.setVisibility(View.VISIBLE);
		mStatusView.findViewById(R.id.fragment_status_loading_pb).setVisibility(View.VISIBLE);
		TextView tv = (TextView) mStatusView.findViewById(R.id.fragment_status_tv_message);
		tv.setText(getString(R.string.status_loading_video));
		mBtRetry.setVisibility(View.GONE);
	}
	
	/**
	 * Show a dialog-screen with specific status message.
	 * @param _onlineMode <b>true</b> if online else <b>false</b>
	 */
	private void showFragmentDialog(boolean _onlineMode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIconAttribute(android.R.attr.alertDialogIcon);
		builder.setTitle(R.string.dialog_title_connection);
		// With true, the dialog offers retry and the no-valid-data message. With false, it shows
		// only the offline message.
		if (_onlineMode) {
			builder.setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener() {
				@Override
	            public void onClick(DialogInterface _dialog, int _whichButton) {
					// Retry goes through mClickListener with mBtRetry, whose id leads to
					// playVideo.
					mClickListener.onClick(mBtRetry);
	            }
	        });
			builder.setMessage(R.string.error_status_no_valid_data);
		} else {
			builder.setMessage(R.string.error_status_offline);
		}
		builder.setNegativeButton(R.string.button_close, new DialogInterface.OnClickListener() {
			@Override
            public void onClick(DialogInterface _dialog, int _whichButton) {
				// Close only hides the status view, and the player stays reset.
				mStatusView.setVisibility(View.GONE);
            }
        });
		builder.create().show();
	}
	
	/**
	 * Runs on the Timer thread. It checks the flag there and then hides the panels on the UI
	 * thread.
	 */
	private class FadeControlsTask extends TimerTask {
		@Override
		public void run() {
			if (mPanelsAreVisible) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						changePanelState(false);
					}
				});
			}
		}
	}
	
	private class StandbyChangeReceiver extends BroadcastReceiver {
		
		public StandbyChangeReceiver() {}

		@Override
		public void onReceive(Context _context, Intent _intent) {
			// Only SCREEN_OFF and SCREEN_ON are registered, so any action other than SCREEN_OFF
			// means the screen is on.
			if (_intent.getAction().equalsIgnoreCase(Intent.ACTION_SCREEN_OFF)) {
				mStandbyIsOn = true;
			} else {
				mStandbyIsOn = false;
			}
			
			SharedPreferences.Editor editor = mPreferences.edit();
			// The flag is committed so a later onCreate reads the current state.
			editor.putBoolean("standBy", mStandbyIsOn).commit();
		}
	}
	
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View _v) {
			switch (_v.getId()) {
				case R.id.fragment_status_bt:
					playVideo();
					break;
					
				case R.id.video_player_controls_buttons_bt_prev:
					// Once set, the guard blocks further switches until onPrepared clears it.
					if (!mPreventSwitchingVideo) {
						mPreventSwitchingVideo = true;
						switchVideo(false);
					}
					break;
					
				case R.id.video_player_controls_buttons_bt_next:
					if (!mPreventSwitchingVideo) {
						mPreventSwitchingVideo = true;
						switchVideo(true);
					}
					break;
					
				case R.id.video_player_controls_buttons_bt_play:
					try {
						// After completion, the video is prepared again from the start. Otherwise
						// the button toggles pause and play.
						if (mVideoIsCompleted) {
							mProgress.setProgress(0);
							playVideo();
						} else {
							if (mPlayer != null) {
								if (mPlayer.isPlaying()) {
									pausePlayer();
								} else {
									startPlayer();
								}
							}
						}
					} catch (Exception e) {}
					
					break;
				
			default:
				break;
			}
		}
	};
	
private ThreadResultListener mThreadResultListener = new ThreadResultListener() {
		
		@Override
		public void onResult(ThreadResult _result) {
			new Date().getTime();
			final DatasetRelatedVideos ds;
			Video v;
			
			// The result type matches the byte ids passed to LoaderThreadGeneric.
			switch (_result.getType()) {
				case LOAD_COMPLETE_RELATED_VIDEOS:
					mRelatedLoadArea.setVisibility(View.GONE);
					ds = (DatasetRelatedVideos) _result.getObject();
					if (ds != null) {
						if (ds.getHasVideos()) {
							ArrayList<Video> items = ds.getVideos();
							
							// The current video is prepended so it sits at position 0, which moves
							// the index from -1 to 0.
							if (sVideoItem instanceof Video) {
								items.add(0, (Video) sVideoItem);
								mCurrentRelatedVideoIndex++;
							}
							
							if (mNavGalleryAdapter == null) {
								mNavGalleryAdapter = new VideoScreenNavigationAdapter(VideoPlayerScreen.this, items);
								mNavGallery.setAdapter(mNavGalleryAdapter);
							} else {
								mNavGalleryAdapter.setAdapterList(items);
							}
							
							mNavGalleryAdapter.setCurrentSelectedIndex(mCurrentRelatedVideoIndex);
							// Next is enabled once the list exists. Prev stays as
							// checkPlayerSwitchButtons last set it.
							mBtSwitchToNext.setEnabled(true);
							mBtSwitchToNext.setBackgroundResource(R.drawable.selector_player_btn_next);
						} else {
							// With no related videos the URL becomes null, so changePanelState
							// never shows the gallery again.
							mRelatedVideosURL = null;
							mNavGallery.setVisibility(View.GONE);
						}
					}
					break;
					
				case LOAD_COMPLETE_BROADCAST:
					findViewById(R.id.video_player_ll_loadarea).setVisibility(View.GONE);
					Broadcast broadcast = (Broadcast) _result.getObject();
					
					if (broadcast != null) {
						sVideoItem = broadcast;
						// The broadcast's full video supplies the duration and the stream URL
						// before playback starts.
						Video video = broadcast.getFullVideo();
						
						mVideoDuration = video.getDurationInMilliseconds();
						mVideoURL = UrlFinder.findVideoUrl(getApplicationContext(), video);
						
						playVideo();
					}
					break;
					
				case LOAD_COMPLETE_VIDEO_DETAIL:
					v = (Video) _result.getObject();
					sVideoItem = v;
					// The detail video is prepended only when a related list already exists. If it
					// does not, sVideoItem is still set, and the later related-videos result
					// prepends it because it is a Video.
					if (v instanceof Video) {
						if (mNavGalleryAdapter != null) {
							ArrayList<Video> items = mNavGalleryAdapter.getAdapterList();
							
							if (items != null) {
								items.add(0, (Video) sVideoItem);
								
								mCurrentRelatedVideoIndex++;
							}
						}
					}
					
					break;
					
				case -10:
					// connection interrupted
					++mErrorCounter;
					break;
			}
		}
	};
}
