/*
 * Lists videos as rows with a headline and a thumbnail, marking the row at the selected index with
 * a white background. Changing the list or the selected index calls notifyDataSetChanged so the
 * visible rows are rebuilt, and thumbnails are downloaded through ImageLoader.getInstance.
 */
package de.obvovan.tagesschau.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.dataset.items.Video;
import de.obvovan.tagesschau.thread.ImageLoader;

import java.util.ArrayList;

public class VideoScreenNavigationAdapter extends BaseAdapter {
	private Context					mContext;
	private LayoutInflater			mInflater;
	private ArrayList<Video> mAdapterList;
	private ImageLoader				mImageLoader;
	/**
	 * Starts at 0, so the first row is highlighted until another index is set.
	 */
	private int						mCurrentSelectedIndex;
	private int 					mColorSelected;
	
	public VideoScreenNavigationAdapter(Context _c, ArrayList<Video> _list) {
		mContext		= _c;
		mAdapterList	= _list;
		mInflater		= (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageLoader	= ImageLoader.getInstance(mContext);
		mColorSelected	= Color.WHITE;
	}
	
	public void setCurrentSelectedIndex(int _index) {
		// Skipping an unchanged index avoids rebuilding every row when the selection has not
		// moved.
		if (mCurrentSelectedIndex != _index) {
			mCurrentSelectedIndex = _index;
			notifyDataSetChanged();
		}
	}
	
	public ArrayList<Video> getAdapterList() {
		return mAdapterList;
	}
	
	public void setAdapterList(ArrayList<Video> _list) {
		mAdapterList = _list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mAdapterList != null ? mAdapterList.size() : 0;
	}

	@Override
	public Object getItem(int _position) {
		// A null list or a position at or past the end gives null.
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
			view = mInflater.inflate(R.layout.gallery_image_with_background_and_text, null);
		} else {
			view = _convertView;
		}
		
		ImageView iv = (ImageView) view.findViewById(R.id.gallery_image_iv_teaser);
		
		// The empty-teaser background shows behind the image view until a downloaded thumbnail
		// covers it.
		iv.setBackgroundResource(R.drawable.teaser_empty_small_cinema);
		
		Video 	video 		= mAdapterList.get(_position);
		view.setTag(video);
		
		TextView		tv		= (TextView) view.findViewById(R.id.gallery_image_tv_headline);
		tv.setText(video.getHeadline());
		
		String imageUrl = null;
		// The thumbnail is chosen in the order klein16x9, then mittel16x9, then gross16x9, and the
		// variant is read with the same key as the image that was found.
		Image image = video.getFirstImageByKey("klein16x9");
		
		if (image == null) {
			image = video.getFirstImageByKey("mittel16x9");
			if (image == null) {
				image = video.getFirstImageByKey("gross16x9");
				if (image != null) {
					imageUrl = image.getVariantByKey("gross16x9");
				}
			} else {
				imageUrl = image.getVariantByKey("mittel16x9");
			}
		} else {
			imageUrl = image.getVariantByKey("klein16x9");
		}
		
		// A URL of five characters or fewer counts as absent, and nothing is downloaded.
		if (imageUrl != null && imageUrl.length()>5) {
			mImageLoader.download(imageUrl, iv, true);
		}
		
		// Both branches set the colour because a recycled view keeps the background of the row it
		// showed before.
		if (mCurrentSelectedIndex == _position) {
			view.setBackgroundColor(mColorSelected);
		} else {
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		
		return view;
	}
}
