/*
 * Shows the audio list as a grid of teasers, two per row in portrait and three in landscape, and
 * opens a sliding detail overlay on the teaser being played. loadData starts a loader thread;
 * onReceiveData then rebuilds the grid with buildView and asks the hosting BaseActivity for the
 * audio its service is playing. Clicks on a teaser start, pause or stop playback through
 * BaseActivity, and handleMessage applies the service's start, progress, pause, stop and
 * current-audio messages to mCurrentTeaser. The 1-based index of the open overlay and the measured
 * teaser heights are kept in a Bundle, so a rebuild after rotation reopens the same overlay at the
 * right size.
 */
package de.obvovan.tagesschau.pageritems;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.obvovan.tagesschau.BaseActivity;
import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.audio.AudioMessageHandler;
import de.obvovan.tagesschau.audio.AudioUpdateHandler;
import de.obvovan.tagesschau.dataset.DatasetAudio;
import de.obvovan.tagesschau.dataset.DatasetBasic;
import de.obvovan.tagesschau.dataset.items.Audio;
import de.obvovan.tagesschau.dataset.items.Correspondent;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.interfaces.IPagerItemDateHandler;
import de.obvovan.tagesschau.net.TrackerLocator;
import de.obvovan.tagesschau.thread.ImageLoader;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;

import java.util.ArrayList;

/**
 * PagerItem specifically for showing audios list.
 */

public class AudioPagerItem extends DefaultPagerItem implements AudioMessageHandler
{
	/**
	 * Request code handed to the loader thread in loadData; onReceiveData does not look at it.
	 */
	private final byte LOAD_COMPLETE_AUDIO = 1;
	/**
	 * 1-based position (list index plus one) of the teaser whose overlay is open, or -1 for none;
	 * because it is 1-based, a 0 read from a Bundle without the key matches no teaser in
	 * buildView.
	 */
	private int mCurrentOverlayIndex = -1;
	/**
	 * Teaser container (slot one, two or three of a row) whose Audio is current; progress,
	 * play-state and stop messages all act on this view.
	 */
	private View mCurrentTeaser;
	/**
	 * Overlay heights measured when an overlay opened, kept per orientation so buildView can size
	 * a restored overlay before layout; 0 means not yet measured and leaves the layout height
	 * untouched.
	 */
	private int mTeaserHeightPortrait, mTeaserHeightLandscape;
	
	private TrackerLocator mTracker;
	private boolean mShouldTrack;
	
	/**
	 * Private so instances are made through newInstance; replaces the inherited image loader with
	 * one that uses the empty audio teaser drawable.
	 */
	private AudioPagerItem(Activity _act, int _pos)
	{
		super(_act, _pos);
		mImageLoader = new ImageLoader(_act, R.drawable.audio_teaser_empty_index);
	}
	
	/**
	 * Creates the item and attaches the date handler before it is returned.
	 */
	public static AudioPagerItem newInstance(Activity _act, int _pos, IPagerItemDateHandler _dateHandler)
	{
		AudioPagerItem item = new AudioPagerItem(_act, _pos);
	    item.setPageDateHandler(_dateHandler);
		    	    
	    return item;
	}
	
	@Override
	public Bundle onSaveState() 
	{
		// Starts sliding the open overlay out, but mCurrentOverlayIndex is kept, so the saved
		// state still reopens that overlay after the rebuild.
		hideCurrentTeaser();
		
		Bundle outState = new Bundle();
		outState.putInt("overlayIndex", mCurrentOverlayIndex);
		outState.putInt("teaserLand", mTeaserHeightLandscape);
		outState.putInt("teaserPort", mTeaserHeightPortrait);
		
		return outState;
	}
	
	@Override
	public void onRestoreState(Bundle _savedState)
	{
		// A saved Bundle marks this as a rebuild, which removes the 2000 ms delay in
		// onReceiveData; without one the flag is cleared so a fresh load waits.
		if(_savedState != null){
			mCurrentOverlayIndex = _savedState.getInt("overlayIndex");
			mTeaserHeightLandscape = _savedState.getInt("teaserLand");
			mTeaserHeightPortrait = _savedState.getInt("teaserPort");
			mRebuildDueToOrientationChange = true;
		}
		else{
			mRebuildDueToOrientationChange = false;
		}
	}
	
	@Override
	public void loadData(Bundle _args)
	{
		// Both flags default to false when the args are null or lack the key.
		boolean isErrorReload = false, ignoreCache = false;
		if(_args != null){
			if(_args.containsKey("isErrorReload"))
				isErrorReload = _args.getBoolean("isErrorReload");
			if(_args.containsKey("ignoreCache"))
				ignoreCache = _args.getBoolean("ignoreCache");
		}
		// A forced reload clears the open-overlay index so the new list does not reopen an old
		// position.
		if(ignoreCache) // if user wants to reload data
			mCurrentOverlayIndex = -1;
		
		new LoaderThreadGeneric(mContext, LoaderThreadGeneric.CALL_AUDIO_INDEX, 
								mBaseThreadResultListener, LOAD_COMPLETE_AUDIO, 
								null, isErrorReload, ignoreCache).execute();
	}
	
	@Override
	public void changeFontSize(){}
	
	/**
	 * Opens main audios view
	 */
	@Override
	protected void onReceiveData(int _requestCode, final DatasetBasic _ds)
	{
		super.onReceiveData(_requestCode, _ds);
		
		// Normal loads wait 2000 ms before building the grid; a restored page is built at once.
		int delay = 2000;
		if(mRebuildDueToOrientationChange) 
			delay = 0; // no delay if it has rebuild due to orientation change
		
		// The handler is bound to the calling thread's looper, so buildView and the service
		// request run on that thread; datasets other than DatasetAudio make the runnable do
		// nothing.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(_ds instanceof DatasetAudio){
					buildView((DatasetAudio)_ds);
					// gets last playing audio (if there were one) from the Service
					if(mActivity instanceof BaseActivity)
						((BaseActivity)mActivity).requestAudioFromService();
				}
			}
		}, delay);
	}
	
	/**
	 * Click Listener to show Overlay on Audio clicks
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View _v) 
		{
			switch (_v.getId()) 
			{
			// Toggles the button's selected state and passes the new state on, so selected means
			// playing.
			case R.id.audio_teaser_iv_play:
				_v.setSelected(!_v.isSelected());
				if(mActivity instanceof BaseActivity) {
					((BaseActivity)mActivity).playPauseAudio(_v.isSelected());
				}
				break;
			case R.id.audio_teaser_iv_teaser:
			case R.id.audio_teaser_ll_content:
			case R.id.audio_teaser_ll_overlay:
				// show detail pane
				final View parent = (View) _v.getParent();
				mCurrentTeaser = parent;
				final View overlay = parent.findViewById(R.id.audio_teaser_ll_overlay);
				// The overlay's hidden offset is the image height plus the content height, e.g.
				// 120 px plus 60 px gives 180 px.
				int offsetY = parent.findViewById(R.id.audio_teaser_iv_teaser).getHeight();
				offsetY += parent.findViewById(R.id.audio_teaser_ll_content).getHeight();
				
				// when it is already visible (user taps active audio again, to stop audio -> hide detail pane
				if(overlay.getVisibility() == View.VISIBLE){
					if(mActivity instanceof BaseActivity)
						((BaseActivity)mActivity).stopAudio();
					
					slideOutOverlay(overlay, offsetY);
					mCurrentOverlayIndex = -1;
				}
				else{
					// mCurrentTeaser was set to the clicked teaser above, so this resets that
					// teaser's time text and progress bar.
					resetCurrentTeaser();
					
					// The tag under the overlay id holds the 1-based position set in buildView.
					Object o = parent.getTag(R.id.audio_teaser_ll_overlay);
					if(o != null)
						mCurrentOverlayIndex = (Integer) o;
					Audio audio = (Audio) parent.getTag();
					// start playback of the clicked audio
					if(audio != null){
						if(mActivity instanceof BaseActivity)
							((BaseActivity)mActivity).playAudio(audio);
					}
					
					// slide any currently visible overlay out
					final int count = mLlContainer.getChildCount();
					for(int i=0; i<count; i++){
						View child = mLlContainer.getChildAt(i);
						View rl = child.findViewById(R.id.audio_teasers_rl_one);
						if(rl != null){
							if(rl.findViewById(R.id.audio_teaser_ll_overlay).getVisibility() == View.VISIBLE){
								slideOutOverlay(rl.findViewById(R.id.audio_teaser_ll_overlay), offsetY);
								break;
							}
						}
						rl = child.findViewById(R.id.audio_teasers_rl_two);
						if(rl != null){
							if(rl.findViewById(R.id.audio_teaser_ll_overlay).getVisibility() == View.VISIBLE){
								slideOutOverlay(rl.findViewById(R.id.audio_teaser_ll_overlay), offsetY);
								break;
							}
						}
						rl = child.findViewById(R.id.audio_teasers_rl_three);
						if(rl != null){
							if(rl.findViewById(R.id.audio_teaser_ll_overlay).getVisibility() == View.VISIBLE){
								slideOutOverlay(rl.findViewById(R.id.audio_teaser_ll_overlay), offsetY);
								break;
							}
						}
					}
					
					// retrieve and set height of teaser:
					int teaserHeight = parent.getHeight(); // bottom of overlay
					ViewGroup.LayoutParams params = overlay.getLayoutParams();
					if(params != null)
						params.height = teaserHeight;
						
					if(mIsLandscapeMode)
						mTeaserHeightLandscape = teaserHeight;
					else
						mTeaserHeightPortrait = teaserHeight;
					
					// The y property is the view's top plus its translation, so starting at
					// offsetY and animating y to 0 moves the overlay to the top of its parent in
					// 500 ms.
					overlay.setVisibility(View.VISIBLE);
					overlay.setTranslationY(offsetY);
					// slides overlay down onto clicked audio
					ObjectAnimator anim = ObjectAnimator.ofFloat(overlay, "y", 0);
					anim.setDuration(500L);
					anim.start();
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Handles messages from the audio service to show progress and set correct play 'icon'
	 */
	@Override
	public void handleMessage(Message message) 
	{
		switch (message.what) 
		{
		// Start marks the current teaser's play button selected.
		case AudioUpdateHandler.COMMAND_CLIENT_START:
			if(mCurrentTeaser != null){
				ImageView ivPlay = (ImageView) mCurrentTeaser.findViewById(R.id.audio_teaser_iv_play);
				if(ivPlay != null)
					ivPlay.setSelected(true);
			}
			break;
		case AudioUpdateHandler.COMMAND_CLIENT_UPDATE:
			if(mCurrentTeaser != null){
				Object tag = mCurrentTeaser.getTag();
				if(tag instanceof Audio){
					Audio audio = (Audio) tag;
					// A duration of 0 or less skips the progress and time text but still marks the
					// play button.
					long duration = audio.getDurationInMilliseconds();
					if(duration > 0){
						if(message.obj instanceof Integer){
							// retrieve progress and set it on progress bar
							int value = (Integer) message.obj;
							// Progress is position divided by one percent of the duration, e.g.
							// 45000 ms of 180000 ms gives 45000 / 1800 = 25.
							int perc = (int) ((long)value / (duration/100));
							
							ProgressBar pb = (ProgressBar) mCurrentTeaser.findViewById(R.id.audio_teaser_pb_timeline);
							if(pb != null)
								pb.setProgress(perc);
							
							// Whole seconds are split into minutes and zero-padded seconds, e.g.
							// 125000 ms gives 125 s, minutes "2", seconds 5, shown as "2:05 min".
							long seconds = value/1000;
							String minString = ((int) (seconds / 60))+"";
							int sec = (int) (seconds - ((long)Integer.valueOf(minString)*(long)60));
							String secString = sec+"";
							if(sec < 10) 
								secString = "0"+secString;
							TextView tvTime = (TextView) mCurrentTeaser.findViewById(R.id.audio_teaser_tv_time);
							if(tvTime != null)
								tvTime.setText(minString+":"+secString+" min");
						}
					}
				}
				
				ImageView ivPlay = (ImageView) mCurrentTeaser.findViewById(R.id.audio_teaser_iv_play);
				if(ivPlay != null)
					ivPlay.setSelected(true);
			}
			break;
		case AudioUpdateHandler.COMMAND_CLIENT_STOP:
			// Stop slides the overlay out but keeps mCurrentTeaser and mCurrentOverlayIndex.
			hideCurrentTeaser();
			break;
		case AudioUpdateHandler.COMMAND_CLIENT_PLAYPAUSE:
			if(mCurrentTeaser != null){
				if(message.obj instanceof Boolean){
					boolean isPlaying = (Boolean) message.obj;
					ImageView ivPlay = (ImageView) mCurrentTeaser.findViewById(R.id.audio_teaser_iv_play);
					if(ivPlay != null)
						ivPlay.setSelected(isPlaying);
				}
			}
			break;
		// The service reports the audio it holds; its teaser is found by mp3 URL and its overlay
		// opened.
		case AudioUpdateHandler.COMMAND_CLIENT_AUDIO:
			if(message.obj instanceof Audio){
				Audio audio = (Audio) message.obj;
				showCurrentAudioTeaser(audio);
			}
			break;
		}
	}

	/**
	 * Builds view according to current list of audios
	 * @param _ds dataset holding the list of audios
	 */
	private void buildView(DatasetAudio _ds)
	{
		// The grid is rebuilt from scratch on every call, which also drops all views from earlier
		// builds.
		mLlContainer.removeAllViews();
		
		// depending on orientation is portrait or landscape:
		int columns = 2;
		if(mIsLandscapeMode)
			columns = 3;

		ArrayList<Audio> list = _ds.getAudioList();
		if(list != null && list.size() > 0){
			int count = list.size();
			
			// Correspondent portraits go through this loader, teaser images through mImageLoader.
			ImageLoader portraitLoader = ImageLoader.getInstance(null);
			// The for loop only acts at row starts; the inner while advances i once per column, so
			// with 5 items and 2 columns rows start at 0, 2 and 4, and the last row fills one slot
			// because i reaches 5.
			for(int i=0; i<count; i++){
				if(i%columns == 0){ // creates new row
					LinearLayout v = (LinearLayout) mInflater.inflate(R.layout.audio_teasers, null);
					
					int added = 0;
					while(added < columns){ // adding columns
						if(i < count){
							Audio audio = list.get(i);
							
							// The slot's visibility is taken by child index while its container is
							// found by id, so slot order in the row layout must match the one,
							// two, three ids.
							View child = v.getChildAt(added);
							if(child != null){
								child.setVisibility(View.VISIBLE);
								View relative = null;
						        switch (added)
						        {
							        case 0:
							        	relative = v.findViewById(R.id.audio_teasers_rl_one);
							        	break;
							        case 1:
							        	relative = v.findViewById(R.id.audio_teasers_rl_two);
							        	break;
							        case 2:
							        	relative = v.findViewById(R.id.audio_teasers_rl_three);
							        	break;
						        }
						        
						        if(relative != null){
						        	// The keyed tag stores the 1-based position read by the click
						        	// listener and showCurrentAudioTeaser; the plain tag holds the
						        	// Audio used for playback and URL matching.
						        	relative.setTag(R.id.audio_teaser_ll_overlay, i+1);
							        relative.setTag(audio);
							        
						        	relative.findViewById(R.id.audio_teaser_ll_content).setOnClickListener(mClickListener);
						        	
						        	final View _overlay = relative.findViewById(R.id.audio_teaser_ll_overlay);
									_overlay.setOnClickListener(mClickListener);
									
									// The restored overlay is shown directly without animation,
									// sized by the saved height for this orientation when one was
									// measured.
									if(mCurrentOverlayIndex == i+1){
										// set overlay visible, as it is in front of screen
										_overlay.setVisibility(View.VISIBLE);
										int teaserHeight = mIsLandscapeMode ? mTeaserHeightLandscape : mTeaserHeightPortrait;
										ViewGroup.LayoutParams params = _overlay.getLayoutParams();
										if(params != null && teaserHeight > 0)
											params.height = teaserHeight;
									}
									
									TextView tv = (TextView) relative.findViewById(R.id.audio_teaser_tv_headline);
									tv.setText(audio.getHeadline());
									
									tv = (TextView) _overlay.findViewById(R.id.audio_teaser_tv_headline);
									tv.setText(audio.getHeadline());
									
									tv = (TextView) relative.findViewById(R.id.audio_teaser_tv_date);
									tv.setText(audio.getDateString());
									
									// show source (later it is overwritten by correspondent name)
									String source = audio.getSource();
									TextView tvCorr = (TextView) _overlay.findViewById(R.id.audio_teaser_overlay_detail_tv_correspondent);
									if(source != null && source.length() > 1){
										if(source.contains(",")){
											String sub = source.substring(0, source.indexOf(','));
											tvCorr.setText(sub);
											
											tvCorr = (TextView) _overlay.findViewById(R.id.audio_teaser_overlay_detail_tv_broadcaster);
											sub = source.substring(source.indexOf(',')+1);
											sub = sub.replaceFirst(" ", "");
											tvCorr.setText(sub);
										}
										else{
											tvCorr.setText(source);
										}
									}
									
									// A correspondent overwrites the source-derived name and
									// broadcaster texts.
									Correspondent correspondent = audio.getCorrespondent();
									if(correspondent != null){
										tvCorr = (TextView) _overlay.findViewById(R.id.audio_teaser_overlay_detail_tv_correspondent);
										tvCorr.setText(correspondent.getFirstName()+" "+correspondent.getSureName());
										tvCorr = (TextView) _overlay.findViewById(R.id.audio_teaser_overlay_detail_tv_broadcaster);
										tvCorr.setText(correspondent.getSource() + " " + correspondent.getStudio());
										
										// load Correspondent image
										String url = null;
										// Teaser image sizes are tried in a fixed order, images
										// first and then logos, and the first one found wins.
										Image image = correspondent.getFirstImageByKey("videowebm");
										if(image != null){
											url = image.getVariantByKey("videowebm");
										}
										else{
											image = correspondent.getFirstImageByKey("videowebs");
											if(image != null){
												url = image.getVariantByKey("videowebs");
											}
											else{
												image = correspondent.getFirstLogoByKey("logo362x200");
												if(image != null){
													url = image.getVariantByKey("logo362x200");
												}
												else{
													image = correspondent.getFirstLogoByKey("logo150x85");
													if(image != null){
														url = image.getVariantByKey("logo150x85");
													}
												}
											}
										}
										
										// The teaser image only gets the click listener when an
										// image URL was found.
										if(url != null){
											ImageView iv = (ImageView) relative.findViewById(R.id.audio_teaser_iv_teaser);
											iv.setOnClickListener(mClickListener);
											mImageLoader.download(url, iv);
										}
										
										// The portrait uses its own fallback chain; the URL found
										// is also tagged on the container under the teaser image
										// id.
										url = null;
										image = correspondent.getFirstImageByKey("portraetklein8x9");
										if(image != null){
											url = image.getVariantByKey("portraetklein8x9");
										}
										else{
											image = correspondent.getFirstImageByKey("portraetklein");
											if(image != null){
												url = image.getVariantByKey("portraetklein");
											}
											else{
												image = correspondent.getFirstLogoByKey("logo150x170");
												if(image != null){
													url = image.getVariantByKey("logo150x170");
												}
											}
										}
										
										if(url != null){
											ImageView iv = (ImageView) relative.findViewById(R.id.audio_teaser_overlay_detail_iv_correspondent);
											portraitLoader.download(url, iv);
											relative.setTag(R.id.audio_teaser_iv_teaser, url);
										}
									}

									tv = (TextView) _overlay.findViewById(R.id.audio_teaser_overlay_detail_tv_duration);
									tv.setText(audio.getDurationAsString());
									
									_overlay.findViewById(R.id.audio_teaser_iv_play).setOnClickListener(mClickListener);
									
									// The reopened teaser becomes current so later progress
									// messages reach it.
									if(_overlay.getVisibility() == View.VISIBLE){
										mCurrentTeaser = relative;
									}
						        }
							}
						}
						
						added++;
						i++;
					}
					
					mLlContainer.addView(v);
					// Undoes the last increment of the inner loop so the for loop's own increment
					// lands on the next row's first index.
					i--;
				}
			}
			// add invisible to fill space
			mInflater.inflate(R.layout.resort_teaser_spacer, mLlContainer);
		}
		// The status view is hidden and the list shown even when the dataset has no audios.
		mStatusView.setVisibility(View.GONE);
		mScrollView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Resets current selected audio teaser
	 */
	private void resetCurrentTeaser()
	{
		// Shows the loading text and sets the progress bar to 0 on the current teaser; nothing
		// happens when none is set.
		if(mCurrentTeaser != null){
			TextView tvTime = (TextView) mCurrentTeaser.findViewById(R.id.audio_teaser_tv_time);
			if(tvTime != null)
				tvTime.setText(R.string.audio_loading);
			ProgressBar pbProgress = (ProgressBar) mCurrentTeaser.findViewById(R.id.audio_teaser_pb_timeline);
			if(pbProgress != null)
				pbProgress.setProgress(0);
		}
	}
	
	/**
	 * Slides overlay out and hides it when the animation ends
	 * @param _overlay overlay to slide out
	 * @param _Ytrans target y position
	 */
	private void slideOutOverlay(final View _overlay, int _Ytrans){
		// The overlay stays visible during the 500 ms slide and only becomes GONE when it ends, so
		// visibility checks made meanwhile still see it as open.
		ObjectAnimator anim = ObjectAnimator.ofFloat(_overlay, "y", _Ytrans);
		anim.setDuration(500L);
		anim.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationEnd(Animator _animation) {
				_overlay.setVisibility(View.GONE);
			}
		});
		anim.start();
	}

	/**
	 * Shows the teaser of currently playing audio on this screen
	 * @param _audio currently playing audio
	 */
	private void showCurrentAudioTeaser(Audio _audio)
	{
		// Audios without an mp3 media entry are ignored, because teasers are matched by that URL.
		if(_audio == null || _audio.getMediaByKey("mp3") == null)
			return;
		
		String audioUrl = _audio.getMediaByKey("mp3");
		// reset progress on last audio
		resetCurrentTeaser();
		
		final int count = mLlContainer.getChildCount();
		// closes overlay and looks for overlay or currently playing audio
		for(int i=0; i<count; i++){
			View child = mLlContainer.getChildAt(i);
			View rl = child.findViewById(R.id.audio_teasers_rl_one);
			if(rl != null){
				View overlay = rl.findViewById(R.id.audio_teaser_ll_overlay);
				
				if(rl.getTag() instanceof Audio && 
				   audioUrl.equals(((Audio)rl.getTag()).getMediaByKey("mp3"))){
					// current audio, which is playing
					mCurrentTeaser = rl;
				}
				else{
					if(overlay.getVisibility() == View.VISIBLE){
						// should be only the last audio
						int offsetY = rl.findViewById(R.id.audio_teaser_iv_teaser).getHeight();
						offsetY += rl.findViewById(R.id.audio_teaser_ll_content).getHeight();
						slideOutOverlay(overlay, offsetY);
						break;
					}
				}
			}
			rl = child.findViewById(R.id.audio_teasers_rl_two);
			if(rl != null){
				View overlay = rl.findViewById(R.id.audio_teaser_ll_overlay);
				
				if(rl.getTag() instanceof Audio && 
				   audioUrl.equals(((Audio)rl.getTag()).getMediaByKey("mp3"))){
					// current audio, which is playing
					mCurrentTeaser = rl;
				}
				else{
					if(overlay.getVisibility() == View.VISIBLE){
						// should be only the last audio
						int offsetY = rl.findViewById(R.id.audio_teaser_iv_teaser).getHeight();
						offsetY += rl.findViewById(R.id.audio_teaser_ll_content).getHeight();
						slideOutOverlay(overlay, offsetY);
						break;
					}
				}
			}
			rl = child.findViewById(R.id.audio_teasers_rl_three);
			if(rl != null){
				View overlay = rl.findViewById(R.id.audio_teaser_ll_overlay);
				
				if(rl.getTag() instanceof Audio && 
				   audioUrl.equals(((Audio)rl.getTag()).getMediaByKey("mp3"))){
					// current audio, which is playing
					mCurrentTeaser = rl;
				}
				else{
					if(overlay.getVisibility() == View.VISIBLE){
						// should be only the last audio
						int offsetY = rl.findViewById(R.id.audio_teaser_iv_teaser).getHeight();
						offsetY += rl.findViewById(R.id.audio_teaser_ll_content).getHeight();
						slideOutOverlay(overlay, offsetY);
						break;
					}
				}
			}
		}
		
		// starts animation if not already currently shown
		if(mCurrentTeaser != null){
			Object o = mCurrentTeaser.getTag(R.id.audio_teaser_ll_overlay);
			if(o != null)
				mCurrentOverlayIndex = (Integer) o;
			
			final View overlay = mCurrentTeaser.findViewById(R.id.audio_teaser_ll_overlay);
			int offsetY = mCurrentTeaser.findViewById(R.id.audio_teaser_iv_teaser).getHeight();
			offsetY += mCurrentTeaser.findViewById(R.id.audio_teaser_ll_content).getHeight();
			
			// retrieve and set height of teaser:
			int teaserHeight = mCurrentTeaser.getHeight(); // bottom of overlay
			ViewGroup.LayoutParams params = overlay.getLayoutParams();
			if(params != null)
				params.height = teaserHeight;
				
			if(mIsLandscapeMode)
				mTeaserHeightLandscape = teaserHeight;
			else
				mTeaserHeightPortrait = teaserHeight;
			
			overlay.setVisibility(View.VISIBLE);
			overlay.setTranslationY(offsetY);
			// slides overlay down onto current audio
			ObjectAnimator anim = ObjectAnimator.ofFloat(overlay, "y", 0);
			anim.setDuration(500L);
			anim.start();
		}
	}
	
	/**
	 * Registers this item as BaseActivity's audio message handler so handleMessage receives the
	 * service's messages.
	 */
	public void registerReceiver() 
	{
		if(mActivity instanceof BaseActivity)
			((BaseActivity)mActivity).setAudioMessageHandler(this);
	}

	public void unregisterReceiver() 
	{
		// Clears the handler with null so later service messages no longer reach this item.
		if(mActivity instanceof BaseActivity)
			((BaseActivity)mActivity).setAudioMessageHandler(null);
	}
	
	/**
	 * Only slides the overlay out when it is visible; the open index and current teaser stay
	 * unchanged.
	 */
	private void hideCurrentTeaser(){
		if(mCurrentTeaser != null){
			View overlay = mCurrentTeaser.findViewById(R.id.audio_teaser_ll_overlay);
			if(overlay.getVisibility() == View.VISIBLE){
				int offsetY = mCurrentTeaser.findViewById(R.id.audio_teaser_iv_teaser).getHeight();
				offsetY += mCurrentTeaser.findViewById(R.id.audio_teaser_ll_content).getHeight();
				slideOutOverlay(overlay, offsetY);
			}
		}
	}

	public void shouldTrack() {
		mShouldTrack = true;
	}
	
	@Override
	public void trackArticle() {
		// Passes the inherited dataset to the superclass tracking method.
		super.trackArticle(mDataset);
	}
}
