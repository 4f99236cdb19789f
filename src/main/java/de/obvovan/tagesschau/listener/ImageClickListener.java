/*
 * Opens GalleryScreen for the URL stored as the clicked view's tag, passing an image index and a
 * gallery type byte in a nested Bundle. The plain click uses index 0. The type overloads store the
 * type in mType first, so that type also applies to later plain clicks on the same listener.
 */
package de.obvovan.tagesschau.listener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import de.obvovan.tagesschau.GalleryScreen;
import de.obvovan.tagesschau.R;

/**
 * Klasse zum laden einer Bildergalerie mit einheitlichem EventListener.
 * 
 *
 */
public class ImageClickListener implements View.OnClickListener {

	/**
	 * Type codes sent as "weatherGalleryType"; TYPE_NOT_WEATHER is the value set in the
	 * constructor.
	 */
	public static final byte 	TYPE_NOT_WEATHER = 0,
								TYPE_TREND = 1,
								TYPE_RADAR = 2,
								TYPE_SATELLITE = 3,
								TYPE_DAILY_PICTURES = 4,
								TYPE_BIO = 5,
								TYPE_POLLS = 6;
	private Activity mActivity;
	private byte mType;

	public ImageClickListener(Activity _c){
		mActivity = _c;
		mType = TYPE_NOT_WEATHER;
	}
	@Override
	public void onClick(View _v) {
		// The int literal 0 selects the onClick(View, int) overload, not the byte one.
		onClick(_v, 0);
	}
	public void onClick(View _v, byte _type){
		onClick(_v, _type, 0);
	}
	public void onClick(View _v, byte _type, int _pos){
		mType = _type;
		onClick(_v, _pos);
	}
	/**
	 * Startet die Galleryactivity mit den übergebenen Parametern
	 * @param _v
	 * @param _index Falls eine Bildergalerie geöffnet werden soll, kann hier ein bestimmtes Bild mit seinem Index geöffnet werden.
	 */
	public void onClick(View _v, int _index) {
		try {
			String link = (String)_v.getTag();
			// A null tag, or a tag of length 0 or 1, counts as a missing URL and produces a toast.
			if(link != null && link.length() > 1) {
				Intent intent = 	new Intent(mActivity.getApplicationContext(), GalleryScreen.class);
				Bundle bundle = 	new Bundle();
				bundle.putString("detailsURL", link);
				bundle.putInt("index", _index);
				bundle.putByte("weatherGalleryType", mType);
				intent.putExtra("extra", bundle);
				
				mActivity.startActivity(intent);
				mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			} else {
				Toast.makeText(mActivity, "url wrong for gallery", Toast.LENGTH_SHORT).show();
			}
		} catch(Exception _e){
			// Reached, for example, when the tag is not a String and the cast throws
			// ClassCastException.
			Toast.makeText(mActivity, "Ungültige Bild-URL. " + _v.getId() + " | " + R.id.live_scroller_holder, Toast.LENGTH_SHORT).show();
		}
	}
}
