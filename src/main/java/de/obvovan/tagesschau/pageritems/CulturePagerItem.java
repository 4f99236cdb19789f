/*
 * Shows culture videos as a grid of teasers. loadData starts the culture loader, and onReceiveData
 * builds the page at once when a DatasetCulture arrives. buildView collects every video from the
 * archive days in order and fills rows of three slots. It sizes each image to a column width
 * worked out from the container width and a column count of 2 or 3. The page uses its own
 * ImageLoader, created in the constructor.
 */
package de.obvovan.tagesschau.pageritems;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.dataset.DatasetBasic;
import de.obvovan.tagesschau.dataset.DatasetCulture;
import de.obvovan.tagesschau.dataset.items.ArchiveDay;
import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.dataset.items.Video;
import de.obvovan.tagesschau.interfaces.IPagerItemDateHandler;
import de.obvovan.tagesschau.net.TrackerLocator;
import de.obvovan.tagesschau.thread.ImageLoader;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;

import java.util.ArrayList;

public class CulturePagerItem extends DefaultPagerItem {
    
    // sys
    private final byte LOAD_COMPLETE_CULTURE = 1;
    
    private TrackerLocator mTracker;
    private boolean mShouldTrack;
    private boolean mTopSpacingAdded;
    
    private CulturePagerItem(final Activity _act, final int _pos) {
        super(_act, _pos);
        // Replaces the inherited image loader with one built with -1.
        mImageLoader = new ImageLoader(_act, -1);
    }
    
    public static CulturePagerItem newInstance(final Activity _act, final int _pos, final IPagerItemDateHandler _dateHandler) {
        final CulturePagerItem item = new CulturePagerItem(_act, _pos);
        item.setPageDateHandler(_dateHandler);
        return item;
    }
    
    @Override
    public Bundle onSaveState() {
        // Nothing is saved; onRestoreState only checks whether a bundle is non-null.
        final Bundle outState = new Bundle();
        return outState;
    }
    
    @Override
    public void onRestoreState(final Bundle _savedState) {
        // A non-null bundle marks the page as rebuilt after an orientation change.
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
        
        // The culture call takes no argument; the result returns with request code
        // LOAD_COMPLETE_CULTURE.
        new LoaderThreadGeneric(mContext, LoaderThreadGeneric.CALL_CULTURE, mBaseThreadResultListener, LOAD_COMPLETE_CULTURE, null, isErrorReload, ignoreCache).execute();
    }
    
    /**
     * Empty override: font changes do not resize this page through this method.
     */
    @Override
    public void changeFontSize() {
    }
    
    @Override
    protected void onReceiveData(final int _requestCode, final DatasetBasic _ds) {
        super.onReceiveData(_requestCode, _ds);
        // Unlike the category page there is no build delay, and datasets of other types are
        // ignored.
        if (_ds instanceof DatasetCulture) {
            buildView((DatasetCulture) _ds);
        }
    }
    
    private void buildView(final DatasetCulture _ds) {
        // add top spacing only once
        if (!mTopSpacingAdded) {
            // removeAllViews does not reset padding, so without the flag every rebuild would add
            // another teaser spacing to the top padding.
            mTopSpacingAdded = true;
            mLlContainer.setPadding(mLlContainer.getPaddingLeft(), mLlContainer.getPaddingTop() + mContext.getResources().getDimensionPixelSize(R.dimen.teaser_spacing),
                    mLlContainer.getPaddingRight(), mLlContainer.getPaddingBottom());
        }
        mLlContainer.removeAllViews();
        final Resources res = mContext.getResources();
        int containerWidth = mLlContainer.getWidth();
        // Width is 0 before the first layout pass, so the display width is used instead, less the
        // navigation's width beside the pages (landscape) or its strip (portrait).
        if (containerWidth == 0) {
            containerWidth = mActivity.getWindowManager().getDefaultDisplay().getWidth();
            containerWidth -= res.getDimensionPixelOffset(mIsLandscapeMode ? R.dimen.home_navigation_default_width : R.dimen.home_navigation_strip_width);
        }
        
        // The column count only affects the width calculation. Every row layout still has three
        // slots.
        int teaserColumns;
        if (mIsLandscapeMode) {
            teaserColumns = 3;
        } else {
            teaserColumns = 2;
        }
        // Integer arithmetic. Example: a 1000 px container, 20 px navigation margin, 10 px spacing
        // and 3 columns give (1000 - 20 - 10 * 2) / 3 = 320 px.
        final int availableSmallTeaserWidth = (containerWidth - res.getDimensionPixelOffset(R.dimen.teaser_margin_left_to_navigation) - res.getDimensionPixelOffset(R.dimen.teaser_spacing)
                * (teaserColumns - 1))
                / teaserColumns;
        
        // With no archive days no teasers are added, but the status view is still swapped for the
        // scroll view.
        final ArrayList<ArchiveDay> days = _ds.getArchiveDays();
        if (days != null) {
            final ArrayList<Video> videos = new ArrayList<Video>();
            // collect all videos
            for (int i = 0; i < days.size(); i++) {
                final ArchiveDay day = days.get(i);
                if (day.getHasTeaserContent()) {
                    final ArrayList<Content> contents = day.getTeaserContent();
                    for (int j = 0; j < contents.size(); j++) {
                        final Content c = contents.get(j);
                        // Items of type "video" are cast to Video; all other types are skipped.
                        if (c.getType().equals("video")) {
                            videos.add((Video) c);
                        }
                    }
                }
            }
            // fill rows of up to three video teasers
            if (videos.size() > 0) {
                final int size = videos.size();
                // videosDone advances only when a slot is filled, so the loop ends once every
                // video is placed. Example: 7 videos give rows of 3, 3 and 1, and the last row has
                // two hidden slots.
                for (int videosDone = 0; videosDone < size;) {
                    final View parent = mInflater.inflate(R.layout.resort_culture_teasers_default, null);
                    for (int i = 0; i < 3; i++) {
                        View v;
                        switch (i) {
                            case 0:
                                v = parent.findViewById(R.id.culture_teasers_rl_one);
                                break;
                            
                            case 1:
                                v = parent.findViewById(R.id.culture_teasers_rl_two);
                                break;
                            
                            case 2:
                                v = parent.findViewById(R.id.culture_teasers_rl_three);
                                break;
                            
                            default:
                                v = null;
                                break;
                        }
                        if (v != null) {
                            if (videosDone < size) {
                                final Video video = videos.get(videosDone++);
                                v.setTag(video);
                                v.setOnClickListener(mVideoTeaserClickListener);
                                final TextView tvDate = (TextView) v.findViewById(R.id.resort_teaser_tv_date);
                                // add oclock to date text
                                tvDate.setText(video.getDateString() + " Uhr");
                                final TextView tvHeadline = (TextView) v.findViewById(R.id.resort_teaser_tv_headline);
                                tvHeadline.setText(video.getHeadline());
                                final ImageView iv = (ImageView) v.findViewById(R.id.resort_teaser_iv_teaser);
                                // Keeps a 16:9 ratio, e.g. a width of 320 gives a height of 180.
                                iv.getLayoutParams().height = (int) ((availableSmallTeaserWidth / 16.0f) * 9.0f);
                                iv.getLayoutParams().width = availableSmallTeaserWidth;
                                // The image comes from "mittel16x9" or else "klein16x9". The URL
                                // then uses the "mittel16x9" variant when that image has one, and
                                // the "klein16x9" variant otherwise.
                                Image image = video.getFirstImageByKey("mittel16x9");
                                if (image == null) {
                                    image = video.getFirstImageByKey("klein16x9");
                                }
                                if (image != null) {
                                    if (image.getVariantContainsKey("mittel16x9")) {
                                        mImageLoader.download(image.getVariantByKey("mittel16x9"), iv, true);
                                    } else {
                                        mImageLoader.download(image.getVariantByKey("klein16x9"), iv, true);
                                    }
                                }
                            } else {
                                // INVISIBLE rather than GONE keeps the empty slot's space, so a
                                // short last row stays aligned with the full rows.
                                v.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                    mLlContainer.addView(parent);
                }
            }
        }
        // Runs even when no video was found, so the page shows an empty scroll view rather than
        // the status view.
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
