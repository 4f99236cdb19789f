/*
 * Fills a Gallery with one ImageView per Image in the list, reusing any view the gallery hands
 * back. getView loads the "gross16x9" variant through the shared ImageLoader, or clears the view
 * when that variant is missing. It then sizes the view to the width and height given to the
 * constructor. The list is kept as passed in, and getAdapterList returns that same list.
 */
package de.obvovan.tagesschau.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import de.obvovan.tagesschau.R;
import de.obvovan.tagesschau.dataset.items.Image;
import de.obvovan.tagesschau.net.TrackerLocator;
import de.obvovan.tagesschau.thread.ImageLoader;

import java.util.ArrayList;

public class WeatherScreenAdapter extends BaseAdapter
{
	private Context mContext;

	private ArrayList<Image> mAdapterList;

	private LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	private TrackerLocator mTracker;

	private int mImageWidth;
	private int mImageHeight;
	private boolean mCenterCrop;

	public WeatherScreenAdapter(Context _c, ArrayList<Image> _list, int _imageWidth, int _imageHeight, boolean _centerCrop)
	{
		this.mContext = _c;
		this.mAdapterList = _list;

		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mImageLoader = ImageLoader.getInstance(mContext);
		mTracker = new TrackerLocator(mContext);

		mImageWidth = _imageWidth;
		mImageHeight = _imageHeight;
		mCenterCrop = _centerCrop;
	}

	public ArrayList<Image> getAdapterList()
	{
		return mAdapterList;
	}

	public int getCount()
	{
		// A null list counts as empty, so the gallery shows nothing instead of failing.
		return mAdapterList != null ? mAdapterList.size() : 0;
	}

	public Object getItem(int _position)
	{
		// Gives null for a null list or a position past the end; a negative position is not
		// checked.
		return mAdapterList != null && _position < mAdapterList.size() ? mAdapterList.get(_position) : null;
	}

	public long getItemId(int _position)
	{
		return _position;
	}

	//---------------------------------------------------------------------------------------
	//--------------------------------------------------------------------------------------- getView

	public View getView(int _position, View _convertView, ViewGroup _gallery)
	{
		ImageView _image;

		if (_convertView == null)
		{
			// The cast needs the root of gallery_image to be an ImageView.
			_image = (ImageView) mInflater.inflate(R.layout.gallery_image, null);
		}
		else
		{
			_image = (ImageView) _convertView;
		}

		Image _ip = mAdapterList.get(_position);

		// nur die Variante "gross16x9" laden, falls vorhanden
		if (_ip.getVariantContainsKey("gross16x9"))
		{
			String url = _ip.getVariantByKey("gross16x9");
			mImageLoader.download(url, _image);
		}
		else
		{
			// Without this, a reused view would keep the previous item's picture.
			_image.setImageDrawable(null);
		}

		ViewGroup.LayoutParams _params = _image.getLayoutParams();

		// A reused view already has the scale type set on its first pass, so only its size is
		// updated here.
		if (_params != null)
		{
			_params.height = mImageHeight;
			_params.width = mImageWidth;
		}
		else
		{
			// A view inflated with a null parent has no layout params, so they are created here.
			Gallery.LayoutParams lp = new Gallery.LayoutParams(mImageWidth, mImageHeight);
			_image.setLayoutParams(lp);
			_image.setAdjustViewBounds(true);
			_image.setScaleType(mCenterCrop ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
		}

		return _image;
	}
}
