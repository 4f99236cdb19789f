/*
 * Supplies a navigation list with one text row per string in the given array, inflating a row from
 * a layout only when no recycled view is passed in. Count and item lookup return zero and null
 * when the array is null.
 */
package de.obvovan.tagesschau.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.obvovan.tagesschau.R;

public class NavigationResortAdapter extends NavigationAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private String[] mNavigationItems;
	
	public NavigationResortAdapter(Context _context, String[] _items) {
		mContext			= _context;
		mNavigationItems	= _items;
		mInflater			= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mNavigationItems != null ? mNavigationItems.length : 0;
	}

	@Override
	public Object getItem(int _pos) {
		return mNavigationItems != null && _pos > -1 && _pos < mNavigationItems.length ? mNavigationItems[_pos] : null;
	}

	@Override
	public long getItemId(int _pos) {
		return _pos;
	}

	@Override
	public View getView(int _pos, View _recycledView, ViewGroup _parent) {
		View v = _recycledView;
		
		if (v == null) {
			v = mInflater.inflate(R.layout.navigation_item_resort, null);
		}
		
		// Stores the position as the row's tag, so the row view itself carries the index of the
		// entry it shows.
		v.setTag(_pos);
		
		TextView tv = (TextView) v.findViewById(R.id.navigation_item_tv_text);
		// Indexes the array directly, relying on the list asking only for positions below
		// getCount, which is zero when the array is null.
		tv.setText(mNavigationItems[_pos]);
		
		return v;
	}
}
