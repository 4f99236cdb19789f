/*
 * Stand-in for the Facebook Android SDK 3.x's com.facebook.Response: the answer the stand-in
 * Request gives, made locally.
 */
package com.facebook;

public class Response {

	private final String mGraphPath;

	private final String mError;

	Response(String _graphPath, String _error) {
		mGraphPath = _graphPath;
		mError = _error;
	}

	@Override
	public String toString() {
		return "{Response: " + mGraphPath + (mError != null ? ", error: " + mError : ", ok") + "}";
	}
}
