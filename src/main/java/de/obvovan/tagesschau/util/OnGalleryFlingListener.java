/*
 * Callbacks for gallery flings, in two overloaded forms, and for gallery scrolling.
 */
package de.obvovan.tagesschau.util;

import android.widget.Gallery;
import android.widget.TextView;

public interface OnGalleryFlingListener
{
	void onGalleryFling(boolean _left, Gallery _g, int _selectedItemPosition, TextView _galleryIndex);
	/**
	 * CustomGalleryBig passes true when the horizontal fling velocity is negative.
	 */
	void onGalleryFling(boolean _left);
	void onGalleryScroll();
}
