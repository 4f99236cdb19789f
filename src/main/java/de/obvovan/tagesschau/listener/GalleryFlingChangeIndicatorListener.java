/*
 * Keeps a row of dot indicators and an optional "n / total" label in step with the current item of
 * a Gallery or ViewPager. The constructor builds one ImageView per item in the container and marks
 * the first one active. After that, fling, item-selection and page-selection callbacks all lead
 * into updateIndicator, which stores the new position in mCurrentPos and repaints every dot. It
 * then either forwards the change to an optional OnGalleryFlingListener or writes the label
 * itself. mCurrentPos is the shared state that every callback compares against.
 */
package de.obvovan.tagesschau.listener;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.util.OnGalleryFlingListener;

/**
 * Eventlistener der bei Fling- und Selection-Events der Gallery die Indikatoren clientseitig nachzeichnet.
 */
public class GalleryFlingChangeIndicatorListener implements OnGalleryFlingListener, AdapterView.OnItemSelectedListener, ViewPager.OnPageChangeListener {

	private int mCurrentPos;
	private LinearLayout mContainer;
	private Gallery mGallery;
	private Context mContext;
	private int mItemCount;
	/**
	 * Drawable ids chosen once in the constructor, from the light or the dark dot set.
	 */
	private int mIndicatorActive;
	private int mIndicatorInactive;
	private int mPadding;
	private TextView mTvStatus;
	private OnGalleryFlingListener mListener;
	
	public GalleryFlingChangeIndicatorListener(Context _c, Gallery _gallery, LinearLayout _indicator, int _startingPos, int _itemsCount){
		this(_c, _gallery, _indicator, _startingPos, _itemsCount, null, null, false);
	}
	public GalleryFlingChangeIndicatorListener(Context _c, Gallery _gallery, LinearLayout _indicator, int _startingPos, int _itemsCount, 
			OnGalleryFlingListener _listener){
		this(_c, _gallery, _indicator, _startingPos, _itemsCount, _listener, null, false);
	}
	public GalleryFlingChangeIndicatorListener(Context _c, Gallery _gallery, LinearLayout _indicator, int _startingPos, int _itemsCount
			, TextView _status){
		this(_c, _gallery, _indicator, _startingPos, _itemsCount, null, _status, false);
	}
	public GalleryFlingChangeIndicatorListener(Context _c, Gallery _gallery, LinearLayout _indicator, int _startingPos, int _itemsCount
			, OnGalleryFlingListener _listener, TextView _status, boolean _lightIndicators){
		mGallery = _gallery;
		mCurrentPos = _startingPos;
		mContainer = _indicator;
		mContext = _c;
		mItemCount = _itemsCount;
		mTvStatus = _status;
		mListener = _listener;
		if(_lightIndicators){
			mIndicatorActive = R.drawable.dot_paging_active;
			mIndicatorInactive = R.drawable.dot_paging_inactive;
		} else  {
			mIndicatorActive = R.drawable.dot_paging_active_dark;
			mIndicatorInactive = R.drawable.dot_paging_inactive_dark;
		}
		// Horizontal padding in pixels, applied to both sides of every dot.
		mPadding = _c.getResources().getDimensionPixelOffset(R.dimen.indicator_padding);
		initContainer();
	}
	
	@Override
	public void onGalleryFling(final boolean _isForward) {
		// The work is posted to the gallery's handler so that it runs after the fling has been
		// processed and the visible range reflects it.
		mGallery.getHandler().post(new Runnable(){
			@Override
			public void run() {
				int first = mGallery.getFirstVisiblePosition();
				int last = mGallery.getLastVisiblePosition();
				int pos = mCurrentPos;
				// Forward takes the last visible item if it lies beyond the current one. Backward
				// takes the first visible item only when exactly two items are visible: first=3,
				// last=4 with current 4 gives 3. Otherwise the position stays unchanged.
				if((_isForward && last > mCurrentPos)){
					pos = last;
				} else if(!_isForward && first < mCurrentPos && last-first == 1){
					pos = first;
				}
				// Only positions from 0 to mItemCount-1 are applied, so an invalid visible
				// position never reaches the dots.
				if(pos > -1 && pos < mItemCount){
					updateIndicator(pos);
				}	
			}
		});
	}
	
	private void updateIndicator(int _pos) {
		if(mListener != null){
			// The direction is computed before mCurrentPos is overwritten, so the listener can
			// tell whether the move went forward.
			mListener.onGalleryFling(_pos>mCurrentPos, mGallery, _pos, mTvStatus);
		}
		mCurrentPos = _pos;
		// Loops over the container's actual children; the ImageView cast relies on initContainer
		// having filled the container.
		for(int i=0;i<mContainer.getChildCount();i++){
			ImageView image = (ImageView)mContainer.getChildAt(i);
			if(i != _pos){
				image.setImageResource(mIndicatorInactive);
			} else{
				image.setImageResource(mIndicatorActive);
			}
			image.setPadding(mPadding, 0, mPadding, 0);
		}
		// The label is written here only when no listener is set; with a listener, the TextView is
		// passed on for it to update.
		if(mTvStatus != null && mListener == null){
			// The label is one-based: position 2 of 5 items shows "3 / 5".
			mTvStatus.setText((_pos+1) + " " + "/" + " " + mItemCount);
		}
	}

	private void initContainer() {
		// Old dots are removed first so that rebuilding never duplicates them.
		mContainer.removeAllViews();
		for(int k=0;k<mItemCount;k++){
			ImageView image = new ImageView(mContext);
			if(k == 0){
				image.setImageResource(mIndicatorActive);
			} else {
				image.setImageResource(mIndicatorInactive);
			}
			image.setPadding(mPadding, 0, mPadding, 0);
			mContainer.addView(image);
		}
		if(mTvStatus != null && mListener == null){
			mTvStatus.setText((mCurrentPos+1) + " " + "/" + " " + mItemCount);
		}
	}
	@Override
	public void onItemSelected(AdapterView<?> _gallery, View _view, int _pos,
			long _rowId) {
		// A selection of the position already shown is ignored, so the listener is not notified
		// twice for one move.
		if(_pos != mCurrentPos){
			updateIndicator(_pos);
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> _parent) {
		
	}
	@Override
	public void onGalleryScroll() {
		
	}
	@Override
	public void onGalleryFling(boolean _isForward, Gallery _gallery, int _pos,
			TextView _text) {	
	}
	@Override
	public void onPageScrollStateChanged(int _state) {		
	}
	@Override
	public void onPageScrolled(int _position, float _positionOffset,
			int _positionOffsetPixels) {		
	}
	@Override
	public void onPageSelected(int _position) {
		// Same check as for gallery selection, applied to ViewPager pages.
		if(_position != mCurrentPos){
			updateIndicator(_position);
		}
	}
}
