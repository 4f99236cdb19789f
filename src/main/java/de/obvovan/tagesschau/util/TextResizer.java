/*
 * Scales the text of a view tree by a fixed number of scaled pixels. The public overload reads
 * font scale and density from the resources, then the private overload walks every descendant and
 * rewrites each TextView size in sp units.
 */
package de.obvovan.tagesschau.util;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Utility class for resizing a {@link TextView}
 */
public final class TextResizer {

    /**
     * Step sizes in sp meant as the last argument of the public method: plus four enlarges, minus
     * four shrinks.
     */
    public static final int TEXT_SIZE_INCREASE = 4;
    public static final int TEXT_SIZE_REDUCE = -4;

    private TextResizer() {
    }

    public static void changeTextSize(View _view, Resources _res, int _textSize) {
        changeTextSize(_view, _res.getConfiguration().fontScale, _res.getDisplayMetrics().density, _textSize);
    }

    private static void changeTextSize(View _view, float _density, float _fontScale, int _value) {
        // Recurses into groups depth-first, so nested TextViews at any depth are resized.
        if (_view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) _view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                changeTextSize(child, _density, _fontScale, _value);

            }
        } else if (_view instanceof TextView) {
            TextView tv = (TextView) _view;
            // Example: 32 px at density 2 and font scale 1 gives 16 sp, plus 4 gives 20 sp.
            float size = tv.getTextSize();
            // convert the pixel size back to sp and apply the change
            final float newTextSize = (size / _density / _fontScale) + _value;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, newTextSize);
        }
    }
}
