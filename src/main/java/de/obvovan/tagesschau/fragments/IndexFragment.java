/*
 * Shows the index page as a list of story teasers. loadData starts a LoaderThreadGeneric index
 * call, and a DatasetIndex arriving in onReceiveData goes to buildView. buildView first writes the
 * weather details and TS24 URLs into static fields of WeatherFragment and Ts24Fragment, where
 * those fragments can read them. It then rebuilds the teaser list through populateBasicTeaserData
 * and addRelatedContent.
 */
package de.obvovan.tagesschau.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.obvovan.tagesschau.Home;
import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.dataset.DatasetBasic;
import de.obvovan.tagesschau.dataset.DatasetIndex;
import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.dataset.items.StoryTeaser;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;

import java.util.ArrayList;

/**
 * Loads the index data and shows its story teasers in this fragment.
 * 
 */
public class IndexFragment extends ResortFragment {

	/**
	 * Request code passed with the index load.
	 */
	private final byte LOAD_COMPLETE_INDEX = 1;

	/**
	 * Stores pos as an argument and sets the target fragment; onCreate reads pos back, falling
	 * back to 0.
	 */
	public static IndexFragment newInstance(int _pos, Fragment _target) {
		IndexFragment f = new IndexFragment();
		f.setTargetFragment(_target, 0);
		Bundle args = new Bundle();
		args.putInt("pos", _pos);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		mPos = getArguments() != null ? getArguments().getInt("pos") : 0;
	}

	@Override
	public void onActivityCreated(Bundle _savedInstanceState) {
		super.onActivityCreated(_savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void changeFontSize() {
	}

	@Override
	public void loadData(final Bundle _args) {
		// Both flags stay false unless args holds the matching keys; they go to the loader
		// unchanged.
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
		// The index call needs no category, so null is passed.
		new LoaderThreadGeneric(getActivity(), LoaderThreadGeneric.CALL_INDEX, mThreadResultListener, LOAD_COMPLETE_INDEX, null, isErrorReload, ignoreCache).execute();
	}


	@Override
	protected void onReceiveData(int _requestCode, DatasetBasic _ds) {
		// Only a DatasetIndex builds the view; other types are ignored.
		if (_ds instanceof DatasetIndex) {
			buildView((DatasetIndex)_ds);
		}
	}


	private void buildView(final DatasetIndex _ds) {
		// Both static URLs are replaced on every successful index load, so they always reflect the
		// latest dataset.
		WeatherFragment.sWeatherDetailsURL = _ds.getWeatherDetailsURL();
		Ts24Fragment.sTS24URL = _ds.getTs24URL();
		// Clearing first makes a reload replace the teasers instead of appending to them.
		mLlContainer.removeAllViews();
		
		ArrayList<StoryTeaser> stories = _ds.getStoryTeaser();
		if (stories != null) {
			// Only the first top, non-double story gets the top layout; later top stories fall
			// through to the default layout, where related text appears only in landscape.
			boolean topStoryHandled = false;
			for (int i = 0; i < stories.size(); i++) {
				StoryTeaser story = stories.get(i);
				if (story.getIsTopStory() && !story.getIsDoubleStory() && !topStoryHandled) {
					// Inflating against the container with attachToRoot false resolves layout
					// parameters for the container; addView below attaches the view once.
					final View v = mInflater.inflate(R.layout.resort_topteaser, mLlContainer, false);
					populateBasicTeaserData(v, story, true);
					addRelatedContent(story, v, true);
					mLlContainer.addView(v);
					topStoryHandled = true;
				} else {
					final View v = mInflater.inflate(R.layout.resort_teaser_default, mLlContainer, false);
					populateBasicTeaserData(v, story, false);
					addRelatedContent(story, v, mIsLandscapeMode);
					mLlContainer.addView(v);
				}
			}
		}

		mStatusView.setVisibility(View.GONE);
		mScrollView.setVisibility(View.VISIBLE);
	}


	/**
	 * Sets the tags the shared teaser click listener reads, then topline, headline and image; a
	 * null view or story leaves everything untouched.
	 */
	private void populateBasicTeaserData(final View _view, final StoryTeaser _story, boolean _isTopBanner) {
		if (_view != null && _story != null) {
			// The default tag is the value of getSophoraId rather than the story object, and no
			// label tag is set.
			_view.setTag(_story.getSophoraId());
			_view.setTag(R.id.resort_teaser_ll_related, mDataset);
			_view.setOnClickListener(Home.sTeaserClickListener);
			TextView tv = (TextView)_view.findViewById(R.id.resort_teaser_tv_topline);
			// The topline is set even when null or empty, which replaces any text from the layout.
			tv.setText(_story.getTopline());
			tv = (TextView)_view.findViewById(R.id.resort_teaser_tv_headline);
			tv.setText(_story.getHeadline());
			
			ImageView iv = (ImageView)_view.findViewById(R.id.resort_teaser_iv_teaser);
			String url = null;
			// Normal teasers try image gross16x9, image mittel16x9, then banner klein16x9, each
			// time taking the variant with the same key.
			if (!_isTopBanner && _story.getImagesContainsMedia()) {
				Image image = _story.getFirstImageByKey("gross16x9");
				if (image == null) {
					image = _story.getFirstImageByKey("mittel16x9");
					if (image == null) {
						image = _story.getFirstBannerByKey("klein16x9");
						if (image != null) {
							url = image.getVariantByKey("klein16x9");
						}
					} else {
						url = image.getVariantByKey("mittel16x9");
					}
				} else {
					url = image.getVariantByKey("gross16x9");
				}
			} else if (_isTopBanner && _story.getBannerContainsValidMedia()) {
				Image image = _story.getFirstBannerByKey("banner3x1");
				if (image == null) {
					image = _story.getFirstBannerByKey("gross16x9");
					if (image == null) {
						image = _story.getFirstBannerByKey("mittel16x9");
						if (image != null) {
							url = image.getVariantByKey("mittel16x9");
						}
					} else {
						url = image.getVariantByKey("gross16x9");
					}
				} else {
					url = image.getVariantByKey("banner3x1");
				}
			}
			// Without a matching variant no download starts and the image view keeps its layout
			// content.
			if (url != null) {
				mImageLoader.download(url, iv);						
			}
		}
	}

	/**
	 * Adds rows for audio or video among the first two related items, showing headlines only when
	 * _showText is set; the container is hidden when there are no related items or none of them
	 * matches.
	 */
	private void addRelatedContent(final StoryTeaser _story, final View _parent, final boolean _showText) {
		boolean contentHandled;
		final LinearLayout container = (LinearLayout)_parent.findViewById(R.id.resort_teaser_ll_related);
		if (_story.getHasRelatedItems()) {
			final ArrayList<Content> relatedList = _story.getFirstTwoRelatedItems();
			contentHandled = false;
			for (int i = 0; i < relatedList.size(); i++) {
				final Content content = relatedList.get(i);
				String type = content.getType();
				// Rows here get no tag or click listener, so tapping a related row has no handler
				// of its own.
				if (type.equals("audio")) { //$NON-NLS-1$
					final View v = mInflater.inflate(R.layout.resort_teaser_related, null);
					TextView tv = (TextView)v.findViewById(R.id.resort_teaser_related_tv);
					ImageView iv = (ImageView)v.findViewById(R.id.resort_teaser_related_iv);
					iv.setImageResource(R.drawable.ic_popup_sync_1);
					if (_showText) {
						tv.setText(Html.fromHtml(content.getHeadline() + " &raquo;")); //$NON-NLS-1$
					} else {
						tv.setText(""); //$NON-NLS-1$
					}
					container.addView(v);
					contentHandled = true;
				} else if (type.equals("video")) { //$NON-NLS-1$
					final View v = mInflater.inflate(R.layout.resort_teaser_related, null);
					TextView tv = (TextView)v.findViewById(R.id.resort_teaser_related_tv);
					ImageView iv = (ImageView)v.findViewById(R.id.resort_teaser_related_iv);
					iv.setImageResource(R.drawable.ic_popup_sync_4);
					if (_showText) {
						tv.setText(Html.fromHtml(content.getHeadline() + " &raquo;")); //$NON-NLS-1$
					} else {
						tv.setText(""); //$NON-NLS-1$
					}
					container.addView(v);
					contentHandled = true;
				}
				// A spacer follows every related item, whatever its type.
				mInflater.inflate(R.layout.home_list_spacer_small, container);
			}
			// Example: one related item of another type adds only a spacer, and the container is
			// then hidden.
			if (!contentHandled) {
				container.setVisibility(View.GONE);
			}									
		} else {
			container.setVisibility(View.GONE);
		}		
	}

}
