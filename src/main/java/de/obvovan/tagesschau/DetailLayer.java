/*
 * Shows story detail pages in a pager, taking its dataset from a shared static list picked by an
 * index argument. onCreate reads the arguments and any saved state to find the dataset, a special
 * story and the current story id. onActivityCreated builds the page list, drops stoppers, adds the
 * special story if it is missing, opens the pager on the current story and sets up the navigation.
 * onPageFlip keeps the current id in step with the pager so that onSaveInstanceState can store it
 * for the next onCreate.
 */
package de.obvovan.tagesschau;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import de.obvovan.tagesschau.adapter.DetailPagerAdapter;
import de.obvovan.tagesschau.adapter.NavigationDetailAdapter;
import de.obvovan.tagesschau.controller.NavigationController;
import de.obvovan.tagesschau.dataset.DatasetBasic;
import de.obvovan.tagesschau.dataset.DatasetIndex;
import de.obvovan.tagesschau.dataset.DetailContainer;
import de.obvovan.tagesschau.dataset.items.BreakingNews;
import de.obvovan.tagesschau.dataset.items.Story;
import de.obvovan.tagesschau.dataset.items.StoryTeaser;
import de.obvovan.tagesschau.fragments.PopupLayer;
import de.obvovan.tagesschau.listener.ScrollViewListener;
import de.obvovan.tagesschau.views.ObservableScrollView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DetailLayer extends PopupLayer implements ScrollViewListener {

    public static final String KEY_LIST_INDEX = "pos";
    public static final String KEY_CATEGORY = "cat";
    public static final String KEY_SOPHORA_ID = "id";
    /**
     * Shared containers read by list index in onCreate; an index at or past the size leaves this
     * fragment without a dataset.
     */
    public static List<DetailContainer> sMapContent = new ArrayList<DetailContainer>(3);
    private boolean mIsBreakingNews;
    /**
     * Becomes true once a breaking news teaser's URL equals the push URL, and then stays true.
     */
    private boolean mIsInBreakingNews;
    private SearchView mSearchView;
    private Story mSpecialStory;
    private int mDatasetListIndex;
    private ArrayList<Story> mStories;
    private PagerAdapter mAdapter;
    private DatasetBasic mDataset;
    /**
     * Page index to date, created on the first commitPageDate call.
     */
    private ConcurrentHashMap<Integer, Long> mPageDates;
    /**
     * The current story id comes from the arguments, then from saved state, and afterwards from
     * each page flip.
     */
    private String mCurrentSophoraId, mPushNotificationMessage, mPushNotificationDetailsUrl;

    private void showCategoryLabel(boolean realForwardMode, int oldPos, int newPos) {
    }

    @Override
    public void onCreate(Bundle _savedInstanceState) {
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // A missing index defaults to 0, the first shared container.
        mDatasetListIndex = args.getInt(KEY_LIST_INDEX, 0);
        mCurrentSophoraId = args.getString(KEY_SOPHORA_ID);
        mIsBreakingNews = args.getBoolean("keyPush", false);
        mPushNotificationMessage = args.getString("keyPushMessage");
        mPushNotificationDetailsUrl = args.getString("keyPushUrl");

        // The saved instance state should win over frag args on first call
        if (_savedInstanceState != null) {
            mCurrentSophoraId = _savedInstanceState.getString("sophora");
            // Restores the category label saved by onSaveInstanceState; the cast needs the
            // flipper's current child to be a TextView.
            TextView tv = (TextView) mHeaderCategoryFlipper.getCurrentView();
            tv.setText(_savedInstanceState.getString("category"));
        }

        // If the index is out of range, or the container is null, both mDataset and mSpecialStory
        // stay null and onActivityCreated ends with a back press.
        if (mDatasetListIndex < sMapContent.size()) {
            DetailContainer content = sMapContent.get(mDatasetListIndex);
            if (content != null) {
                mDataset = content.getDsBasic();
                mSpecialStory = content.getSpecialStory();
            }
        }
        super.onCreate(_savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle _savedInstanceState) {

        if (mDataset != null) {
            // Push launches build teasers only when the dataset is an index; any other dataset
            // falls through to its contained stories.
            if (mIsBreakingNews && mDataset instanceof DatasetIndex) {
                DatasetIndex dsIndex = (DatasetIndex) mDataset;
                mStories = new ArrayList<Story>();
                ArrayList<BreakingNews> breakingStories = dsIndex.getBreakingNews();
                if (breakingStories != null && breakingStories.size() > 0) {
                    for (BreakingNews story : breakingStories) {
                        addStoryTeaser(story.getDetailsURL(), story.getHeadline());
                    }
                }
                // The push message gets its own teaser when no breaking news matched the push URL.
                // Example: breaking URLs A and B with push URL C give three pages: A, B, then C.
                if ((breakingStories == null || breakingStories.size() == 0 || !mIsInBreakingNews) && mPushNotificationMessage != null) {
                    addStoryTeaser(mPushNotificationDetailsUrl, mPushNotificationMessage);
                }
            } else {
                mStories = mDataset.getAllContainedStories();
            }
        }

        if (mStories != null) {
            // Stoppers are banners of the section page, not stories: neither the pager nor the
            // navigation lists them, so a navigation row's index is its page's index.
            Iterator<Story> iterator = mStories.iterator();
            while (iterator.hasNext()) {
                if ("stopper".equals(iterator.next().getType())) {
                    iterator.remove();
                }
            }
        }

        // With neither a list nor a special story there is nothing to page through, so the else
        // branch leaves via a back press.
        if (mStories != null || mSpecialStory != null) {

            if (mStories == null) {
                mStories = new ArrayList<Story>(1);
            }

            if (mSpecialStory != null) {
                boolean contain = false;

                // A duplicate is found by sophora id, so every story in the list needs a non-null
                // id here.
                for (int i=0; i<mStories.size(); i++) {
                    if (mStories.get(i).getSophoraId().equals(mSpecialStory.getSophoraId())) {
                        contain = true;
                        break;
                    }
                }

                if (!contain) {
                    // For a push the special story becomes the first page; otherwise it is
                    // appended as the last page.
                    if (mIsBreakingNews) {
                        mStories.add(0, mSpecialStory);
                    } else {
                        mStories.add(mSpecialStory);
                    }
                }
            }

            ActionBar ab = mActivity.getActionBar();
            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
            }

            // Setup the pager
            int defaultPageIndex = 0;
            // The first page whose id matches is shown. If there is no match, or the current id is
            // null, page 0 is shown.
            for (int i = 0; i < mStories.size(); i++) {
                if (mStories.get(i).getSophoraId().equals(mCurrentSophoraId)) {
                    defaultPageIndex = i;
                    break;
                }
            }

            // The pager adapter holds this list itself, and onPageFlip indexes the same list.
            mAdapter = new DetailPagerAdapter(mActivity, mStories, this, this);
            mPager.setAdapter(mAdapter);
            mPager.setCurrentItem(defaultPageIndex);

            // Initialize the navigation controller with all necessary references
            mNavController = new NavigationController(getActivity(), mNavigation, mPager, mIsMultiPane,
                    R.drawable.selector_navigation_item_selected, R.drawable.selector_navigation_item_selected_reverse,
                    R.drawable.selector_navigation_item_unselected, this);

            // Navigation is built here only when restoreNavigationState reports that it restored
            // nothing.
            if (!restoreNavigationState()) {
                int navSelection = defaultPageIndex;
                if (_savedInstanceState == null) {
                    // On a fresh start the navigation adapter gets a copy of the story list.
                    mNavigation.setAdapter(new NavigationDetailAdapter(mContext, new ArrayList<Story>(mStories)));
                } else {
                    // if we have orientation change
                    // put the cached navigation adapter back to its place
                    if (mActivity instanceof Search) {
                        // After recreation the adapter cached by the host activity is reused; any
                        // host other than Search is cast to Home.
                        mNavigation.setAdapter(((Search) mActivity).getLastNavigationAdapter());
                    } else {
                        mNavigation.setAdapter(((Home) mActivity).getLastNavigationAdapter());
                    }
                    // The saved selection defaults to 0 when the key is missing.
                    navSelection = _savedInstanceState.getInt("navSelection");
                }
                // In multi-pane mode a selection of 0 is not forwarded. In single pane every
                // selection, 0 included, is passed to the controller.
                if (navSelection > 0 || !mIsMultiPane) {
                    mNavController.onPageSelected(navSelection, true);
                }

            }
        } else {
            mActivity.onBackPressed();
        }

        if (mSearchView != null) {
            mSearchView.clearFocus();

        }

        super.onActivityCreated(_savedInstanceState);
    }

    private void addStoryTeaser(String detailsURL, String headline) {
        // The details URL doubles as the sophora id, so the id matching in onActivityCreated works
        // for teasers too.
        StoryTeaser para = new StoryTeaser(true, detailsURL, false);
        para.setHeadline(headline);
        para.setSophoraId(detailsURL);
        // The check stops once a match is found, so a later teaser cannot reset the flag to false.
        if (!mIsInBreakingNews && mPushNotificationDetailsUrl != null) {
            mIsInBreakingNews = detailsURL.equals(mPushNotificationDetailsUrl);
        }
        mStories.add(para);
    }

    @Override
    public void onSaveInstanceState(Bundle _outState) {
        // The navigation selection is stored only when onActivityCreated built a controller.
        if (mNavController != null) {
            _outState.putInt("navSelection", mNavController.getCurrentPageIndex());
        }
        _outState.putString("sophora", mCurrentSophoraId);
        // The header category text is saved so that onCreate can put it back.
        TextView tv = (TextView) mHeaderCategoryFlipper.getCurrentView();
        if (tv != null) {
            _outState.putString("category", tv.getText().toString());
        }
        super.onSaveInstanceState(_outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu _menu, MenuInflater _inflater) {
        // The search view is taken only when the host is Search; onActivityCreated clears its
        // focus.
        if (mActivity instanceof Search) {
            MenuItem searchItem = _menu.findItem(R.id.action_search);
            mSearchView = (SearchView) searchItem.getActionView();
            if (mSearchView != null) {
                mSearchView.setFocusable(false);
                mSearchView.clearFocus();
            }
        }
        super.onCreateOptionsMenu(_menu, _inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem _item) {
        boolean handled = false;
        // The action bar home button acts as a back press.
        if (_item.getItemId() == android.R.id.home) {
            mActivity.onBackPressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(_item);
        }
        return handled;
    }

    @Override
    protected void showPopup(byte _popupType) {
        // Font size popup
        if (_popupType == 1) {
            View view = mActivity.findViewById(R.id.action_font);
            if (mActivity instanceof Search) {
                if (view != null) {
                    // The popup is shifted so that its right edge lines up with the button and is
                    // raised by a quarter of the button's height. Example: a popup 300 wide on a
                    // 96 by 96 button gives x = -204 and y = -24.
                    mPopupFont.showAsDropDown(view, -mPopupFont.getWidth() + view.getWidth(), -view.getHeight() / 4);
                } else {
                    // Without the button view, the popup is pinned to the top right, one action
                    // bar height down.
                    mPopupFont.showAtLocation(getView(), Gravity.TOP | Gravity.RIGHT, 0, mActivity.getActionBar().getHeight());
                }
            } else {
                if (view != null) {
                    mPopupFont.showAsDropDown(view, -mPopupFont.getWidth() + view.getWidth(), -view.getHeight() / 4);
                } else {
                    mPopupFont.showAtLocation(getView(), Gravity.TOP | Gravity.RIGHT, 0, mActivity.getActionBar().getHeight());
                }
            }
        }
        // Share popup
        else if (_popupType == 2) {

            View view = mActivity.findViewById(R.id.action_share);
            if (view != null) {
                mPopupShare.showAsDropDown(view, -mPopupShare.getWidth() + view.getWidth(), -view.getHeight() / 4);
            } else {
                mPopupShare.showAtLocation(getView(), Gravity.TOP | Gravity.RIGHT, 0, mActivity.getActionBar().getHeight());
            }
        }
    }

    @Override
    public void commitPageDate(int pageIndex, long date) {
        if (mPageDates == null) {
            mPageDates = new ConcurrentHashMap<Integer, Long>(12);
        }
        // A later date for the same page replaces the earlier one.
        mPageDates.put(pageIndex, date);
    }

    @Override
    public void onPageFlip(int oldPos, int newPos) {
        if (mStories != null) {
            // newPos must be a valid index into mStories, the list given to the pager adapter.
            mCurrentSophoraId = mStories.get(newPos).getSophoraId();
        }
    }

    @Override
    public void onScrollChanged(ObservableScrollView observableScrollView, int mIndexInPager, int x, int y,
                                int oldx, int oldy) {

        // Any scroll hides the navigation; the controller exists only after onActivityCreated
        // found content.
        mNavController.hideNavigationIfVisible();
    }
}
