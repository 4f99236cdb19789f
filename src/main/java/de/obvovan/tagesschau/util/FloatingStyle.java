package de.obvovan.tagesschau.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * Indents the first lines of a text by a margin, so the text flows beside a floating image.
 */
public class FloatingStyle implements LeadingMarginSpan.LeadingMarginSpan2 {

	private final int mLines;
	private final int mMargin;

	public FloatingStyle(int _lines, int _margin) {
		mLines = _lines;
		mMargin = _margin;
	}

	@Override
	public int getLeadingMargin(boolean _first) {
		// _first is true for the first getLeadingMarginLineCount() lines.
		return _first ? mMargin : 0;
	}

	@Override
	public void drawLeadingMargin(Canvas _c, Paint _p, int _x, int _dir, int _top, int _baseline, int _bottom,
			CharSequence _text, int _start, int _end, boolean _first, Layout _layout) {
	}

	@Override
	public int getLeadingMarginLineCount() {
		return mLines;
	}
}
