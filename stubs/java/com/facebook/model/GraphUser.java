/*
 * Stand-in for the Facebook Android SDK 3.x's com.facebook.model.GraphUser: the member the app
 * reads.
 */
package com.facebook.model;

public interface GraphUser {

	String getName();
}
