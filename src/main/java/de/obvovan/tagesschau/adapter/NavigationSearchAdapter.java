/*
 * Builds navigation rows for a list of content items, each showing the item's headline and a fixed
 * white arrow icon. The row whose position equals mCurrentSelectedIndex, a field from
 * NavigationAdapter, gets the selected background, and every other row gets the unselected one.
 */
package de.obvovan.tagesschau.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.dataset.items.Content;

import java.util.ArrayList;

public class NavigationSearchAdapter extends NavigationAdapter {
	private Context					mContext;
	private LayoutInflater			mInflater;
	private ArrayList<? extends Content> mAdapterList;
	
	public NavigationSearchAdapter(Context _context, ArrayList<? extends Content> _items) {
		mContext		= _context;
		mAdapterList	= _items;
		mInflater		= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mAdapterList != null ? mAdapterList.size() : 0;
	}

	@Override
	public Object getItem(int _pos) {
		// A null list or a position outside 0 to size-1 gives null rather than throwing.
		return mAdapterList != null && _pos > -1 && _pos < mAdapterList.size() ? mAdapterList.get(_pos) : null;
	}

	@Override
	public long getItemId(int _pos) {
		return _pos;
	}

	@Override
	public View getView(int _pos, View _recycledView, ViewGroup _parent) {
		View v = _recycledView;
		
		if (v == null) {
			v = mInflater.inflate(R.layout.navigation_item_search, null);
		}
		
		// The background is set on both branches because a recycled view keeps the background of
		// the row it showed before; setting only the selected case would leave stale highlights.
		if (mCurrentSelectedIndex == _pos) {
			v.setBackgroundResource(R.drawable.selector_navigation_item_selected);
		} else {
			v.setBackgroundResource(R.drawable.selector_navigation_item_unselected);
		}
		
		v.setTag(_pos);
		
		Content c = mAdapterList.get(_pos);
		
		TextView tv = (TextView) v.findViewById(R.id.navigation_item_tv_text);
		tv.setText(c.getHeadline());
		
		ImageView iv = (ImageView) v.findViewById(R.id.navigation_item_iv);
		iv.setImageResource(R.drawable.content_box_arrow_white);
		
		return v;
	}
}
