/*
 * Pages through a list of stories with one ArticlePagerItem per page, built from the story's
 * details URL. Live items and saved Bundles sit in two arrays indexed by position. destroyItem
 * saves an item's state into its bundle slot and drops the item. instantiateItem reuses or creates
 * the item, restores the stored bundle and clears the slot. saveState and restoreState carry the
 * bundle array through SavePagerItemStatus.
 */
package de.obvovan.tagesschau.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import de.obvovan.tagesschau.dataset.items.Story;
import de.obvovan.tagesschau.interfaces.IPagerItemDateHandler;
import de.obvovan.tagesschau.listener.ScrollViewListener;
import de.obvovan.tagesschau.pageritems.ArticlePagerItem;
import de.obvovan.tagesschau.pageritems.DefaultPagerItem;
import de.obvovan.tagesschau.pageritems.SavePagerItemStatus;

import java.util.ArrayList;

public class DetailPagerAdapter extends DefaultPagerAdapter {
	
	private Activity							mActivity;
	private DefaultPagerItem[]		mItems;
	private Bundle[]							mSaveStateBundles;
	private IPagerItemDateHandler	mDateListener;
	private ScrollViewListener		mScrollViewListener;
	
	private DefaultPagerItem			mCurrentItem;
	private boolean								mInitialTrack;
	
	public DetailPagerAdapter(Activity _act, ArrayList<Story> _stories, IPagerItemDateHandler _dateListener, ScrollViewListener _scrollViewListener) {
		mActivity = _act;
		mAdapterList = _stories;
		mDateListener = _dateListener;
		
		// create place holder for items and saved bundles
		mItems = new DefaultPagerItem[mAdapterList.size()];
		// Both arrays are sized once from the story list, so the list must keep its length or
		// later positions fall outside them.
		mSaveStateBundles = new Bundle[mAdapterList.size()];
		
		this.mScrollViewListener = _scrollViewListener;
	}

	@Override
	public void destroyItem(View _pager, int _position, Object _view) {
		((ViewPager) _pager).removeView((RelativeLayout) _view);
		DefaultPagerItem item = mItems[_position];
		if (item != null) {
			// Capturing state before dropping the item lets the next instantiateItem for this
			// position restore it.
			mSaveStateBundles[_position] = item.onSaveState();
			mItems[_position] = null;
		}
	}

	@Override
	public void finishUpdate(View _view) {
	}

	@Override
	public int getCount() {
		return mAdapterList != null ? mAdapterList.size() : 0;
	}

	@Override
	public Object instantiateItem(View _pager, int _position) {
		View v = null;
		
		// load saved item and bundle
		DefaultPagerItem pagerItem = mItems[_position];
		Bundle savedState = mSaveStateBundles[_position];
		Story story = (Story) mAdapterList.get(_position);
		
		// create new item if there is no saved item and a story exists
		if (pagerItem == null && story != null) {
			pagerItem = ArticlePagerItem.newInstance(mActivity, _position, story.getDetailsURL(), mDateListener);
		}
		
		// set saved state bundle and create view
		if (pagerItem != null) {
			// set saved state
			pagerItem.onRestoreState(savedState);
			
			// create view
			v = pagerItem.createContentView(true, mScrollViewListener);
		}
		
		// add new pagerItems to array
		mItems[_position] = pagerItem;
		
		// reset saved state
		mSaveStateBundles[_position] = null;
		
		// Only the first page instantiated while the flag is set is told to track; the flag is
		// cleared before the call.
		if(mInitialTrack) {
			mInitialTrack = false;
			((ArticlePagerItem) pagerItem).shouldTrack();
		}
		
		((ViewPager) _pager).addView(v, 0);
		return v;
	}

	@Override
	public boolean isViewFromObject(View _view, Object _object) {
		return _view.equals(_object);
	}

	@Override
	public Parcelable saveState() {
		// get saved states from items
		int length = mItems.length;
		for (int i = 0; i < length; i++) {
			DefaultPagerItem item = mItems[i];
			if (item != null) {
				// Live items report fresh state; slots of destroyed items keep the bundle saved in
				// destroyItem.
				mSaveStateBundles[i] = item.onSaveState();
			}
		}
		
		// create and return SavePagerItemStatus object
		return new SavePagerItemStatus(mSaveStateBundles);
	}

	@Override
	public void restoreState(Parcelable _parcel, ClassLoader _c) {
		if (_parcel instanceof SavePagerItemStatus) {
			// Only bundles come back here; each item is rebuilt when its page is next instantiated
			// and picks up its bundle then.
			mSaveStateBundles = ((SavePagerItemStatus) _parcel).getSavedBundles();
		}
	}

	@Override
	public void startUpdate(View _pager) {
	}
	
	@Override
	public int  getItemPosition (Object _object) {
		// POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so all
		// pages are destroyed and rebuilt.
		return POSITION_NONE;
	}
	
	public DefaultPagerItem getItemAtPos(int _pos) {
		return mItems[_pos];
	}

	public void trackArticle(int _index) {
		if (mCurrentItem != null) {
			mCurrentItem.setVisiblePagerItem(false);
		}
		// When the target position has no live item, the previous item stays current and is marked
		// visible and tracked again.
		mCurrentItem = mItems[_index] != null ? mItems[_index] : mCurrentItem;
		if(mCurrentItem != null) {
			mCurrentItem.setVisiblePagerItem(true);
			mCurrentItem.trackArticle();
		}
	}
	
}
