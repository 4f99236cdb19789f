/*
 * Feeds a thumbnail strip for the gallery screen, one inflated framed image per picture, and marks
 * the current picture with a white background. setCurrentSelectedIndex moves that mark and rebinds
 * the list only when the index actually changes.
 */
package de.obvovan.tagesschau.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.thread.ImageLoader;

import java.util.ArrayList;

public class GalleryScreenNavigationAdapter extends BaseAdapter {
	
	private Context			mContext					= null;
	private ArrayList<Image>		mAdapterList			= null;
	private LayoutInflater			mInflater				= null;
	private ImageLoader				mImageLoader			= null;
	/**
	 * Position drawn with the highlight; it starts at the first item.
	 */
	private int 					mCurrentSelectedIndex	= 0;
	private int						mColorSelected			= 0; 
	
	public GalleryScreenNavigationAdapter(Context _c, ArrayList<Image> _list) {
		mContext = _c;
		mAdapterList = _list;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageLoader = ImageLoader.getInstance(mContext);
		mColorSelected = Color.WHITE;
	}
	
	public void setCurrentSelectedIndex(int _index) {
		// Skipping an unchanged index avoids notifyDataSetChanged and the full rebind it triggers.
		if (mCurrentSelectedIndex != _index) {
			mCurrentSelectedIndex = _index;
			notifyDataSetChanged();
		}
	}

	public ArrayList<Image> getAdapterList() {
		return mAdapterList;
	}

	@Override
	public int getCount() {
		return mAdapterList != null ? mAdapterList.size() : 0;
	}
	
	@Override
	public Object getItem(int _position) {
		// A null list or a position at or past the end gives null; negative positions are not
		// checked.
		return mAdapterList != null && _position < mAdapterList.size() ? mAdapterList.get(_position) : null;
	}

	@Override
	public long getItemId(int _position) {
		return _position;
	}
	

	@Override
	public View getView(int _position, View _convertView, ViewGroup _gallery) {
		View view;
		if (_convertView == null) {
			view = mInflater.inflate(R.layout.gallery_image_with_background, null);
		} else {
			view = _convertView;
		}
		
		ImageView iv = (ImageView) view.findViewById(R.id.gallery_image_iv);
		// The placeholder is set on each bind, so a recycled view does not keep the previous
		// thumbnail, above all when no download starts.
		iv.setImageResource(R.drawable.teaser_empty_small_cinema);
		Image image = mAdapterList.get(_position);
		
		String url;
		
		// Smallest variant first: klein16x9, mittel16x9, gross16x9, then gross4x3 without checking
		// that key.
		if(image.getVariantContainsKey("klein16x9")) {
			url = image.getVariantByKey("klein16x9");
		} else if(image.getVariantContainsKey("mittel16x9")) {
			url = image.getVariantByKey("mittel16x9");
		} else if(image.getVariantContainsKey("gross16x9")) {
			url = image.getVariantByKey("gross16x9");
		} else {
			url = image.getVariantByKey("gross4x3");
		}
		
		if(url != null && url.length() > 5) {
			mImageLoader.download(url, iv);
		}
		
		// Both branches set a background, so a recycled view drops a highlight left over from
		// another position.
		if (mCurrentSelectedIndex == _position) {
			view.setBackgroundColor(mColorSelected);
		} else {
			view.setBackgroundColor(Color.TRANSPARENT);
		}

		return view;
	}
	
}
