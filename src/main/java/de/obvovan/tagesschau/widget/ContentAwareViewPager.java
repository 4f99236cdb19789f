package de.obvovan.tagesschau.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager that leaves a touch to its content when its listener says the content handles it, as a
 * pager inside the page does.
 */
public class ContentAwareViewPager extends ViewPager {

	/**
	 * Tells whether a touch belongs to the page's content.
	 */
	public interface InterceptTouchListener {
		boolean shouldInterceptTouch(MotionEvent _ev);
	}

	private InterceptTouchListener mInterceptTouchListener;

	public ContentAwareViewPager(Context _context) {
		super(_context);
	}

	public ContentAwareViewPager(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
	}

	public void setOnInterceptTouchListener(InterceptTouchListener _listener) {
		mInterceptTouchListener = _listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent _ev) {
		if (mInterceptTouchListener != null && mInterceptTouchListener.shouldInterceptTouch(_ev)) {
			return false;
		}
		return super.onInterceptTouchEvent(_ev);
	}
}
