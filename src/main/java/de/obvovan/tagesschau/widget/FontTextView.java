package de.obvovan.tagesschau.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import de.obvovan.tagesschau.R;

/**
 * A text view whose font is given by name, in the layout (attribute font) or by {@link #setFont}.
 * No font files ship with the app: a bold name takes the default bold typeface, any other the
 * default typeface.
 */
public class FontTextView extends TextView {

	public FontTextView(Context _context) {
		super(_context);
	}

	public FontTextView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		TypedArray a = _context.obtainStyledAttributes(_attrs, R.styleable.FontTextView);
		String font = a.getString(R.styleable.FontTextView_font);
		a.recycle();
		if (font != null) {
			setFont(font);
		}
	}

	public void setFont(String _font) {
		setTypeface(_font.contains("Bold") ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
	}
}
