/*
 * Stand-in for the Facebook Android SDK 3.x's com.facebook.HttpMethod: the method the app uses.
 */
package com.facebook;

public enum HttpMethod {
	POST
}
