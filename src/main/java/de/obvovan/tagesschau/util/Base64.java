package de.obvovan.tagesschau.util;

/**
 * Base64 in the standard alphabet, padded and without line breaks, as Basic auth headers need.
 */
public final class Base64 {

	private Base64() {
	}

	public static String encodeBytes(byte[] _source) {
		return android.util.Base64.encodeToString(_source, android.util.Base64.NO_WRAP);
	}
}
