/*
 * Supplies thumbnail ImageViews to a Gallery from a list of Image items, starting each picture's
 * download through the shared ImageLoader. Every view gets the teaser stamp size read once in the
 * constructor and is tagged with the details URL passed to the constructor.
 */
package de.obvovan.tagesschau.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.thread.ImageLoader;

import java.util.ArrayList;

public class ArticleGalleryAdapter extends BaseAdapter {
	
	private Context			mContext	= null;
	private ArrayList<Image>		mAdapterList	= null;
	private String				mDetailsURL;
	
	private ImageLoader	mImageLoader;
	private int					mImageWidth;
	private int					mImageHeight;
	
	public ArticleGalleryAdapter(Context _c, ArrayList<Image> _list, String _detailsURL) {
		mContext = _c;
		mAdapterList = _list;
		mDetailsURL = _detailsURL;
		mImageLoader = ImageLoader.getInstance(_c);
		
		Resources res = mContext.getResources();
		// getDimensionPixelOffset truncates the dimension to whole pixels; resolving it here
		// spares a resource lookup for every bound view.
		mImageWidth = res.getDimensionPixelOffset(R.dimen.teaser_stamp_width);
		mImageHeight = res.getDimensionPixelOffset(R.dimen.teaser_stamp_height);
	}

	@Override
	public int getCount() {
		return mAdapterList != null ? mAdapterList.size() : 0;
	}

	@Override
	public Object getItem(int _position) {
		// Positions at or past the end give null instead of an exception; negative positions are
		// not checked.
		return mAdapterList != null && _position < mAdapterList.size() ? mAdapterList.get(_position) : null;
	}

	@Override
	public long getItemId(int _position) {
		return _position;
	}

	@Override
	public View getView(int _position, View _convertView, ViewGroup _gallery) {
		ImageView view;
		// The cast relies on every convert view having come from this method, which only ever
		// creates ImageViews.
		if (_convertView == null) {
			view = new ImageView(mContext);
		} else {
			view = (ImageView) _convertView;
		}
		
		Image image = mAdapterList.get(_position);
		view.setTag(mDetailsURL);
		
		// The small 16:9 variant is preferred and the medium one is the fallback. With neither, no
		// download is started and the view is emptied.
		String url = image.getVariantByKey("klein16x9");
		if (url == null) {
			url = image.getVariantByKey("mittel16x9");
		}
		if (url != null) {
			mImageLoader.download(url, view);
		} else {
			view.setImageDrawable(null);
		}
		
		// Params are set on every bind, so new and recycled views alike get the fixed stamp size.
		Gallery.LayoutParams lp = new Gallery.LayoutParams(mImageWidth, mImageHeight);
		view.setLayoutParams(lp);

		return view;
	}
	
}
