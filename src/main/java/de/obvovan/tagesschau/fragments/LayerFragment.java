package de.obvovan.tagesschau.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ViewFlipper;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.controller.NavigationController;
import de.obvovan.tagesschau.controller.NavigationState;
import de.obvovan.tagesschau.interfaces.IOnPageFlipListener;
import de.obvovan.tagesschau.interfaces.IPagerItemDateHandler;

import java.util.Date;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base fragment holding a pager and its navigation; navigation states are kept per fragment id.
 */
public abstract class LayerFragment extends Fragment implements IOnPageFlipListener, IPagerItemDateHandler {

	/**
	 * Shared by all instances and keyed by mID. An entry stays until restoreNavigationState
	 * removes it.
	 */
	public static ConcurrentHashMap<Integer, NavigationState> sNavigationStates = new ConcurrentHashMap<Integer, NavigationState>(5);
	/**
	 *  ref to activity
	 */
	protected Activity mActivity;
	/**
	 * ref to activity context
	 */
	protected Context        				mContext;
	/**
	 * dates of the pager pages
	 */
	protected ConcurrentHashMap<Integer, Long>	mPageDates;
	/**
	 * pager
	 */
	protected ViewPager     					mPager;
	/**
	 * nav controller: coordinates pager and menu
	 */
	protected NavigationController 				mNavController;
	
	/**
	 * menu list view
	 */
	protected ListView							mNavigation;
	/**
	 * flipper for the category title in the action bar
	 */
	protected ViewFlipper 	 					mHeaderCategoryFlipper;
	/**
	 * indicator if current configuration is multi pane
	 */
	protected boolean 							mIsMultiPane;
	/**
	 * id for this fragment instance
	 */
	protected int 								mID;

	@Override
	public void onAttach(Activity _activity) {
		mActivity = getActivity();
		mContext = mActivity.getApplicationContext();
		
		// Looked up in the activity's layout, so it is found only if the activity has already set
		// its content view.
		mHeaderCategoryFlipper = (ViewFlipper) _activity.findViewById(R.id.actionbar_custom_flipper_category);
		
		super.onAttach(_activity);
	}

	@Override
	public void onCreate(Bundle _savedInstanceState) {
		// A restored id keeps the sNavigationStates key stable across re-creation. A new instance
		// draws a time-seeded id in 0..7499999.
		if (_savedInstanceState != null) {
			mID = _savedInstanceState.getInt("id");
		} else {
			mID = new Random(new Date().getTime()).nextInt(7500000);
		}
		
		super.onCreate(_savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
		final View view = _inflater.inflate(R.layout.fragment_pager, null);
		
		mPager = (ViewPager) view.findViewById(R.id.pager);
		mNavigation = (ListView) mActivity.findViewById(R.id.navigation_lv);
		
		// the navigation container only exists in the single pane layout
		View v = mActivity.findViewById(R.id.navigation_rl_container);
		// A null result means multi pane.
		mIsMultiPane = v == null;
		return view;
	}

	/**
	 * Passes the resume on to the navigation controller.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		// The controller may not exist yet.
		if (mNavController != null) {
			mNavController.onResume();
		}
	}

	@Override
	public void onSaveInstanceState( Bundle _outState )
	{
		// Saved so onCreate can restore the same id.
		_outState.putInt("id", mID);
		super.onSaveInstanceState(_outState);
	}

	public NavigationController getNavigationController() {
		return mNavController;
	}
	
	/**
	 * Stores the menu adapter and current page under this fragment's id. Does nothing until both
	 * the menu and the controller exist.
	 */
	public void saveNavigationState() {
		if (mNavigation != null && mNavController != null) {
			NavigationState state = new NavigationState(mNavigation.getAdapter(), mNavController.getCurrentPageIndex());
			sNavigationStates.put(mID, state);
		}
	}

	public boolean restoreNavigationState() {
		boolean stateRestored = false;
		if (mNavigation != null && mNavController != null) {
			// remove() makes a saved state usable once. A second call returns false.
			NavigationState state = sNavigationStates.remove(mID);
			if (state != null) {
				mNavigation.setAdapter(state.getAdapter());
				mNavController.onPageSelected(state.getSelectedIndex());
				stateRestored = true;
			}
		}
		return stateRestored;
	}
	
	public int getID() {
		return mID;
	}

	
}
