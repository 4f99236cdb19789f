/*
 * Implements pull-to-reload on a touch target. While a finger drags downward, the reload view
 * grows by each move's delta up to MAX_EXPAND. Once the total drag exceeds RELOAD_THRESHOLD, the
 * label switches and the arrow starts rotating. On release, a drag past that threshold calls the
 * callback's reload and collapses the view; otherwise the view snaps back to zero height. onTouch
 * always returns false, so the touched view still receives every event.
 */
package de.obvovan.tagesschau.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.interfaces.IReloadListenerCallback;
import de.obvovan.tagesschau.util.Converter;

public class ReloadListener implements View.OnTouchListener {
	
	/**
	 * HIDE_DELAY is in milliseconds; the other values are dp converted to pixels once, at class
	 * load.
	 */
	private static final int 	HIDE_DELAY = 40,
								PULL_THRESHOLD = Converter.dipsToPix(30f),
								RELOAD_THRESHOLD = Converter.dipsToPix(100f),
								MAX_EXPAND = Converter.dipsToPix(120f),
								BOX_HEIGHT = Converter.dipsToPix(0f), // Layout besser nicht anfassen
								HIDE_PIXELS = Converter.dipsToPix(6f);
	
	private View mReloadView;
	private IReloadListenerCallback mCallback;
	private float mLastY;
	private float mStartY;
	private boolean mAnimated = false;
	private boolean mDown = false;
	private TextView mText;
	private View mArrow;
	private Animation mAnimation;
	
	public ReloadListener(Context _context, View _reloadView, IReloadListenerCallback _callback){
		mReloadView = _reloadView;
		mCallback = _callback;
		mText = (TextView)mReloadView.findViewById(R.id.resort_reload_text);
		mArrow = mReloadView.findViewById(R.id.resort_reload_iv_arrow);
		mAnimation = AnimationUtils.loadAnimation(_context, R.anim.reload_rotate);
	}
	
	@Override
	public boolean onTouch(View _v, MotionEvent _event) {
		// The callback can veto only before a gesture has started; once mDown is set, the rest of
		// the gesture is tracked regardless.
		if(!mDown && mCallback.blockExpand()){ // keine Geste vorschnell annehmen
			return false;
		}
		
		switch (_event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        	mDown = true;
        	mLastY = _event.getY();
        	mStartY = mLastY;
            break;
        case MotionEvent.ACTION_UP:
        	// Measured from the gesture's first event: a start at 50px and a release at 200px
        	// gives 150px.
        	float totalDistance = _event.getY()-mStartY;
        	if(totalDistance > RELOAD_THRESHOLD){
        		mCallback.reload();
        		// The height is set absolutely here, then hide() starts the stepwise shrink that
        		// restores the pull label and arrow visibility once the height reaches zero.
        		changeHeight(BOX_HEIGHT, false);
        		mText.setText(R.string.reload);
        		mArrow.setAnimation(null);
        		mArrow.setVisibility(View.INVISIBLE);
        		// puts the label and the arrow back for the next pull
        		hide();
        	} else {
        		changeHeight(0, false);
        		mText.setText(R.string.reload_pull);
        		mArrow.clearAnimation();
        	}
        	mDown = false;
        	mAnimated = false;
        	break;
        case MotionEvent.ACTION_MOVE:
        	// If ACTION_DOWN was not seen, the first move starts the gesture instead, and that
        	// move changes no height.
        	if(!mDown){ // geste hat grad erst angefangen --> start
        		mDown = true;
        		mLastY = _event.getY();
        		mStartY = mLastY;
        		break;
        	}
            float nowY = _event.getY();
            float distance = nowY-mLastY;
            totalDistance = nowY-mStartY;
            // The view grows only on downward moves after more than 30dp of total drag; upward
            // moves within a gesture do not shrink it.
            if(totalDistance > PULL_THRESHOLD && distance > 0) { // nicht über scrollview, aufheben der mausprobleme, nur nach unten ziehen
           		changeHeight((int)distance, true);
            }
            // mAnimated ensures the label change and the arrow animation happen once per gesture.
            if(!mAnimated && totalDistance > RELOAD_THRESHOLD){
            	mText.setText(R.string.reload_release);
            	mArrow.startAnimation(mAnimation);
            	mAnimated = true;
            }
            mLastY = nowY;
            break;
		}
		return false;
	}
	
	private Handler mHider = new Handler(){
		@Override
		public void handleMessage(Message _msg) {
			// Each tick removes HIDE_PIXELS: a 120dp box shrinks in 20 steps of 6dp, about 800 ms
			// at 40 ms per step, before the label and arrow are reset.
			if(!changeHeight(-HIDE_PIXELS, true)){
				mHider.sendMessageDelayed(mHider.obtainMessage(0), HIDE_DELAY);
			} else {
				mText.setText(R.string.reload_pull);
				mArrow.setVisibility(View.VISIBLE);
			}
		}
	};
	
	public void hide(){
		mHider.sendMessageDelayed(mHider.obtainMessage(0), HIDE_DELAY);
	}
	
	/**
	 * Absolute mode sets the height as given; relative mode adds the delta and clamps the result
	 * to 0..MAX_EXPAND. Returns whether the height is now zero, which ends the hide loop.
	 */
	private boolean changeHeight(int _height, boolean _relative){
		ViewGroup.LayoutParams lp = mReloadView.getLayoutParams();
		if(!_relative){
			lp.height = _height;
		} else {
			if(lp.height+_height >= MAX_EXPAND){
				lp.height = MAX_EXPAND;
			} else if(lp.height+_height < 0){
				lp.height = 0;
			} else {
				lp.height += _height;
			}
		}
		mReloadView.setLayoutParams(lp);
		return lp.height == 0;
	}
}
