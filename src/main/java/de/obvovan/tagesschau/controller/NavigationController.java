package de.obvovan.tagesschau.controller;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.WebPage;
import de.obvovan.tagesschau.adapter.DetailPagerAdapter;
import de.obvovan.tagesschau.adapter.HomePagerAdapter;
import de.obvovan.tagesschau.adapter.NavigationAdapter;
import de.obvovan.tagesschau.adapter.SearchPagerAdapter;
import de.obvovan.tagesschau.config.ConfigController;
import de.obvovan.tagesschau.interfaces.IOnPageFlipListener;

/**
 * Main Navigation Controller that takes care of the navigation-panel and all it's events.
 */
public class NavigationController  implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private NavigationAdapter			mNavigationAdapter;
	//Context of this controller
	private Context 					mContext;
	//Navigation view holding the various navigation entries
	private ListView    				mNavigation;
	//Master pager holding the pages and receiving the orientation events to set the page at the navigation 
	private ViewPager   				mPager;
	//indicates if this is in multiPane mode or not, will determine the behavior of the navigation events (i.e sliding in / hiding)
	private boolean 					mIsMultiPane;
	//Background Resource for the active entry, this will be changed if a new list is selected
	private int     					mActiveBackgroundResourceId;
	//Background Resource that is used for inactive entries in the navigator view
	private int     					mDefaultBackgroundResourceId;
	//Background Resource that is used for highlighting the active entry while the navigator is shown in single pane mode
	private int     					mActiveReverseBackgroundResourceId;
	//container of the navigation view only applicable in the singlePane mode.
	private View    					mNavigationContainer;
	//indicates if the navigation is currently visible or not
	private boolean 					mIsVisible;
	
	//Listener to be called when the user obviously flips pages, can be applied via constructor.
	private IOnPageFlipListener mFlipListener;
	//index of the currently selected page
	private int                                     mCurrentSelectedPage;
	//prevents the delayed initial page selection and marks a repeated selection of the current page
	private boolean                                 mPreventImmediatePageReselect;
	//flag, will suppress all user trackings
	private boolean                                 mDisableTracking;
	//is set to true once a page selection occured, so a repeated selection of the same page will not fire another page flip
	private boolean                                 mSelectionOccured;
	
	/*-----------------------------------------------------------------------------
	 * Constructor
	 ---------------------------------------------------------------------------- */
	public NavigationController(final Context _context, final ListView _navigation, final ViewPager _pager, final boolean _isMultiPane, 
			final int _activeBackgroundResourceId, final int _activeReverseBackgroundResourceId, final int _defaultBackgroundResourceId, final IOnPageFlipListener _listener){
		// Tracking stays enabled for the delayed initial page selection.
		this(_context, _navigation, _pager, _isMultiPane, _activeBackgroundResourceId, _activeReverseBackgroundResourceId, _defaultBackgroundResourceId, _listener, false);
	}
	
	public NavigationController(final Context _context, final ListView _navigation, final ViewPager _pager, final boolean _isMultiPane, 
			final int _activeBackgroundResourceId, final int _activeReverseBackgroundResourceId, final int _defaultBackgroundResourceId, final IOnPageFlipListener _listener, final boolean _disableTracking){
		mContext = _context;
		mNavigation = _navigation;
		mPager = _pager;
		mIsMultiPane = _isMultiPane;
		mFlipListener = _listener;
		mActiveBackgroundResourceId = _activeBackgroundResourceId;
		mActiveReverseBackgroundResourceId = _activeReverseBackgroundResourceId;
		mDefaultBackgroundResourceId = _defaultBackgroundResourceId;
		mSelectionOccured = false;
		// Single pane starts with the navigation hidden (see hideNavigation(true) below). Multi
		// pane counts as always visible.
		mIsVisible = _isMultiPane;

		// Registers this controller as the list's and the pager's only listener, replacing any
		// listener set there before.
		mNavigation.setOnItemClickListener(this);
		mPager.setOnPageChangeListener(this);

		//reset the translation of the navigation list, the hide or show function takes care of the rest if needed
		ObjectAnimator.ofFloat(mNavigation, "translationX", 0f).setDuration(0).start();
		
		if(mIsMultiPane){
			//slide the navigation in from the left
			ObjectAnimator.ofFloat(mNavigation, "translationX", -500f, 0f).setDuration(1000).start();
		}
		else{
			//in this case we animate the whole navigation, not only the listview, so we hide the whole layout
			mNavigationContainer = (View)mNavigation.getParent();
			// mNavigationContainer is set only in single pane. Every later use of it must be
			// guarded by !mIsMultiPane or run only in single pane.
			mNavigationContainer.setOnClickListener(this);
			hideNavigation(true);
		}
		
		//wait 1.5 seconds so the navigation and pager views can set up, then select the current page
		new Handler().postDelayed(new Runnable(){

			// Skipped if onPageSelected(int, true) ran within the 1.5 seconds. The flag is cleared
			// either way, so it blocks only this one delayed call.
			@Override
			public void run() {
				if(!mPreventImmediatePageReselect){
					// Tracking is switched off only around this initial selection, then set to
					// false whatever it was before.
					setDisableTracking(_disableTracking);
					onPageSelected(mCurrentSelectedPage);
					setDisableTracking(false);
				}
				mPreventImmediatePageReselect = false;
			}

		}, 1500);
	}
	
	/*-----------------------------------------------------------------------------------------------
	* Implemented Event Handles of User Inputs for Navigator- and Pager-View
	-----------------------------------------------------------------------------------------------*/ 

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	/**
	 * Triggered when  user or internal events triggers the page to change in order to have triggered the pager to change already make this call to keep the navigation and evtl other components updated
	 * if this call is not made only triggered page events will result in the navigation being matched to the pager
	 * @param _position
	 */
	public void onPageSelected(final int _position, final boolean _preventImmediateReSelect){
		// onPageSelected(int) reads this flag and then rewrites it, so the value passed here only
		// affects the logic before that rewrite.
		mPreventImmediatePageReselect = _preventImmediateReSelect;
		onPageSelected(_position);
	}
	
	/**
	 * Active Pageflip listener to call a controller flip
	 * Responsible for changing background of active navigator entry
	 * also responsible for hiding the navigator in single pane
	 */
	@Override
	public void onPageSelected(int _position) {
		final PagerAdapter adapter = mPager.getAdapter();
		//be sure to handle this special case where our "election-slot" is selected from the menu, set by the parent
		//(only the main pager has it: the flag is set when that pager builds its page 8)
		if(_position == 8 && SelectedOnMenu && adapter instanceof HomePagerAdapter){
			Intent display = new Intent(mContext, WebPage.class);
			display.putExtra("url",ConfigController.getInstance(mContext).getElectionURL());
			display.putExtra("title",mContext.getResources().getString(R.string.election));
			((Activity) mContext).startActivityForResult(display, 1);
			//reset election listener
			SelectedOnMenu = false;
		}
		else{
			// The first selection always reaches the listener, even for the initial index 0. After
			// that it fires only on a real change of page.
			if(mFlipListener != null && (!mSelectionOccured || _position != mCurrentSelectedPage))
				mFlipListener.onPageFlip(mCurrentSelectedPage, _position);
			
			//mSelectionOccured indicates that a selection already occured
			mSelectionOccured = true;
			//this happens if the user is on e.g. home page and clicks again on home, while the pager has only been set to 0 by some device reorientation event
			//if the prevention occured at this point it was obviously not done by a device reorientation, but rather by a user interaction, so we'll set immediate pagereselect to false again to move on to pagetracking
			if (_position == mCurrentSelectedPage && !mPreventImmediatePageReselect ){
				mPreventImmediatePageReselect = true;
			}
			else
				mPreventImmediatePageReselect = false;
			
			// The old entry is reset before the new one is marked. It is skipped when the page is
			// unchanged, so the active entry is not cleared.
			View child = findChildAt(mCurrentSelectedPage);
			if(child != null && _position != mCurrentSelectedPage)
				child.setBackgroundResource(mDefaultBackgroundResourceId);
	
			//select item in navigation
			//if the navigation is already there set the item to selected ...
			if(findChildAt(_position) == null)
				mNavigation.setSelection(_position);
	
			child = findChildAt(_position);
	
			if(child != null){
				// mIsMultiPane is checked first because mNavigationContainer is null in multi
				// pane. A translation of -1 or less means slid out, so the normal active
				// background is used; while shown, the reverse background is used.
				if (mIsMultiPane || mNavigationContainer.getTranslationX() <= -1)
					child.setBackgroundResource(mActiveBackgroundResourceId);
				else
					child.setBackgroundResource(mActiveReverseBackgroundResourceId);		
			}
			else
				mPreventImmediatePageReselect = false; //since null youll consider it again
			
			// Fetched lazily because the list adapter may be attached after this controller is
			// built. The cast requires a NavigationAdapter.
			if(mNavigationAdapter == null && mNavigation.getAdapter() != null)
				mNavigationAdapter = (NavigationAdapter)mNavigation.getAdapter();
			
			if(mNavigationAdapter != null)
				mNavigationAdapter.setCurrentSelectedIndex(_position);
			
			// Updated only here, because the comparisons above need the previous index.
			mCurrentSelectedPage = _position;
			//hide navigator for single pane when selecting page from pager
			if (!mIsMultiPane)
				hideNavigationIfVisible();
			
			trackArticle(_position, adapter);
		}
	}
	
	/**
	 * Central tracking that can be overridden  
	 * @param _position
	 * @param _adapter
	 */
	public void trackArticle(final int _position, final PagerAdapter _adapter){
		// Only the three known pager adapter types are tracked; any other adapter is ignored.
		// HomePagerAdapter is given the current item before it is tracked.
		if(!mDisableTracking){
			//track search pages
			if(_adapter != null && _adapter instanceof SearchPagerAdapter)
				((SearchPagerAdapter)_adapter).trackArticle(_position);
			//track detail pages including app start pages
			if(_adapter != null && _adapter instanceof DetailPagerAdapter)
				((DetailPagerAdapter)_adapter).trackArticle(_position);
			//track home pages 
			if(_adapter != null && _adapter instanceof HomePagerAdapter){
				((HomePagerAdapter)_adapter).setCurrentItem(_position);
				((HomePagerAdapter)_adapter).trackArticle(_position);
			}			
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {}

	/**
	 * On click Event listener for navigator entries
	 * If in singlePane opens navigator view since single shot onItemClick is done there as well
	 * @param _position
	 */
	@Override
	public void onItemClick(AdapterView<?> _listview, View _view, int _pos, long _rowId) {
		//this is needed since a click on the menu might occur before orientation event does anything in the master class, thus causing nullpointers when switch screens while menu is open and then doing a turn to to single pane
		if(mNavigationAdapter == null)
			mNavigationAdapter = (NavigationAdapter)_listview.getAdapter();
		// In single pane with the navigation slid out, a click only reveals the navigation and
		// does not change the page.
		if(!mIsMultiPane && !(mNavigationContainer.getTranslationX() > -1)) //need to show nav again
			showNavigation(false);
		else{
			// Indices beyond the pager's page count go to the flip listener instead of the pager.
			if(!mIsMultiPane && mCurrentSelectedPage == _pos) //reselect of the current index, just hide the navigation
				hideNavigation(false);
			else if(mPager.getAdapter() != null && _pos < mPager.getAdapter().getCount())
				mPager.setCurrentItem(_pos);
			else if(mFlipListener != null)
				mFlipListener.onPageFlip(mCurrentSelectedPage, _pos);
		}
	}
	
	/**
	 * Click on view 
	 * In single pane, click on R.id.navigation_rl_container (which is a transparent view that covers the whole viewing area)
	 * toggles the navigator
	 * All the other view clicks are preferebly taken care off
	 * in their respective onclick listeners so onClick will only happen if we cklicked the container
	 */
	@Override
	public void onClick(View _v) {
		// Only the single-pane container is handled, and that is the only view given this
		// listener.
		switch(_v.getId()){
		case R.id.navigation_rl_container:
			//show the navigation if it is moved out, otherwise hide it
			if (mNavigationContainer.getTranslationX() < 0) 
				showNavigation(false);
			else
				hideNavigation(false);
			break;
		}
	}
	
	/**
	 * Tracks the current page of the pager again on resume
	 */
	public void onResume(){
		// Repeats tracking for the pager's current item. The navigation state is not changed.
		if(mPager != null){
			PagerAdapter pagerAdapter = mPager.getAdapter();
			if(pagerAdapter != null)
				trackArticle(mPager.getCurrentItem(), pagerAdapter);
		}
	}
	
	/*-----------------------------------------------------------------------------------------------
	 * General Method Callers for Updating Navigator-View
	-----------------------------------------------------------------------------------------------*/ 
	
	/**
	 * Getter for internally managed currentSelectedPage, reference to the index of the selected page in the actual pager
	 * @return
	 */
	public int getCurrentPageIndex(){
		return mCurrentSelectedPage;
	}
	
	/**
	 * Returns true if the navigation was visible in single pane mode
	 * If returns true, method automatically hides the navigation for you
	 * @return
	 */
	public boolean hideNavigationIfVisible(){
		boolean returnValue = false;
		//close navi when again select the navigation item
		if (!mIsMultiPane && mNavigationContainer.getTranslationX() > -1  && mIsVisible ){
			hideNavigation(false);
			returnValue = true;
		}
		return returnValue;
	}

	/**
	 * Hide actions only applicable in single pane mode
	 * @param _immediately if set to true does everything with no time offset
	 */
	private void hideNavigation(boolean _immediately){
		// Hiding takes 400 ms and showing takes 500 ms. The animation always starts from 0, so it
		// begins at the shown position.
		int time = 400;
		
		if (_immediately)
			time = 0;

		//in this case we animate the whole navigation, not only the listview, so we hide the whole layout
		ObjectAnimator.ofFloat(mNavigationContainer, "translationX", 0f, -mNavigation.getResources().getDimensionPixelOffset(R.dimen.navigation_single_pane_offset)).setDuration(time).start();
		// Once hidden, the active entry gets the normal background. showNavigation switches it to
		// the reverse one.
		mIsVisible = false;
		
		View child = findChildAt(mCurrentSelectedPage); 
		if(!mIsMultiPane && child != null)
			child.setBackgroundResource(mActiveBackgroundResourceId);
	}

	/**
	 * Show actions only applicable in single pane mode
	 * @param _immediately if set to true does everything with no time offset
	 */
	private void showNavigation(boolean _immediately){
		int time = 500;

		if (_immediately)
			time = 0;

		//in this case we animate the whole navigation, not only the listview, so we show the whole layout
		ObjectAnimator.ofFloat(mNavigationContainer, "translationX", -mNavigation.getResources().getDimensionPixelOffset(R.dimen.navigation_single_pane_offset), 0f).setDuration(time).start();
		mIsVisible = true;
		// Moves the pager back to the stored index before the navigation is shown.
		setCurrentPage(mCurrentSelectedPage);
		
		View child = findChildAt(mCurrentSelectedPage); 
		if(!mIsMultiPane && child != null)
			child.setBackgroundResource(mActiveReverseBackgroundResourceId);
	}
	
	/**
	 * Returns the view at a specific index, in  contrary to getChildAt, it will query the tag of the views, which navigation adapter will set to the index in the pager thats cliackable
	 * @param _position the position of the pager for which we should get the view
	 * @return
	 */
	private View findChildAt(int _position){
		// Looks only at rows that are currently laid out, matched by their Integer tag, not their
		// row position. Returns null for an index that is scrolled away. A tag that is not an
		// Integer throws ClassCastException.
		View currentChild = null;
		
		if(mNavigation != null){
			final int cnt = mNavigation.getChildCount(); 
			for(int i = 0; i < cnt; i++){
				View view = mNavigation.getChildAt(i);
				Object object = view.getTag();
				if(object != null){
					int curIndex = (Integer)object;
					if(curIndex == _position)
						return view;
				}
			}
		}
		
		return currentChild;
	}

	public void setCurrentPage(final int _index){
		mPager.setCurrentItem(_index);
	}
	
	public void setDisableTracking(final boolean _disableTracking){
		mDisableTracking = _disableTracking;
	}
	
	//indicates weather the Menu got pressed or not before onPageSelected is performed
	public static boolean SelectedOnMenu =false;

}
