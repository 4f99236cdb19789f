/*
 * Shows one news category as a vertical list of story teasers. onCreate reads position and label
 * from the arguments, loadData starts a LoaderThreadGeneric for either the regional or the
 * ordinary category call, and onReceiveData passes a DatasetCategory to buildCategory.
 * buildCategory stores the dataset and rebuilds the container, filling each teaser through
 * populateBasicTeaserData and addRelatedContent. Related audio rows are routed back to onClick,
 * which asks the host activity to play them.
 */
package de.obvovan.tagesschau.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.obvovan.tagesschau.BaseActivity;
import de.obvovan.tagesschau.Home;
import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.dataset.DatasetBasic;
import de.obvovan.tagesschau.dataset.DatasetCategory;
import de.obvovan.tagesschau.dataset.items.Audio;
import de.obvovan.tagesschau.dataset.items.Content;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.dataset.items.StoryTeaser;
import de.obvovan.tagesschau.thread.LoaderThreadGeneric;

import java.util.ArrayList;

/**
 * This class shows a category resort.
 * The data is received from its parent Fragment ResortFragment.
 * 
 */
public class CategoryFragment extends ResortFragment implements View.OnClickListener {
	/**
	 * Category label from the arguments; loadData lower-cases it, and every teaser view then
	 * carries it as a tag.
	 */
	private String 		mLabel;
	/**
	 * True only for a label equal to "Regional" ignoring case; it selects the regional loader
	 * call.
	 */
	private boolean  	mIsCategoryRegional;

	/**
	 * Request code passed with every load that loadData starts.
	 */
	private final byte LOAD_COMPLETE_CATEGORY = 1;

	/**
	 * Dataset of the latest build, attached as a tag to every teaser view.
	 */
	private DatasetBasic mDataset;

	/**
	 * Stores pos and label as arguments and sets the target fragment; onCreate reads both values
	 * back.
	 */
	public static CategoryFragment newInstance(int _pos, String _label, Fragment _target) {
		CategoryFragment f = new CategoryFragment();
		f.setTargetFragment(_target, 0);
		Bundle args = new Bundle();
		args.putInt("pos", _pos);
		args.putString("label", _label);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		// Missing arguments give position 0 and an empty label, which is not regional.
		mPos = getArguments() != null ? getArguments().getInt("pos") : 0;
		mLabel = getArguments() != null ? getArguments().getString("label") : "";
		if (mLabel != null) {
			mIsCategoryRegional = mLabel.equalsIgnoreCase("Regional"); //$NON-NLS-1$
		} else {
			// A null label, such as arguments without a "label" key, falls back to this value and
			// leaves the regional flag false.
			mLabel = "Inland"; //$NON-NLS-1$
		}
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
		// Both flags stay false when args is null or a key is absent, and are handed to the loader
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
		// The loader receives the lower-cased label, so "Regional" becomes "regional"; mLabel is
		// overwritten so teaser tags carry the same value.
		final String category = mLabel.toLowerCase();
		mLabel = category;
		if (mIsCategoryRegional) {
			new LoaderThreadGeneric(getActivity(), LoaderThreadGeneric.CALL_CATEGORY_REGIONAL, mThreadResultListener, LOAD_COMPLETE_CATEGORY, category, isErrorReload, ignoreCache).execute();
		} else {
			new LoaderThreadGeneric(getActivity(), LoaderThreadGeneric.CALL_CATEGORY, mThreadResultListener, LOAD_COMPLETE_CATEGORY, category, isErrorReload, ignoreCache).execute();
		}
	}

	@Override
	protected void onReceiveData(int _requestCode, DatasetBasic _ds) {
		// Only a DatasetCategory builds the view; the request code is not examined.
		if (_ds instanceof DatasetCategory) {
			buildCategory((DatasetCategory) _ds);
		}
	}



	private void buildCategory(final DatasetCategory _ds) {
		// Set before buildTeasers, because populateBasicTeaserData tags each view with mDataset;
		// clearing the container makes a reload replace the teasers instead of appending to them.
		this.mDataset = _ds;
		mLlContainer.removeAllViews();

		buildTeasers(_ds.getStoryTeaser());
		
		// The status view is swapped for the scroll view only after every teaser has been added.
		mStatusView.setVisibility(View.GONE);
		mScrollView.setVisibility(View.VISIBLE);
	}

	/**
	 * Fills topline, headline and image, and sets the tags the shared teaser click listener reads:
	 * the story as the default tag, the dataset and label under view-id keys. A null view or story
	 * leaves everything untouched.
	 */
	private void populateBasicTeaserData(final View _view, final StoryTeaser _story, boolean _isTopBanner) {
		if (_view != null && _story != null) {
			_view.setTag(_story);
			_view.setTag(R.id.resort_teaser_ll_related, mDataset);
			_view.setTag(R.id.resort_teaser_tv_headline, mLabel);
			_view.setOnClickListener(Home.sTeaserClickListener);
			TextView tv = (TextView)_view.findViewById(R.id.resort_teaser_tv_topline);
			String topline = _story.getTopline();
			// A null or empty topline keeps whatever text the layout already holds.
			if (!TextUtils.isEmpty(topline)) {
				tv.setText(topline);
			} 
			tv = (TextView)_view.findViewById(R.id.resort_teaser_tv_headline);
			tv.setText(_story.getHeadline());
			
			ImageView iv = (ImageView)_view.findViewById(R.id.resort_teaser_iv_teaser);
			String url = null;
			// Normal teasers try image gross16x9, image mittel16x9, then banner klein16x9, each
			// time using the variant with the same key; a story with only a mittel16x9 image loads
			// that variant.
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
			// When nothing matches, url stays null and the image view keeps its layout content.
			if (url != null) {
				mImageLoader.download(url, iv);						
			}
		}
	}

	/**
	 * Only the first story that is top and not double gets the top layout, with related text
	 * always shown; every other story gets the default layout, with text only in landscape.
	 * Stories [top, top, normal] give one top teaser and two defaults.
	 */
	private void buildTeasers(final ArrayList<StoryTeaser> _stories) {
		if (_stories != null) {
			boolean topStoryHandled = false;
			for (int i = 0; i < _stories.size(); i++) {
				StoryTeaser story = _stories.get(i);
				if (story.getIsTopStory() && !story.getIsDoubleStory() && !topStoryHandled) {
					final View v = mInflater.inflate(R.layout.resort_topteaser, null);
					populateBasicTeaserData(v, story, true);
					addRelatedContent(story, v, true);
					mLlContainer.addView(v);
					topStoryHandled = true;
				} else {
					final View v = mInflater.inflate(R.layout.resort_teaser_default, null);
					populateBasicTeaserData(v, story, false);
					addRelatedContent(story, v, mIsLandscapeMode);
					mLlContainer.addView(v);
				}
			}
		}
	}

	/**
	 * Adds a row for each audio or video entry among the first two related items, then hides the
	 * container if there are no related items or none of them is audio or video.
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
				// Only audio rows get the content as tag and this fragment as click listener,
				// which lets onClick start playback.
				if (type.equals("audio")) { //$NON-NLS-1$
					final View v = mInflater.inflate(R.layout.resort_teaser_related, null);
					v.setTag(content);
					v.setOnClickListener(this);
					TextView tv = (TextView)v.findViewById(R.id.resort_teaser_related_tv);
					ImageView iv = (ImageView)v.findViewById(R.id.resort_teaser_related_iv);
					iv.setImageResource(R.drawable.ic_popup_sync_1);
					if (_showText) {
						// The headline is parsed as HTML with a trailing &raquo; entity, which
						// renders as a right guillemet.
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
				// A spacer follows every related item, including items of other types.
				mInflater.inflate(R.layout.home_list_spacer_small, container);
			}
			// Example: two related items of some other type add two spacers, and the container is
			// still hidden.
			if (!contentHandled) {
				container.setVisibility(View.GONE);
			}									
		} else {
			container.setVisibility(View.GONE);
		}		
	}

	@Override
	public void onClick(View v) {
		// Only views tagged with an Audio react; playback happens only when the host activity is a
		// BaseActivity.
		Object o = v.getTag();
		if (o instanceof Audio) {
			Activity a = getActivity();
			if (a instanceof BaseActivity) {
				((BaseActivity)a).playAudio((Audio)o);
			}
		}
		
	}
}
