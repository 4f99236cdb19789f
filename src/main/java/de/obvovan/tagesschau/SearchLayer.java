/*
 * Fragment that shows search results as a pager of content pages with a navigation list beside it,
 * both fed from the static sResultContent list that the Search activity fills. Search creates it
 * after a first result page, appends later pages to the shared list and calls
 * notifyResultListChanged so both adapters refresh. A NavigationController ties list selection to
 * pager position. The navigation selection, a content id and the header category text are saved
 * with the instance state and restored on recreation. Font and share popups are placed next to
 * their action bar items.
 */
package de.obvovan.tagesschau;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import de.obvovan.tagesschau.adapter.NavigationAdapter;
import de.obvovan.tagesschau.adapter.NavigationSearchAdapter;
import de.obvovan.tagesschau.adapter.SearchPagerAdapter;
import de.obvovan.tagesschau.controller.NavigationController;
import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.fragments.PopupLayer;
import de.obvovan.tagesschau.listener.ScrollViewListener;
import de.obvovan.tagesschau.views.ObservableScrollView;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class SearchLayer extends PopupLayer implements ScrollViewListener {

    /**
     * Shared with Search, which sets it for a new query, appends later pages and clears it when
     * the activity finishes; both adapters built here read this list.
     */
    public static ArrayList<Content> sResultContent;

    /**
     * Dates per pager page index, created lazily on the first commitPageDate call.
     */
    private ConcurrentHashMap<Integer, Long> mPageDates;
    private PagerAdapter mAdapter;
    private SearchView mSearchView;
    private String mCurrentSophoraId;
 
    @Override
    public void onCreate(Bundle _savedInstanceState) {

        setHasOptionsMenu(true);
        // Restores the saved id and the category header text; the header flipper's current view is
        // assumed to be a TextView, as in onSaveInstanceState.
        if (_savedInstanceState != null) {
            mCurrentSophoraId = _savedInstanceState.getString("sophora");
            TextView tv = (TextView) mHeaderCategoryFlipper.getCurrentView();
            tv.setText(_savedInstanceState.getString("category"));
        }

        super.onCreate(_savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle _savedInstanceState) {

        // Without a result list there is nothing to show, so the fragment asks the activity to go
        // back.
        if (sResultContent != null) {
            
            mAdapter = new SearchPagerAdapter(mActivity, sResultContent, this, this);
            mPager.setAdapter(mAdapter);
            // Uses the activity's scroll listener, so scrolling to the end of this list makes
            // Search load the next page.
            mNavigation.setOnScrollListener(Search.sNavScrollListener);
            mNavController = new NavigationController(getActivity(), mNavigation, mPager, mIsMultiPane, R.drawable.selector_navigation_item_selected, R.drawable.selector_navigation_item_selected_reverse, R.drawable.selector_navigation_item_unselected, this);

            // When the controller cannot restore its own state, the list gets a fresh adapter on
            // first creation and the adapter retained by the activity after recreation, and the
            // saved selection is applied.
            if (!restoreNavigationState()) {
                int navIndex = 0;
                if (_savedInstanceState == null) {
                    mNavigation.setAdapter(new NavigationSearchAdapter(mContext, sResultContent));
                } else {
                    mNavigation.setAdapter(((Search) mActivity).getLastNavigationAdapter());
                    navIndex = _savedInstanceState.getInt("navSelection");
                }
                // In multi-pane mode with the first item selected no selection call is made; in
                // single-pane mode the first page is always selected.
                if (navIndex > 0 || !mIsMultiPane) {
                    mNavController.onPageSelected(navIndex, true);
                }

                ((SearchPagerAdapter) mAdapter).setCurrentItemIndex(navIndex);
            }
        } else {
            mActivity.onBackPressed();
        }

        if(mSearchView != null){
            mSearchView.clearFocus();
        }
        
        super.onActivityCreated(_savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle _outState) {
        _outState.putInt("navSelection", mNavController.getCurrentPageIndex());
        _outState.putString("sophora", mCurrentSophoraId);
        TextView tv = (TextView) mHeaderCategoryFlipper.getCurrentView();
        if (tv != null) {
            _outState.putString("category", tv.getText().toString());
        }

        super.onSaveInstanceState(_outState);
    }


    //##############################################################################################
    //  ab hier: Handling von Popups oben rechts
    //##############################################################################################
    @Override
    public void onCreateOptionsMenu(Menu _menu, MenuInflater _inflater) {
        if (_menu != null) {
            mSearchView = (SearchView) _menu.findItem(R.id.action_search).getActionView();
            if (mSearchView != null) {
                mSearchView.setFocusable(false);
                mSearchView.clearFocus();
            }
        }
        super.onCreateOptionsMenu(_menu, _inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem _item) {
        switch (_item.getItemId()) {
            default:
                return super.onOptionsItemSelected(_item);
        }
    }

    /**
     * A repeated page index overwrites the earlier date. The map is concurrent, so it can take
     * calls from several threads.
     */
    @Override
    public void commitPageDate(int _pageIndex, long _date) {
        if (mPageDates == null) {
            mPageDates = new ConcurrentHashMap<Integer, Long>(12);
        }

        mPageDates.put(_pageIndex, _date);
    }

    @Override
    public void onPageFlip(int _oldPos, int _newPos) {

    }

    @Override
    protected void showPopup(byte _popupType) {
        // 1: font popup, 2: share popup
        if (_popupType == 1) {
            View font = mActivity.findViewById(R.id.action_font);
            if (font != null) {
                // The x offset lines up the popup's right edge with the anchor's: a 300 px popup
                // on a 48 px icon gives -252. The popup then overlaps a quarter of the icon's
                // height. Without the anchor view it is shown at the top right, just below the
                // action bar.
                mPopupFont.showAsDropDown(font, -mPopupFont.getWidth() + font.getWidth(), -font.getHeight() / 4);
            } else {
                mPopupFont.showAtLocation(getView(), Gravity.TOP | Gravity.RIGHT, 0, mActivity.getActionBar().getHeight());
            }
        } else if (_popupType == 2) {
            View share = mActivity.findViewById(R.id.action_share);
            if (share != null) {
                mPopupShare.showAsDropDown(share, -mPopupShare.getWidth() + share.getWidth(), -share.getHeight() / 4);
            } else {
                mPopupShare.showAtLocation(getView(), Gravity.TOP | Gravity.RIGHT, 0, mActivity.getActionBar().getHeight());
            }
        }
    }

    /**
     * Search appends new pages to sResultContent before calling this, so refreshing both adapters
     * makes the new items appear in the navigation list and the pager.
     */
    public void notifyResultListChanged() {
        if (mNavigation != null) {
            NavigationAdapter nav = (NavigationAdapter) mNavigation.getAdapter();
            if (nav != null) {
                nav.notifyDataSetChanged();
            }
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView observableScrollView, int mIndexInPager, int x, int y, int oldx, int oldy) {
        // Any scroll in a content page closes an open navigation list.
        mNavController.hideNavigationIfVisible();

    }
}
