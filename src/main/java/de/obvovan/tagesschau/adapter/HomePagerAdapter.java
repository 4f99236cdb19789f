/*
 * Builds the home screen pages, one per entry of the navigation_resorts string array, choosing the
 * page type by position. The types are index, category, culture, weather, Ts24, audio and
 * election, with category again for any position past 8. Live items and saved Bundles sit in
 * parallel arrays: destroyItem saves state into its slot, and instantiateItem restores from it.
 * setCurrentItem records the current position and arms a one-time initial tracking call for that
 * page, while trackArticle later moves visibility and tracking as the user swipes. Audio pages
 * register a receiver while live and unregister it when destroyed.
 */
package de.obvovan.tagesschau.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.interfaces.IOnReporterRecordButtonClickListener;
import de.obvovan.tagesschau.interfaces.IPagerItemDateHandler;
import de.obvovan.tagesschau.listener.ReloadListener;
import de.obvovan.tagesschau.listener.ScrollViewListener;
import de.obvovan.tagesschau.pageritems.AudioPagerItem;
import de.obvovan.tagesschau.pageritems.CategoryPagerItem;
import de.obvovan.tagesschau.pageritems.CulturePagerItem;
import de.obvovan.tagesschau.pageritems.DefaultPagerItem;
import de.obvovan.tagesschau.pageritems.ElectionPageItem;
import de.obvovan.tagesschau.pageritems.IndexPagerItem;
import de.obvovan.tagesschau.pageritems.SavePagerItemStatus;
import de.obvovan.tagesschau.pageritems.Ts24PagerItem;
import de.obvovan.tagesschau.pageritems.WeatherPagerItem;

public class HomePagerAdapter extends PagerAdapter {
	
	private Activity										mActivity;
	private DefaultPagerItem[]					mItems;
	private Bundle[]										mSaveStateBundles;
	private View.OnClickListener						mClickListener;
	private IOnReporterRecordButtonClickListener		mReporterListener;
	private ScrollViewListener mScrollViewListener;
	private IPagerItemDateHandler				mDateListener;
	private ReloadListener							mReloadListener;
	private String[]										mRessorts;
	/**
	 * A value of -1 means no page is current yet, so no instantiated page is marked visible until
	 * setCurrentItem runs.
	 */
	private int												mCurrentItemIndex	= -1;
	/**
	 * Set by setCurrentItem and cleared right before the matching page's shouldTrack call, so the
	 * initial track fires at most once per setCurrentItem.
	 */
	private boolean											mInitialTrack;
	
	private DefaultPagerItem						mCurrentItem;
	
	public HomePagerAdapter(Activity _act, View.OnClickListener _listener, IPagerItemDateHandler _dateListener, ReloadListener _reload, ScrollViewListener _scrollViewListener, IOnReporterRecordButtonClickListener _reporterListener) {
		mActivity = _act;
		mRessorts = mActivity.getResources().getStringArray(R.array.navigation_resorts);
		mClickListener = _listener;
		mReporterListener = _reporterListener;
		mScrollViewListener = _scrollViewListener;
		mDateListener = _dateListener;
		mReloadListener = _reload;
		
		// create place holder for items and saved bundles
		mItems = new DefaultPagerItem[mRessorts.length];
		mSaveStateBundles = new Bundle[mRessorts.length];
	}

	@Override
	public void destroyItem(ViewGroup _pager, int _position, Object _view) {
		_pager.removeView((RelativeLayout) _view);
		DefaultPagerItem item = mItems[_position];
		if (item != null) {
			// The receiver is released before saving, so a destroyed audio page stops receiving
			// broadcasts; instantiateItem registers it again.
			if(item instanceof AudioPagerItem) {
				((AudioPagerItem) item).unregisterReceiver();
			}
			mSaveStateBundles[_position] = item.onSaveState();
			mItems[_position] = null;
		}
	}

	@Override
	public void finishUpdate(View _view) {
	}

	@Override
	public int getCount() {
		return mRessorts != null ? mRessorts.length : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup _pager, int _position) {
		View v = null;
		
		// load saved item and bundle
		DefaultPagerItem pagerItem = mItems[_position];
		Bundle savedState = mSaveStateBundles[_position];
		
		// create new item if there is no saved item
		if (pagerItem == null) {
			// Only a missing item is built here; a still-live item keeps its instance, so the
			// initial-track checks in these cases apply to newly created items only.
			switch (_position) {
			case 0:
				pagerItem = IndexPagerItem.newInstance(mActivity, _position, mClickListener, mReporterListener, mDateListener, mActivity.getWindowManager().getDefaultDisplay().getWidth());
				if (mInitialTrack && mCurrentItemIndex == _position) {
					mInitialTrack = false;
					((IndexPagerItem) pagerItem).shouldTrack();
				}
				break;
			case 1:
			case 2:
			case 3:
				pagerItem = CategoryPagerItem.newInstance(mActivity, _position, mRessorts[_position], mDateListener);
				// Tracking fires only for the position given to setCurrentItem. For example,
				// setCurrentItem(2) followed by instantiating positions 1, 2 and 3 tracks just
				// position 2.
				if (mInitialTrack && mCurrentItemIndex == _position) {
					mInitialTrack = false;
					((CategoryPagerItem) pagerItem).shouldTrack();
				}
				break;
			case 4:
				pagerItem = CulturePagerItem.newInstance(mActivity, _position, mDateListener);
				if (mInitialTrack && mCurrentItemIndex == _position) {
					mInitialTrack = false;
					((CulturePagerItem) pagerItem).shouldTrack();
				}
				break;
			case 5:
				pagerItem = WeatherPagerItem.newInstance(mActivity, _position, mDateListener);
				if (mInitialTrack && mCurrentItemIndex == _position) {
					mInitialTrack = false;
					((WeatherPagerItem) pagerItem).shouldTrack();
				}
				break;
			case 6:
				pagerItem = Ts24PagerItem.newInstance(mActivity, _position, mDateListener);
				if(mInitialTrack && mCurrentItemIndex == _position) {
					mInitialTrack = false;
					((Ts24PagerItem) pagerItem).shouldTrack();
				}
				break;
			case 7:
				pagerItem = AudioPagerItem.newInstance(mActivity, _position, mDateListener);
				if(mInitialTrack && mCurrentItemIndex == _position) {
					mInitialTrack = false;
					((AudioPagerItem) pagerItem).shouldTrack();
				}
				break;
			case 8:
				// The election page gets no initial tracking; NavigationController opens its web
				// page when it is selected.
				pagerItem = ElectionPageItem.newInstance(mActivity, _position);
				break;
			default:
				// Positions past 8 fall back to a category page built from their entry in
				// mRessorts.
				pagerItem = CategoryPagerItem.newInstance(mActivity, _position, mRessorts[_position], mDateListener);
				if (mInitialTrack && mCurrentItemIndex == _position) {
					mInitialTrack = false;
					((CategoryPagerItem) pagerItem).shouldTrack();
				}
				break;
			}
		}
		
		// set saved state bundle and create view
		if (pagerItem != null) {
			// set saved state
			pagerItem.onRestoreState(savedState);
			// The reload listener is attached on every instantiation, for new and reused items
			// alike.
			pagerItem.setOnTouchListener(mReloadListener);
			
			// create view
			v = pagerItem.createContentView(false, true, mScrollViewListener);
			
			// Registration happens after the view exists and pairs with the unregister in
			// destroyItem.
			if(pagerItem instanceof AudioPagerItem) {
				((AudioPagerItem) pagerItem).registerReceiver();
			}
		}
		
		// mark the current item as visible
		if (mCurrentItemIndex == _position) {
			// Recording this item as mCurrentItem lets trackArticle hide it when another page is
			// selected.
			pagerItem.setVisiblePagerItem(true);
			mCurrentItem = pagerItem;
		}
		
		// add new pagerItems to array
		mItems[_position] = pagerItem;
		
		// reset saved state
		mSaveStateBundles[_position] = null;
		
		// Nothing is added to the pager when no item could be built.
		if (pagerItem != null) {
			((ViewPager) _pager).addView(v, 0);
		}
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
				mSaveStateBundles[i] = item.onSaveState();
			}
		}
		
		// create and return SavePagerItemStatus object
		return new SavePagerItemStatus(mSaveStateBundles);
	}

	@Override
	public void restoreState(Parcelable _parcel, ClassLoader _c) {
		if (_parcel instanceof SavePagerItemStatus) {
			mSaveStateBundles = ((SavePagerItemStatus) _parcel).getSavedBundles();
		}
	}

	@Override
	public void startUpdate(View _pager) {
	}
	
	@Override
	public int getItemPosition (Object _object) {
		// Forces every page to be destroyed and rebuilt on notifyDataSetChanged, and each page's
		// state passes through the bundle array on the way.
		return POSITION_NONE;
	}
	
	/**
	 * Must run before the target page is instantiated for its initial track to fire, since the
	 * check runs only when an item is created.
	 */
	public void setCurrentItem(int _itemIndex) {
		mCurrentItemIndex = _itemIndex;
		mInitialTrack = true;
	}
	
	public void trackArticle(int _index) {
		if (mCurrentItem != null) {
			mCurrentItem.setVisiblePagerItem(false);
		}
		// A position without a live item leaves the previous item current, and that item is then
		// marked visible again.
		mCurrentItem = mItems[_index] != null ? mItems[_index] : mCurrentItem;
		if(mCurrentItem != null) {
			mCurrentItem.setVisiblePagerItem(true);
			// Tracking runs only for these six item types; an item of none of them is marked
			// visible but not tracked.
			if (mCurrentItem instanceof IndexPagerItem) { 
				mCurrentItem.trackArticle();
			}
			if(mCurrentItem instanceof CategoryPagerItem) {
				mCurrentItem.trackArticle();
			}
			if(mCurrentItem instanceof Ts24PagerItem) {
				mCurrentItem.trackArticle();
			}
			if(mCurrentItem instanceof AudioPagerItem) {
				mCurrentItem.trackArticle();
			}
			if(mCurrentItem instanceof WeatherPagerItem) {
				mCurrentItem.trackArticle();
			}
			if(mCurrentItem instanceof CulturePagerItem) {
				mCurrentItem.trackArticle();
			}
			
			
		}
	}
	
}
