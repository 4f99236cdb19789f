/*
 * Measures an ImageView so that its height is its width divided by an aspect ratio. The ratio is a
 * fixed 16:9 by default, or the ratio of the last non-null image set when the flag is enabled.
 */
package de.obvovan.tagesschau.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * <code>ImageView</code> whose height follows its width, either by a fixed 16:9
 * aspect ratio or by the aspect ratio of the shown image.
 * 
 * 
 */
public class AspectRatioImageView extends ImageView
{
	/**
	 * 16:9.
	 */
	private double mAspectRatio = 1.777777777777778;
	/**
	 * Stays 1 until a non-null image is set; null images leave the previous ratio in place.
	 */
	private double mImgAspectRatio = 1;

	private boolean mUseImgAspectRatio = false;

	public AspectRatioImageView(Context _context)
	{
		super(_context);
	}

	public AspectRatioImageView(Context _context, AttributeSet _attrs)
	{
		super(_context, _attrs);
	}

	public AspectRatioImageView(Context _context, AttributeSet _attrs, int _defStyle)
	{
		super(_context, _attrs, _defStyle);
	}

	@Override
	public void setImageBitmap(Bitmap _bmp)
	{
		super.setImageBitmap(_bmp);
		if (_bmp != null)
		{
			mImgAspectRatio = (double) _bmp.getWidth() / _bmp.getHeight();
		}
	}

	@Override
	public void setImageDrawable(Drawable _drw)
	{
		super.setImageDrawable(_drw);
		if (_drw != null)
		{
			// A drawable without intrinsic size reports -1 for both dimensions, which yields a
			// ratio of 1.
			mImgAspectRatio = (double) _drw.getIntrinsicWidth() / _drw.getIntrinsicHeight();
		}
	}

	@Override
	protected void onMeasure(int _widthMeasureSpec, int _heightMeasureSpec)
	{
		super.onMeasure(_widthMeasureSpec, _heightMeasureSpec);
		int vWidth = View.MeasureSpec.getSize(_widthMeasureSpec);
		// The width is taken from the spec's size whatever its mode; for example, width 100 at
		// 16:9 gives 100 / 1.7778 = 56.25, floored to 56.
		int vHeight = (int) Math.floor(vWidth / (usesImgAspectRatio() ? mImgAspectRatio : mAspectRatio));
		setMeasuredDimension(vWidth, vHeight);
	}

	public boolean usesImgAspectRatio()
	{
		return mUseImgAspectRatio;
	}

	/**
	 * Takes effect on the next measure pass, since no layout is requested here.
	 */
	public void setUseImgAspectRatio(boolean _useImgAspectRatio)
	{
		mUseImgAspectRatio = _useImgAspectRatio;
	}

}
