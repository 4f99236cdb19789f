/*
 * Represents one block of an article body. A style string and a box-type string are each mapped
 * onto byte constants, and the block holds text with HTML tags, a lazily created list of images,
 * and a lazily created list of nested content items. Rendering code can branch on getParagraphType
 * and getBoxType and read the text as Spanned.
 */
package de.obvovan.tagesschau.dataset.items;

import android.text.Html;
import android.text.Spanned;
import android.util.Log;

import java.util.ArrayList;

public class Paragraph {

	public final static byte BOXTYPE_EMPTY			= 0x00;
	public final static byte BOXTYPE_VIDEO			= 0x01;
	public final static byte BOXTYPE_AUDIO			= 0x02;
	public final static byte BOXTYPE_GALLERY		= 0x03;
	public final static byte BOXTYPE_BOXLIST		= 0x04;
	public final static byte BOXTYPE_LINK			= 0x05;
	public final static byte BOXTYPE_TEASERINCLUDE	= 0x06;
	public final static byte BOXTYPE_STORY			= 0x07;
	public final static byte BOXTYPE_THEMELIST		= 0x08;
	public final static byte BOXTYPE_ALL			= 0x09;
	
	public final static byte TYPE_PARAGRAPH			= 0x00;
	public final static byte TYPE_HEADLINE			= 0x01;
	public final static byte TYPE_TABLE				= 0x02;
	public final static byte TYPE_BREAK				= 0x03;
	
	/**
	 * mStyle and mBoxStyleType always keep the raw strings, even when no constant matches them.
	 */
	private String mStyle, mText, mBoxStyleType;
	private ArrayList<Image> mImages;
	private byte mType, mBoxType;
	private ArrayList<Content> mContent;
	
	public Paragraph(String _paragraphStyle) {
		// Starts as an empty box with the raw box style "null".
		mBoxType = BOXTYPE_EMPTY; 
		mBoxStyleType = "null";
		setParagraphStyle(_paragraphStyle);
	}
	
	/*
	 * Methods
	 */
	public void setParagraphStyle(String _style) {
		/*
		 * absatz, überschrift2, umbruch, tabelle
		 */
		mStyle = _style;
		if(_style.equals("absatz")) {
			mType = TYPE_PARAGRAPH;
		} else if(_style.equals("überschrift2")) {
			mType = TYPE_HEADLINE;
		} else if(_style.equals("tabelle")) {
			mType = TYPE_TABLE;
		} else if(_style.equals("umbruch")) {
			mType = TYPE_BREAK;
		} else {
			// An unknown style is only logged. mType keeps its previous value, which is
			// TYPE_PARAGRAPH for a new object because a byte field starts at 0.
			Log.i("FileLogger", "ParagraphStyle not handled: " + _style);
		}
	}

	public String getParagraphStyle() {
		return mStyle;
	}
	
	public byte getParagraphType() {
		return mType;
	}
	
	public void setBoxType(String _type) {
		/*
		 * [videoflashthemen, imagegallerybox, audioflashlist, boxlist,
		 * teaserincludebox, relatedstories, linklistbox, boxall, relatedthemelist] 
		 */
		mBoxStyleType = _type;
		// An unknown box type leaves mBoxType unchanged, while mBoxStyleType still takes the new
		// string.
		if(_type.equals("videoflashthemen")) {
			mBoxType = BOXTYPE_VIDEO;
		} else if(_type.equals("imagegallerybox")) {
			mBoxType = BOXTYPE_GALLERY;
		} else if(_type.equals("audioflashlist")) {
			mBoxType = BOXTYPE_AUDIO;
		} else if(_type.equals("boxlist")) {
			mBoxType = BOXTYPE_BOXLIST;
		} else if(_type.equals("teaserincludebox")) {
			mBoxType = BOXTYPE_TEASERINCLUDE;
		} else if(_type.equals("relatedstories")) {
			mBoxType = BOXTYPE_STORY;
		} else if(_type.equals("linklistbox")) {
			mBoxType = BOXTYPE_LINK;
		} else if(_type.equals("boxall")) {
			mBoxType = BOXTYPE_ALL;
		} else if(_type.equals("relatedthemelist")) {
			mBoxType = BOXTYPE_THEMELIST;
		}
	}
	
	public String getBoxStyleType() {
		return mBoxStyleType;
	}
	
	public byte getBoxType() {
		return mBoxType;
	}

	public void setText(String _text) {
		// Maps strong and em tags to b and i, and replaces each CR-LF pair with a space, before
		// Html.fromHtml renders the text. The argument must not be null.
		mText = _text.replaceAll("<strong>", "<b>");
		mText = mText.replaceAll("</strong>", "</b>");
		mText = mText.replaceAll("<em>", "<i>");
		mText = mText.replaceAll("</em>", "</i>");
		mText = mText.replaceAll("\r\n", " ");
	}

	public String getText() {
		return mText;
	}

	public Spanned getSpannedText() {
		// Html.fromHtml is called on mText, so setText should have been called first.
		return Html.fromHtml(mText);
	}
	
	public boolean getHasText() {
		// Text of one character or less counts as none.
		return (mText != null && mText.length() > 1) ? true : false;
	}

	public void addImage(Image _image) {
		if (_image != null) {
			if (mImages == null) {
				mImages = new ArrayList<Image>(3);
			}
			mImages.add(_image);
		}
	}

	public void addImageList(ArrayList<Image> _list) {
		if (_list != null && _list.size() > 0) {
			// Replaces the list only with a non-empty one. A null or empty argument keeps the
			// current images.
			mImages = _list;
		}
	}

	public int getImageCount() {
		return (mImages != null) ? mImages.size() : 0;
	}
	
	public boolean getHasImages() {
		return (mImages != null && mImages.size() > 0) ? true : false;
	}
	
	/**
	 * Returns the first image in list order whose variants include the key, or null if none does.
	 */
	public Image getFirstImageByKey(String _key) {
		Image result = null;
		if (mImages != null && mImages.size() > 0) {
			int counter = 0;
			while (counter < mImages.size()) {
				if (mImages.get(counter).getVariantContainsKey(_key)) {
					result = mImages.get(counter);
					break;
				}
				counter++;
			}
		}
		return result;
	}

	/**
	 * True if at least one image has at least one variant stored.
	 */
	public boolean getImagesContainsMedia() {
		boolean result = false;
		if (mImages != null) {
			int counter = 0;
			while (counter < mImages.size()) {
				if (mImages.get(counter).getVariantCount() > 0) {
					result = true;
					break;
				}
				counter++;
			}
		}
		return result;
	}

	public ArrayList<Image> getImages() {
		return mImages;
	}

	public void setContentItems(ArrayList<Content> _list) {
		// A null list is ignored and the existing list kept.
		if(_list != null) {
			mContent = _list;
		}
	}
	
	public ArrayList<Content> getContentItems() {
		return mContent;
	}
	
	public void addContentItem(Content _item) {
		if(_item != null) {
			if(mContent == null) {
				mContent = new ArrayList<Content>(3);
			}
			mContent.add(_item);
		}
	}
	
	public int getContentCount() {
		// mContent starts null, so a content item must have been set or added before this is
		// called.
		return mContent.size();
	}
	
}
