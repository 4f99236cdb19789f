/*
 * Lists stories for the detail navigation. Each row shows the teaser headline, or the headline
 * when the teaser one is null, plus a small picture. The row at the selected index gets the
 * selected background and every other row the unselected one, and each row is tagged with its
 * position.
 */
package de.obvovan.tagesschau.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.dataset.items.Story;
import de.obvovan.tagesschau.thread.ImageLoader;

import java.util.ArrayList;

public class NavigationDetailAdapter extends NavigationAdapter {
	
	private Context								mContext		= null;
	private ArrayList<Story>		mAdapterList	= null;
	private LayoutInflater				mInflater		= null;
	private ImageLoader					mImageLoader	= null;
	
	public NavigationDetailAdapter(Context _context, ArrayList<Story> _items) {
		mContext = _context;
		mAdapterList = _items;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A separate ImageLoader instance is built here instead of the shared one from
		// getInstance.
		mImageLoader = new ImageLoader(mContext, R.drawable.audio_teaser_logo_empty);
	}

	@Override
	public int getCount() {
		return mAdapterList != null ? mAdapterList.size() : 0;
	}

	@Override
	public Object getItem(int _pos) {
		// Negative positions also give null here, as do positions at or past the end and a null
		// list.
		return mAdapterList != null && _pos > -1 && _pos < mAdapterList.size() ? mAdapterList.get(_pos) : null;
	}

	@Override
	public long getItemId(int _pos) {
		return _pos;
	}

	@Override
	public View getView(int _pos, View _recycledView, ViewGroup _parent) {
		View v = _recycledView;
		if (v == null) {
			v = mInflater.inflate(R.layout.navigation_item_detail, null);
		}
		
		if (mCurrentSelectedIndex == _pos) {
			v.setBackgroundResource(R.drawable.selector_navigation_item_selected);
		} else {
			v.setBackgroundResource(R.drawable.selector_navigation_item_unselected);
		}
		
		v.setTag(_pos);
		Story story = mAdapterList.get(_pos);
		String value = story.getTeaserHeadline();
		
		TextView tv = (TextView) v.findViewById(R.id.navigation_item_tv_text);
		tv.setText(value != null ? value : story.getHeadline());
		
		ImageView iv = (ImageView) v.findViewById(R.id.navigation_item_iv);
		Image image = story.getFirstImageByKey("klein16x9");
		boolean isLastStory = false;
		// A story with no klein16x9 image falls back to its schlusslichtbanner6x1 banner, and the
		// download then requests that banner variant instead.
		if (image == null) {
			image = story.getFirstBannerByKey("schlusslichtbanner6x1");
			isLastStory = true;
		}
		// The placeholder is reset first, so a recycled row does not keep the previous story's
		// picture.
		iv.setImageResource(R.drawable.audio_teaser_logo_empty);
		if (image != null) {
			mImageLoader.download(isLastStory ? image.getVariantByKey("schlusslichtbanner6x1") : image.getVariantByKey("klein16x9"), iv);
		}
		// The picture view is hidden when the story has neither such an image nor a banner.
		iv.setVisibility(image != null ? View.VISIBLE : View.GONE);
		
		return v;
	}

}
