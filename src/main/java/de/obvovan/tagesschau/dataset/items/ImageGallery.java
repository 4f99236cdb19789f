/*
 * Describes a picture gallery item with a short text, an image count kept as the string received,
 * and an ordered list of teaser images that is created on first use.
 */
package de.obvovan.tagesschau.dataset.items;

import java.util.ArrayList;

public class ImageGallery extends Content {

	private ArrayList<Image> mTeaserImages;
	private String mShortText;
	/**
	 * Starts as "0" and is not derived from the teaser list.
	 */
	private String mImageCount;
	
	/*
	 * Constructor
	 */
	public ImageGallery() {
		mType = "imagegallery";
		mImageCount = "0";
	}
	
	public void setShortText(String _short) {
		mShortText = _short;
	}
	
	public String getShortText() {
		return mShortText;
	}
	
	public void setGalleryImageCount(String _count) {
		mImageCount = _count;
	}
	
	public String getGalleryImageCount() {
		return mImageCount;
	}
	
	public void addTeaserImage(Image _image) {
		if(_image != null) {
			if(mTeaserImages == null) {
				mTeaserImages = new ArrayList<Image>(3);
			}
			mTeaserImages.add(_image);
		}
	}
	
	public void addTeaserImageList(ArrayList<Image> _list) {
		if(_list != null && _list.size() > 0) {
			// Replaces the whole list, but only with a non-empty one. A null or empty argument
			// keeps the current images.
			mTeaserImages = _list;
		}
	}
	
	public int getTeaserImageCount() {
		// Returns 0 while no image has been added.
		return (mTeaserImages != null) ? mTeaserImages.size() : 0;
	}
	
	public ArrayList<Image> getTeaserImages() {
		return mTeaserImages;
	}
	
	/**
	 * Searches in insertion order and returns the first image whose variant map has the key, or
	 * null if none does or the list is absent.
	 */
	public Image getFirstTeaserImageByKey(String _key) {
		Image result = null;
		if(mTeaserImages != null) {
			for(int i=0; i<mTeaserImages.size(); i++) {
				Image current = mTeaserImages.get(i);
				if(current.getVariantContainsKey(_key)) {
					result = current;
					break;
				}
			}
		}
		return result;
	}
	
}
