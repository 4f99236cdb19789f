package de.obvovan.tagesschau.adapter;

import android.widget.BaseAdapter;

/**
 * Base adapter for navigation lists that keeps track of the selected index.
 * 
 * @see NavigationDetailAdapter
 *
 */
public abstract class NavigationAdapter extends BaseAdapter {
	
	/**
	 * Subclasses compare this with the row position in getView. The setter does not call
	 * notifyDataSetChanged.
	 */
	protected int	mCurrentSelectedIndex	= 0;
	
	public void setCurrentSelectedIndex(int _index) {
		mCurrentSelectedIndex = _index;
	}
	
}
