/*
 * Hosts the home pager of sections. The names in navigation_resorts serve both as pager positions
 * and as header labels, and a NavigationController ties the navigation list to the pager. On
 * rotation, onConfigurationChanged sets a flag that onSaveInstanceState stores together with the
 * current page index. onActivityCreated then reads both back to decide whether the controller
 * restores its state and which page to select. The action bar search view is restyled and bound to
 * the activity's searchable configuration, and one special query switches on a stored flag.
 * Refresh requests and the expand check act on whichever pager child's helper view is tagged with
 * the current page index.
 */
package de.obvovan.tagesschau;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.SearchView.OnCloseListener;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.TextView;

import de.obvovan.tagesschau.adapter.HomePagerAdapter;
import de.obvovan.tagesschau.adapter.NavigationResortAdapter;
import de.obvovan.tagesschau.controller.NavigationController;
import de.obvovan.tagesschau.fragments.LayerFragment;
import de.obvovan.tagesschau.interfaces.IOnReporterRecordButtonClickListener;
import de.obvovan.tagesschau.interfaces.IReloadListenerCallback;
import de.obvovan.tagesschau.listener.ReloadListener;
import de.obvovan.tagesschau.listener.ScrollViewListener;
import de.obvovan.tagesschau.logging.Report;
import de.obvovan.tagesschau.util.Converter;
import de.obvovan.tagesschau.util.Prefs;
import de.obvovan.tagesschau.views.ObservableScrollView;

import java.util.concurrent.ConcurrentHashMap;

public class ResortLayer extends LayerFragment implements OnCloseListener, OnQueryTextListener, OnTouchListener,
		IReloadListenerCallback, ScrollViewListener {

	/**
	 * Bundle key for the selected page index, written in onSaveInstanceState and read in
	 * onActivityCreated.
	 */
	public static final String NAV_SELECTION = "navSelection";

    /**
     * Bundle key for the rotation flag; it is written only when the flag is true, so a missing key
     * reads back as false.
     */
    public static final String ORIENTATION_CHANGED = "orientation_changed";

    /**
     * Section names; an index into this array is used directly as a pager position and as that
     * page's header label.
     */
    private String[] mRessorts;

    private boolean mStartIntent;

    /**
     * Stays true until the first pass through onActivityCreated that restores no navigation state;
     * after that, single-pane mode reselects the page even at index 0.
     */
    private boolean mIsFirstStart = true;

    /**
     * Adapter for paging through the navigation items
     */
    private PagerAdapter mAdapter;

    /**
     * View is displaying a waiting screen to avoid pull down stepping
     */
    private View mPullToReloadArea;

    private SearchView mSearchView;

    /**
     * Package screen orientation changed
     */
    private boolean mOrientationChange;

    // ------------------------------------------------------------------------
    // Animations
    // ------------------------------------------------------------------------

    /**
     * Animation: previous animation, view is leaving from navigation, move to right side
     * 
     * @see #onPageFlip(int, int)
     */
    private Animation mAnimToRight;

    /**
     * Animation: previous animation, view is entering from navigation, move to right side
     * 
     * @see #onPageFlip(int, int)
     */
    private Animation mAnimFromLeft;

    /**
     * Animation: next animation, view is leaving from navigation, move to left side
     * 
     * @see #onPageFlip(int, int)
     */
    private Animation mAnimToLeft;

    /**
     * Animation: next animation, view is entering from navigation, move to left side
     * 
     * @see #onPageFlip(int, int)
     */
    private Animation mAnimFromRight;

    // ------------------------------------------------------------------------
    // Handled events
    // ------------------------------------------------------------------------

    private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View _v) {
			switch (_v.getId()) {
				// The ts24 teaser moves the pager to the first section whose name matches
				// resort_ts24, ignoring case; with no match the pager stays put.
				case R.id.resort_video_teasers_ts24: {
					if (mRessorts != null) {
						if (mPager != null) {
							for (int i = 0, count = mRessorts.length; i < count; i++) {
								if (mRessorts[i].equalsIgnoreCase(getString(R.string.resort_ts24))) {
									mPager.setCurrentItem(i);
									break;
								}
							}
						}
					}
					break;
				}
			}
		}
	};

    @Override
    public void onCreate(Bundle _savedInstanceState) {
	// init menu
	setHasOptionsMenu(true);

	// load animations
	mAnimFromLeft  = AnimationUtils.loadAnimation(mContext, R.anim.from_left_fade);
	mAnimFromRight = AnimationUtils.loadAnimation(mContext, R.anim.from_right_fade);
	mAnimToLeft    = AnimationUtils.loadAnimation(mContext, R.anim.to_left_fade);
	mAnimToRight   = AnimationUtils.loadAnimation(mContext, R.anim.to_right_fade);

	// initialize resorts
	mRessorts = getResources().getStringArray(R.array.navigation_resorts);

	// initialize Converter
	Converter.initialize(mContext);

	// job done - now call super
	super.onCreate(_savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle _savedInstanceState) {
	// hide up-navigation - usually the best place (do not remove this)
	mActivity.getActionBar().setDisplayHomeAsUpEnabled(false);

	// view for starting pull-to-refresh-mode
	mPullToReloadArea = mActivity.findViewById(R.id.home_reload);

	// check screen orientation change and logic flag (before savedInstances gets overridden)
	int navIndex = 0;
	// A restored bundle carries the page index and the rotation flag; on a fresh start they stay
	// at 0 and false.
	if (_savedInstanceState != null) {
	    mOrientationChange = _savedInstanceState.getBoolean(ResortLayer.ORIENTATION_CHANGED);
	    navIndex = _savedInstanceState.getInt(ResortLayer.NAV_SELECTION);
	}

        // display home pages in pager
        mAdapter = new HomePagerAdapter(mActivity, mClickListener, this, new ReloadListener(mContext, mPullToReloadArea, this), this, (IOnReporterRecordButtonClickListener) mActivity);
        mPager.setAdapter(mAdapter);
	// True when the base class already holds a navigation state under this layer's mID.
	boolean restore = sNavigationStates.get(mID) != null;

	// create controller for navigation
	mNavController = new NavigationController(
		getActivity(),
		mNavigation,
		mPager,
		mIsMultiPane,
		R.drawable.selector_navigation_item_selected,
		R.drawable.selector_navigation_item_selected_reverse,
		R.drawable.selector_navigation_item_unselected,
		this,
		restore || (mOrientationChange && navIndex != 0));
	// The controller's last argument asks it to restore, for example true after a rotation on page
	// 3 and false after a rotation on page 0 unless a saved state exists. The flag is cleared so
	// later saves start from false.
	mOrientationChange = false;

	// restore navigation state
	if (!restoreNavigationState()) {
	    // Reached only when restoreNavigationState() restored nothing. A fresh start builds a new
	    // adapter from the section names; a recreated fragment reuses the adapter kept by Home, or
	    // falls back to a new one.
	    if (_savedInstanceState == null) {
	        mNavigation.setAdapter(new NavigationResortAdapter(mContext, mRessorts));
	    } else {
		ListAdapter adapter = ((Home) mActivity).getLastNavigationAdapter();

		if (adapter != null) {
		    mNavigation.setAdapter(adapter);
		} else {
		    mNavigation.setAdapter(new NavigationResortAdapter(mContext, mRessorts));
		}
	    }

	    // detect startup
	    if ((navIndex > 0) || (!mIsMultiPane && !mIsFirstStart)) {
		// Selects the saved page when it is past the first, or in single-pane mode on any pass
		// after the first. Example: single pane, second pass, index 0 selects page 0, while a
		// first start at index 0 skips this.
		mNavController.onPageSelected(navIndex, true);
	    }
	    mIsFirstStart = false;
	}

	// job done - now call super
	super.onActivityCreated(_savedInstanceState);
    }

    @Override
    public void onResume() {
	// Each resume empties DetailLayer's shared media map and collapses any open search.
	super.onResume();

	// clear media map
	DetailLayer.sMapContent.clear();

	// reset actionbar
	if (mSearchView != null) {
	    mSearchView.setIconified(true); // also clears the field!
	    mSearchView.clearFocus();
	}
    }

    @Override
    public void onSaveInstanceState(Bundle _outState) {
	if (mNavController != null) {
	    // Stored only once a controller exists; otherwise the restored index defaults to 0.
	    _outState.putInt(ResortLayer.NAV_SELECTION, mNavController.getCurrentPageIndex());
	}

	// The flag set by onConfigurationChanged reaches the recreated fragment only through this
	// bundle.
	if (mOrientationChange) {
	    _outState.putBoolean(ResortLayer.ORIENTATION_CHANGED, mOrientationChange);
	}

	super.onSaveInstanceState(_outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu _menu, MenuInflater _inflater) {
	_inflater.inflate(R.menu.actions_default, _menu);

	// prepare search item
	mSearchView = (SearchView) _menu.findItem(R.id.action_search).getActionView();
	mSearchView.setQueryHint(getResources().getString(R.string.menu_item_search));
	mSearchView.setOnCloseListener(this);
	mSearchView.setOnQueryTextListener(this);
	mSearchView.setFocusable(false);

	// hide logo while searching, if configured
	mSearchView.setOnSearchClickListener(new OnClickListener() {

	    @Override
	    public void onClick(View _v) {
		// With hideLogoOnSearch set, opening the search makes the action bar background
		// transparent; the close listener below puts bg_actionbar back.
		if (getResources().getBoolean(R.bool.hideLogoOnSearch)) {
		    if (mActivity.getActionBar() != null) {
			mActivity.getActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		    }
		}
	    }
	});

	mSearchView.setOnCloseListener(new OnCloseListener() {

	    @Override	
	    public boolean onClose() {

		if (getResources().getBoolean(R.bool.hideLogoOnSearch)) {
		    if (mActivity.getActionBar() != null) {
			mActivity.getActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.bg_actionbar));
		    }
		}
		// Returning false lets the SearchView run its default close and collapse.
		return false;
	    }
	});
	    
	// reformat text and dom buttons in actionbar
	try {
	    // Walks the SearchView's internal children by fixed indices to swap the search icon and
	    // make the query text and hint white. If the layout differs, the failing cast or index
	    // lands in the catch and the default styling remains.
	    LinearLayout ll;

	    // x-located > findbar + x-icon
	    ll = (LinearLayout) mSearchView.getChildAt(0);	    
	    ((ImageView) ll.getChildAt(1)).setImageResource(R.drawable.ic_loupe);

	    // x-located > text_layout + x-icons
	    LinearLayout textLayout = (LinearLayout) ll.getChildAt(2);

	    // x-located > text_view + x-icons
	    ll = (LinearLayout) textLayout.getChildAt(0);

	    // x-located > channel + close
	    LinearLayout buttonLayout = (LinearLayout) textLayout.getChildAt(1);

	    TextView search_text = (TextView) ll.getChildAt(1); // search text
	    search_text.setTextColor(Color.WHITE);
	    search_text.setHintTextColor(Color.WHITE);

            ImageView childAt = (ImageView) ll.getChildAt(2); // voice image
	    childAt = (ImageView) buttonLayout.getChildAt(0); // channel
	} catch (Throwable t) {
	}


        // set searchable content
        SearchManager searchManager = (SearchManager) mActivity.getSystemService(Context.SEARCH_SERVICE);
        // Binds the view to the searchable configuration of the hosting activity, so a submit that
        // is not consumed goes through the platform search flow.
        if (searchManager != null) {
	    SearchableInfo info = searchManager.getSearchableInfo(mActivity.getComponentName());
	    mSearchView.setSearchableInfo(info);
	}
    }

    @Override
    public boolean onQueryTextChange(String _newText) {
	return false;
    }

    @Override
    public boolean onQueryTextSubmit(String _query) {
   	Prefs prefs = Prefs.createInstance(mContext);
   	// Only a query equal to Prefs.getVzrtKey() while the flag is off takes this path. The flag is
   	// stored, the search is cleared and collapsed, and Home is brought forward with the activities
   	// above it cleared and a boolean extra set. Returning true stops the query from being
   	// submitted as a search.
   	if (!prefs.isVzrtEnabled() && _query.equals(Prefs.getVzrtKey())) {
   	    prefs.setVzrtEnabled(true);
   	    mSearchView.setQuery("", false);
   	    mSearchView.setIconified(true);
   	    Intent intent = new Intent(mContext, Home.class);
   	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
   	    intent.putExtra("package de.obvovan.tagesschau.EXTRA.SH_HOME", true);
   	    startActivity(intent);
   	    return true;

   	}
   	// Any other query only hides the keyboard and returns false, so the SearchView continues its
   	// default submit.
   	InputMethodManager mgr = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
	mgr.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
	return false;
    }

    @Override
    public boolean onClose() {
        boolean shouldHandle = false;
        CharSequence query = mSearchView.getQuery();

        // A non-empty query is cleared and the close is consumed, which keeps the field open. An
        // empty one restores the action bar background and lets the view collapse.
        if (query != null && query.length() > 0) {
            mSearchView.setQuery("", false);
            shouldHandle = true;
        } else {
            if (mActivity != null && mActivity.getActionBar() != null) {
                mActivity.getActionBar().setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.bg_actionbar));
            }
        }

        return shouldHandle;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem _item) {
	switch (_item.getItemId()) {
	case android.R.id.home:
	    // Home returns the pager to the first page instead of navigating up.
	    if (mNavController != null && mPager != null) {
		mPager.setCurrentItem(0);
	    }
	    break;
	case R.id.action_refresh:
	    handleUpdateRequest(_item);
	    break;
	case R.id.action_info: {
	    Intent intent = new Intent(mContext, Preferences.class);
	    startActivity(intent);
	    mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	    break;
	}
	}
	// Every item is reported as handled.
	return true;
    }

    @Override
    public void onConfigurationChanged(Configuration _newConfig) {
	super.onConfigurationChanged(_newConfig);
	// Picked up by onSaveInstanceState so the next onActivityCreated knows a rotation rebuilt the
	// fragment.
	mOrientationChange = true;
    }

    // ------------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------------

    @Override
    public void reload() {
	// Runs the same path as the refresh action, but with no menu item.
	handleUpdateRequest(null);
    }

    @Override
    public boolean blockExpand() {
	// Finds the pager child tagged with the current page and returns true when its scroll view is
	// scrolled down: scrollY 120 gives true, 0 gives false. If no child matches, expanding is
	// blocked too.
	int count = mPager.getChildCount();
	for (int i = 0; i < count; i++) {
	    View child = mPager.getChildAt(i);

	    View dummy = child.findViewById(R.id.fragment_dummy_helper);
	    if (dummy != null) {
		Object o = dummy.getTag();
		if (o != null) {
		    int pos = (Integer) o;
		    if (pos == mNavController.getCurrentPageIndex()) {
			ScrollView sv = (ScrollView) child.findViewById(R.id.fragment_sv);
			if (sv.getScrollY() != 0) {
			    return true;
			} else {
			    return false;
			}

		    }
		}
	    }
	}

	return true;
    }

    public boolean checkSearchShouldBeClosed() {
	boolean closed = false;

	// Collapses an expanded search and reports whether it did, so the caller can treat its action
	// as consumed.
	if (mSearchView != null && !mSearchView.isIconified()) {
	    mSearchView.setIconified(true);
	    closed = true;
	}

	return closed;
    }

    public boolean checkShouldGoBackToHome() {
	boolean shouldGoBackToHome = false;

	// Switches to page 0 when another page is shown; the result tells the caller whether that
	// happened.
	if (mNavController != null && mPager != null && mNavController.getCurrentPageIndex() != 0) {
	    mPager.setCurrentItem(0);
	    shouldGoBackToHome = true;

	}

	return shouldGoBackToHome;
    }

    @Override
    public void commitPageDate(int _pageIndex, final long _date) {
	// The map is created on first use with room for 12 entries; a repeated page index overwrites
	// its earlier date.
	if (mPageDates == null) {
	    mPageDates = new ConcurrentHashMap<Integer, Long>(12);
	}
	mPageDates.put(_pageIndex, _date);
    }

    // ------------------------------------------------------------------------
    // Methods in use
    // ------------------------------------------------------------------------

    /**
     * Handles a refresh request
     * 
     * @param _item
     */
    protected void handleUpdateRequest(MenuItem _item) {
	// A ViewPager also keeps views for neighbouring pages, so each child's helper tag is compared
	// with the current index. The matching helper is clicked to start its refresh, and nothing
	// happens if none matches.
	int count = mPager.getChildCount();
	for (int i = 0; i < count; i++) {
	    View notifierParent = mPager.getChildAt(i);
	    View child = notifierParent.findViewById(R.id.fragment_dummy_helper);
	    if (child != null) {
		Object o = child.getTag();
		if (o != null) {
		    int pos = (Integer) o;
		    if (pos == mNavController.getCurrentPageIndex()) {
			child.performClick();

			return;
		    }
		}
	    }
	}
    }

    @Override
    public void onPageFlip(final int _oldPos, final int _newPos) {
	// Equal old and new positions count as forward motion.
	if (mHeaderCategoryFlipper != null) {
	    // get direction
	    boolean isForwardMotion = _oldPos <= _newPos;

	    // set category label
	    if (isForwardMotion) { // next
		mHeaderCategoryFlipper.setInAnimation(mAnimFromRight);
		mHeaderCategoryFlipper.setOutAnimation(mAnimToLeft);

                // Which label is showing decides the text placement in showCategoryLabel, so the
                // other label receives the new section name before the flip.
                if (mHeaderCategoryFlipper.getCurrentView().getId() == R.id.actionbar_custom_tv_category_one) {
		    showCategoryLabel(true, _oldPos, _newPos);
		} else {
		    showCategoryLabel(false, _oldPos, _newPos);
		}
		mHeaderCategoryFlipper.showNext();
	    } else { // previous
		mHeaderCategoryFlipper.setInAnimation(mAnimFromLeft);
		mHeaderCategoryFlipper.setOutAnimation(mAnimToRight);

                if (mHeaderCategoryFlipper.getCurrentView().getId() == R.id.actionbar_custom_tv_category_one) {
		    showCategoryLabel(true, _oldPos, _newPos);
		} else {
		    showCategoryLabel(false, _oldPos, _newPos);
		}
		mHeaderCategoryFlipper.showPrevious();
	    }
	}
    }

    /**
     * Puts the label content into correct TextView
     * 
     * @param _realForwardMode
     * @param _oldPos
     * @param _newPos
     * 
     * @see #onPageFlip(int, int)
     */
    private void showCategoryLabel(final boolean _realForwardMode, final int _oldPos, final int _newPos) {
	// Example: label one showing, flip from 2 to 3 gives label one mRessorts[2] and label two
	// mRessorts[3]; otherwise the roles are swapped.
	if (_realForwardMode) {
            TextView tv = (TextView) mHeaderCategoryFlipper.findViewById(R.id.actionbar_custom_tv_category_one);
	    tv.setText(mRessorts[_oldPos]);
            TextView tv1 = (TextView) mHeaderCategoryFlipper.findViewById(R.id.actionbar_custom_tv_category_two);
	    tv1.setText(mRessorts[_newPos]);
	} else {
            TextView tv = (TextView) mHeaderCategoryFlipper.findViewById(R.id.actionbar_custom_tv_category_one);
	    tv.setText(mRessorts[_newPos]);
            TextView tv1 = (TextView) mHeaderCategoryFlipper.findViewById(R.id.actionbar_custom_tv_category_two);
	    tv1.setText(mRessorts[_oldPos]);
	}
    }

    @Override
    public boolean onTouch(View _v, MotionEvent _event) {
	// Only logs the touch phase; returning false leaves the event to normal handling.
	switch (_event.getAction()) {
	case MotionEvent.ACTION_DOWN:
	    Report.i("down");
	    break;
	case MotionEvent.ACTION_MOVE:
	    Report.i("move");
	    break;
	case MotionEvent.ACTION_UP:
	    Report.i("up");
	    break;
	case MotionEvent.ACTION_SCROLL:
	    Report.i("scroll");
	    break;
	}
	return false;
    }

    @Override
    public void onScrollChanged(ObservableScrollView _observableScrollView, int _indexInPager, int _x, int _y, int _oldx, int _oldy) {
	// Any scroll in a pager page hides the navigation if it is visible.
	mNavController.hideNavigationIfVisible();
    }
}
