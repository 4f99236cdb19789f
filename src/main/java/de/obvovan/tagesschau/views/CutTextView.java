package de.obvovan.tagesschau.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class CutTextView extends TextView {

	/**
	 * Set on the first draw and never reset, so text set later is not shortened again.
	 */
	private boolean cut = false;
	public CutTextView(Context context) {
		super(context);
	}
	public CutTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public CutTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		if(!cut) {
			cut = true;
			// Integer division makes this the count of whole lines that fit, e.g. height 100 and
			// line height 30 give 3.
			int lines = (int) (this.getHeight() / this.getLineHeight() + 0.5);
			int count = this.getLineCount();
			
			if(lines < count) {
				String data = this.getText().toString();
				int index = 0;
				Paint paint =this.getPaint();
				StringBuilder builder = new StringBuilder();
				for(int i = 1; i <= lines; i++) {
					try {
						// Each pass consumes as many characters as fit the view width, then backs
						// up to the last space so words are not split.
						int newindex = index + paint.breakText(data, index, data.length(), true, this.getWidth(), null);
						// leave room for the ellipsis on the last visible line
						if(i == lines) {
							newindex -= 8;
						}
						int spaceindex = findSpaceBackwards(data, index, newindex);
						if(spaceindex != -1)
							newindex = spaceindex;
						String insert = "";
						if(index < newindex) {
							insert = data.substring(index, newindex);
						}
						builder.append(insert);
						index = newindex;
					} catch (Exception e) {
						break;
					}
				}
				builder.append("...");
				this.setText(builder.toString());
			}
		}
		super.onDraw(canvas);
	}
	
	private int findSpaceBackwards(String data, int start, int end) {
		// Checks from end down to start + 1. A space at start is never returned.
		// An end at the string length means the rest fits, so nothing is returned.
		if(end >= data.length())
			return -1;
		for(int i = end; i > start; i--) {
			if(data.charAt(i) == ' ')
				return i;
		}
		return -1;
	}
}
