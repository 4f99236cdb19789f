/*
 * Pages full-size gallery pictures, inflating one ImageView per page and starting its download
 * through the shared ImageLoader. Pages are neither cached nor saved: each instantiateItem
 * inflates a fresh view, destroyItem only removes it, and saveState returns null.
 */
package de.obvovan.tagesschau.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.thread.ImageLoader;

import java.util.ArrayList;

public class GalleryPagerAdapter extends PagerAdapter {
	
	private Context							mContext		= null;
	private LayoutInflater			mInflater		= null;
	private ArrayList<Image>		mImages			= null;
	private ImageLoader					mImageLoader	= null;
	private View.OnClickListener	mClickListener	= null;
	
	public GalleryPagerAdapter(Context _context, ArrayList<Image> _images, View.OnClickListener _listener) {
		mContext = _context;
		mImages = _images;
		mClickListener = _listener;
		mImageLoader = ImageLoader.getInstance(mContext);
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public void destroyItem(View _pager, int _position, Object _view) {
		((ViewPager) _pager).removeView((ImageView) _view);
	}

	@Override
	public void finishUpdate(View _view) {
	}

	@Override
	public int getCount() {
		return mImages != null ? mImages.size() : 0;
	}

	@Override
	public Object instantiateItem(View _pager, int _position) {
		// With a null parent the inflater ignores the layout params of the XML root, so the
		// pager's own params apply once the view is added.
		ImageView iv = (ImageView) mInflater.inflate(R.layout.gallery_image, null);
		iv.setOnClickListener(mClickListener);
		iv.setScaleType(ImageView.ScaleType.FIT_START);
		iv.setAdjustViewBounds(true);
		Image image = mImages.get(_position);
		
		String url;
		
		// Variant order is gross16x9, then mittel16x9, then gross4x3 as the last resort, which is
		// looked up without first checking that the key exists.
		if(image.getVariantContainsKey("gross16x9")) {
			url = image.getVariantByKey("gross16x9");
		} else if(image.getVariantContainsKey("mittel16x9")) {
			url = image.getVariantByKey("mittel16x9");
		} else {
			url = image.getVariantByKey("gross4x3");
		}
		
		// URLs of five characters or fewer start no download, and the view keeps whatever the
		// inflated layout shows.
		if(url != null && url.length() > 5) {
			mImageLoader.download(url, iv);
		}
		
		((ViewPager) _pager).addView(iv, 0);
		return iv;
	}

	@Override
	public boolean isViewFromObject(View _view, Object _object) {
		return _view.equals(_object);
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void restoreState(Parcelable _parcel, ClassLoader _c) {
	}

	@Override
	public void startUpdate(View _pager) {
	}
	
	@Override
	public int  getItemPosition (Object _object) {
		// Every page counts as removed on notifyDataSetChanged, so all pages are rebuilt from
		// scratch.
		return POSITION_NONE;
	}
	
}
