package de.obvovan.tagesschau.views;

import android.content.Context;
import android.util.AttributeSet;

import de.obvovan.tagesschau.widget.AspectRatioImageView;

/**
 * An image view whose height follows the ratio of the image it shows.
 */
public class AdjustViewBoundsImageView extends AspectRatioImageView {

	public AdjustViewBoundsImageView(Context _context) {
		super(_context);
		setUseImgAspectRatio(true);
	}

	public AdjustViewBoundsImageView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		setUseImgAspectRatio(true);
	}
}
