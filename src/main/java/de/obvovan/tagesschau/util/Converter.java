package de.obvovan.tagesschau.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Converts density independent pixels into pixels of the screen.
 */
public final class Converter {

	private static float sDensity = Resources.getSystem().getDisplayMetrics().density;

	private Converter() {
	}

	/**
	 * Takes the density of the given context's screen.
	 */
	public static void initialize(Context _context) {
		sDensity = _context.getResources().getDisplayMetrics().density;
	}

	public static int dipsToPix(float _dips) {
		return (int) (_dips * sDensity + 0.5f);
	}
}
