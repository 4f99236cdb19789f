/*
 * Drives a ViewPager over search results, building one pager item per content entry according to
 * its type string. For each position it keeps either the live item or a Bundle with that item's
 * saved state. instantiateItem builds or reuses the item, restores it from any saved bundle and
 * adds its view; destroyItem removes the view and moves the item's state into the bundle array.
 * saveState and restoreState carry these bundles through the pager's own save cycle.
 * setCurrentItemIndex marks one position whose item is told to track when first built, and
 * trackArticle moves visibility and tracking to the page at a given index.
 */
package de.obvovan.tagesschau.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.interfaces.IPagerItemDateHandler;
import de.obvovan.tagesschau.listener.ScrollViewListener;
import de.obvovan.tagesschau.pageritems.ArticlePagerItem;
import de.obvovan.tagesschau.pageritems.CategoryPagerItem;
import de.obvovan.tagesschau.pageritems.DefaultPagerItem;
import de.obvovan.tagesschau.pageritems.SavePagerItemStatus;
import de.obvovan.tagesschau.pageritems.SearchAudioPagerItem;
import de.obvovan.tagesschau.pageritems.SearchBroadcastPagerItem;
import de.obvovan.tagesschau.pageritems.SearchGalleryPagerItem;
import de.obvovan.tagesschau.pageritems.SearchVideoPagerItem;

import java.util.ArrayList;

public class SearchPagerAdapter extends DefaultPagerAdapter {
	private Activity				mActivity;
	/**
	 * Indexed like mItems; a slot is filled when its item is destroyed or on saveState, and
	 * cleared once instantiateItem has restored from it.
	 */
	private Bundle[]				mSaveStateBundles;
	private DefaultPagerItem[]		mItems;
	private ScrollViewListener		mScrollViewListener;
	private IPagerItemDateHandler	mDateListener;
	private int						mCurrentItemIndex;
	/**
	 * Set by setCurrentItemIndex and cleared when the item at mCurrentItemIndex is first built, so
	 * shouldTrack is called once per setCurrentItemIndex.
	 */
	private boolean 				mInitialTrack;
	/**
	 * Page last made visible by trackArticle; it stays set when the requested index has no live
	 * item.
	 */
	private DefaultPagerItem 		mCurrentItem;
	
	public SearchPagerAdapter(	Activity				_act,
								ArrayList<Content>		_content,
								IPagerItemDateHandler	_dateListener,
								ScrollViewListener		_scrollViewListener) {
		mActivity				= _act;
		mAdapterList			= _content;
		mDateListener			= _dateListener;
		// Both arrays are sized to the list at construction; getItemPosition grows them if the
		// list later becomes longer.
		mItems					= new DefaultPagerItem[mAdapterList.size()];
		mSaveStateBundles		= new Bundle[mAdapterList.size()];
		mScrollViewListener		= _scrollViewListener;
	}
	
	@Override
	public void destroyItem(View _pager, int _position, Object _view) {
		((ViewPager) _pager).removeView((RelativeLayout) _view);
		
		DefaultPagerItem item = mItems[_position];
		
		if (item != null) {
			// Saving before nulling the slot lets a later instantiateItem at this position rebuild
			// the page in its old state.
			mSaveStateBundles[_position] = item.onSaveState();
			mItems[_position] = null;
		}
	}

	@Override
	public void finishUpdate(View _view) {}

	@Override
	public int getCount() {
		return mAdapterList != null ? mAdapterList.size() : 0;
	}

	@Override
	public Object instantiateItem(View _pager, int _position) {
		DefaultPagerItem	pagerItem		= mItems[_position];
		Bundle				savedState		= mSaveStateBundles[_position];
		Content 			content 		= mAdapterList.get(_position);
		View				v				= null;
		
		if (pagerItem == null) {
			// Each known type string maps to its own item class; only the item at the marked index
			// also gets shouldTrack, and only on the first build after setCurrentItemIndex.
			if (content.getType().equals("story")) {
				pagerItem = ArticlePagerItem.newInstance(mActivity, _position, content.getDetailsURL(), mDateListener);
				if (mInitialTrack && mCurrentItemIndex == _position) {
					mInitialTrack = false;
					((ArticlePagerItem) pagerItem).shouldTrack();
				}
			} else if (content.getType().equals("video")) {
				pagerItem = SearchVideoPagerItem.newInstance(mActivity, _position, content.getDetailsURL(), mDateListener);
				if (mInitialTrack && mCurrentItemIndex == _position) {
					mInitialTrack = false;
					((SearchVideoPagerItem) pagerItem).shouldTrack();
				}
			} else if (content.getType().equals("audio")) {
				pagerItem = SearchAudioPagerItem.newInstance(mActivity, _position, content.getDetailsURL(), mDateListener);
				if (mInitialTrack && mCurrentItemIndex == _position) {
					mInitialTrack = false;
					((SearchAudioPagerItem) pagerItem).shouldTrack();
				}
			} else if (content.getType().equals("imagegallery")) {
				pagerItem = SearchGalleryPagerItem.newInstance(mActivity, _position, content.getDetailsURL(), mDateListener);
				if (mInitialTrack && mCurrentItemIndex == _position) {
					mInitialTrack = false;
					((SearchGalleryPagerItem) pagerItem).shouldTrack();
				}
			}else if (content.getType().equals("broadcast")) {
				pagerItem = SearchBroadcastPagerItem.newInstance(mActivity, _position, content.getDetailsURL(), mDateListener);
				if (mInitialTrack && mCurrentItemIndex == _position) {
					mInitialTrack = false;
					((SearchBroadcastPagerItem) pagerItem).shouldTrack();
				}
			}else {
				// Any other type string gets a CategoryPagerItem built with fixed arguments
				// instead of the content's details URL.
				pagerItem = CategoryPagerItem.newInstance(mActivity, 255, "dummy", mDateListener);
			}
		}
		
		if (pagerItem != null) {
			// savedState is null for a position without a saved bundle and is passed on as it is.
			pagerItem.onRestoreState(savedState);
			v = pagerItem.createContentView(true, mScrollViewListener);
		}
		
		mItems[_position] = pagerItem;
		// The bundle is used up once the item is live, so a later destroyItem or saveState
		// supplies fresh state.
		mSaveStateBundles[_position] = null;
		((ViewPager) _pager).addView(v, 0);
		
		return v;
	}

	@Override
	public boolean isViewFromObject(View _view, Object _object) {
		// Pages are identified by their content view, which instantiateItem returns as the page
		// key.
		return _view.equals(_object);
	}
	
	@Override
	public Parcelable saveState() {
		// Copies the state of every live item into the bundles; the items stay until destroyItem.
		int length = mItems.length;
		
		for (int i = 0; i < length; i++) {
			DefaultPagerItem item = mItems[i];
			
			if (item != null) {
				mSaveStateBundles[i] = item.onSaveState();
			}
		}
		
		return new SavePagerItemStatus(mSaveStateBundles);
	}
	
	@Override
	public void restoreState(Parcelable _parcel, ClassLoader _c) {
		// A Parcelable of any other type is ignored and the current bundle array is kept.
		if (_parcel instanceof SavePagerItemStatus) {
			mSaveStateBundles = ((SavePagerItemStatus) _parcel).getSavedBundles();
		}
	}

	@Override
	public void startUpdate(View _arg0) {}
	
	@Override
	public int getItemPosition(Object _object) {
		if (mAdapterList != null) {
			int size = mAdapterList.size();
			
			// Only growth is handled: when the list has become longer, both arrays are copied into
			// larger ones so new positions have slots, and a shorter list keeps the old arrays.
			if (mItems.length < size) {
				DefaultPagerItem[]	items	= new DefaultPagerItem[size];
				Bundle[]			bundle	= new Bundle[size];
				
				for (int i = 0; i < mItems.length; i++) {
					items[i] = mItems[i];
					bundle[i] = mSaveStateBundles[i];
				}
				
				mSaveStateBundles = bundle;
				mItems = items;
			}
		}
		
		// POSITION_NONE makes the pager treat every page as changed, so after notifyDataSetChanged
		// it destroys and recreates them all.
		return POSITION_NONE;
	}

	public void setCurrentItemIndex(int _itemIndex) {
		mCurrentItemIndex = _itemIndex;
		mInitialTrack = true;
	}

	public void trackArticle(int _index) {
		if (mCurrentItem != null) {
			mCurrentItem.setVisiblePagerItem(false);
		}
		// With no live item at _index the previous page stays current, so that same page is set
		// invisible and then visible again.
		mCurrentItem = mItems[_index] != null ? mItems[_index] : mCurrentItem;
		if (mCurrentItem != null) {
			mCurrentItem.setVisiblePagerItem(true);
		}
		// Only these five item types are tracked; a CategoryPagerItem is made visible but not
		// tracked.
		if (mCurrentItem != null && mCurrentItem instanceof ArticlePagerItem) {
			mCurrentItem.trackArticle();
		}
		if (mCurrentItem != null && mCurrentItem instanceof SearchVideoPagerItem) {
			mCurrentItem.trackArticle();
		}
		if (mCurrentItem != null && mCurrentItem instanceof SearchAudioPagerItem) {
			mCurrentItem.trackArticle();
		}
		if (mCurrentItem != null && mCurrentItem instanceof SearchBroadcastPagerItem) {
			mCurrentItem.trackArticle();
		}
		if (mCurrentItem != null && mCurrentItem instanceof SearchGalleryPagerItem) {
			mCurrentItem.trackArticle();
		}
	}
}
