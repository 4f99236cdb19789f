/*
 * A ScrollView that reports each scroll change, tagged with the page index set by its owner, to
 * one optional listener. It also returns a transparent solid color.
 */
package de.obvovan.tagesschau.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ScrollView;

import de.obvovan.tagesschau.listener.ScrollViewListener;

public class ObservableScrollView extends ScrollView {				

	private ScrollViewListener mActionListener = null;
	/**
	 * Stays 0 until setIndexInPager is called, so listeners receive 0 by default.
	 */
	private int mIndexInPager;
	
	public ObservableScrollView(Context c) {
		super(c);
	}
	
	public ObservableScrollView(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	public ObservableScrollView(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
	}
	
	public void setIndexInPager(int _index){
		mIndexInPager = _index;
	}
	
	public void setScrollViewListener(ScrollViewListener _scrollListener) {
		mActionListener = _scrollListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		// Only one listener is held; setting a new one replaces the old, and null stops
		// notifications.
		if (mActionListener != null) {
			mActionListener.onScrollChanged(this, mIndexInPager, x, y, oldx, oldy);
		}

	}
	
	/**
	 * Returning 0, which is fully transparent, makes View skip its solid-color fading-edge
	 * optimization and blend edges over the content.
	 */
	@Override
	public int getSolidColor() {
		return Color.argb(0, 0, 0, 0);
	}
}
