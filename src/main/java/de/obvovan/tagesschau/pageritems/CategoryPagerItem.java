/*
 * Shows one news category, or the federal-state list when the label is "Regional". loadData starts
 * a loader thread for the lowercased label. The result comes back through onReceiveData, which
 * builds the page after a delay. A DatasetCategory is built as a stopper view followed by teasers.
 * A DatasetRegional is built as a headline per state, each followed by that state's teasers.
 */
package de.obvovan.tagesschau.pageritems;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.dataset.DatasetBasic;
import de.obvovan.tagesschau.dataset.DatasetCategory;
import de.obvovan.tagesschau.dataset.DatasetRegional;
import de.obvovan.tagesschau.dataset.items.FederalState;
import de.obvovan.tagesschau.dataset.items.Story;
import de.obvovan.tagesschau.dataset.items.StoryTeaser;
import de.obvovan.tagesschau.interfaces.IPagerItemDateHandler;
import de.obvovan.tagesschau.net.TrackerLocator;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;

import java.util.ArrayList;

public class CategoryPagerItem extends BasicCategoryPagerItem {
    
    // sys
    private final byte LOAD_COMPLETE_CATEGORY = 1;
    
    // view
    private String mLabel;
    
    // data
    private boolean mIsCategoryRegional;
    
    private TrackerLocator mTracker;
    private boolean mShouldTrack;
    
    /**
     * A null label becomes "Inland", and the page then stays non-regional; otherwise "Regional" is
     * matched ignoring case.
     */
    private CategoryPagerItem(final Activity _act, final int _pos, final String _label) {
        super(_act, _pos);
        mLabel = _label;
        if (mLabel != null) {
            mIsCategoryRegional = mLabel.equalsIgnoreCase("Regional");
        } else {
            mLabel = "Inland";
        }
    }
    
    /**
     * Sets the date handler before the item is returned.
     */
    public static CategoryPagerItem newInstance(final Activity _act, final int _pos, final String _label, final IPagerItemDateHandler _dateHandler) {
        final CategoryPagerItem item = new CategoryPagerItem(_act, _pos, _label);
        item.setPageDateHandler(_dateHandler);
        return item;
    }
    
    /**
     * No page state is kept. onRestoreState only checks whether the bundle it gets is non-null.
     */
    @Override
    public Bundle onSaveState() {
        return new Bundle();
    }
    
    @Override
    public void onRestoreState(final Bundle _savedState) {
        // A non-null bundle marks the next build as an orientation rebuild, which onReceiveData
        // runs without delay.
        if (_savedState != null) {
            mRebuildDueToOrientationChange = true;
        } else {
            mRebuildDueToOrientationChange = false;
        }
    }
    
    @Override
    public void loadData(final Bundle _args) {
        boolean isErrorReload = false;
        boolean ignoreCache = false;
        if (_args != null) {
            if (_args.containsKey("isErrorReload")) {
                isErrorReload = _args.getBoolean("isErrorReload");
            }
            if (_args.containsKey("ignoreCache")) {
                ignoreCache = _args.getBoolean("ignoreCache");
            }
        }
        
        final String category = mLabel.toLowerCase();
        if (mIsCategoryRegional) {
            new LoaderThreadGeneric(mContext, LoaderThreadGeneric.CALL_CATEGORY_REGIONAL, mBaseThreadResultListener, LOAD_COMPLETE_CATEGORY, category, isErrorReload, ignoreCache).execute();
        } else {
            new LoaderThreadGeneric(mContext, LoaderThreadGeneric.CALL_CATEGORY, mBaseThreadResultListener, LOAD_COMPLETE_CATEGORY, category, isErrorReload, ignoreCache).execute();
        }
    }
    
    /**
     * Empty override, so a font change through this method does not resize this page.
     */
    @Override
    public void changeFontSize() {
    }
    
    @Override
    protected void onReceiveData(final int _requestCode, final DatasetBasic _ds) {
        super.onReceiveData(_requestCode, _ds);
        // The build waits 2000 ms normally and 0 ms after an orientation change. The no-argument
        // Handler posts to the looper of the thread that calls onReceiveData.
        int delay = 2000;
        if (mRebuildDueToOrientationChange) {
            delay = 0;
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The "Regional" page gets a DatasetRegional; datasets of other types are ignored
                // when the delayed build runs.
                if (_ds instanceof DatasetCategory) {
                    buildCategory((DatasetCategory) _ds);
                } else if (_ds instanceof DatasetRegional) {
                    buildRegional((DatasetRegional) _ds);
                }
            }
        }, delay);
    }
    
    /**
     * mDataset is set before buildTeasers so that each teaser's DetailContainer refers to this
     * dataset. The stopper view becomes the first child and the teasers follow it.
     */
    private void buildCategory(final DatasetCategory _ds) {
        mDataset = _ds;
        mLlContainer.removeAllViews();
        final View stopperV = mActivity.getLayoutInflater().inflate(R.layout.stoppers, null, false);
        mLlContainer.addView(stopperV);
        buildTeasers(stopperV, _ds.getStoryTeaser());
        // set stopper margins to align with nav and vizrt
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) stopperV.getLayoutParams();
        params.leftMargin = (int) (mActivity.getResources().getDimensionPixelSize(R.dimen.teaser_margin_left_to_outer_boarder) - mActivity.getResources().getDimension(
                R.dimen.start_teaser_padding_leftright));
        params.rightMargin = (int) mActivity.getResources().getDimension(R.dimen.vizrt_container_padding);
        // Swaps the status view for the filled scroll view.
        mStatusView.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
    }
    
    /**
     * Lists each federal state's name followed by its teasers.
     */
    private void buildRegional(final DatasetRegional _ds) {
        // buildTeasers runs once per state with no stopper view, so each state can show its own
        // top teaser. Every Story in a state's list must be a StoryTeaser, or the cast throws. A
        // null state list leaves the container empty but still shows the scroll view.
        mDataset = _ds;
        mLlContainer.removeAllViews();
        if (_ds.getFederalStates() != null) {
            for (final FederalState state : _ds.getFederalStates()) {
                final TextView tv = (TextView) mInflater.inflate(R.layout.article_paragraph_headline, mLlContainer, false);
                tv.setText(state.getTitle());
                mLlContainer.addView(tv);
                final ArrayList<StoryTeaser> teasers = new ArrayList<StoryTeaser>();
                for (final Story story : state.getStoryTeaserList()) {
                    teasers.add((StoryTeaser) story);
                }
                buildTeasers(null, teasers);
            }
        }
        mStatusView.setVisibility(View.GONE);
        mScrollView.setVisibility(View.VISIBLE);
    }
    
    public void shouldTrack() {
        mShouldTrack = true;
    }
    
    @Override
    public void trackArticle() {
        // Passes the current dataset, which is null until the first build.
        super.trackArticle(mDataset);
    }
}
