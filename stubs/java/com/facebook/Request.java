/*
 * Stand-in for the Facebook Android SDK 3.x's com.facebook.Request: the members the app calls.
 * executeAsync answers locally on the main thread, without network: a "me" request gives a user
 * named LOCAL_USER_NAME while the session is open (null otherwise); other requests are recorded
 * (getExecutedPosts lets a run read them) and answered with a Response.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {

	public static final String LOCAL_USER_NAME = "Local Facebook User";

	private static final String ME = "me";

	private static final List<Bundle> sExecutedPosts = new ArrayList<Bundle>();

	private final Session mSession;

	private final String mGraphPath;

	private final Bundle mParameters;

	private final Callback mCallback;

	private GraphUserCallback mGraphUserCallback;

	public interface Callback {
		void onCompleted(Response _response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser _user, Response _response);
	}

	public Request(Session _session, String _graphPath, Bundle _parameters, HttpMethod _httpMethod, Callback _callback) {
		mSession = _session;
		mGraphPath = _graphPath;
		mParameters = _parameters != null ? new Bundle(_parameters) : new Bundle();
		mCallback = _callback;
	}

	public static Request newMeRequest(Session _session, GraphUserCallback _callback) {
		Request request = new Request(_session, ME, null, null, null);
		request.mGraphUserCallback = _callback;
		return request;
	}

	public final void executeAsync() {
		final boolean open = mSession != null && mSession.isOpened();
		final Response response = new Response(mGraphPath, open ? null : "session not open");
		if (open && !ME.equals(mGraphPath)) {
			Bundle post = new Bundle(mParameters);
			post.putString("graphPath", mGraphPath);
			synchronized (sExecutedPosts) {
				sExecutedPosts.add(post);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mGraphUserCallback != null) {
					mGraphUserCallback.onCompleted(open ? new LocalUser() : null, response);
				} else if (mCallback != null) {
					mCallback.onCompleted(response);
				}
			}
		});
	}

	/** The parameters of each request executed on an open session other than "me", with "graphPath". */
	public static List<Bundle> getExecutedPosts() {
		synchronized (sExecutedPosts) {
			return new ArrayList<Bundle>(sExecutedPosts);
		}
	}

	private static final class LocalUser implements GraphUser {
		@Override
		public String getName() {
			return LOCAL_USER_NAME;
		}
	}
}
